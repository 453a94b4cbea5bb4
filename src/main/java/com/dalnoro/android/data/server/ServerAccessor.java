package com.dalnoro.android.data.server;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.dalnoro.android.AppConf;
import com.dalnoro.android.data.DataLoadingException;
import com.dalnoro.android.data.model.Request;
import com.dalnoro.android.data.model.RequestParam;
import com.dalnoro.android.data.model.json.CategoryJson;
import com.dalnoro.android.data.model.json.ConfigJson;
import com.dalnoro.android.data.model.json.EffectInfoJson;
import com.dalnoro.android.data.model.json.EffectJson;
import com.dalnoro.android.data.model.json.EffectRequestResponseJson;
import com.dalnoro.android.data.model.json.EffectRequestResponseSizeJson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.client.UrlConnectionClient;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;
import retrofit.mime.TypedString;

/**
 * The only way the newer code talks to the server (AppConf.SERVER_URL). Process-wide singleton,
 * built on first use. Every call blocks, so it must run off the main thread.
 *
 * Failures of the network, of HTTP (a status outside 2xx) or of the JSON become
 * DataLoadingException; no RetrofitError leaves this class.
 */
public class ServerAccessor {

    /**
     * Every path of the server's JSON API, relative to AppConf.SERVER_URL. Answers are bare JSON
     * (an array for the lists, an object otherwise) in the shapes of the Gson classes in
     * data.model.json; dates are ISO-8601 strings such as "2016-03-01T10:00:00Z".
     */
    public interface Api {

        /**
         * Every category, in display order.
         */
        @GET("/json/categories")
        List<CategoryJson> loadCategoryList();

        /**
         * Every effect of every category.
         */
        @GET("/json/effects")
        List<EffectJson> loadEffectList();

        /**
         * One effect's details, examples and prompts; its "key" equals the requested key. An
         * unknown key is answered with 404.
         */
        @GET("/json/effects/{key}")
        EffectInfoJson loadEffectInfo(@Path("key") String effectKey);

        /**
         * Advert and analytics settings.
         */
        @GET("/json/config")
        ConfigJson getConfig();

        /**
         * The UI strings of one language as {"response":{section:{key:text}}}; the app saves the
         * body as it comes.
         */
        @GET("/json/translations/{language}")
        Response getTranslations(@Path("language") String language);

        /**
         * Processes the effect with the prompt values in body, a multipart/form-data body with
         * one part per prompt key: a text part for a string value, an image/jpeg file part for a
         * photo. The answer comes when processing is done: {"images":{sizeKey:size,...}} with at
         * least the size "regular". A refused request is answered with a status outside 2xx and
         * {"error":{"key":"...","message":"..."}}; the message is shown to the user.
         */
        @POST("/json/process/{key}")
        EffectRequestResponseJson processRequest(@Path("key") String effectKey, @Body TypedOutput body);

        /**
         * Registers a push token (form field "token"). The answer body is ignored.
         */
        @FormUrlEncoded
        @POST("/json/push")
        Response pushSubscribe(@Field("token") String token);

        /**
         * Unregisters a push token (query parameter "token"). The answer body is ignored.
         */
        @DELETE("/json/push")
        Response deleteSubscribe(@Query("token") String token);
    }

    /**
     * Receives upload progress on the main thread, from 0 to 1. 1 means every byte is sent and
     * the server is processing.
     */
    public interface UploadFileProgressHandler {
        void onProgressChanged(double progress);
    }

    /**
     * Processing can take much longer than the usual 20 s read timeout.
     */
    private static final int PROCESSING_READ_TIMEOUT_MILLIS = 3 * 60 * 1000;

    private static ServerAccessor ourInstance;

    public static synchronized ServerAccessor getInstance() {
        if (ourInstance == null) {
            ourInstance = new ServerAccessor();
        }
        return ourInstance;
    }

    private final Client client;
    private final Api api;

    private ServerAccessor() {
        client = new AccessorClient();
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(AppConf.SERVER_URL)
                .setClient(client)
                .setConverter(new GsonConverter(new Gson()))
                .build();
        api = restAdapter.create(Api.class);
    }

    /**
     * May return null when the server answers with an empty body.
     */
    public List<CategoryJson> loadCategoryList() throws DataLoadingException {
        try {
            return api.loadCategoryList();
        } catch (RetrofitError e) {
            throw new DataLoadingException(e);
        }
    }

    /**
     * Never returns null.
     */
    public List<EffectJson> loadEffectList() throws DataLoadingException {
        List<EffectJson> effects;
        try {
            effects = api.loadEffectList();
        } catch (RetrofitError e) {
            throw new DataLoadingException(e);
        }
        if (effects == null) {
            throw new DataLoadingException("No effects loaded");
        }
        return effects;
    }

