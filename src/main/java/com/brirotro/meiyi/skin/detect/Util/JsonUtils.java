/*
 * Reads one top-level field of a JSON object text, folding every failure into an empty string.
 */
package com.brirotro.meiyi.skin.detect.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * The value under key as text: numbers as their decimal form, a nested object or array as its
     * JSON text. A missing key, a JSON null or text that is no JSON object gives "".
     */
    public static String getValue(String json, String key) {
        if (json == null) {
            return "";
        }
        try {
            JSONObject object = new JSONObject(json);
            if (!object.has(key) || object.isNull(key)) {
                return "";
            }
            // For {"code":0,"data":{"ticket":"t"}}, key "code" gives "0" and "data" gives
            // {"ticket":"t"}, which can be passed back in for the nested field.
            return object.get(key).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
