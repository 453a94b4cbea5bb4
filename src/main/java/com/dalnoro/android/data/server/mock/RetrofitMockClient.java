/*
 * Serves canned JSON from the app's assets in place of real HTTP calls for Retrofit. execute picks
 * a stub file by matching substrings of the request URL. createResponseFromFile reads that file
 * through getByteContentOfFile from the assets folder "stub" and wraps the bytes as a 200 JSON
 * response, or as a 404 when reading fails. createResponseFromOrderedFile adds per-name counters
 * kept in fileOrders, so repeated calls can step through numbered variants of one stub.
 */
package com.dalnoro.android.data.server.mock;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;

import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class RetrofitMockClient implements Client {

    private Context context;
    /**
     * Next sequence number per base file name, taken as 1 when absent; only
     * createResponseFromOrderedFile reads or writes it.
     */
    private HashMap<String, Integer> fileOrders = new HashMap<>();

    public RetrofitMockClient(Context context) {
        this.context = context;
    }

    @Override
    public Response execute(Request request) throws IOException {
        String url = request.getUrl();

        if (url.contains("/categories")) {
            return createResponseFromFile(request, "categories_2.json");
        }

        // A URL like ".../effects?page=2" matches here, while ".../effects/42" contains
        // "/effects/" and falls through to the single-effect test below.
        if (url.contains("/effects") && !url.contains("/effects/")) {
            return createResponseFromFile(request, "effects_2.json");
        }

        if (url.contains("/effects/")) {
            return createResponseFromFile(request, "effect.json");
        }

        // A URL matching none of the three tests yields null rather than a Response.
        return null;
    }

    private Response createResponseFromOrderedFile(Request request, String fileName) {
        Integer fileOrder = fileOrders.get(fileName);

        if (fileOrder == null) {
            fileOrder = 1;
        }

        // For base "effects" the first call builds "effects_1.json", the next "effects_2.json",
        // and so on.
        String orderedFileName = fileName + "_" + fileOrder + ".json";

        fileOrders.put(fileName, fileOrder + 1);

        return createResponseFromFile(request, orderedFileName);
    }

    private Response createResponseFromFile(Request request, String fileName) {
        byte[] byteContentOfFile = getByteContentOfFile(context, fileName);

        if (byteContentOfFile == null) {
            return new Response(request.getUrl(), 404, "Not Found", Collections.<Header>emptyList(), null);
        }
        return new Response(request.getUrl(), 200, "no",
                Collections.<Header>emptyList(),
                new TypedByteArray("application/json", byteContentOfFile));
    }

    private static byte[] getByteContentOfFile(Context context, String filename) {
        // If the asset can't be opened or read, the exception is printed and null is returned, so the
        // response is a 404.
        byte[] buffer = null;

        try {
            InputStream is;

            String path = "stub/" + filename;

            is = context.getAssets().open(path);

            int size = is.available();

            buffer = new byte[size];

            is.read(buffer);

            is.close();

        } catch (IOException e) {
            e.printStackTrace();
            buffer = null;
        }

        return buffer;
    }

}
