/*
 * String.compareTo compares UTF-16 code units, so the order is case-sensitive: "Key" sorts before
 * "api_key".
 */
package com.brirotro.meiyi.skin.detect.Util;

import java.util.Comparator;

/**
 * Order of the request parameters whose values are joined for the signature: ascending by key
 * name. The server sorts the same way.
 */
public class ParamComparator implements Comparator<String> {
    @Override
    public int compare(String a, String b) {
        return a.compareTo(b);
    }
}
