/*
 * Runs on the looper of the thread that builds it. It calls the base handleMessage, which does
 * nothing by default, before handing the message on.
 */
package com.pelsavio.safesync.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Passes every message to CreateAccount.handleServerMessage.
 */
final class CreateAccountHandler extends Handler {
    
    private CreateAccount account;
    
    CreateAccountHandler(CreateAccount account) {
        this.account = account;
    }
    
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        CreateAccount.handleServerMessage(account, msg);
    }
}
