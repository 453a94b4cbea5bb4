/*
 * Turns photo JSON from the API into Photo objects, one at a time or an array into a list. The opt
 * getters leave ids and sizes at 0 and urls as empty strings when a field is missing. Album reads
 * src_small from here as its cover.
 */
package com.peltabex;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Photo {
    public long pid;
    public long aid;
    public String owner_id;
    public String src;
    public String src_small;
    public String src_big;
    public int width;
    public int height;

    public static Photo parse(JSONObject photo) throws NumberFormatException, JSONException {
        Photo p = new Photo();
        // optLong gives 0 for a missing or non-numeric id and parses a numeric string such as
        // "123".
        p.pid = photo.optLong("id");
        p.aid = photo.optLong("album_id");
        p.owner_id = photo.optString("user_id");
        
        //1024 x 768
        p.src = photo.optString("pic1024x768");
        //128 x 128
        p.src_small =photo.optString("pic128x128");
        //640 x 480
        p.src_big =photo.optString("pic640x480");
        
        
        p.width = photo.optInt("standard_width");
        p.height = photo.optInt("standard_height");
        return p;
    }

    public static ArrayList<Photo> parsePhotos(JSONArray array) throws JSONException {
        ArrayList<Photo> photos = new ArrayList<Photo>();
        int count = array.length();
        for (int i = 0; i < count; i++) {
        	// An element that is not a JSON object fails this cast with ClassCastException and
        	// ends the parse.
        	JSONObject o = (JSONObject) array.get(i);
            Photo p = parse(o);
            photos.add(p);
        }
        return photos;
    }
}
