/*
 * Retrofit interface for multipart uploads and streamed downloads, each taking a full URL and
 * per-call headers.
 */
package com.brirotro.meiyi.skin.detect.Network;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface FileRequest {
    @Multipart
    @POST
    Call<ResponseBody> postFile(
            @Url String url,
            @HeaderMap Map<String, String> headerMap,
            @PartMap Map<String, RequestBody> partMap
    );

    @Streaming
    @GET
    Call<ResponseBody> download(
            @Url String url,
            @HeaderMap Map<String, String> headerMap);
}
