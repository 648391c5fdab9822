/*
 * Fluent builder over the platform AlertDialog. The setters only record values. create passes
 * title, message, view and cancelable to AlertDialog.Builder and adds a button only for each text
 * that was set. It also registers an OnShowListener that attaches the click handlers once the
 * buttons exist. Each handler calls the stored listener and dismisses only when autoDismiss is
 * true. autoDismiss defaults to false, so unless it is set, a click leaves the dialog open.
 */
package com.dortatia.ren.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The app's confirm dialog: title, message or own view, and "取 消"/"确 定" buttons.
 */
public class CustomDialog {

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private View contentView;
        private boolean autoDismiss;
        /**
         * Starts true, so the back key closes the dialog unless setCancelable(false) is called.
         */
        private boolean cancelable = true;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        /**
         * true: a button click also closes the dialog; false: only the listener may close it.
         */
        public Builder setDialogAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public AlertDialog create() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title).setMessage(message).setView(contentView).setCancelable(cancelable);
            // A null listener still lets AlertDialog's own button handler dismiss on click; wire
            // later replaces that handler on the button view itself.
            if (positiveText != null) builder.setPositiveButton(positiveText, null);
            if (negativeText != null) builder.setNegativeButton(negativeText, null);
            final AlertDialog dialog = builder.create();
            // The buttons get their listeners once shown, so that a click closes the dialog only
            // when autoDismiss asks for it.
            dialog.setOnShowListener(d -> {
                wire(dialog, DialogInterface.BUTTON_POSITIVE, positiveListener);
                wire(dialog, DialogInterface.BUTTON_NEGATIVE, negativeListener);
            });
            return dialog;
        }

        private void wire(final AlertDialog dialog, final int which, final DialogInterface.OnClickListener listener) {
            View button = dialog.getButton(which);
            if (button == null) return;
            button.setOnClickListener(v -> {
                // The listener runs before any dismiss, so it can still read the dialog's views
                // and decide whether to close it.
                if (listener != null) listener.onClick(dialog, which);
                if (autoDismiss) dialog.dismiss();
            });
        }
    }
}
