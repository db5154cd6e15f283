/*
 * Robolectric tests of sign-up, sign-in, profile editing, sign-out and third-party sign-in, driven
 * through the screens against the backend at server_url. Each flow is checked through the latest
 * toast, the next started activity and what UserPrefs holds. Input errors are asserted at once,
 * while server replies are waited for with awaitToast, because their callbacks are posted to the
 * main looper after a worker thread finishes.
 */
package me.wcy.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import me.wcy.music.activity.BaiduActivity;
import me.wcy.music.activity.HomeActivity;
import me.wcy.music.activity.LoginActivity;
import me.wcy.music.activity.MusicActivity;
import me.wcy.music.activity.MyMessageActivity;
import me.wcy.music.activity.QQActivity;
import me.wcy.music.activity.RegisteredActivity;
import me.wcy.music.activity.WeiboActivity;
import me.wcy.music.utils.UserPrefs;

public class AccountTest extends MusicTest {

    @Test
    public void registerAndLogIn() throws Exception {
        // Empty fields are rejected with a toast that is already showing, so no waiting is needed.
        register("", "pw", "Ann");
        assertEquals("请填写邮箱", ShadowToast.getTextOfLatestToast());
        register("ann@x.cn", "pw", "");
        assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast());
        register("ann@x.cn", "pw", "Ann");
        awaitToast("注册成功");
        // A successful registration moves on to the login screen.
        assertEquals(LoginActivity.class.getName(), nextScreen());
        // A second account with the same email is refused, whatever its password and name.
        register("ann@x.cn", "other", "Ann2");
        awaitToast("该邮箱已注册");
        register("bob@x.cn", "pw2", "Bob");
        awaitToast("注册成功");

        login("ann@x.cn", "");
        assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
        // A wrong password must leave no userKey stored.
        login("ann@x.cn", "wrong");
        awaitToast("邮箱或密码错误");
        assertEquals("", UserPrefs.getValue(app, "userKey"));
        login("bob@x.cn", "pw2");
        awaitToast("登录成功");
        assertEquals(MusicActivity.class.getName(), nextScreen());
        // A successful login stores the server's key and name in UserPrefs.
        assertFalse(UserPrefs.getValue(app, "userKey").isEmpty());
        assertEquals("Bob", UserPrefs.getValue(app, "userName"));
        // the last email fills the login screen
        assertEquals("bob@x.cn", ((EditText) start(LoginActivity.class).findViewById(R.id.et_email)).getText().toString());

        // MyMessageActivity shows the stored userKey as its toast, tying it to the login above.
        start(MyMessageActivity.class);
        assertEquals(UserPrefs.getValue(app, "userKey"), ShadowToast.getTextOfLatestToast());
    }

    private HomeActivity openProfile() throws Exception {
        HomeActivity home = start(HomeActivity.class);
        // The tests treat the title starting with the profile prefix as the sign that the page is
        // ready.
        await(() -> home.getTitle().toString().startsWith("个人资料"));
        return home;
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileChangesAreSavedAndLogOutClearsTheSession() throws Exception {
        signIn("cat@x.cn", "Cat");
        HomeActivity home = openProfile();
        assertEquals("Cat", text(home, R.id.txt_name));
        assertEquals("cat@x.cn", text(home, R.id.txt_email));
        // A fresh account has the unnow option checked.
        assertTrue(((RadioButton) home.findViewById(R.id.unnow)).isChecked());
        home.findViewById(R.id.girl).performClick();
        type(home, R.id.txt_address, "杭州");
        type(home, R.id.txt_signature, "你好");
        // Save is called directly with a null view, so it must not rely on its argument.
        home.Save(null);
        awaitToast("保存成功");

        // A new HomeActivity loads the profile again, so these checks show that the edits were
        // kept and not just left on the old screen.
        HomeActivity again = openProfile();
        assertTrue(((RadioButton) again.findViewById(R.id.girl)).isChecked());
        assertEquals("杭州", text(again, R.id.txt_address));
        assertEquals("你好", text(again, R.id.txt_signature));

        // Sign-out clears the stored key at once and returns to the start screen.
        shadowOf(again).clickMenuItem(R.id.action_logout);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", UserPrefs.getValue(app, "userKey"));
        assertEquals(MusicActivity.class.getName(), nextScreen());
        start(MyMessageActivity.class);
        // Without a key, MyMessageActivity shows its no-key toast instead.
        assertEquals("没有key", ShadowToast.getTextOfLatestToast());
    }

    /** Plays the browser: fetches the backend's callback page and hands its body to local_obj. */
    private void callback(Class<? extends Activity> page, String prefix, String path, String query) throws Exception {
        // setup drives the activity through creation to the resumed state, so its WebView and
        // client exist.
        Activity activity = Robolectric.buildActivity(page).setup().get();
        WebView web = activity.findViewById(R.id.loginWebView);
        String body;
        // The body is fetched from the backend's auth path directly, because the shadowed WebView
        // loads no pages.
        try (InputStream in = new URL(app.getString(R.string.server_url) + "auth/" + path + query).openStream()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // onPageFinished is fired with the service's own callback URL, built from prefix, path and
        // query, as if the page had just loaded there.
        shadowOf(web).getWebViewClient().onPageFinished(web, prefix + path + query);
        Object js = shadowOf(web).getJavascriptInterface("local_obj");
        Method showSource = js.getClass().getMethod("showSource", String.class);
        // setAccessible allows the call even when the interface object's class is not public.
        showSource.setAccessible(true);
        showSource.invoke(js, "<head>" + body + "</head>");
    }

    @Test
    public void thirdPartySignInWithAndWithoutCode() throws Exception {
        // Each row holds the sign-in screen, the prefix passed to onPageFinished, and the backend
        // callback path.
        Object[][] services = {
                {QQActivity.class, "https://www.auth-portal.example/auth/", "qqcallback"},
                {WeiboActivity.class, "https://www.auth-server.example/auth/", "sinacallback"},
                {BaiduActivity.class, "https://www.musicapp.example/auth/", "baiducallback"}};
        for (Object[] s : services) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> page = (Class<? extends Activity>) s[0];
            // Clearing first makes sure the key asserted below comes from this sign-in.
            UserPrefs.clear(app);
            callback(page, (String) s[1], (String) s[2], "?code=c1");
            assertEquals(MusicActivity.class.getName(), nextScreen());
            assertFalse(UserPrefs.getValue(app, "userKey").isEmpty());
            // Without a code the sign-in fails, shows a failure toast and sends the user to
            // RegisteredActivity.
            callback(page, (String) s[1], (String) s[2], "");
            assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
            assertEquals(RegisteredActivity.class.getName(), nextScreen());
        }
    }
}
