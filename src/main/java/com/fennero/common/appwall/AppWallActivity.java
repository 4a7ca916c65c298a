/*
 * Hosts the app-wall dialog in an otherwise empty activity and ends the activity once that dialog
 * is dismissed.
 */
package com.fennero.common.appwall;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.fennero.common.commonutils.CommonUtilities;

/**
 * Shows the app wall, and finishes when it closes.
 */
public class AppWallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing false means the dialog's exit button only finishes this activity and starts no
        // ExitActivity, as the tests check.
        Dialog dialog = CommonUtilities.createAppWallDialog(this, false);
        // Whatever dismisses the dialog also finishes the activity, so it never lingers without
        // its dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        dialog.show();
    }
}
