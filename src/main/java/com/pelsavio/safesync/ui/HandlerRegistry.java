package com.pelsavio.safesync.ui;

import android.os.Handler;

import java.util.ArrayList;

/**
 * Handlers are attached, registered and detached one at a time; getItems returns a raw list.
 */
interface HandlerRegistry {

    void attachHandler(Handler handler);

    ArrayList getItems();

    void detachHandler(Handler handler);

    void registerOfflineAskHandler(Handler handler);
}
