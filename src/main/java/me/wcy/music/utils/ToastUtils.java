/*
 * Shows short toasts through the application context, from text or from a string resource id.
 */
package me.wcy.music.utils;

import android.widget.Toast;

import me.wcy.music.application.AppState;

public class ToastUtils {
    public static void show(String text) {
        Toast.makeText(AppState.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        show(AppState.getContext().getString(resId));
    }
}
