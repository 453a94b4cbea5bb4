/*
 * Turns photo JSON into Photo objects: parsePhotos maps each array element, in order, through
 * parse.
 */
package com.briderix;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Photo {
    public String pid;
    public String aid;
    public String src;
    public String src_small;
    public String src_big;
    public int width;
    public int height;

    /**
     * Missing string keys become empty strings and a missing width or height becomes 0, so callers
     * cannot tell an absent field from an empty one.
     */
    public static Photo parse(JSONObject photo) throws JSONException {
        Photo p = new Photo();
        p.pid = photo.optString("pid");
        p.aid = photo.optString("aid");
        p.src = photo.optString("src");
        p.src_small = photo.optString("src_small");
        p.src_big = photo.optString("src_big");
        p.width = photo.optInt("width");
        p.height = photo.optInt("height");
        return p;
    }

    public static ArrayList<Photo> parsePhotos(JSONArray array) throws JSONException {
        ArrayList<Photo> photos = new ArrayList<Photo>();
        // getJSONObject throws JSONException if an element is not an object, which aborts the
        // whole list.
        for (int i = 0; i < array.length(); i++) {
            photos.add(parse(array.getJSONObject(i)));
        }
        return photos;
    }
}
