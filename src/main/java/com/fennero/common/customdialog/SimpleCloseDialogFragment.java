/*
 * Shows a modal dialog with a message, an app name and icon, and an animated close icon that
 * replays in a loop. It reports the user's choice to the hosting activity, tagged with the dialog
 * id. newInstance fills the fields through the same Bundle keys that saveState writes, and
 * onCreateDialog reloads them from saved state before building the content. The positive button,
 * negative button and back key each call the activity's DialogActionListener if it is still
 * reachable, then release the animation. onDismiss also releases it if nothing else has.
 */
package com.fennero.common.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import java.lang.ref.SoftReference;

public class SimpleCloseDialogFragment extends DialogFragment {
    /**
     * Held through a SoftReference, and set in onCreateDialog only when the host activity
     * implements the listener.
     */
    SoftReference<DialogActionListener> callbackRef;
    String text;
    String appName;
    int iconId;
    protected int dialogId;
    /**
     * A subclass may set either label to -1 to leave that button out.
     */
    protected int positiveLabelRes = StringIds.positiveButton;
    protected int negativeLabelRes = StringIds.negativeButton;
    DialogContent content;

    /**
     * Values are copied into fields rather than set as fragment arguments. After recreation they
     * come back only through the state written in onSaveInstanceState.
     */
    public static SimpleCloseDialogFragment newInstance(int dialogId, String text, String appName, int iconId) {
        final SimpleCloseDialogFragment fragment = new SimpleCloseDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("dlg_id", dialogId);
        bundle.putString("dlg_text", text);
        bundle.putString("dlg_app_name", appName);
        bundle.putInt("dlg_icon_id", iconId);
        fragment.restoreState(bundle);
        return fragment;
    }

    void restoreState(Bundle savedInstanceState) {
        dialogId = savedInstanceState.getInt("dlg_id");
        text = savedInstanceState.getString("dlg_text");
        appName = savedInstanceState.getString("dlg_app_name");
        iconId = savedInstanceState.getInt("dlg_icon_id");
    }

    void saveState(Bundle outState) {
        outState.putInt("dlg_id", dialogId);
        outState.putString("dlg_text", text);
        outState.putString("dlg_app_name", appName);
        outState.putInt("dlg_icon_id", iconId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Fetches the listener again when it was never set or its soft reference was cleared, such
        // as after the activity is recreated.
        if ((callbackRef == null || callbackRef.get() == null) && getActivity() instanceof DialogActionListener) {
            callbackRef = new SoftReference<>((DialogActionListener)getActivity());
        }
        // Saved state is read before the content is built, so a recreated dialog shows the same
        // text and icon.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        content = new DialogContent(getContext(), text, appName, iconId);
        DialogBuilder.Builder builder = new DialogBuilder.Builder(getActivity());
        builder.setView(content.getView());
        builder.setStyle(2);
        if (positiveLabelRes != -1) {
            builder.setPositiveButton(positiveLabelRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The callback is skipped when the listener is gone, but the animation is
                    // released either way.
                    if (callbackRef != null && callbackRef.get() != null) {
                        callbackRef.get().onPositiveClick(dialogId);
                    }
                    if (content != null) {
                        content.release();
                        content = null;
                    }
                }
            });
        }
        if (negativeLabelRes != -1) {
            builder.setNegativeButton(negativeLabelRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callbackRef != null && callbackRef.get() != null) {
                        callbackRef.get().onNegativeClick(dialogId);
                    }
                    if (content != null) {
                        content.release();
                        content = null;
                    }
                }
            });
        }
        final Dialog dialog = builder.create();
        // The back key counts as a negative answer and dismisses the dialog. Returning true for
        // every key marks all key events as handled by this listener, not only back.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (callbackRef != null && callbackRef.get() != null) {
                        callbackRef.get().onNegativeClick(dialogId);
                    }
                    if (content != null) {
                        content.release();
                        content = null;
                    }
                    dialog.dismiss();
                }
                return true;
            }
        });
        // Outside taps do not close the dialog, so it ends through a button or the back key.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Releases the content if no button or back press already did, which stops the looping
        // animation before the dialog goes away.
        super.onDismiss(dialog);
        if (content != null) {
            content.release();
            content = null;
        }
    }

    /**
     * Builds the dialog's view and owns both the looping close animation and any restart posted on
     * the icon view.
     */
    class DialogContent {
        Runnable animationRunnable = new Runnable() {
            @Override
            public void run() {
                if (animation != null) {
                    animation.start();
                }
            }
        };

        public DialogContent(Context context, String text, String appName, int iconId) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(LayoutIds.closeDialog, null);
            TextView textView = view.findViewById(ViewIds.dialogText);
            textView.setText(text);
            textView = view.findViewById(ViewIds.appName);
            textView.setText(appName);
            iconView = view.findViewById(ViewIds.animatedIcon);
            AppCompatImageView appCompatImageView = view.findViewById(ViewIds.appIcon);
            appCompatImageView.setImageResource(iconId);
            animation = AnimatedVectorDrawableCompat.create(context, DrawableIds.closeAnimation);
            iconView.setImageDrawable(animation);
            // Replays the animation one second after each run ends
            animation.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    if (iconView != null) {
                        iconView.postDelayed(animationRunnable, 1000);
                    }
                }
            });
            animation.start();
        }

        public View getView() {
            return view;
        }

        /**
         * Removes any queued restart before dropping the icon view, then clears the end callback
         * so stopping the animation posts no new restart. A second call does nothing, since both
         * fields are then null.
         */
        public void release() {
            if (iconView != null) {
                iconView.removeCallbacks(animationRunnable);
                iconView = null;
            }
            if (animation != null) {
                animation.clearAnimationCallbacks();
                animation.stop();
                animation = null;
            }
        }

        /**
         * Set in the constructor. Once release nulls iconView and animation, the runnable and end
         * callback find nothing to act on.
         */
        View view;
        AppCompatImageView iconView;
        AnimatedVectorDrawableCompat animation;
    }
}
