/*
 * One song parsed from a JSON object; any missing field reads as an empty string, since optString
 * defaults to "".
 */
package me.wcy.music.model;

import org.json.JSONObject;

public class Song {
    private String title;
    private String artist;
    private String url;
    private String singerId;

    public Song(JSONObject json) {
        title = json.optString("title");
        artist = json.optString("artist");
        // url is the source for both playing and downloading.
        url = json.optString("url");
        singerId = json.optString("singerId");
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getUrl() {
        return url;
    }

    public String getSingerId() {
        return singerId;
    }
}
