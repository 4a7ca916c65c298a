/*
 * Callback for a dialog's two buttons, given that dialog's id.
 */
package com.fennero.common.customdialog;

public interface DialogActionListener {
    void onPositiveClick(int dialogId);

    void onNegativeClick(int dialogId);
}
