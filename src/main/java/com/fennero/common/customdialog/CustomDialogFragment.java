/*
 * Wraps a caller-supplied view in a DialogBuilder dialog with optional positive and negative
 * buttons, and reports clicks with the dialog id to a listener held in a plain field. Everything
 * is passed to the constructor and nothing is saved. A recreated instance therefore closes itself
 * in onCreate instead of showing an empty dialog.
 */
package com.fennero.common.customdialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

public class CustomDialogFragment extends DialogFragment {

    int dialogId;
    View contentView;
    int okButtonId = StringIds.ok;
    int cancelButtonId = StringIds.cancel;
    DialogActionListener listener;

    public CustomDialogFragment(){
    }

    /**
     * A button id of -1 leaves that button out. The view and listener are held directly by this
     * instance.
     */
    public CustomDialogFragment(int dialogId, DialogActionListener listener, View contentView, int okButton, int cancelButton) {
        this.contentView = contentView;
        this.listener = listener;
        this.dialogId = dialogId;
        this.okButtonId = okButton;
        this.cancelButtonId = cancelButton;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the empty constructor after recreation: what was passed in is gone, so close
        if (savedInstanceState != null) {
            // Prevents onCreateDialog from building a dialog out of the empty fields of a
            // recreated instance.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogBuilder.Builder builder = new DialogBuilder.Builder(getActivity());
        builder.setView(contentView);
        builder.setStyle(2);

        // Clicks are forwarded only when a listener was given. Otherwise the button just closes
        // the dialog.
        if (okButtonId != -1) {
            builder.setPositiveButton(okButtonId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog2, int which) {
                    if (listener != null){
                        listener.onPositiveClick(dialogId);
                    }
                }
            });
        }

        if (cancelButtonId != -1) {
            builder.setNegativeButton(cancelButtonId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog2, int which) {
                    if (listener != null){
                        listener.onNegativeClick(dialogId);
                    }
                }
            });
        }

        final Dialog dialog = builder.create();

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Back is reported as a negative click and closes the dialog even when
                // cancelButtonId is -1. Unlike the other dialog fragments, this check does not
                // look at the key action.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (listener != null){
                        listener.onNegativeClick(dialogId);
                    }
                    dialog.dismiss();
                }
                return true;
            }
        });


        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
