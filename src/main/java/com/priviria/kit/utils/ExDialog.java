/*
 * Shows an error dialog for a Throwable with its message, a button that copies the message, and a
 * detail button. The detail button opens a second dialog holding Utils.getThrowableDetail output,
 * which has its own copy button. Each listener captures the text or throwable it needs when the
 * dialog is built, so a later click depends on no other state.
 */
package com.priviria.kit.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.priviria.kit.R;

public class ExDialog {
    /**
     * t must not be null.
     */
    public static void show(Activity activity, Throwable t) {
        String msg = t.getMessage();
        new AlertDialog.Builder(activity).setTitle(R.string.occur_error)
                .setMessage(msg)
                .setPositiveButton(android.R.string.copy,
                        new CopyMessageListener(msg))
                .setNegativeButton(android.R.string.cancel, null)
                .setNegativeButton(R.string.error_detail,
                        new ErrorDetailListener(t, activity)).create()
                .show();
    }

    /**
     * Copies the message captured when the dialog was built.
     */
    static class CopyMessageListener implements DialogInterface.OnClickListener {
        private final String msg;

        CopyMessageListener(String msg) {
            this.msg = msg;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Utils.copyText(msg);
        }
    }

    /**
     * Builds the detail dialog only on click, so the throwable's detail text is produced only when
     * asked for.
     */
    static class ErrorDetailListener implements DialogInterface.OnClickListener {
        private final Throwable throwable;
        private final Activity activity;

        ErrorDetailListener(Throwable throwable, Activity activity) {
            this.throwable = throwable;
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The detail string is built once and shared by the dialog body and its copy button,
            // so both hold the same text.
            String message = Utils.getThrowableDetail(throwable);
            new AlertDialog.Builder(activity).setTitle(R.string.error_detail)
                    .setMessage(message)
                    .setPositiveButton(
                            android.R.string.copy,
                            new CopyDetailListener(message))
                    .setNegativeButton(android.R.string.cancel, null).create()
                    .show();
        }

        class CopyDetailListener implements DialogInterface.OnClickListener {
            private final String msg;

            CopyDetailListener(String msg) {
                this.msg = msg;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.copyText(msg);
            }
        }
    }
}
