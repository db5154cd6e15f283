/*
 * Calls onStart, then downloads the song through UserRepository; subclasses supply onStart and the
 * ResultCallback methods, which run on the main thread.
 */
package me.wcy.music.task;

import android.app.Activity;

import me.wcy.music.api.ResultCallback;
import me.wcy.music.api.UserRepository;
import me.wcy.music.model.Song;

/**
 * 下载歌曲文件到 FileUtils.getDir()
 */
public abstract class DownloadSongTask implements ResultCallback<Void> {
    private Song song;

    public DownloadSongTask(Activity activity, Song song) {
        this.song = song;
    }

    public abstract void onStart();

    public void execute() {
        onStart();
        UserRepository.downloadSong(song, this);
    }
}
