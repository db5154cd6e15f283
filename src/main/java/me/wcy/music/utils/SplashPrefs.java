/*
 * Stores one string, the cached splash image URL, in the splash SharedPreferences file, reached
 * through AppState's context.
 */
package me.wcy.music.utils;

import android.content.Context;
import android.content.SharedPreferences;

import me.wcy.music.application.AppState;

/**
 * 记住已缓存的闪屏图片地址
 */
public class SplashPrefs {
    private static final String KEY_SPLASH = "splash_url";

    private static SharedPreferences prefs() {
        return AppState.getContext().getSharedPreferences("splash", Context.MODE_PRIVATE);
    }

    public static String getSplashUrl() {
        // Returns an empty string until a URL has been saved.
        return prefs().getString(KEY_SPLASH, "");
    }

    public static void saveSplashUrl(String url) {
        // apply writes to disk in the background, but getSplashUrl sees the new value at once.
        prefs().edit().putString(KEY_SPLASH, url).apply();
    }
}
