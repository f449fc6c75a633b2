/*
 * Retrofit form POST: the map entries are sent as URL-encoded form fields to the given URL with
 * the given headers, returning the raw body unparsed.
 */
package com.brirotro.meiyi.skin.detect.Network;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface PostRequest {

    @FormUrlEncoded
    @POST
    Call<ResponseBody> postMap(
            @Url String url,
            @HeaderMap Map<String, String> headerMap,
            @FieldMap Map<String, String> map
    );
}
