/*
 * Shows toasts through one static Toast: each show cancels the previous toast before making a new
 * one, so rapid calls replace the message instead of queueing. The int overloads resolve a string
 * resource through Utils.getApp().
 */
package com.priviria.kit.utils;

import android.widget.Toast;

public class ToastUtils {
    /**
     * Most recent toast, null until the first show.
     */
    private static Toast toast;

    public static Toast getToast() {
        return toast;
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    public static Toast show(String text, int duration) {
        // Cancelling first stops an older toast from staying on screen alongside the new one.
        cancelToast();
        toast = Toast.makeText(Utils.getApp(), text, duration);

        toast.setText(text);
        toast.show();
        return toast;
    }

    public static Toast show(String text) {
        return show(text, Toast.LENGTH_SHORT);
    }

    public static Toast showLong(String text) {
        return show(text, Toast.LENGTH_LONG);
    }

    public static Toast show(int resId, int duration) {
        return show(Utils.getApp().getString(resId), duration);
    }

    public static Toast show(int resId) {
        return show(resId, Toast.LENGTH_SHORT);
    }

    public static Toast showLong(int resId) {
        return show(resId, Toast.LENGTH_LONG);
    }
}
