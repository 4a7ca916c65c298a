/*
 * Shows a message with a tappable image that acts as a "don't show again" checkbox, plus optional
 * buttons. Each button press and each back press hands the checkbox's current state, along with
 * the dialog id, to a DontShowNextTimeListener. All values come only from the constructor, so an
 * instance recreated by the system closes itself in onCreate. The checkbox state lives in the
 * dontShowAgain field, which the image's click handler flips.
 */
package com.fennero.common.customdialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;

public class DontShowNextTimeDialogFragment extends DialogFragment {

    int dialogId;
    String message;
    int okButtonId = StringIds.ok;
    int cancelButtonId = StringIds.cancel;
    boolean dontShowAgain;
    DontShowNextTimeListener listener;

    public DontShowNextTimeDialogFragment(){}

    /**
     * dontShowAgain sets the checkbox's starting state. A button id of -1 hides that button.
     */
    public DontShowNextTimeDialogFragment(int dialogId, DontShowNextTimeListener listener, String message, int okButton, int cancelButton, boolean dontShowAgain) {
        this.message = message;
        this.listener = listener;
        this.dialogId = dialogId;
        this.okButtonId = okButton;
        this.cancelButtonId = cancelButton;
        this.dontShowAgain = dontShowAgain;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the empty constructor after recreation: what was passed in is gone, so close
        if (savedInstanceState != null) {
            // After recreation the message and listener are gone, so no dialog is built and the
            // fragment is removed.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflated with no parent, and then handed to the builder as the dialog's content.
        View v = LayoutInflater.from(getContext()).inflate(LayoutIds.dont_show_dialog, null);
        final AppCompatImageView imageView = v.findViewById(ViewIds.dont_show_checkbox);
        // The image reflects the starting state before any tap.
        imageView.setImageResource(dontShowAgain ? DrawableIds.checkbox_checked : DrawableIds.checkbox_unchecked);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is flipped first and the image then redrawn from it. Button handlers
                // read the field when clicked, so they always report the latest state; for
                // example, starting false and tapped once gives true.
                dontShowAgain = !dontShowAgain;
                imageView.setImageResource(dontShowAgain ? DrawableIds.checkbox_checked : DrawableIds.checkbox_unchecked );
            }
        });
        TextView textView = v.findViewById(ViewIds.dont_show_message);
        textView.setText(message);

        DialogBuilder.Builder builder = new DialogBuilder.Builder(getActivity());
        builder.setView(v);
        builder.setStyle(2);

        // The listener gets the dialog id and the checkbox state at the moment of the click.
        if (okButtonId != -1) {
            builder.setPositiveButton(okButtonId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog2, int which) {
                    if (listener != null){
                        listener.onPositiveClick(dialogId, dontShowAgain);
                    }
                }
            });
        }

        if (cancelButtonId != -1) {
            builder.setNegativeButton(cancelButtonId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog2, int which) {
                    if (listener != null){
                        listener.onNegativeClick(dialogId, dontShowAgain);
                    }
                }
            });
        }

        final Dialog dialog = builder.create();

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Key-up is consumed without action, so each back press reports only once and
                    // dismisses only once.
                    if ( event.getAction() != KeyEvent.ACTION_DOWN)
                        return true;
                    if (listener != null){
                        // Back reports a negative click with the current checkbox state, even when
                        // the cancel button is hidden.
                        listener.onNegativeClick(dialogId, dontShowAgain);
                    }
                    dialog.dismiss();
                }
                return true;
            }
        });
        // Touches outside the dialog are ignored, so the checkbox choice is always reported
        // through a button or back.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
