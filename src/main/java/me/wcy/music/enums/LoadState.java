/*
 * Load states that LayoutUtils.showState maps to one visible view.
 */
package me.wcy.music.enums;

public enum LoadState {
    LOADING,
    LOAD_SUCCESS,
    LOAD_FAIL
}
