/*
 * Shows a message with up to two buttons and reports the pressed button, together with the
 * dialog's integer id, to a DialogActionListener. newInstance fills the fields from a Bundle, and
 * onSaveInstanceState writes the same keys back so that onCreateDialog can restore them after the
 * fragment is recreated. The listener sits in a static SoftReference shared by every instance, so
 * the last setListener call wins. When that reference is empty, the hosting activity is used if it
 * implements the interface. A button id of -1 hides that button.
 */
package com.fennero.common.customdialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.lang.ref.SoftReference;

public class ConfirmationDialogFragment extends DialogFragment {

    /**
     * Static, so it outlives any single fragment and is overwritten by each newInstance call.
     * Being soft, the referent can be cleared, which is why every use checks get() for null.
     */
    static SoftReference<DialogActionListener> listenerRef;
    int dialogId;
    String message;
    int okButtonId = StringIds.ok;
    int cancelButtonId = StringIds.cancel;

    public ConfirmationDialogFragment(){}

    public static ConfirmationDialogFragment newInstance(int dialogId, DialogActionListener listener, String message, int okButton, int cancelButton) {
        final ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
        fragment.setListener(listener);

        Bundle bundle = new Bundle();
        bundle.putInt("dlg_id", dialogId);
        bundle.putString("dlg_message", message);
        bundle.putInt("dlg_ok_id", okButton);
        bundle.putInt("dlg_cancel_id", cancelButton);
        // The bundle is read straight into fields and is not set as fragment arguments. After
        // recreation the values come back only through the saved state.
        fragment.readArguments(bundle);
        return fragment;
    }

    void readArguments(Bundle arguments){
        dialogId = arguments.getInt("dlg_id");
        message = arguments.getString("dlg_message");
        // Missing keys keep the defaults, which are the ok and cancel strings.
        if (arguments.containsKey("dlg_ok_id")) {
            okButtonId = arguments.getInt("dlg_ok_id");
        }
        if (arguments.containsKey("dlg_cancel_id")) {
            cancelButtonId = arguments.getInt("dlg_cancel_id");
        }
    }

    void writeArguments(Bundle outState){
        outState.putInt("dlg_id", dialogId);
        outState.putString("dlg_message", message);
        outState.putInt("dlg_ok_id", okButtonId);
        outState.putInt("dlg_cancel_id", cancelButtonId);
    }

    void setListener(DialogActionListener listener){
        listenerRef = new SoftReference<DialogActionListener>(listener);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the hosting activity as the listener only when no live listener is held.
        if (listenerRef == null || listenerRef.get() == null){
            if(getActivity() instanceof DialogActionListener)
                listenerRef = new SoftReference<DialogActionListener>((DialogActionListener)getActivity());
        }
        // After recreation the fields hold Java defaults, so they are reloaded from the keys that
        // writeArguments stored.
        if(savedInstanceState != null)
            readArguments(savedInstanceState);

        DialogBuilder.Builder builder = new DialogBuilder.Builder(getActivity());
        builder.setMessage(message);
        builder.setStyle(2);

        if (okButtonId != -1) {
            builder.setPositiveButton(okButtonId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog2, int which) {
                    if (listenerRef != null && listenerRef.get() != null){
                        listenerRef.get().onPositiveClick(dialogId);
                    }
                }
            });
        }

        if (cancelButtonId != -1) {
            builder.setNegativeButton(cancelButtonId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog2, int which) {
                    if (listenerRef != null && listenerRef.get() != null){
                        listenerRef.get().onNegativeClick(dialogId);
                    }
                }
            });
        }

        final Dialog dialog = builder.create();

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // The back key counts as "cancel" only when a cancel button exists. Returning true
                // for every key means back never closes a dialog that has no cancel button.
                if (keyCode == KeyEvent.KEYCODE_BACK && cancelButtonId != -1) {
                    // Only the down event reports and dismisses, so one press gives one callback
                    // and not a second one on key-up.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (listenerRef != null  && listenerRef.get() != null){
                            listenerRef.get().onNegativeClick(dialogId);
                        }
                        dialog.dismiss();
                    }
                }
                return true;
            }
        });
        // Touches outside the dialog are ignored, so it closes only through its buttons or back.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        writeArguments(outState);
    }
}
