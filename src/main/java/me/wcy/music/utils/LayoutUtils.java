/*
 * Shows exactly one of three views for a load state and sets the other two to GONE, so they take
 * no space.
 */
package me.wcy.music.utils;

import android.view.View;

import me.wcy.music.enums.LoadState;

public class LayoutUtils {
    /**
     * 按加载状态显示列表、加载中或加载失败
     */
    public static void showState(View list, View loading, View fail, LoadState state) {
        // A null state hides all three views.
        list.setVisibility(state == LoadState.LOAD_SUCCESS ? View.VISIBLE : View.GONE);
        loading.setVisibility(state == LoadState.LOADING ? View.VISIBLE : View.GONE);
        fail.setVisibility(state == LoadState.LOAD_FAIL ? View.VISIBLE : View.GONE);
    }
}
