/*
 * Static, process-wide fields for the signed-in user and the current song's list index.
 */
package me.wcy.music;

/**
 * 当前登录用户
 */
public class UserSession {
    public static String userEmail;
    public static String userKey;
    public static String userName;
    /**
     * 当前播放的歌曲在列表中的位置
     */
    public static int position;
}
