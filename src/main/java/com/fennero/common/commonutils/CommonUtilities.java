/*
 * Static helpers that build the app's shared dialogs and start outside activities such as mail,
 * share, the Play Store and the app wall. The about, feedback and rate dialogs are
 * ConfirmationDialogFragment instances, each tagged with its own integer id. The exit and app-wall
 * dialogs are built directly with DialogBuilder and end the activity through ExitActivity or
 * finish(). Clicks on app-wall rows and the rate prompt both go through openInPlayStore, which
 * tries the store app first and then the web page. openAppWall records the time of each successful
 * launch in AppWallPrefs.
 */
package com.fennero.common.commonutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.fennero.common.ExitActivity;
import com.fennero.common.appwall.AppWallActivity;
import com.fennero.common.appwall.AppWallAdapter;
import com.fennero.common.appwall.AppWallPrefs;
import com.fennero.common.customdialog.ConfirmationDialogFragment;
import com.fennero.common.customdialog.DialogActionListener;
import com.fennero.common.customdialog.DialogBuilder;
import com.fennero.common.customdialog.DialogHelper;
import com.fennero.common.customdialog.ViewIds;
import com.fennero.common.customdialog.LayoutIds;
import com.fennero.common.customdialog.StringIds;
import com.google.android.gms.ads.AdRequest;

import java.util.List;

public class CommonUtilities {

    /**
     * Adds a fixed list of device ids as ad test devices and returns the builder from the last
     * chained call, so the caller can keep chaining on the same request builder.
     */
    public static AdRequest.Builder addTestDevices(AdRequest.Builder builder) {
        return builder.addTestDevice("52A79F6E35C6EDE2C794EDE7871ABA81")
                .addTestDevice("E8A28C0ED3B61587ECC3CA124321374F")
                .addTestDevice("645102C3332B57873E3A81FA15F972FE")
                .addTestDevice("844E5FA67D702E58E3051A6ED2187A8D")
                .addTestDevice("27CF953ED9D06435AD055E425E4AC705")
                .addTestDevice("0CEC26FB0CB8D3875FEC6B77C369E958")
                .addTestDevice("9681C27B75B8EE743CCAFF53B054DC41")
                .addTestDevice("347E0241288EF39739FDD566FF914775")
                .addTestDevice("E948FA805D5976F881338D8208903955")
                .addTestDevice("E790168B0C7EA94518BCBEFB03A52A66")
                .addTestDevice("E285B6C230E50CB134CEB2D084302C63")
                .addTestDevice("A942DE06700B09AED848D1C0681E5B35")
                .addTestDevice("0C24AB17F1E7880AED25205E4E21BB6E")
                .addTestDevice("A46B9B58A8886F0BFC18D7F0CA4B8FAB")
                .addTestDevice("CEEAFCCC5801134E807A0F0E15F711CC")
                .addTestDevice("9CD76DEEA40E230294BF6B55182125E3")
                .addTestDevice("33583002424CC43F7032122F7A92C732");
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the match to mail apps. startActivity throws when no
     * app can handle it, so the caller wraps this in a try.
     */
    private static void sendFeedbackEmail(String subject, Context context) {
        final Uri uri = Uri.parse("mailto:feedback@mail.example");
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_EMAIL, "feedback@mail.example");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(intent);
    }

    /**
     * About dialog with the version number.
     */

    public static void showAboutDialog(AppCompatActivity activity, int appNameId) {

        // Starts empty so the about text can still be formatted when the package lookup fails or
        // the version name is missing.
        String version = "";
        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
            if (pi != null) {
                version = pi.versionName;
            }
        } catch (Exception ignored) {
        }

