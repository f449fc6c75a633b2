/*
 * Stand-in for the JD Kepler SDK (not served by any registry): the status listener of a page call.
 * Codes: 0 done, 1 opening, 2 call failed, 3 JD app not installed, 4 url not allowed, -1100 no network.
 */
package com.kepler.jd.Listener;

public interface OpenAppAction {
    void onStatus(int code, String url);
}
