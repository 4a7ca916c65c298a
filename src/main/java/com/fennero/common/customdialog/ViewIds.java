/*
 * Republishes view ids from the library's layouts as plain constants, each copying one R.id value,
 * so dialogs and tests can find views by these names.
 */
package com.fennero.common.customdialog;

import com.fennero.common.R;

public class ViewIds {
    /**
     * The dialog tests read this ListView's adapter to count and click the app wall's rows.
     */
    public static final int app_wall_list = R.id.app_wall_list;
    public static final int okButton = R.id.okButton;
    public static final int cancelButton = R.id.cancelButton;
    public static final int dirList = R.id.dirList;
    public static final int currentPath = R.id.currentPath;
    public static final int fileNameEdit = R.id.fileNameEdit;
    public static final int dirName = R.id.dirName;
    public static final int fileList = R.id.fileList;
    public static final int pathText = R.id.pathText;
    public static final int itemName = R.id.itemName;
    public static final int itemIcon = R.id.itemIcon;
    /**
     * In the tests this ImageView's drawable flips between the checked and unchecked checkbox
     * drawables on each click.
     */
    public static final int dont_show_checkbox = R.id.dont_show_checkbox;
    public static final int dont_show_message = R.id.dont_show_message;
    public static final int dialogTitle = R.id.dialogTitle;
    public static final int permissionList = R.id.permissionList;
    public static final int optionList = R.id.optionList;
    public static final int permissionTitle = R.id.permissionTitle;
    public static final int permissionSummary = R.id.permissionSummary;
    public static final int permissionCheck = R.id.permissionCheck;
    public static final int optionTitle = R.id.optionTitle;
    public static final int optionCheck = R.id.optionCheck;
    public static final int dialogText = R.id.dialogText;
    public static final int appName = R.id.appName;
    public static final int animatedIcon = R.id.animatedIcon;
    public static final int appIcon = R.id.appIcon;
}
