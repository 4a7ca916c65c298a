/*
 * Shows a dialog fragment through the activity's support fragment manager, under a tag for later
 * lookup.
 */
package com.fennero.common.customdialog;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

public class DialogHelper {

    public static void show(AppCompatActivity activity, DialogFragment fragment, String tag) {
        fragment.show(activity.getSupportFragmentManager(), tag);
    }
}
