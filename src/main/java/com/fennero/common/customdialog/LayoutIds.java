/*
 * Republishes the library's layout resource ids as plain constants for the dialog and
 * file-selection code, each field copying one R.layout id. The permission and option rows each
 * come in a plain and a highlighted layout, so the same list can inflate either form.
 */
package com.fennero.common.customdialog;

import com.fennero.common.R;

public class LayoutIds {
    public static final int app_wall_dialog = R.layout.app_wall_dialog;
    public static final int dont_show_dialog = R.layout.dont_show_dialog;
    public static final int popupPermissionDialog = R.layout.popup_permission_dialog;
    public static final int permissionItem = R.layout.permission_item;
    public static final int permissionItemHighlighted = R.layout.permission_item_highlighted;
    public static final int optionItem = R.layout.option_item;
    public static final int optionItemHighlighted = R.layout.option_item_highlighted;
    public static final int selDirActivity = R.layout.sel_dir_activity;
    public static final int dirListItem = R.layout.dir_list_item;
    public static final int selFileActivity = R.layout.sel_file_activity;
    public static final int fileListItem = R.layout.file_list_item;
    public static final int closeDialog = R.layout.close_dialog;
    public static final int permissionDialog = R.layout.permission_dialog;
}
