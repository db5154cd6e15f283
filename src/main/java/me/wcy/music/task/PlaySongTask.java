/*
 * Calls onStart, then records the song as played for the stored user and hands it back in
 * onSuccess; subclasses implement onStart and the callbacks, which arrive on the main thread.
 */
package me.wcy.music.task;

import android.app.Activity;

import me.wcy.music.api.ResultCallback;
import me.wcy.music.api.UserRepository;
import me.wcy.music.model.Song;
import me.wcy.music.utils.UserPrefs;

/**
 * 播放前把歌曲记入当前用户的最近播放，成功后交回歌曲
 */
public abstract class PlaySongTask implements ResultCallback<Song> {
    private Activity activity;
    private Song song;

    public PlaySongTask(Activity activity, Song song) {
        this.activity = activity;
        this.song = song;
    }

    public abstract void onStart();

    public void execute() {
        onStart();
        // The key comes from UserPrefs, so a signed-out user sends an empty key.
        UserRepository.addRecent(UserPrefs.getValue(activity, "userKey"), song, this);
    }
}
