/*
 * Builds local paths: the app cache directory, the external Music folder ending in a slash, and
 * song file names.
 */
package me.wcy.music.utils;

import android.content.Context;
import android.os.Environment;

public class FileUtils {
    public static String getCacheDir(Context context) {
        return context.getCacheDir().getPath();
    }

    /**
     * 下载的歌曲所在目录
     */
    public static String getDir() {
        return Environment.getExternalStorageDirectory() + "/Music/";
    }

    public static String getFileName(String title, String artist) {
        // For title B by artist A this gives "A - B.mp3".
        return artist + " - " + title + ".mp3";
    }
}
