/*
 * Republishes drawable resource ids of the common library as plain constants in this package, each
 * copying one R.drawable id. The dialog tests compare a view's drawable against checkbox_checked
 * and checkbox_unchecked.
 */
package com.fennero.common.customdialog;

import com.fennero.common.R;

public class DrawableIds {
    public static final int checkbox_checked = R.drawable.checkbox_checked;
    public static final int checkbox_unchecked = R.drawable.checkbox_unchecked;
    public static final int imageFileIcon = R.drawable.image_file_icon;
    public static final int fileIcon = R.drawable.file_icon;
    public static final int rootIcon = R.drawable.root_icon;
    public static final int volumeIcon = R.drawable.volume_icon;
    public static final int folderIcon = R.drawable.folder_icon;
    public static final int closeAnimation = R.drawable.close_animation;
    public static final int permissionAnimation = R.drawable.permission_animation;
}
