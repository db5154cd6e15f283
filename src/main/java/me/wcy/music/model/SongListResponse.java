/*
 * Collects a Song for each entry of the reply's songs array, leaving the list empty when that
 * array is missing.
 */
package me.wcy.music.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SongListResponse {
    private List<Song> songs = new ArrayList<>();

    public SongListResponse(JSONObject json) {
        JSONArray array = json.optJSONArray("songs");
        for (int i = 0; array != null && i < array.length(); i++) {
            songs.add(new Song(array.optJSONObject(i)));
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Song> getSongs() {
        return songs;
    }
}
