/*
 * Returns a device identifier that is built on the first call and then cached in the private
 * "skin_detect" preferences under "uuid". The first value hashes the telephony device ID and SIM
 * serial, which are read only when phone-state permission is granted, together with the Android
 * ID. It falls back to a random UUID when all three are empty.
 */
package com.brirotro.meiyi.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.UUID;

/**
 * 设备号工具类
 */

public class DeviceUtils {

    public static String getUUID(Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("skin_detect", Context.MODE_PRIVATE);
        String uuid = sharedPreferences.getString("uuid", null);
        if (TextUtils.isEmpty(uuid)) {
            String deviceId = "";
            String serial = "";
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = manager.getDeviceId() == null ? "" : manager.getDeviceId();
                serial = manager.getSimSerialNumber() == null ? "" : manager.getSimSerialNumber();
            }
            String androidId = "";
            // Appending to "" keeps androidId non-null for the hashCode call below.
            androidId += Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            UUID deviceUUID;
            if (TextUtils.isEmpty(deviceId) && TextUtils.isEmpty(serial) && TextUtils.isEmpty(androidId)) {
                deviceUUID = UUID.randomUUID();
            } else {
                // The high 64 bits come from the Android ID hash. The low 64 bits put the device
                // ID hash above the serial hash, and the mask stops a negative serial hash from
                // sign-extending over the device ID half.
                deviceUUID = new UUID(androidId.hashCode(), ((long) deviceId.hashCode() << 32) | (serial.hashCode() & 0xFFFFFFFFL));
            }

            uuid = deviceUUID.toString();
            sharedPreferences.edit().putString("uuid", uuid).apply();
        }

        return uuid;
    }

}
