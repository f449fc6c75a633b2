/*
 * Stand-in for the JD Kepler SDK (not served by any registry): the handle of a running page call.
 */
package com.kepler.jd.sdk.bean;

public class KelperTask {
    private final String url;

    public KelperTask(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
