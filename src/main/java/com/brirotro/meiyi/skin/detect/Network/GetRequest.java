/*
 * Retrofit GET with a caller-supplied absolute URL and headers; the raw ResponseBody is returned
 * for the caller to parse.
 */
package com.brirotro.meiyi.skin.detect.Network;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Url;

public interface GetRequest {
    @GET
    Call<ResponseBody> getUrl(
            @Url String url,
            @HeaderMap Map<String, String> headerMap
    );

}
