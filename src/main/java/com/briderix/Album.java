/*
 * Turns photo-album JSON into Album objects: parseAlbums walks an array in order and hands each
 * element to parse, which copies four fields.
 */
package com.briderix;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Album {
    public String aid;
    public String title;
    public int size;
    public String cover_url;

    /**
     * Absent keys leave aid and title as empty strings and size as 0, while a missing cover_url
     * stays null.
     */
    public static Album parse(JSONObject album) throws JSONException {
        Album a = new Album();
        a.aid = album.optString("aid");
        a.title = album.optString("title");
        a.size = album.optInt("size");
        a.cover_url = album.optString("cover_url", null);
        return a;
    }

    public static ArrayList<Album> parseAlbums(JSONArray array) throws JSONException {
        ArrayList<Album> albums = new ArrayList<Album>();
        for (int i = 0; i < array.length(); i++) {
            albums.add(parse(array.getJSONObject(i)));
        }
        return albums;
    }
}
