/*
 * Persists the UserSession sign-in fields in the user SharedPreferences file: save copies them in,
 * getValue reads one back, and clear empties both the session and the file.
 */
package me.wcy.music.utils;

import android.content.Context;
import android.content.SharedPreferences;

import me.wcy.music.UserSession;

/**
 * 保存 UserSession 中的登录信息
 */
public class UserPrefs {
    private static final String NAME = "user";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getValue(Context context, String key) {
        // A missing key reads as an empty string, so callers test isEmpty rather than null.
        return prefs(context).getString(key, "");
    }

    public static void save(Context context) {
        // A null session field stored here removes that key, so it later reads back as the empty
        // default.
        prefs(context).edit()
                .putString("userEmail", UserSession.userEmail)
                .putString("userKey", UserSession.userKey)
                .putString("userName", UserSession.userName)
                .apply();
    }

    public static void clear(Context context) {
        UserSession.userEmail = null;
        UserSession.userKey = null;
        UserSession.userName = null;
        prefs(context).edit().clear().apply();
    }
}
