/*
 * Exposes the library's popup-permission scroll distance dimension id as a constant.
 */
package com.fennero.common.customdialog;

import com.fennero.common.R;

public class DimenIds {
    public static final int popupPermissionScrollDistance = R.dimen.popupPermissionScrollDistance;
}
