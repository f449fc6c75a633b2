/*
 * Reads a raw resource as UTF-8 text, line by line, and returns it as one string.
 */
package com.brirotro.meiyi.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Description: 资源读取工具类
 */
public class ResourceUtils {

    /**
     * 以文本读取 raw 资源（如着色器源码），读取失败时返回空串
     */
    public static String readRawContent(Context context, int rawResId) {
        StringBuilder builder = new StringBuilder();
        try (InputStream in = context.getResources().openRawResource(rawResId);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so every line, the last one included, gets a
                // single '\n'; CRLF input becomes LF and the text always ends with a newline.
                builder.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After an IOException, the lines read before the failure are still returned, so the
        // result is empty only when nothing was read.
        return builder.toString();
    }
}
