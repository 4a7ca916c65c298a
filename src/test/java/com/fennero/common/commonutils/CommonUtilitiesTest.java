package com.fennero.common.commonutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fennero.common.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilitiesTest {
    AppActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(AppActivity.class);
    }

    AlertDialog shownDialog(String tag) {
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return (AlertDialog) fragment.getDialog();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aboutDialogShowsNameVersionAndAddress() {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "2.5";

        CommonUtilities.showAboutDialog(activity, android.R.string.untitled);

        AlertDialog dialog = shownDialog("about_dialog");
        String text = message(dialog);
        assertTrue(text, text.contains(activity.getString(android.R.string.untitled)));
        assertTrue(text, text.contains("2.5"));
        assertTrue(text, text.contains("feedback@mail.example"));
        Button ok = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("OK", ok.getText().toString());
        assertEquals(android.view.View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    }
}
