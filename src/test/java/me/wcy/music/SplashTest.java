/*
 * Tests the launcher screen. It binds PlayService and stores it in AppState, requests permissions,
 * then opens the main screen and caches a splash image that later starts reuse. Before each test
 * the shadow application is told which binder a bind to PlayService yields, because Robolectric
 * binds nothing by itself. launch answers the permission request with a grant or a denial.
 */
package me.wcy.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import me.wcy.music.activity.MusicActivity;
import me.wcy.music.activity.SplashActivity;
import me.wcy.music.application.AppState;
import me.wcy.music.service.PlayService;
import me.wcy.music.utils.FileUtils;
import me.wcy.music.utils.SplashPrefs;
import me.wcy.music.utils.permission.Permissions;

public class SplashTest extends MusicTest {
    private PlayService service;
    private File splash;

    @Before
    public void bindable() {
        service = Robolectric.buildService(PlayService.class).create().get();
        // Maps PlayService's component to the binder of the service created here, so the screen's
        // bindService call receives it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayService.class), service.onBind(new Intent()));
        splash = new File(FileUtils.getCacheDir(app), "splash");
    }

    /** Starts the launcher, lets it bind the service, and answers its permission request. */
    private SplashActivity launch(boolean grant) {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idles a simulated second, which delivers the bind callback and any delayed tasks the
        // screen posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The bind must already have put this same service into AppState.
        assertEquals(service, AppState.getPlayService());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A missing request means the permissions were granted earlier, as on the second launch.
        if (request != null) { // not yet granted: the user's tap
            if (grant) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
            }
            int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            // Sends two results, one for each permission the screen is expected to request.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result, result});
        }
        return activity;
    }

    @Test
    public void firstStartCachesTheSplashAndOpensTheMainScreen() throws Exception {
        SplashActivity activity = launch(true);
        assertTrue(activity.isFinishing());
        assertEquals(MusicActivity.class.getName(), nextScreen());
        assertTrue(((android.widget.TextView) activity.findViewById(R.id.tv_copyright)).getText().toString()
                .contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        // Waits until the splash URL has been saved and the image has been written to the cache
        // file.
        await(() -> SplashPrefs.getSplashUrl().endsWith("/files/splash.png") && splash.length() > 0);

        // the next start shows the cached image and downloads nothing new
        AppState.setPlayService(null);
        // Marks the cached file with an old modification time. A new download would overwrite the
        // file and change that time.
        assertTrue(splash.setLastModified(1000));
        SplashActivity second = launch(true);
        assertNotNull(((ImageView) second.findViewById(R.id.iv_splash)).getDrawable());
        // Gives any download time to happen before checking that the time is still 1000 ms.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000, splash.lastModified());
    }

    @Test
    public void deniedPermissionClosesAndReleasesTheService() {
        SplashActivity activity = launch(false);
        assertTrue(activity.isFinishing());
        // On denial the service must have called stopSelf.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(null, nextScreen());
    }

    @Test
    public void keptServiceOpensTheMainScreenAtOnce() {
        // With a service already kept, the screen finishes and opens the main screen without
        // binding or asking for permissions.
        AppState.setPlayService(service);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(MusicActivity.class.getName(), nextScreen());
    }
}
