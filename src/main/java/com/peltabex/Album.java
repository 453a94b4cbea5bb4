/*
 * Turns album JSON from the API into Album objects, one at a time or a whole array into a list.
 * Missing text fields become empty strings, while description stays null and both counts stay 0
 * when absent. The cover url comes from parsing the nested main_photo with Photo.parse and taking
 * its small picture.
 */
package com.peltabex;

import com.peltabex.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Album {
    public String aid;
    public String title;
    public int comments_count;
    public String owner_id;
    public String description;
    public int photos_count;
    public String cover_url;

    public static Album parse(JSONObject album) throws JSONException {
        Album a = new Album();
        a.aid = album.optString("aid");
        a.title = Utils.unescape(album.optString("title"));
        a.owner_id = album.optString("user_id");
        String description = album.optString("description");
        // optString turns a JSON null into the text "null", so that text is treated like a missing
        // value.
        if (description != null && !description.equals("") && !description.equals("null")) {
            a.description = Utils.unescape(description);
        }
        String comments_count = album.optString("comments_count");
        if (comments_count != null && !comments_count.equals("") && !comments_count.equals("null")) {
            // A non-numeric count such as "12a" makes parseInt throw NumberFormatException, which
            // is not caught here.
            a.comments_count = Integer.parseInt(comments_count);
        }
        String photos_count = album.optString("photos_count");
        if (photos_count != null && !photos_count.equals("") && !photos_count.equals("null")) {
            a.photos_count = Integer.parseInt(photos_count);
        }
        
        JSONObject jsonObject = album.optJSONObject("main_photo");
        if (jsonObject != null) {
        	Photo mainPhoto = Photo.parse(jsonObject);
        	a.cover_url = mainPhoto.src_small;
        }

        return a;
    }

    public static ArrayList<Album> parseAlbums(JSONArray array) throws JSONException {
        ArrayList<Album> albums = new ArrayList<Album>();
        int count = array.length();
        for (int i = 0; i < count; i++) {
        	// An element that is not a JSON object fails this cast with ClassCastException, ending
        	// the whole parse.
        	JSONObject o = (JSONObject) array.get(i);
            Album a = parse(o);
            albums.add(a);
        }
        return albums;
    }
}
