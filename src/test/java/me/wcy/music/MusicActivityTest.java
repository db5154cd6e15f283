/*
 * Checks the main screen's six navigation buttons for a user who has not signed in. Each click
 * must start its matching screen. The collection and recently-played screens must settle on their
 * load-fail view, since that user has nothing saved or played.
 */
package me.wcy.music;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import me.wcy.music.activity.HomeActivity;
import me.wcy.music.activity.LoginActivity;
import me.wcy.music.activity.MusicActivity;
import me.wcy.music.activity.MyCollectionActivity;
import me.wcy.music.activity.MyListenActivity;
import me.wcy.music.activity.MyMessageActivity;
import me.wcy.music.activity.MyRecommActivity;

public class MusicActivityTest extends MusicTest {

    @Test
    public void eachButtonOpensItsScreenForANewUser() throws Exception {
        MusicActivity main = start(MusicActivity.class);
        // buttons and screens are parallel arrays, so entry i of one must match entry i of the
        // other; reordering only one of them breaks the name assertion.
        int[] buttons = {R.id.btn_login, R.id.btn_home, R.id.btn_collection, R.id.btn_listen, R.id.btn_recomm, R.id.btn_message};
        Class<?>[] screens = {LoginActivity.class, HomeActivity.class, MyCollectionActivity.class,
                MyListenActivity.class, MyRecommActivity.class, MyMessageActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextScreen());
            // Each target screen is built separately because a click only records the intent under
            // Robolectric; nothing is launched.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            if (screen instanceof MyCollectionActivity || screen instanceof MyListenActivity) {
                // nothing saved or played yet: the load-fail view shows
                await(() -> screen.findViewById(R.id.ll_load_fail).getVisibility() == View.VISIBLE);
            }
        }
        // Only the latest toast is read, so this text must come from the last screens opened;
        // setUpApp cleared UserPrefs, so no user key is stored.
        assertEquals("没有key", ShadowToast.getTextOfLatestToast());
    }
}
