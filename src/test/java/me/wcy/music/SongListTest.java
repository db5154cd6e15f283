/*
 * Tests the per-user song screens: collection, recently played, recommendations and the singer
 * page with its hotness. It also provides static helpers that PlayTest reuses to act on a ListView
 * as a user would. Rows are located by title through the adapter, so titles must be unique within
 * a list. Paging is driven by reporting an idle scroll state to AutoLoadListView at the last row,
 * and then giving background loads time to post their results.
 */
package me.wcy.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import me.wcy.music.activity.MyCollectionActivity;
import me.wcy.music.activity.MyListenActivity;
import me.wcy.music.activity.MyRecommActivity;
import me.wcy.music.activity.SingerActivity;
import me.wcy.music.model.Song;
import me.wcy.music.widget.AutoLoadListView;

public class SongListTest extends MusicTest {

    /** Opens a list screen and waits until it shows its list or its load-fail view. */
    static ListView open(Activity activity) {
        ListView list = activity.findViewById(R.id.lv_search_music_list);
        // The loading view turns GONE on both success and failure, so callers check ll_load_fail
        // or the titles to tell the two apart.
        await(() -> activity.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        return list;
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // A hidden list counts as empty. A screen that fell back to its load-fail view yields no
        // titles, even if its adapter still holds items.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            titles.add(((Song) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    static int row(ListView list, String title) {
        // Gives -1 when the title is not listed.
        return titles(list).indexOf(title);
    }

    /** The user taps a song's "more" and picks a menu item; returns the menu's size. */
    static int menu(ListView list, String title, int item) {
        // getView builds a new row for that position, so the row does not need to be on screen
        // before its more icon is clicked.
        list.getAdapter().getView(row(list, title), null, list).findViewById(R.id.iv_more).performClick();
        // Takes the newest AlertDialog, so the click must have shown the dialog synchronously.
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The item count is read before clicking, so callers can assert which actions the menu
        // offered.
        int size = dialog.getListView().getAdapter().getCount();
        shadowOf(dialog).clickOnItem(item);
        return size;
    }

    /** The user scrolls to the last row; waits a while for a next page and returns the titles shown then. */
    static List<String> scrollToEnd(ListView list) {
        // Selecting the last row and idling lays the list out at its end. No real scroll happens
        // under Robolectric, so the end of a scroll is then reported to the list's listener by
        // hand.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ((AutoLoadListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Waits a fixed time, about 300 ms plus looper work, rather than a condition, because an
        // empty next page changes nothing that could be awaited.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return titles(list);
    }

    static void play(ListView list, String title) {
        int i = row(list, title);
        // Clicks a freshly built row, passing its index as both position and id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    @Test
    public void favouritesRecentAndRecommendationsPerUser() throws Exception {
        MyCollectionActivity empty = start(MyCollectionActivity.class);
        open(empty);
        // Before sign-in there are no favourites, so the screen ends on its load-fail view.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_load_fail).getVisibility());

        signIn("dan@x.cn", "Dan");
        playService();
        likeSinger("陈风");

        ListView recommend = open(start(MyRecommActivity.class));
        // The liked singer's songs are sorted first and a page holds five, which gives exactly
        // these five in this order.
        assertEquals(List.of("远山", "海边", "灯火", "失声", "雨后"), titles(recommend));
        menu(recommend, "海边", 0);
        awaitTask();
        // Favouriting 远山 after 海边 puts 远山 at the head, because each new favourite is added in
        // front.
        menu(recommend, "远山", 0);
        awaitTask();
        play(recommend, "灯火");
        awaitToast("正在播放：灯火");
        play(recommend, "雨后");
        awaitToast("正在播放：雨后");

        // an empty next page keeps the list shown
        assertEquals(List.of("远山", "海边"), scrollToEnd(open(start(MyCollectionActivity.class))));
        // Recently played is also newest first, so 雨后, played last, leads.
        assertEquals(List.of("雨后", "灯火"), scrollToEnd(open(start(MyListenActivity.class))));
        // Favourited songs drop out of the recommendations. The rest move up, and two more
        // catalogue songs fill the page of five.
        assertEquals(List.of("灯火", "失声", "雨后", "小巷", "晚风"), titles(open(start(MyRecommActivity.class))));
    }

    private static String hotness(SingerActivity singer) {
        return ((TextView) singer.findViewById(R.id.tv_update_date)).getText().toString();
    }

    @Test
    public void longPressOpensTheSingerPageWhoseHotnessCountsFavourites() throws Exception {
        signIn("eve@x.cn", "Eve");
        ListView recommend = open(start(MyRecommActivity.class));
        Song song = (Song) recommend.getAdapter().getItem(0);
        // Row 0 is built before the long click is dispatched, and the click is sent with a null
        // view.
        recommend.getAdapter().getView(0, null, recommend);
        recommend.getOnItemLongClickListener().onItemLongClick(recommend, null, 0, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SingerActivity.class.getName(), intent.getComponent().getClassName());

        // Building the page from the started intent carries over its extras, including the singer
        // id.
        SingerActivity singer = Robolectric.buildActivity(SingerActivity.class, intent).setup().get();
        ListView songs = open(singer);
        // the singer's one page stays shown when the empty next page comes
        assertTrue(scrollToEnd(songs).contains(song.getTitle()));
        for (int i = 0; i < songs.getAdapter().getCount(); i++) {
            // Every song on the singer page must share the tapped song's artist.
            assertEquals(song.getArtist(), ((Song) songs.getAdapter().getItem(i)).getArtist());
        }
        assertEquals(song.getArtist(), ((TextView) singer.findViewById(R.id.tv_title)).getText().toString());
        assertNotNull(((ImageView) singer.findViewById(R.id.iv_cover)).getDrawable());
        // The prefix is stripped so the remaining hotness count can be parsed.
        int before = Integer.parseInt(hotness(singer).replace("热度：", ""));
        menu(songs, song.getTitle(), 0);
        awaitTask();
        // A newly built page loads the singer again, so it picks up the extra favourite. Hotness
        // counts each user's favourites among the singer's songs, so it grows by exactly one.
        SingerActivity again = Robolectric.buildActivity(SingerActivity.class, intent).setup().get();
        open(again);
        assertEquals("热度：" + (before + 1), hotness(again));
    }

    @Test
    public void scrollingToTheLastRowAddsTheNextPage() throws Exception {
        MyRecommActivity activity = start(MyRecommActivity.class);
        AutoLoadListView list = (AutoLoadListView) open(activity);
        List<String> first = titles(list);
        // Five is the page size, so the first page is full.
        assertEquals(5, first.size());
        // laid out, not yet scrolled: no next page
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first, titles(list));

        scrollToEnd(list);
        // The second page of five is appended after the first, which gives ten rows with the first
        // five unchanged.
        await(() -> titles(list).size() == 10);
        assertEquals(first, titles(list).subList(0, 5));
        // the loaded page lets it ask again: the last page adds the catalogue's last two songs
        scrollToEnd(list);
        await(() -> titles(list).size() == 12);
        assertEquals(List.of("初雪", "失声"), titles(list).subList(10, 12));
        // an empty page after the last keeps the list
        assertEquals(12, scrollToEnd(list).size());
    }
}
