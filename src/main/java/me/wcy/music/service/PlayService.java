/*
 * Bound service that plays songs with one MediaPlayer. Clients reach the instance through
 * PlayBinder.getService. play resets the player, points it at the song URL and prepares
 * asynchronously, starting playback once prepared, so play returns before any audio starts.
 */
package me.wcy.music.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

import me.wcy.music.model.Song;

/**
 * 音乐播放服务
 */
public class PlayService extends Service {
    private static final String TAG = "PlayService";
    private final PlayBinder binder = new PlayBinder();
    private MediaPlayer player = new MediaPlayer();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * 播放歌曲文件：准备完成后开始播放
     */
    public void play(Song song) {
        try {
            // reset returns the player to the idle state that setDataSource needs, whether it was
            // playing, prepared or never used.
            player.reset();
            player.setDataSource(song.getUrl());
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.prepareAsync();
        } catch (IOException e) {
            // If the source cannot be set, the error is only logged and the prepared callback
            // never fires.
            Log.e(TAG, "play " + song.getUrl(), e);
        }
    }

    /**
     * 停止播放并结束服务
     */
    public void release() {
        player.release();
        stopSelf();
    }

    public class PlayBinder extends Binder {
        public PlayService getService() {
            return PlayService.this;
        }
    }
}
