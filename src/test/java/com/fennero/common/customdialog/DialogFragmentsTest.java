/*
 * Robolectric tests for the dialog fragments in the customdialog package: confirmation, custom
 * view, don't-show-next-time, the popup-permission guide and the animated close and permission
 * dialogs. Each test shows a fragment under the tag "dialog" on an AppActivity kept by a
 * controller so it can be recreated, then clicks a button or presses back and checks what was
 * reported. Reports go to the shared reports list through Recorder, or to the activity's own list
 * when no listener is given. The main looper's clock moves only when a test idles, in 16 ms steps,
 * so delays and animations are timed by idle counts.
 */
package com.fennero.common.customdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import com.fennero.common.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogFragmentsTest {
    /**
     * The controller is kept so tests can recreate the activity and fetch the new instance.
     */
    ActivityController<AppActivity> controller;
    AppActivity activity;
    /**
     * Every Recorder writes here, so clicks on several dialogs in one test appear in order in a
     * single list.
     */
    final List<String> reports = new ArrayList<>();

    /**
     * An inner class, so each instance adds to the enclosing test's list; it implements both
     * callback types so any fragment here can take it.
     */
    class Recorder implements DialogActionListener, DontShowNextTimeListener {
        @Override
        public void onPositiveClick(int dialogId) {
            reports.add("positive " + dialogId);
        }

        @Override
        public void onNegativeClick(int dialogId) {
            reports.add("negative " + dialogId);
        }

        @Override
        public void onPositiveClick(int dialogId, boolean dontShowAgain) {
            reports.add("positive " + dialogId + " " + dontShowAgain);
        }

        @Override
        public void onNegativeClick(int dialogId, boolean dontShowAgain) {
            reports.add("negative " + dialogId + " " + dontShowAgain);
        }
    }

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    AlertDialog show(DialogFragment fragment) {
        fragment.show(activity.getSupportFragmentManager(), "dialog");
        // One idle runs the posted show transaction, so getDialog then returns the created dialog.
        idle();
        return (AlertDialog) fragment.getDialog();
    }

    // Frames go by: with the Choreographer paused, views are laid out and animators move on only then
    static void idle(int frames) {
        for (int i = 0; i < frames; i++) {
            // Each step advances the clock by 16 ms and runs what falls due: idle(2300 / 16) is
            // 143 steps, 2288 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    static void idle() {
        idle(1);
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    static void pressBack(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static int drawableId(ImageView view) {
        // The shadow keeps the resource id a drawable was loaded from, so it can be compared with
        // a DrawableIds constant.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void confirmationDialogReportsItsButtonsAndBackToTheListener() {
        // The arguments are dialog id, listener, message and the positive and negative label ids.
        AlertDialog dialog = show(ConfirmationDialogFragment.newInstance(7, new Recorder(), "Delete it?",
                StringIds.ok, StringIds.cancel));
        assertEquals("Delete it?", text(dialog, android.R.id.message));
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        dialog = show(ConfirmationDialogFragment.newInstance(7, new Recorder(), "Delete it?", StringIds.ok, StringIds.cancel));
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        dialog = show(ConfirmationDialogFragment.newInstance(8, new Recorder(), "Delete it?", StringIds.ok, StringIds.cancel));
        // Back cancels the dialog and reports it as negative with that dialog's own id, 8.
        pressBack(dialog);
        assertFalse(dialog.isShowing());
        assertEquals(List.of("positive 7", "negative 7", "negative 8"), reports);
    }

    @Test
    public void confirmationDialogReportsToTheActivityWithoutListener() {
        // Given a null listener, the fragment reports to its activity, which implements
        // DialogActionListener.
        AlertDialog dialog = show(ConfirmationDialogFragment.newInstance(3, null, "Sure?", StringIds.ok, StringIds.cancel));
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("positive 3"), activity.reports);
    }

    @Test
    public void confirmationDialogLeavesOutAButtonOfIdMinusOne() {
        // A label id of -1 leaves that button out; with no negative button, back neither closes
        // the dialog nor reports anything.
        AlertDialog dialog = show(ConfirmationDialogFragment.newInstance(4, null, "Done.", StringIds.ok, -1));
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        pressBack(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(activity.reports.isEmpty());

        // The same -1 hides the positive button instead.
        dialog = show(ConfirmationDialogFragment.newInstance(5, null, "Done.", -1, StringIds.ok));
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void confirmationDialogSurvivesRecreation() {
        show(ConfirmationDialogFragment.newInstance(6, null, "Keep me?", StringIds.exit, StringIds.cancel));
        // After recreation the confirmation dialog shows again with its message and labels, unlike
        // the custom and don't-show dialogs below.
        controller.recreate();
        idle();
        // recreate builds a new activity instance, so the old reference is replaced before looking
        // up the fragment.
        activity = controller.get();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Keep me?", text(dialog, android.R.id.message));
        assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void customDialogShowsItsViewAndReportsToTheListener() {
        TextView content = new TextView(activity);
        AlertDialog dialog = show(new CustomDialogFragment(9, new Recorder(), content, StringIds.ok, StringIds.cancel));
        // The given view must sit inside the dialog window's own view tree.
        assertSame(dialog.getWindow().getDecorView(), content.getRootView());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        dialog = show(new CustomDialogFragment(9, new Recorder(), new TextView(activity), StringIds.ok, StringIds.cancel));
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        dialog = show(new CustomDialogFragment(10, new Recorder(), new TextView(activity), StringIds.ok, StringIds.cancel));
        pressBack(dialog);
        assertEquals(List.of("positive 9", "negative 9", "negative 10"), reports);
        // The custom dialog's view and listener are gone after recreation, so the dialog must be
        // closed.
        assertClosedOnRecreation(new CustomDialogFragment(11, new Recorder(), new TextView(activity), StringIds.ok, StringIds.cancel));
    }

    // The view, message and listener can't be saved, so a recreated activity doesn't show the dialog without them
    void assertClosedOnRecreation(DialogFragment fragment) {
        show(fragment);
        controller.recreate();
        idle();
        // After recreation no fragment is left under the tag.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void dontShowNextTimeDialogTogglesAndReportsTheCheckbox() {
        // The last argument is the checkbox's starting state: false here, so it starts unchecked,
        // and one click checks it.
        AlertDialog dialog = show(new DontShowNextTimeDialogFragment(11, new Recorder(), "Tip", StringIds.ok, StringIds.cancel, false));
        assertEquals("Tip", text(dialog, ViewIds.dont_show_message));
        ImageView check = dialog.findViewById(ViewIds.dont_show_checkbox);
        assertEquals(DrawableIds.checkbox_unchecked, drawableId(check));
        check.performClick();
        assertEquals(DrawableIds.checkbox_checked, drawableId(check));
        click(dialog, AlertDialog.BUTTON_POSITIVE);

        // Starting checked, two clicks bring it back to checked, so the negative click reports
        // true.
        dialog = show(new DontShowNextTimeDialogFragment(12, new Recorder(), "Tip", StringIds.ok, StringIds.cancel, true));
        check = dialog.findViewById(ViewIds.dont_show_checkbox);
        check.performClick();
        check.performClick();
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        // Starting checked, one click unchecks it, so back reports negative 13 with false.
        dialog = show(new DontShowNextTimeDialogFragment(13, new Recorder(), "Tip", StringIds.ok, StringIds.cancel, true));
        dialog.<ImageView>findViewById(ViewIds.dont_show_checkbox).performClick();
        pressBack(dialog);
        assertEquals(List.of("positive 11 true", "negative 12 true", "negative 13 false"), reports);
        assertClosedOnRecreation(new DontShowNextTimeDialogFragment(14, new Recorder(), "Tip", StringIds.ok, StringIds.cancel, true));
    }

    @Test
    public void popupPermissionGuideAnimatesAndReportsToTheActivity() {
        // Paused before the guide is shown, so the test controls every frame the guide's animators
        // see.
        ShadowChoreographer.setPaused(true);
        MIUIPopupPermissionDialogFragment fragment = new MIUIPopupPermissionDialogFragment();
        AlertDialog dialog = show(fragment);
        assertEquals("Please allow \"Display pop-up windows\"", text(dialog, ViewIds.dialogTitle));
        RecyclerView permissions = dialog.findViewById(ViewIds.permissionList);
        RecyclerView options = dialog.findViewById(ViewIds.optionList);
        // The guide starts with three permission rows, row 1 highlighted with a check, the two-row
        // option list hidden and the scroll animation running.
        assertEquals(3, permissions.getAdapter().getItemCount());
        View highlighted = permissions.getLayoutManager().findViewByPosition(1);
        assertEquals("Display pop-up windows", ((TextView) highlighted.findViewById(ViewIds.permissionTitle)).getText().toString());
        assertNotNull(highlighted.findViewById(ViewIds.permissionCheck));
        assertEquals(2, options.getAdapter().getItemCount());
        assertEquals(View.GONE, options.getVisibility());
        assertTrue(fragment.contentHelper.scrollAnimator.isRunning());

        // After 143 steps (2288 ms) the permission list is hidden and the options show, with row 1
        // "Allow" checked and the second icon animating.
        idle(2300 / 16);
        assertEquals(View.INVISIBLE, permissions.getVisibility());
        assertEquals(View.VISIBLE, options.getVisibility());
        View option = options.getLayoutManager().findViewByPosition(1);
        assertEquals("Allow", ((TextView) option.findViewById(ViewIds.optionTitle)).getText().toString());
        assertNotNull(option.findViewById(ViewIds.optionCheck));
        // The helper is kept here because closing the dialog clears the fragment's reference to
        // it.
        MIUIPopupPermissionDialogFragment.ContentHelper helper = fragment.contentHelper;
        assertTrue(helper.secondIconAnimator.isRunning());

        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // The guide always reports dialog id 0 to the activity, and closing it releases the helper
        // and its animators.
        assertEquals(List.of("positive 0"), activity.reports);
        assertNull(fragment.contentHelper);
        assertNull(helper.secondIconAnimator);
    }

    @Test
    public void popupPermissionGuideBackAndNegativeReachTheActivityAndStopTheAnimation() {
        ShadowChoreographer.setPaused(true);
        MIUIPopupPermissionDialogFragment fragment = new MIUIPopupPermissionDialogFragment();
        AlertDialog dialog = show(fragment);
        MIUIPopupPermissionDialogFragment.ContentHelper helper = fragment.contentHelper;
        // Back closes the guide and releases its scroll animator, and it is reported as negative
        // like the button.
        pressBack(dialog);
        assertNull(helper.scrollAnimator);
        assertFalse(dialog.isShowing());

        fragment = new MIUIPopupPermissionDialogFragment();
        click(show(fragment), AlertDialog.BUTTON_NEGATIVE);
        assertNull(fragment.contentHelper);
        assertEquals(List.of("negative 0", "negative 0"), activity.reports);
    }

    @Test
    public void popupPermissionGuideDismissedInThePauseDoesNotPlayAgain() {
        ShadowChoreographer.setPaused(true);
        MIUIPopupPermissionDialogFragment fragment = new MIUIPopupPermissionDialogFragment();
        RecyclerView permissions = show(fragment).findViewById(ViewIds.permissionList);
        // After 193 steps (3088 ms) the permission list is hidden; another 93 steps after
        // dismissal must not bring it back, so the cycle does not restart.
        idle(3100 / 16);
        assertEquals(View.INVISIBLE, permissions.getVisibility());
        fragment.dismiss();
        idle(1500 / 16);
        assertEquals(View.INVISIBLE, permissions.getVisibility());
    }

    // Shows the text, app name and icon; the animation plays and replays until the dialog closes
    List<String> checkAnimatedDialog(AlertDialog dialog) {
        // The text, app name and icon come from the newInstance arguments.
        assertEquals("Close the app?", text(dialog, ViewIds.dialogText));
        assertEquals("My App", text(dialog, ViewIds.appName));
        assertEquals(android.R.drawable.sym_def_app_icon, drawableId(dialog.findViewById(ViewIds.appIcon)));
        Drawable animation = ((ImageView) dialog.findViewById(ViewIds.animatedIcon)).getDrawable();
        List<String> runs = new ArrayList<>();
        ((Animatable2Compat) animation).registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
            @Override
            public void onAnimationEnd(Drawable drawable) {
                runs.add("run");
            }
        });
        animation.draw(new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        idle();
        // After one frame the first run has ended; 87 more frames (1392 ms) bring a second run,
        // showing that it replays.
        assertEquals(1, runs.size());
        idle(1400 / 16);
        assertEquals(2, runs.size());
        // The list is returned so callers can check that no run is added once the dialog closes.
        return runs;
    }

    @Test
    public void closeDialogAnimatesAndReportsToTheActivity() {
        SimpleCloseDialogFragment fragment = SimpleCloseDialogFragment.newInstance(21, "Close the app?", "My App",
                android.R.drawable.sym_def_app_icon);
        AlertDialog dialog = show(fragment);
        List<String> runs = checkAnimatedDialog(dialog);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // 187 more frames (2992 ms) after closing add no run, and the fragment's content is
        // released.
        idle(3000 / 16);
        assertEquals(2, runs.size());
        assertNull(fragment.content);

        fragment = SimpleCloseDialogFragment.newInstance(22, "Close the app?", "My App", android.R.drawable.sym_def_app_icon);
        click(show(fragment), AlertDialog.BUTTON_NEGATIVE);
        assertNull(fragment.content);
        // Both buttons reach the activity with each dialog's own id.
        assertEquals(List.of("positive 21", "negative 22"), activity.reports);
    }

    @Test
    public void closeDialogDismissedInThePauseDoesNotPlayAgain() {
        SimpleCloseDialogFragment fragment = SimpleCloseDialogFragment.newInstance(24, "Close the app?", "My App",
                android.R.drawable.sym_def_app_icon);
        List<String> runs = checkAnimatedDialog(show(fragment));
        // Dismissing between runs stops the replay, so the count stays at two.
        fragment.dismiss();
        idle(1400 / 16);
        assertEquals(2, runs.size());
    }

    @Test
    public void permissionDialogAnimatesAndReportsBackToTheActivity() {
        SimplePermissionDialogFragment fragment = SimplePermissionDialogFragment.newInstance(23, "Close the app?", "My App",
                android.R.drawable.sym_def_app_icon);
        AlertDialog dialog = show(fragment);
        List<String> runs = checkAnimatedDialog(dialog);
        // Back closes the permission dialog, reports it as negative 23 to the activity, stops the
        // replay and releases the content.
        pressBack(dialog);
        idle(3000 / 16);
        assertEquals(2, runs.size());
        assertNull(fragment.content);
        assertFalse(dialog.isShowing());
        assertEquals(List.of("negative 23"), activity.reports);
    }
}
