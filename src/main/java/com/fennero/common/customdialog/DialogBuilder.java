/*
 * Gathers an AlertDialog's message, custom view, buttons and theme through chained setters, each
 * returning the same builder, then assembles a platform AlertDialog in create(). Only the parts
 * that were set reach the dialog; a zero id or a null value means that part is left out.
 */
package com.fennero.common.customdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class DialogBuilder {

    public static class Builder {
        Context context;
        String message;
        int messageId;
        View view;
        int positiveLabelId;
        DialogInterface.OnClickListener positiveListener;
        int negativeLabelId;
        DialogInterface.OnClickListener negativeListener;
        int style;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessageId(int messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setPositiveButton(int labelId, DialogInterface.OnClickListener listener) {
            positiveLabelId = labelId;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int labelId, DialogInterface.OnClickListener listener) {
            negativeLabelId = labelId;
            negativeListener = listener;
            return this;
        }

        // The dialog's theme: a theme resource, or one of AlertDialog's numbered themes (2 is the dark one)
        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public AlertDialog create() {
            // A style of 0 makes the platform builder fall back to the context's default
            // alert-dialog theme.
            AlertDialog.Builder builder = new AlertDialog.Builder(context, style);
            // A message string wins over a message id: with both set, only the string is shown,
            // and messageId 0 means no message at all.
            if (message != null) {
                builder.setMessage(message);
            } else if (messageId != 0) {
                builder.setMessage(messageId);
            }
            if (view != null) {
                builder.setView(view);
            }
            // Label id 0, the field's default, leaves that button out; the listener alone never
            // adds a button.
            if (positiveLabelId != 0) {
                builder.setPositiveButton(positiveLabelId, positiveListener);
            }
            if (negativeLabelId != 0) {
                builder.setNegativeButton(negativeLabelId, negativeListener);
            }
            return builder.create();
        }
    }
}
