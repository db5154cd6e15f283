/*
 * Receives the outcome of a PermissionRequest: everything granted, or not.
 */
package me.wcy.music.utils.permission;

public interface PermissionListener {
    void onGranted();

    void onDenied();
}