    /**
     * Never returns null; an unknown key fails with DataLoadingException.
     */
    public EffectInfoJson loadEffectInfo(String effectKey) throws DataLoadingException {
        EffectInfoJson effectInfo;
        try {
            effectInfo = api.loadEffectInfo(effectKey);
        } catch (RetrofitError e) {
            throw new DataLoadingException(e);
        }
        if (effectInfo == null) {
            throw new DataLoadingException("No info loaded for effect " + effectKey);
        }
        return effectInfo;
    }

    /**
     * Never returns null.
     */
    public ConfigJson getConfig() throws DataLoadingException {
        ConfigJson config;
        try {
            config = api.getConfig();
        } catch (RetrofitError e) {
            throw new DataLoadingException(e);
        }
        if (config == null) {
            throw new DataLoadingException("No config loaded");
        }
        return config;
    }

    /**
     * Never returns null. The caller reads and closes the stream.
     */
    public OnlineData getOnlineDataForTranslations(String language) throws DataLoadingException {
        Response response;
        try {
            response = api.getTranslations(language);
        } catch (RetrofitError e) {
            throw new DataLoadingException(e);
        }
        return onlineDataFromResponse(response);
    }

    /**
     * Downloads any absolute URL, on this server or elsewhere. Never returns null: a network
     * failure or a status outside 2xx throws. The caller reads and closes the stream.
     */
    public OnlineData getOnlineDataForPath(String url) throws DataLoadingException {
        if (url == null) {
            throw new DataLoadingException("No url to load");
        }

        Response response;
        try {
            response = client.execute(new retrofit.client.Request("GET", url,
                    Collections.<Header>emptyList(), null));
        } catch (IOException e) {
            throw new DataLoadingException(e);
        } catch (RuntimeException e) {
            // For example a URL that is not http(s), which is no HttpURLConnection.
            throw new DataLoadingException(e);
        }
        return onlineDataFromResponse(response);
    }

    /**
     * Sends the request's values and photos and blocks until the server has processed them.
     * Progress goes to handler (may be null) on the main thread. Never returns null; the result
     * always has the size "regular", and each size's key equals its key in the map. A request
     * the server refuses throws ProcessingException with the server's message.
     */
    public EffectRequestResponseJson uploadRequest(Request request, UploadFileProgressHandler handler) throws DataLoadingException, ProcessingException {
        if (request == null || request.getEffectKey() == null) {
            throw new DataLoadingException("No request to upload");
        }

        MultipartTypedOutput body = new MultipartTypedOutput();
        HashMap<String, RequestParam> params = request.getParamMap();
        if (params != null) {
            for (Map.Entry<String, RequestParam> entry : params.entrySet()) {
                RequestParam param = entry.getValue();
                if (param == null || param.getValue() == null) {
                    continue;
                }
                if (param.getType() == RequestParam.Type.File) {
                    body.addPart(entry.getKey(), new TypedFile("image/jpeg", fileForUri(param.getValue())));
                } else {
                    body.addPart(entry.getKey(), new TypedString(param.getValue()));
                }
            }
        }

        EffectRequestResponseJson response;
        try {
            response = api.processRequest(request.getEffectKey(), new ProgressTypedOutput(body, handler));
        } catch (RetrofitError e) {
            String message = serverErrorMessage(e);
            if (message != null) {
                throw new ProcessingException(message);
            }
            throw new DataLoadingException(e);
        }

        if (response == null || response.getImages() == null) {
            throw new DataLoadingException("No result for effect " + request.getEffectKey());
        }
        for (Map.Entry<String, EffectRequestResponseSizeJson> entry : response.getImages().entrySet()) {
            if (entry.getValue() == null) {
                throw new DataLoadingException("Empty result size " + entry.getKey());
            }
            entry.getValue().setKey(entry.getKey());
        }
        if (response.getImages().get("regular") == null) {
            throw new DataLoadingException("No regular result size");
        }
        return response;
    }

    public void pushSubscribe(String token) throws DataLoadingException {
        try {
            api.pushSubscribe(token);
        } catch (RetrofitError e) {
            throw new DataLoadingException(e);
        }
    }

    public void deleteSubscribe(String token) throws DataLoadingException {
        try {
            api.deleteSubscribe(token);
        } catch (RetrofitError e) {
            throw new DataLoadingException(e);
        }
    }

    /**
     * A file value is a file:// URI string (a plain path is accepted too).
     */
    private static File fileForUri(String value) throws DataLoadingException {
        Uri uri = Uri.parse(value);
        String path;
        if (uri.getScheme() == null) {
            path = value;
        } else if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            throw new DataLoadingException("Not a file: " + value);
        }

