/*
 * Covers playback and downloads from the song lists, with a PlayService kept in AppState before
 * each test. The service's private player field is read by reflection, so the shadow MediaPlayer's
 * state and data source can be asserted. playFrom checks one click end to end: the playing toast,
 * the started player with the song's URL, and the song at the head of recently played.
 */
package me.wcy.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static me.wcy.music.SongListTest.menu;
import static me.wcy.music.SongListTest.open;
import static me.wcy.music.SongListTest.play;
import static me.wcy.music.SongListTest.titles;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

import me.wcy.music.activity.MyCollectionActivity;
import me.wcy.music.activity.MyListenActivity;
import me.wcy.music.activity.MyRecommActivity;
import me.wcy.music.activity.SingerActivity;
import me.wcy.music.model.Song;
import me.wcy.music.service.PlayService;
import me.wcy.music.utils.FileUtils;

public class PlayTest extends MusicTest {
    private PlayService service;

    @Before
    public void keepPlayService() {
        service = playService();
    }

    private ShadowMediaPlayer player() throws Exception {
        // Relies on PlayService having a private field named player; renaming that field breaks
        // every test here.
        Field field = PlayService.class.getDeclaredField("player");
        field.setAccessible(true);
        return shadowOf((MediaPlayer) field.get(service));
    }

    /** A click on the song plays its file, toasts its title and puts it at the head of recently played. */
    private void playFrom(Activity screen, String title) throws Exception {
        ListView list = open(screen);
        Song song = (Song) list.getAdapter().getItem(titles(list).indexOf(title));
        play(list, title);
        awaitToast("正在播放：" + title);
        // The state is polled because the player starts asynchronously. Reflection errors become
        // assertion failures, because a BooleanSupplier cannot throw checked exceptions.
        await(() -> {
            try {
                return player().getState() == ShadowMediaPlayer.State.STARTED;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Compared as a DataSource because that is the form in which the shadow player keeps its
        // source.
        assertEquals(DataSource.toDataSource(song.getUrl()), player().getDataSource());
        // A freshly opened recently-played screen must list this title first, so each play must
        // move the song to the head of the user's list.
        assertEquals(title, titles(open(start(MyListenActivity.class))).get(0));
    }

    @Test
    public void aClickInEachListPlaysTheSong() throws Exception {
        signIn("fay@x.cn", "Fay");
        ListView recommend = open(start(MyRecommActivity.class));
        String first = titles(recommend).get(0);
        Song second = (Song) recommend.getAdapter().getItem(1);
        // Menu item 0 makes the second song a favourite, which gives the collection screen a song
        // to play below.
        menu(recommend, second.getTitle(), 0);
        awaitTask();
        playFrom(start(MyRecommActivity.class), first);
        playFrom(start(MyCollectionActivity.class), second.getTitle());
        // first was just played from the recommendations, so it appears in recently played.
        playFrom(start(MyListenActivity.class), first);
        // The singer page reads its singer id from the extra "Singerid". Here it is the second
        // song's singer, whose page contains that song.
        Intent singer = new Intent(app, SingerActivity.class).putExtra("Singerid", second.getSingerId());
        playFrom(Robolectric.buildActivity(SingerActivity.class, singer).setup().get(), second.getTitle());
    }

    @Test
    public void downloadWritesTheFileAndHidesTheDownloadItem() throws Exception {
        ListView recommend = open(start(MyRecommActivity.class));
        Song song = (Song) recommend.getAdapter().getItem(2);
        // Expected path of the downloaded file, built from the song's title and artist.
        File file = new File(FileUtils.getDir() + FileUtils.getFileName(song.getTitle(), song.getArtist()));
        // Before the download the menu has two items, and item 1 starts the download.
        assertEquals(2, menu(recommend, song.getTitle(), 1));
        awaitToast("正在下载：" + song.getTitle());
        // A missing file has length 0, so this also checks that the file exists.
        assertTrue(file.length() > 0);
        // After the download the menu shrinks to one item. Item 0 still triggers the task whose
        // progress dialog awaitTask waits out.
        assertEquals(1, menu(recommend, song.getTitle(), 0));
        awaitTask();
    }

    @Test
    public void aSongWithoutItsFileCannotBePlayedOrDownloaded() throws Exception {
        signIn("gus@x.cn", "Gus");
        // Liking this singer sorts their songs first in the recommendations, which puts this song
        // on the first page.
        likeSinger("陈风");
        ListView recommend = open(start(MyRecommActivity.class));
        play(recommend, "失声");
        awaitToast("无法播放");
        menu(recommend, "失声", 1);
        awaitToast("无法下载");
        // A failed download leaves the download item in place, so the menu still has two items.
        assertEquals(2, menu(recommend, "失声", 0));
        awaitTask();
    }
}
