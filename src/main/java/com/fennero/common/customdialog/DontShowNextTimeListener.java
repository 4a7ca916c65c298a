/*
 * Button callback that also passes the dialog's don't-show-again checkbox state.
 */
package com.fennero.common.customdialog;

public interface DontShowNextTimeListener {
    void onPositiveClick(int dialogId, boolean dontShowAgain);

    void onNegativeClick(int dialogId, boolean dontShowAgain);
}
