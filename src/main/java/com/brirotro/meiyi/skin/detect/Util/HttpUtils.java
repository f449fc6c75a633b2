/*
 * Builds each request from the base URL and a fixed path per type, and sends it through one shared
 * OkHttp client and a lazily built Retrofit instance. The listener always gets a JSON string: HTTP
 * errors and network failures are turned into the same {code, msg} shape as the server's own
 * replies. The base URL can change at runtime, and the cached Retrofit is then rebuilt on next
 * use.
 */
package com.brirotro.meiyi.skin.detect.Util;

import com.brirotro.meiyi.skin.detect.Detect.SkinDetectErrorCode;
import com.brirotro.meiyi.skin.detect.Network.FileRequest;
import com.brirotro.meiyi.skin.detect.Network.PostRequest;
import com.brirotro.meiyi.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The skin server's transport, shared by both SDK facades. Request types: 1 verify the app key,
 * 2 upload an image file, 3 analyse an uploaded image, 4 annotation of an analysis by ticket.
 * The answer reaches the listener as JSON text; a failed request answers
 * {"code": nonzero, "msg": reason} (HTTP status, or SkinDetectErrorCode.NET_ERROR when the server could not be reached).
 */
public class HttpUtils {
    private static final int TYPE_VERIFY = 1;
    private static final int TYPE_UPLOAD = 2;
    private static final int TYPE_ANALYZE = 3;
    private static final int TYPE_ANNOTATION = 4;

    /**
     * Server address, a setting: system property "skin.server.url" or setBaseUrl.
     */
    private static String baseUrl = System.getProperty("skin.server.url", "http://127.0.0.1:8080/");
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Built on first use from baseUrl and cleared by setBaseUrl; the class lock guards both.
     */
    private static Retrofit retrofit;

    public static synchronized void setBaseUrl(String url) {
        baseUrl = url.endsWith("/") ? url : url + "/";
        // Dropping the cached instance makes the next retrofit() build one on the new address.
        retrofit = null;
    }

    public static synchronized String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Path of each request type under the base URL.
     */
    private static String getPath(int type) {
        switch (type) {
            case TYPE_VERIFY:
                return "sdk/verify";
            case TYPE_UPLOAD:
                return "image/upload";
            case TYPE_ANALYZE:
                return "skin/analyze";
            case TYPE_ANNOTATION:
                return "skin/annotation";
            default:
                // An unknown type maps to no path, so the request goes to the base URL itself.
                return "";
        }
    }

    private static synchronized Retrofit retrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(client).build();
        }
        return retrofit;
    }

    /**
     * Sends params as form fields, or for type 2 as multipart parts with the file at filePath as
     * part "file". Asynchronous: the listener runs on the main thread.
     */
    public static void request(int type, Map<String, String> params, String filePath, RequestListener listener) {
        // The full address is built here and passed with each call, rather than left to the
        // Retrofit base URL.
        String url = getBaseUrl() + getPath(type);
        // No extra headers are sent; the map is handed on empty.
        Map<String, String> headers = new HashMap<>();
        Call<ResponseBody> call;
        if (type == TYPE_UPLOAD) {
            Map<String, RequestBody> parts = new HashMap<>();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each form field becomes a text/plain part whose name is its key.
                parts.put(entry.getKey(), RequestBody.create(MediaType.parse("text/plain"), entry.getValue()));
            }
            if (filePath != null) {
                File file = new File(filePath);
                // The key closes the part name and adds a filename attribute, so the part is named
                // "file" and carries the file's own name.
                parts.put("file\"; filename=\"" + file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
            }
            call = retrofit().create(FileRequest.class).postFile(url, headers, parts);
        } else {
            call = retrofit().create(PostRequest.class).postMap(url, headers, params);
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx status, or a success without a body, reaches the listener with the
                // status as code. For example, a 404 answers {"code":404} with msg "HTTP 404"
                // followed by the status message.
                if (!response.isSuccessful() || response.body() == null) {
                    listener.onResult(failure(response.code(), "HTTP " + response.code() + " " + response.message()));
                    return;
                }
                try {
                    // string() reads the whole body; a read error turns into a NET_ERROR answer
                    // instead of escaping the callback.
                    listener.onResult(response.body().string());
                } catch (IOException e) {
                    listener.onResult(failure(SkinDetectErrorCode.NET_ERROR, String.valueOf(e.getMessage())));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.e("request " + url + " failed: " + t);
                listener.onResult(failure(SkinDetectErrorCode.NET_ERROR, String.valueOf(t.getMessage())));
            }
        });
    }

    /**
     * Fetches url (any address) through FileRequest.download on the calling thread. The body is
     * streamed: the caller reads and closes it. Null when the server does not answer 2xx.
     */
    public static ResponseBody download(String url) throws IOException {
        Response<ResponseBody> response = retrofit().create(FileRequest.class).download(url, new HashMap<>()).execute();
        if (!response.isSuccessful()) {
            // The error body is closed so its connection is released, since null is returned
            // instead.
            if (response.errorBody() != null) {
                response.errorBody().close();
            }
            return null;
        }
        return response.body();
    }

    private static String failure(int code, String msg) {
        // The fallback keeps the answer valid JSON, with just the code, if building the object
        // fails.
        try {
            return new JSONObject().put("code", code).put("msg", msg).toString();
        } catch (JSONException e) {
            return "{\"code\":" + code + "}";
        }
    }
}
