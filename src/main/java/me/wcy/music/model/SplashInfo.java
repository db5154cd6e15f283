/*
 * Holds the splash image URL from a reply, empty when imageUrl is absent.
 */
package me.wcy.music.model;

import org.json.JSONObject;

public class SplashInfo {
    private String imageUrl;

    public SplashInfo(JSONObject json) {
        imageUrl = json.optString("imageUrl");
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
