/*
 * Stand-in for the support library's android.support.v7.app.AlertDialog (served only as an AAR,
 * which Maven cannot put on a class path). Only the members the app calls; each hands on to
 * the platform's android.app.AlertDialog.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog {

    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        public Builder setTitle(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            builder.setItems(itemsId, listener);
            return this;
        }

        /**
         * Returns the platform dialog here, whereas the support library's Builder.show returns its
         * own AlertDialog type.
         */
        public android.app.AlertDialog show() {
            return builder.show();
        }
    }
}
