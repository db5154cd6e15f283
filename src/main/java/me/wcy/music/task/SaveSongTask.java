/*
 * Calls onStart, then posts the title and url as a favorite of the user whose key is stored in
 * UserPrefs; the outcome arrives through the callbacks that subclasses implement.
 */
package me.wcy.music.task;

import android.app.Activity;

import me.wcy.music.api.ResultCallback;
import me.wcy.music.api.UserRepository;
import me.wcy.music.utils.UserPrefs;

/**
 * 把歌曲加入当前用户的收藏
 */
public abstract class SaveSongTask implements ResultCallback<Void> {
    private Activity activity;
    private String title;
    private String url;

    public SaveSongTask(Activity activity, String title, String url) {
        this.activity = activity;
        this.title = title;
        this.url = url;
    }

    public abstract void onStart();

    public void execute() {
        onStart();
        // An empty key is sent when no one is signed in.
        UserRepository.addFavorite(UserPrefs.getValue(activity, "userKey"), title, url, this);
    }
}
