/*
 * Keeps slashes and backslashes out of Main's folder-name, rename and file-name inputs. After each
 * edit it finds which field owns the changed text. It strips both characters, writes the cleaned
 * text back, puts the cursor at the end and shows the name_invalid toast. One watcher can serve
 * all three fields because it tells them apart by their Editable. The before and on-change
 * callbacks do nothing.
 */
package com.pelsavio.safesync.ui;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import com.hgc.homecloud.R;

final class NameInputWatcher implements TextWatcher {
    
    private Main main;
    
    NameInputWatcher(Main main) {
        this.main = main;
    }
    
    public final void afterTextChanged(Editable s) {
        // A field that is still null is skipped, so the watcher works before all three inputs
        // exist. The owner is found by comparing each field's editable text with s.
        if ((main.folderNameInput != null) && (main.folderNameInput.getEditableText().equals(s))) {
            String value = s.toString();
            if (value.contains("/") || value.contains("\\")) {
                // Both separators are removed everywhere, for example "a/b\c" becomes "abc".
                value = value.replace("/", "");
                value = value.replace("\\", "");
                // setText fires afterTextChanged again. That second pass finds no separators, so
                // it changes nothing and the chain stops.
                main.folderNameInput.setText(value);
                // The cursor goes to the end so typing continues after the cleaned text.
                Selection.setSelection(main.folderNameInput.getText(), main.folderNameInput.getText().length());
                main.showToast(R.string.name_invalid);
            }
        } else if ((main.renameInput != null) && (main.renameInput.getEditableText().equals(s))) {
            String value = s.toString();
            if (value.contains("/") || value.contains("\\")) {
                value = value.replace("/", "");
                value = value.replace("\\", "");
                main.renameInput.setText(value);
                Selection.setSelection(main.renameInput.getText(), main.renameInput.getText().length());
                main.showToast(R.string.name_invalid);
            }
        } else if ((main.fileNameInput != null) && (main.fileNameInput.getEditableText().equals(s))) {
            String value = s.toString();
            if (value.contains("/") || value.contains("\\")) {
                value = value.replace("/", "");
                value = value.replace("\\", "");
                main.fileNameInput.setText(value);
                Selection.setSelection(main.fileNameInput.getText(), main.fileNameInput.getText().length());
                main.showToast(R.string.name_invalid);
            }
        }
    }
    
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }
    
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }
}
