/*
 * Parses a singer page reply: the songs array through SongListResponse and the singerInfo object
 * into SingerInfo.
 */
package me.wcy.music.model;

import org.json.JSONObject;

/**
 * 歌手页：歌手信息和一页歌曲
 */
public class SingerPage extends SongListResponse {
    private SingerInfo singerInfo;

    public SingerPage(JSONObject json) {
        super(json);
        // A reply without singerInfo gives null here, and the SingerInfo constructor then throws
        // on it, which run reports through onFailure.
        singerInfo = new SingerInfo(json.optJSONObject("singerInfo"));
    }

    public SingerInfo getSingerInfo() {
        return singerInfo;
    }

    public static class SingerInfo {
        private String name;
        private String avatarUrl;
        private int hotness;

        SingerInfo(JSONObject json) {
            name = json.optString("name");
            avatarUrl = json.optString("avatarUrl");
            // A missing or non-numeric hotness reads as 0.
            hotness = json.optInt("hotness");
        }

        public String getName() {
            return name;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public int getHotness() {
            return hotness;
        }
    }
}
