/*
 * Stand-in for the JD Kepler SDK (not served by any registry): the listener of its app-key authorization.
 */
package com.kepler.jd.Listener;

public interface AsyncInitListener {
    void onSuccess();

    void onFailure();
}
