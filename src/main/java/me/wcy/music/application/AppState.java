/*
 * Application subclass that keeps process-wide statics: the application context set in onCreate,
 * the PlayService registered through setPlayService, and a song list.
 */
package me.wcy.music.application;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.wcy.music.model.Song;
import me.wcy.music.service.PlayService;

/**
 * 应用的全局状态：上下文、音乐服务、播放列表
 */
public class AppState extends Application {
    private static Context context;
    private static PlayService playService;
    private static List<Song> musicList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only here, so getContext returns null for code that runs before
        // Application.onCreate.
        context = this;
    }

    public static Context getContext() {
        return context;
    }

    public static PlayService getPlayService() {
        return playService;
    }

    public static void setPlayService(PlayService service) {
        playService = service;
    }

    public static void setMusicList(List<Song> list) {
        // Stores a copy, so later edits to the caller's list are not seen; a null list throws.
        musicList = new ArrayList<>(list);
    }
}