        File file = new File(path);
        if (!file.isFile()) {
            throw new DataLoadingException("No file at " + value);
        }
        return file;
    }

    /**
     * The server's message from an error answer {"error":{"key":..,"message":..}}, falling back
     * to its key; null when the failure is not such an answer.
     */
    private static String serverErrorMessage(RetrofitError e) {
        if (e.getKind() != RetrofitError.Kind.HTTP) {
            return null;
        }

        ErrorResponseJson errorResponse;
        try {
            errorResponse = (ErrorResponseJson) e.getBodyAs(ErrorResponseJson.class);
        } catch (RuntimeException conversionFailure) {
            return null;
        }
        if (errorResponse == null || errorResponse.error == null) {
            return null;
        }
        if (errorResponse.error.message != null && errorResponse.error.message.length() > 0) {
            return errorResponse.error.message;
        }
        return errorResponse.error.key;
    }

    /**
     * Wraps the body's stream once, so OnlineData hands out the same stream on every call. When
     * the server sends no length, the body is read into memory to learn it.
     */
    private static OnlineData onlineDataFromResponse(Response response) throws DataLoadingException {
        if (response == null) {
            throw new DataLoadingException("No response");
        }

        TypedInput body = response.getBody();
        InputStream inputStream = null;
        try {
            if (body != null) {
                inputStream = body.in();
            }
        } catch (IOException e) {
            throw new DataLoadingException(e);
        }

        int status = response.getStatus();
        if (status < 200 || status >= 300) {
            closeQuietly(inputStream);
            throw new DataLoadingException("HTTP " + status + " " + response.getReason()
                    + " for " + response.getUrl());
        }

        if (inputStream == null) {
            return new OnlineData(new ByteArrayInputStream(new byte[0]), 0);
        }

        long size = body.length();
        if (size >= 0) {
            return new OnlineData(inputStream, size);
        }

        try {
            byte[] bytes = readFully(inputStream);
            return new OnlineData(new ByteArrayInputStream(bytes), bytes.length);
        } catch (IOException e) {
            throw new DataLoadingException(e);
        } finally {
            closeQuietly(inputStream);
        }
    }

    private static byte[] readFully(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
        return outputStream.toByteArray();
    }

    private static void closeQuietly(InputStream inputStream) {
        if (inputStream == null) {
            return;
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The error answer of a refused request.
     */
    private static class ErrorResponseJson {
        private ErrorJson error;
    }

    private static class ErrorJson {
        private String key;
        private String message;
    }

    /**
     * The HTTP client of every call. An upload waits for processing, so it gets a longer read
     * timeout.
     */
    private static class AccessorClient extends UrlConnectionClient {
        @Override
        protected HttpURLConnection openConnection(retrofit.client.Request request) throws IOException {
            HttpURLConnection connection = super.openConnection(request);
            if (request.getBody() instanceof ProgressTypedOutput) {
                connection.setReadTimeout(PROCESSING_READ_TIMEOUT_MILLIS);
            }
            return connection;
        }
    }

    /**
     * Passes a body through and reports the share of its bytes written so far to the handler, on
     * the main thread, once per whole percent.
     */
    private static class ProgressTypedOutput implements TypedOutput {

        private final TypedOutput body;
        private final UploadFileProgressHandler handler;

        ProgressTypedOutput(TypedOutput body, UploadFileProgressHandler handler) {
            this.body = body;
            this.handler = handler;
        }

        @Override
        public String fileName() {
            return body.fileName();
        }

        @Override
        public String mimeType() {
            return body.mimeType();
        }

        @Override
        public long length() {
            return body.length();
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            if (handler == null) {
                body.writeTo(out);
                return;
            }

            final Handler mainHandler = new Handler(Looper.getMainLooper());
            final long total = body.length();

            OutputStream countingStream = new FilterOutputStream(out) {
                private long written = 0;
                private int reportedPercent = 0;

                @Override
                public void write(int b) throws IOException {
                    out.write(b);
                    count(1);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                    count(len);
                }

                private void count(int length) {
                    written += length;
                    if (total <= 0) {
                        return;
                    }
                    int percent = (int) Math.min(100, written * 100 / total);
                    if (percent != reportedPercent) {
                        reportedPercent = percent;
                        post(mainHandler, percent / 100.0);
                    }
                }
            };

            post(mainHandler, 0.0);
            body.writeTo(countingStream);
            countingStream.flush();
            if (total <= 0) {
                // Without a known length there were no reports on the way; the end is known here.
                post(mainHandler, 1.0);
            }
        }

        private void post(Handler mainHandler, final double progress) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.onProgressChanged(progress);
                }
            });
        }
    }
}
