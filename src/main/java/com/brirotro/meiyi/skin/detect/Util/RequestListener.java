/*
 * HttpUtils.request calls onResult once per sent request, on the main thread.
 */
package com.brirotro.meiyi.skin.detect.Util;

/**
 * Answer of one HttpUtils request: the server's JSON text, or a JSON with a nonzero numeric "code"
 * and a "msg" when the request failed.
 */
public interface RequestListener {
    void onResult(String result);
}
