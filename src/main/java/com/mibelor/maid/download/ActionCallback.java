package com.mibelor.maid.download;

/**
 * Told what the rename/icon dialogs did: onAction(2) confirm, onAction(1) reset,
 * onIconAdded(2) a custom icon saved.
 */
public interface ActionCallback {
    void onAction(int action);

    void onIconAdded(int action);
}
