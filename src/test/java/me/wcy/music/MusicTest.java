/*
 * Base class for the app's Robolectric tests. Before each test it starts MusicServer once per JVM
 * on the port of R.string.server_url, clears UserPrefs and drops any kept PlayService, so every
 * test begins signed out. Subclasses act as the user through the real screens by starting
 * activities, typing into fields and clicking buttons. Because the app's server calls complete on
 * other threads, tests then poll with await, which keeps running the main looper until a condition
 * holds. nextScreen reads the queue of intents the app asked to start.
 */
package me.wcy.music;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import me.wcy.music.activity.HomeActivity;
import me.wcy.music.activity.LoginActivity;
import me.wcy.music.activity.RegisteredActivity;
import me.wcy.music.application.AppState;
import me.wcy.music.service.PlayService;
import me.wcy.music.utils.UserPrefs;
import server.MusicServer;

/**
 * Runs the app against the server stand-in, started once in this JVM on the port of R.string.server_url.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MusicTest {
    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The flag is a JVM-wide system property, so the server is started only once across all
        // tests. A second HttpServer.create on the same port would fail with a bind error.
        if (System.getProperty("music.server") == null) {
            MusicServer.start(Uri.parse(app.getString(R.string.server_url)).getPort());
            System.setProperty("music.server", "started");
        }
        // Clearing the prefs and the kept service means state from one test, such as a user key or
        // a bound service, never reaches the next.
        UserPrefs.clear(app);
        AppState.setPlayService(null);
    }

    protected static void await(BooleanSupplier done) {
        // Polls at most 500 times, 10 ms apart, which is roughly 5 s. Each round runs pending
        // main-looper tasks so that callbacks posted by background work get delivered. If the
        // condition is still false after the last round, the assertion fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits until the task's progress dialog is closed again. */
    protected static void awaitTask() {
        // Reads whichever dialog was shown most recently, so a dialog must already have been shown
        // when this is called.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    protected static void awaitToast(String text) {
        // The match is exact and only the newest toast counts, so a later toast hides an earlier
        // one.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Keeps a created PlayService in AppState, as the splash does; its player knows each file's length. */
    protected static PlayService playService() {
        PlayService service = Robolectric.buildService(PlayService.class).create().get();
        AppState.setPlayService(service);
        // Every data source gets a 1000 ms duration and no preparation delay, so the shadow player
        // can prepare and start any URL.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        return service;
    }

    protected static <T extends Activity> T start(Class<T> page) {
        return Robolectric.buildActivity(page).setup().get();
    }

    /** The class name of the screen the app opened last, or null. */
    protected String nextScreen() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Each call consumes intents from the queue. Started intents without a component, such as
        // the permission request, are skipped, and the first one naming an activity is returned.
        while (intent != null && intent.getComponent() == null) { // the system's permission dialog
            intent = shadowOf(app).getNextStartedActivity();
        }
        return intent == null ? null : intent.getComponent().getClassName();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The register screen is returned after the click, so signIn can wait on isFinishing before it
     * logs in.
     */
    protected static RegisteredActivity register(String email, String password, String name) {
        RegisteredActivity activity = start(RegisteredActivity.class);
        type(activity, R.id.txt_email, email);
        type(activity, R.id.txt_password, password);
        type(activity, R.id.txt_name, name);
        activity.findViewById(R.id.btnRegister).performClick();
        return activity;
    }

    protected static void login(String email, String password) {
        LoginActivity activity = start(LoginActivity.class);
        type(activity, R.id.et_email, email);
        type(activity, R.id.et_pwd, password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    /** Registers (if new) and logs in through the app's screens; returns the user key. */
    protected String signIn(String email, String name) {
        // Login runs only once the register screen is finishing. A non-empty userKey in UserPrefs
        // shows that the login result was stored.
        await(register(email, "pw", name)::isFinishing);
        login(email, "pw");
        await(() -> !UserPrefs.getValue(app, "userKey").isEmpty());
        // Drops the intents started by register and login, so a later nextScreen does not see
        // them.
        shadowOf(app).clearNextStartedActivities();
        return UserPrefs.getValue(app, "userKey");
    }

    /** Saves the liked singer in the logged-in user's profile, through the profile screen. */
    protected static void likeSinger(String singer) {
        HomeActivity home = start(HomeActivity.class);
        // Waits until the title starts with the profile heading before typing, so the singer is
        // entered into the loaded profile.
        await(() -> home.getTitle().toString().startsWith("个人资料"));
        type(home, R.id.txt_likesinger, singer);
        // Save is called directly with a null View, so it must not rely on its argument.
        home.Save(null);
        awaitToast("保存成功");
    }
}
