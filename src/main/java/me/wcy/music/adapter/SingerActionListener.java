package me.wcy.music.adapter;

/**
 * 歌曲列表行上的操作
 */
public interface SingerActionListener {
    /**
     * 点击“更多”：弹出歌曲菜单
     */
    void showSongMenu(int position);

    /**
     * 长按一行
     */
    void onItemLongPress(int position);
}
