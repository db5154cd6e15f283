/*
 * Groups the read and write external storage permissions so they are requested together.
 */
package me.wcy.music.utils.permission;

import android.Manifest;

public class Permissions {
    public static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
