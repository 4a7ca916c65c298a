/*
 * Robolectric tests for the CommonUtilities helpers: about, feedback, rate and exit dialogs, store
 * links, sharing, the app wall, ExitActivity, ad test devices and platform checks. Each test gets
 * a freshly set-up AppActivity and its package manager, then edits the shadow package manager to
 * install packages or resolve a store intent. Helpers find a shown dialog fragment by tag, read
 * its message, click a button and drain the main looper, and pop the next intent the activity
 * started. The usual pattern is: show a dialog, click, then check the started intent or the lack
 * of one.
 */
package com.fennero.common.commonutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fennero.common.AppActivity;
import com.fennero.common.ExitActivity;
import com.fennero.common.R;
import com.fennero.common.appwall.AppWallActivity;
import com.fennero.common.customdialog.ViewIds;
import com.google.android.gms.ads.AdRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilitiesTest {
    /**
     * Prefix of the web store page; tests append a package name to get the link they expect.
     */
    static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";
    AppActivity activity;
    PackageManager pm;

    @Before
    public void setUp() {
        // setupActivity runs create, start and resume, so the fragment manager can show dialogs
        // right away.
        activity = Robolectric.setupActivity(AppActivity.class);
        pm = activity.getPackageManager();
    }

    AlertDialog shownDialog(String tag) {
        // DialogFragment.show only commits a transaction, so pending transactions are run first or
        // the lookup by tag could find nothing.
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // The cast assumes the fragment builds a platform AlertDialog rather than an AppCompat
        // one.
        return (AlertDialog) fragment.getDialog();
    }

    static String message(Dialog dialog) {
        // android.R.id.message is the TextView that holds an AlertDialog's message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // AlertDialog buttons post their listener call and the dismissal to the main looper, so
        // idling runs them before the test checks any result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent nextStarted() {
        // Each call removes the intent it returns and gives null when nothing is left, so
        // assertNull proves a click started nothing new.
        return shadowOf(activity).getNextStartedActivity();
    }

    void install(String packageName) {
        // A PackageInfo with a matching ApplicationInfo is enough for the shadow package manager
        // to report the package as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(pm).installPackage(info);
    }

    String appLabel() {
        // The app label is the expected mail subject and part of the expected share text.
        return pm.getApplicationLabel(activity.getApplicationInfo()).toString();
    }

    @Test
    public void aboutDialogShowsNameVersionAndAddress() {
        // Editing the package info in place changes the versionName the app reads back, so the
        // about text can be checked for "2.5".
        shadowOf(pm).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "2.5";

        // The given string id is the app name, so its text must appear in the message.
        CommonUtilities.showAboutDialog(activity, android.R.string.untitled);

        AlertDialog dialog = shownDialog("about_dialog");
        String text = message(dialog);
        assertTrue(text, text.contains(activity.getString(android.R.string.untitled)));
        assertTrue(text, text.contains("2.5"));
        // Besides the name and version, the message must carry the feedback mail address.
        assertTrue(text, text.contains("feedback@mail.example"));
        // Only the negative button is labeled, with "OK"; the positive one is hidden.
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void feedbackDialogMailsWithTheAppLabelAndCancelStartsNothing() {
        CommonUtilities.showFeedbackDialog(activity);
        AlertDialog dialog = shownDialog("feedback_dialog");
        assertEquals(activity.getString(R.string.feedback_message), message(dialog));
        click(dialog, AlertDialog.BUTTON_POSITIVE);

        // The positive button starts a mail-to intent whose subject is the app label.
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        assertEquals(appLabel(), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        CommonUtilities.showFeedbackDialog(activity);
        // Shown a second time, the dialog's negative button closes it without starting anything.
        click(shownDialog("feedback_dialog"), AlertDialog.BUTTON_NEGATIVE);
        assertNull(nextStarted());
    }

    @Test
    public void ratePromptOpensTheAppsStorePageAndCancelStartsNothing() {
        CommonUtilities.showRatePrompt(activity);
        AlertDialog dialog = shownDialog("rate_prompt_dialog");
        assertEquals(activity.getString(R.string.rate_prompt_message), message(dialog));
        assertEquals("Rate now", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // No app resolves a market link here, so the rate button opens this app's web store page.
        assertEquals(STORE_PAGE + activity.getPackageName(), nextStarted().getDataString());

        CommonUtilities.showRatePrompt(activity);
        click(shownDialog("rate_prompt_dialog"), AlertDialog.BUTTON_NEGATIVE);
        assertNull(nextStarted());
    }

    @Test
    public void openInPlayStoreAimsAtThePlayStoreElseTheWebPageElseToasts() {
        // With no store app registered, the market link can't resolve and the web page is started
        // instead.
        CommonUtilities.openInPlayStore(activity, "com.example.game");
        Intent web = nextStarted();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(STORE_PAGE + "com.example.game", web.getDataString());

        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        store.activityInfo.applicationInfo = new ApplicationInfo();
        store.activityInfo.applicationInfo.packageName = "com.android.vending";
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.game"));
        // The resolve info is registered for the exact market intent, so only com.example.game
        // resolves to the store app.
        shadowOf(pm).addResolveInfoForIntent(marketIntent, store);
        CommonUtilities.openInPlayStore(activity, "com.example.game");
        Intent market = nextStarted();
        assertEquals("market://details?id=com.example.game", market.getDataString());
        // Once the market intent resolves, it is aimed at the store's package and started in a new
        // task.
        assertEquals("com.android.vending", market.getComponent().getPackageName());
        assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // checkActivities(true) makes starting an intent nothing resolves throw; com.example.other
        // has neither a store match nor a web match, so the toast is shown.
        shadowOf(activity.getApplication()).checkActivities(true);
        CommonUtilities.openInPlayStore(activity, "com.example.other");
        assertEquals("Could not open the store", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAppOffersTheAppLinkInAChooser() {
        CommonUtilities.shareApp(activity);

        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the real send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text is "Try <label>: " followed by this app's store page.
        assertEquals("Try " + appLabel() + ": " + STORE_PAGE + activity.getPackageName(),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void exitDialogExitsTheAppOrOpensTheAppWall() {
        // createExitDialog only builds the dialog; show() is needed, since an AlertDialog's
        // buttons exist only once it is shown.
        AlertDialog dialog = (AlertDialog) CommonUtilities.createExitDialog(activity);
        dialog.show();
        assertEquals("Do you want to exit?", message(dialog));
        // The negative button exits by starting ExitActivity, and the positive one opens the app
        // wall.
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(ExitActivity.class.getName(), nextStarted().getComponent().getClassName());

        dialog = (AlertDialog) CommonUtilities.createExitDialog(activity);
        dialog.show();
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(AppWallActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void appWallListsTheAppsNotInstalledAndOpensTheirStorePage() {
        String[] promoted = activity.getResources().getStringArray(R.array.app_wall_packages);
        // Installing the first promoted package drops its row: with four promoted packages, three
        // rows would remain and row 0 would show titles[1].
        install(promoted[0]);
        AlertDialog dialog = (AlertDialog) CommonUtilities.createAppWallDialog(activity, true);
        dialog.show();

        ListView list = dialog.findViewById(ViewIds.app_wall_list);
        assertEquals(promoted.length - 1, list.getAdapter().getCount());
        assertEquals(activity.getResources().getStringArray(R.array.app_wall_titles)[1], list.getAdapter().getItem(0));
        // performItemClick with a null view at position 0 calls the list's item-click listener,
        // which opens the store page of promoted[1].
        list.performItemClick(null, 0, 0);
        assertEquals(STORE_PAGE + promoted[1], nextStarted().getDataString());

        // With finishOnClose true, the negative button exits through ExitActivity, and the list's
        // adapter is left empty.
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(ExitActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void appWallExitOnlyFinishesTheActivityWhenNotFinishOnClose() {
        AlertDialog dialog = (AlertDialog) CommonUtilities.createAppWallDialog(activity, false);
        dialog.show();
        // With finishOnClose false, the negative button finishes the host activity and starts
        // nothing.
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void appWallWithNoAppsLeftIsTheExitDialog() {
        // Installing every promoted package leaves no rows, so the app wall dialog is the exit
        // dialog instead.
        for (String promoted : activity.getResources().getStringArray(R.array.app_wall_packages)) {
            install(promoted);
        }
        Dialog dialog = CommonUtilities.createAppWallDialog(activity, true);
        dialog.show();
        assertEquals("Do you want to exit?", message(dialog));
    }

    @Test
    public void appWallDialogFragmentShowsTheApps() {
        // The fragment is shown directly, with none of the promoted packages installed, so every
        // one of them is listed.
        new CommonUtilities.AppWallDialogFragment().show(activity.getSupportFragmentManager(), "wall");
        ListView list = shownDialog("wall").findViewById(ViewIds.app_wall_list);
        assertEquals(activity.getResources().getStringArray(R.array.app_wall_packages).length, list.getAdapter().getCount());
    }

    @Test
    public void openAppWallStartsTheAppWallAndStoresTheTime() {
        long before = System.currentTimeMillis();
        CommonUtilities.openAppWall(activity);
        Intent intent = nextStarted();
        // The preferences name and key match AppWallPrefs, and the stored time can't be earlier
        // than the moment before the call.
        long shown = activity.getSharedPreferences("com.fennero.common.appwall", 0).getLong("last_shown_time", 0);
        assertTrue(shown >= before);

        // The started intent drives a real AppWallActivity; setup runs its onCreate, which shows
        // the dialog that getLatestDialog then returns.
        ActivityController<AppWallActivity> wall = Robolectric.buildActivity(AppWallActivity.class, intent).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(ViewIds.app_wall_list);
        assertEquals(activity.getResources().getStringArray(R.array.app_wall_packages).length, list.getAdapter().getCount());
        // The wall is opened with finishOnClose false, so its exit button finishes
        // AppWallActivity.
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(wall.get().isFinishing());
    }

    @Test
    public void exitActivityFinishesAndRemovesTheAppsTask() {
        ExitActivity.exit(activity);
        Intent intent = nextStarted();
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
        // Masking with the three flags checks that each is set while allowing others, such as the
        // no-animation flag.
        assertEquals(flags, intent.getFlags() & flags);

        // create() alone is enough, because onCreate at once finishes the activity and removes its
        // task.
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, intent).create().get();
        assertTrue(exit.isFinishing());
    }

    @Test
    public void addTestDevicesAddsEachListedDevice() {
        AdRequest.Builder builder = new AdRequest.Builder();
        // assertSame shows that the same builder is returned, so calls can be chained.
        assertSame(builder, CommonUtilities.addTestDevices(builder));
        // Seventeen device ids are added, and two of them are checked by value.
        assertEquals(17, builder.getTestDevices().size());
        assertTrue(builder.getTestDevices().contains("52A79F6E35C6EDE2C794EDE7871ABA81"));
        assertTrue(builder.getTestDevices().contains("33583002424CC43F7032122F7A92C732"));
    }

    @Test
    public void platformChecksFollowTheSdkLevel() {
        // Under this runner the SDK level is Pie or later, so all three checks hold.
        assertTrue(CommonUtilities.isMarshmallowOrLater());
        assertTrue(CommonUtilities.isOreoOrLater());
        assertTrue(CommonUtilities.isPieOrLater());
        int sdk = Build.VERSION.SDK_INT;
        // At SDK_INT 26 (O), the checks for 23 (Marshmallow) and 26 pass, but the check for 28
        // (Pie) fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O);
        try {
            assertTrue(CommonUtilities.isMarshmallowOrLater());
            assertTrue(CommonUtilities.isOreoOrLater());
            assertFalse(CommonUtilities.isPieOrLater());
        } finally {
            // SDK_INT is a static field, so it is restored in finally to keep later tests from
            // running at the wrong level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void isPackageInstalledOnlyForInstalledPackages() {
        // Null and empty names give false rather than throwing.
        assertFalse(CommonUtilities.isPackageInstalled(activity, null));
        assertFalse(CommonUtilities.isPackageInstalled(activity, ""));
        assertFalse(CommonUtilities.isPackageInstalled(activity, "com.example.unknown"));
        // The app under test counts as installed.
        assertTrue(CommonUtilities.isPackageInstalled(activity, activity.getPackageName()));
        install("com.example.installed");
        assertTrue(CommonUtilities.isPackageInstalled(activity, "com.example.installed"));
    }
}
