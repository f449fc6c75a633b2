/*
 * Defines three Android permission name strings as constants in a nested permission class.
 */
package com.zentera.meiyi;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String READ_LOGS = "android.permission.READ_LOGS";
        public static final String READ_PRIVILEGED_PHONE_STATE = "android.permission.READ_PRIVILEGED_PHONE_STATE";
        public static final String WRITE_SETTINGS = "android.permission.WRITE_SETTINGS";
    }
}
