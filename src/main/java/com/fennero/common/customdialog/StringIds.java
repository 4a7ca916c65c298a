/*
 * Republishes the library's string resource ids as plain constants for code in this package, each
 * field copying one R.string id. The values are read from resources at run time, so the text
 * depends on the device locale.
 */
package com.fennero.common.customdialog;

import com.fennero.common.R;

public class StringIds {
    public static final int about_message = R.string.about_message;
    /**
     * With the default English resources, ok, cancel and exit read "OK", "Cancel" and "Exit", as
     * the dialog tests check on button labels.
     */
    public static final int ok = R.string.ok;
    public static final int cancel = R.string.cancel;
    public static final int exit = R.string.exit;
    public static final int more_apps = R.string.more_apps;
    public static final int exit_message = R.string.exit_message;
    public static final int feedback_message = R.string.feedback_message;
    public static final int send_feedback = R.string.send_feedback;
    public static final int share_text = R.string.share_text;
    public static final int share_title = R.string.share_title;
    public static final int open_market_failed = R.string.open_market_failed;
    public static final int rate_prompt_message = R.string.rate_prompt_message;
    public static final int rate_now = R.string.rate_now;
    public static final int dialogPositiveButton = R.string.dialogPositiveButton;
    public static final int dialogNegativeButton = R.string.dialogNegativeButton;
    public static final int permissionName = R.string.permissionName;
    public static final int popupPermissionTitleFormat = R.string.popupPermissionTitleFormat;
    public static final int otherPermissionName = R.string.otherPermissionName;
    public static final int permissionOptionSelected = R.string.permissionOptionSelected;
    public static final int permissionOptionOther = R.string.permissionOptionOther;
    public static final int invalidFileName = R.string.invalidFileName;
    public static final int volumeUnavailable = R.string.volumeUnavailable;
    public static final int rootStorage = R.string.rootStorage;
    public static final int externalStorage = R.string.externalStorage;
    /**
     * positiveButton and negativeButton are resources separate from dialogPositiveButton,
     * dialogNegativeButton, ok and cancel; changing one leaves the others as they are.
     */
    public static final int positiveButton = R.string.positiveButton;
    public static final int negativeButton = R.string.negativeButton;
}
