/*
 * Stand-in for the support library's AlertDialog (android.support.v7.app), which no registry
 * reachable here serves. Only its Builder, with the calls the app makes; it builds the
 * framework's AlertDialog.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog {

    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        /** Whether the dialog can be closed with Back. */
        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        /** The dialog's content view. */
        public Builder setView(View view) {
            builder.setView(view);
            return this;
        }

        /** The positive button, with the text of textId. */
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        /** The negative button, with the text of textId. */
        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            builder.setOnCancelListener(listener);
            return this;
        }

        /** The message. */
        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        /** Creates the dialog. */
        public android.app.AlertDialog create() {
            // Returns the framework dialog, whereas the library returns its own AlertDialog class.
            return builder.create();
        }
    }
}
