/*
 * Base for the app's screens. Overriding setContentView makes every layout set by id first fill
 * the @InjectView fields, then call bindListeners, so subclasses can already use those fields in
 * that hook. It also exposes the PlayService held by AppState and forwards permission results to
 * PermissionRequest.
 */
package me.wcy.music.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;

import me.wcy.music.application.AppState;
import me.wcy.music.service.PlayService;
import me.wcy.music.utils.binding.InjectView;
import me.wcy.music.utils.permission.PermissionRequest;

/**
 * 所有页面的基类：setContentView 后注入 @InjectView 视图，再调用 bindListeners()
 */
public abstract class BaseActivity extends Activity {
    protected Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injectViews();
        bindListeners();
    }

    private void injectViews() {
        // getDeclaredFields returns only the runtime class's own fields, so annotated fields
        // declared in a superclass are left null.
        for (Field field : getClass().getDeclaredFields()) {
            InjectView inject = field.getAnnotation(InjectView.class);
            if (inject == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                // An id that is not in the layout leaves the field null, because findViewById
                // returns null for it.
                field.set(this, findViewById(inject.value()));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected void bindListeners() {
    }

    public PlayService getPlayer() {
        return AppState.getPlayService();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
