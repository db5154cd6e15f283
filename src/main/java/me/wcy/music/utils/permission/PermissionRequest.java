/*
 * Fluent runtime-permission helper. with, permission and setListener configure a request; request
 * checks each permission and either calls onGranted at once or asks the system for the missing
 * ones. The listener is parked in a static field because the answer arrives later through
 * BaseActivity, so only one request can be pending at a time and a newer one replaces the older
 * listener.
 */
package me.wcy.music.utils.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请，结果由 BaseActivity.onRequestPermissionsResult 交回
 */
public class PermissionRequest {
    private static final int REQUEST_CODE = 0x10;
    private static PermissionListener pendingListener;

    private Activity activity;
    /**
     * Defaults to empty, so a request with no permissions calls onGranted at once.
     */
    private String[] permissions = new String[0];
    private PermissionListener listener;

    private PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }

    public PermissionRequest permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionRequest setListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public void request() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // When every permission is already held, the system is not asked and the listener is
            // called synchronously; listener must be set.
            listener.onGranted();
        } else {
            pendingListener = listener;
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes, or a result when nothing is pending, are ignored.
        if (requestCode != REQUEST_CODE || pendingListener == null) {
            return;
        }
        PermissionListener listener = pendingListener;
        // Clearing before the callback means a repeated result for the same request is ignored.
        pendingListener = null;
        // An empty result, which the platform gives when the request is cancelled, counts as
        // denied, and a single denial denies the whole set, so {GRANTED, DENIED} calls onDenied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            listener.onGranted();
        } else {
            listener.onDenied();
        }
    }
}