        // The ok id is -1, so there is no positive button, and the single negative button is
        // labelled "ok". The message is formatted with the app name, the version and the contact
        // address. A null listener still replaces the shared listener, so onCreateDialog falls
        // back to the activity if it implements DialogActionListener.
        ConfirmationDialogFragment confirmationDialogFragment = ConfirmationDialogFragment.newInstance(269519240, null,
                activity.getString(StringIds.about_message, activity.getResources().getString(appNameId), version, "feedback@mail.example"), -1, StringIds.ok);
        DialogHelper.show(activity, confirmationDialogFragment, "about_dialog");
    }

    /**
     * Inflating with a null root needs the lint suppression. The returned dialog lists promoted
     * apps and its only button leaves the activity.
     */
    @SuppressLint("InflateParams")
    public static Dialog createAppWallDialog(final Activity activity, final boolean finishOnClose) {

        // If there are no cross promoted apps show the plain exit dialog instead
        if (AppWallAdapter.getAppCount(activity) == 0) {
            return createExitDialog(activity);
        }

        // Set up listview
        View v = activity.getLayoutInflater().inflate(LayoutIds.app_wall_dialog, null);
        // The divider drawable comes from ThemeUtils using the given activity and the argument 2.
        final ListView list = v.findViewById(ViewIds.app_wall_list);
        list.setDivider(
                activity.getResources().getDrawable(
                        com.fennero.common.ui.ThemeUtils.getThemedDrawable(activity,
                        2)));
        // The adapter maps list positions to package names, and the exit button releases it.
        final AppWallAdapter adapter = new AppWallAdapter(activity);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Looks up the tapped row's package and opens its store page.
                final String pkgname = adapter.getPackageNameAt(position);
                CommonUtilities.openInPlayStore(activity, pkgname);
            }
        });

        // Build dialog
        DialogBuilder.Builder builder = new DialogBuilder.Builder(activity);
        // The adapter is released before leaving. finishOnClose chooses between ExitActivity.exit
        // and finishing only this activity.
        builder.setNegativeButton(StringIds.exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                adapter.release();
                if (finishOnClose) {
                    ExitActivity.exit(activity);
                } else {
                    activity.finish();
                }
            }
        });

        builder.setView(v);
        return builder.create();
    }

    /**
     * @return exit dialog
     */
    public static Dialog createExitDialog(final Activity activity) {



        // Builds a plain exit prompt: the negative button exits through ExitActivity and the
        // positive button opens the app wall.
        DialogBuilder.Builder builder = new DialogBuilder
                .Builder(activity);

		builder.setNegativeButton(StringIds.exit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ExitActivity.exit(activity);
				}
			});

        builder.setPositiveButton(StringIds.more_apps,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any failure while opening the app wall is swallowed, so the click never
                        // crashes the dialog and the dialog simply stays.
                        try {

                            openAppWall(activity);
                        } catch (Exception ignored) {
                        }
                    }
                });

        builder.setMessageId(StringIds.exit_message);
        builder.setStyle(2);

        return builder.create();
    }

    /**
     * Lets the app-wall dialog be shown as a fragment. finishOnClose is package-private, so it
     * stays true unless code in this package changes it before onCreateDialog runs.
     */
    public static class AppWallDialogFragment extends DialogFragment {
        boolean finishOnClose = true;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return CommonUtilities.createAppWallDialog(getActivity(), finishOnClose);
        }
    }

    /**
     * feedback dialog
     */

    public static void showFeedbackDialog(AppCompatActivity activity) {
        // Used as the mail subject if the app label cannot be read.
        String tmpSubject = "feecback";
        try {
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(activity.getPackageName(), 0);
            tmpSubject = (String) pm.getApplicationLabel(info);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // A final copy is needed so the anonymous listener below can capture the subject.
        final String subject = tmpSubject;
        String message = activity.getResources().getString(StringIds.feedback_message);

        // The negative button does nothing. The positive button opens a mail composer, and
        // failures to launch it are ignored.
        ConfirmationDialogFragment.newInstance(269519239,
                new DialogActionListener() {
                    @Override
                    public void onNegativeClick(int id) {
                    }

                    @Override
                    public void onPositiveClick(int id) {
                        try {
                            sendFeedbackEmail(subject, activity);
                        } catch (Exception ignored) {
                        }
                    }
                },
                message, StringIds.send_feedback, StringIds.cancel).show(activity.getSupportFragmentManager(), "feedback_dialog");
    }
    /**
     * Calls the share activity.
     */

    public static void shareApp(Context context) {
        // Fallback name used in the share text when the label lookup fails.
        String appName = "App Name";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            appName = (String) pm.getApplicationLabel(info);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The web store link is built from this app's own package name, for example
        // "...details?id=" followed by that package name.
        String downloadLink = "https://play.google.com/store/apps/details?id="
                + context.getPackageName();
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                context.getResources().getString(StringIds.share_text, appName, downloadLink));
        // A chooser is always shown, titled from the share_title string.
        context.startActivity(Intent.createChooser(sendIntent,
                context.getResources().getString(StringIds.share_title)));
    }

    /**
     * True on API 23 and above; the two checks below use API 26 and API 28.
     */
    public static boolean isMarshmallowOrLater() {
        int sdkInt = Build.VERSION.SDK_INT;
        return sdkInt >= Build.VERSION_CODES.M;
    }

    public static boolean isOreoOrLater() {
        int sdkInt = Build.VERSION.SDK_INT;
        return sdkInt >= Build.VERSION_CODES.O;
    }

    public static boolean isPieOrLater() {
        int sdkInt = Build.VERSION.SDK_INT;
        return sdkInt >= Build.VERSION_CODES.P;
    }

    /**
     * The parameter holds a package name. Null or empty input returns false without a lookup.
     * GET_UNINSTALLED_PACKAGES also counts packages that were removed but kept their data, and any
     * lookup exception means "not installed".
     */
    public static boolean isPackageInstalled(Context context, String uri) {
        if (uri == null || "".equals(uri)) return false;
        try {
            context.getPackageManager().getApplicationInfo(uri, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Try to open in the Google Play app.
     */
    public static void openInPlayStore(final Context context, final String packageName) {
        // Any exception from either launch falls through to the toast at the end.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            boolean inPlayStore = false;

            // Lists every activity that can handle the market: URI and keeps only the one from the
            // com.android.vending package. Pinning that component avoids a chooser, and NEW_TASK
            // lets this work from a non-Activity context.
            List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(intent, 0);
            for (ResolveInfo resInfo : resInfos) {
                if (!resInfo.activityInfo.applicationInfo.packageName.equals("com.android.vending"))
                    continue;
                ComponentName name = new ComponentName(resInfo.activityInfo.applicationInfo.packageName, resInfo.activityInfo.name);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setComponent(name);
                context.startActivity(intent);
                inPlayStore = true;
                break;
            }
            // No store app matched, so the same store page is opened as an https URL in whatever
            // handles it.
            if (!inPlayStore) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        } catch (Exception ignored) {
            // Reached when startActivity throws, for example when nothing can open the URL at all.
            Toast.makeText(context, StringIds.open_market_failed, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Try to open in the Google Play app, and if it can't be opened open in the Google Play website.
     */

    public static void rateApp(final Context context) {
        // Opens the store page of the running app itself.
        openInPlayStore(context, context.getPackageName());
    }

    public static void openAppWall(Context context) {
        try {
            final Intent intent = new Intent(context,
                    AppWallActivity.class);
            context.startActivity(intent);
            // The time is saved only if startActivity returned without throwing.
            AppWallPrefs.setLastShownTime(context, System
                    .currentTimeMillis());
        } catch (Exception ignored) {
        }
    }

    /**
     * Rate this app prompt dialog.
     */

    public static void showRatePrompt(AppCompatActivity activity) {
        // Rate prompt: the positive button opens this app's store page and the negative button
        // does nothing.
        String message = activity.getResources().getString(StringIds.rate_prompt_message);

        ConfirmationDialogFragment.newInstance(269519241,
                new DialogActionListener() {
                    @Override
                    public void onNegativeClick(int id) {
                    }

                    @Override
                    public void onPositiveClick(int id) {
                        rateApp(activity);
                    }
                },
                message, StringIds.rate_now, StringIds.cancel).show(activity.getSupportFragmentManager(), "rate_prompt_dialog");
    }
}
