/*
 * Launches the app interactively rather than as a check. It binds PlayService, starts the
 * package's launcher activity, and grants each permission it asks for. It then follows the
 * activity to the first screen it opens, builds that screen, and prints the text of every shown
 * TextView, so the app can be seen working against the server at R.string.server_url.
 */
package me.wcy.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import me.wcy.music.service.PlayService;

/**
 * Starts the app in its host, Robolectric, which plays only the system's and the user's part.
 * Not part of the test run (its name matches no test pattern): start the server stand-in, then see README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the system: binding PlayService hands over its binder
        PlayService service = Robolectric.buildService(PlayService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayService.class), service.onBind(new Intent()));

        // The launcher activity comes from the manifest through the package manager, so this
        // follows whichever activity is declared as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Intent next = null;
        // Runs at most 100 rounds, each covering 100 ms of simulated time plus 50 ms of real
        // sleep, until an intent naming an activity is started. Intents without a component, such
        // as the permission request, keep the loop going.
        for (int i = 0; i < 100 && (next == null || next.getComponent() == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // Checking the first permission stops an already answered request from being granted
            // again on every round.
            if (request != null && activity.checkSelfPermission(request.requestedPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
                // the user taps "allow"
                shadowOf(app).grantPermissions(request.requestedPermissions);
                // A new int array is all zeros, which equals PERMISSION_GRANTED, so every
                // requested permission is reported as granted.
                int[] granted = new int[request.requestedPermissions.length];
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            next = shadowOf(app).getNextStartedActivity();
        }
        // If no screen was opened within the rounds, next is null or has no component, and this
        // line throws.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first, printing each shown TextView, including subclasses such as
     * buttons and edit fields, with a two-space indent.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
