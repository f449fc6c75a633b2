/*
 * Stand-in for the JD Kepler SDK (not served by any registry): the SDK's own string table, read by name.
 */
package com.jd.kepler.res;

import java.util.HashMap;
import java.util.Map;

public class ApkResources {
    private static final ApkResources SINGLETON = new ApkResources();
    private final Map<String, String> strings = new HashMap<>();

    private ApkResources() {
        strings.put("kepler_check_net", "网络连接失败，请检查网络");
    }

    public static ApkResources getSingleton() {
        return SINGLETON;
    }

    public String getString(String name) {
        String value = strings.get(name);
        return value != null ? value : name;
    }
}
