/*
 * Static device queries that each read a system service or setting on demand and cache nothing.
 * The Android id prefers a debug override from SecurityConfigStore and falls back to the device's
 * own value. The network, developer-option and USB-debugging checks return false when the
 * information is absent, and location returns the first last-known fix found across the enabled
 * providers.
 */
package com.xm.ark.base.utils.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.xm.ark.debug.SecurityConfigStore;

/**
 * Device facts: ids, network, developer settings and location.
 */
public final class Machine {

    private Machine() {
    }

    /**
     * The Android id the SDK uses: in debug mode the one set in the debug tools, if any.
     */
    public static String getAndroidId(Context context) {
        String debugId = SecurityConfigStore.getAndroidId();
        // A null or empty override falls through, so the device's own id is used.
        return TextUtils.isEmpty(debugId) ? getDeviceAndroidId(context) : debugId;
    }

    /**
     * The device's own Android id.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null becomes an empty string, so callers never receive null.
        return id == null ? "" : id;
    }

    public static boolean isNetworkOK(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isOpenDevelopmentSettings(Context context) {
        // The 0 default means a device without the setting reads as disabled.
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

    public static boolean isOpenUsbDebug(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0;
    }

    /**
     * The last known {latitude, longitude}, or null without one (or without permission).
     */
    @SuppressLint("MissingPermission")
    public static double[] getLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            // Providers are tried in the order the system lists them, and the first non-null fix
            // wins whatever its age or accuracy.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return new double[]{location.getLatitude(), location.getLongitude()};
                }
            }
        } catch (SecurityException e) {
            // Without location permission, getLastKnownLocation throws SecurityException, which
            // becomes null here.
            return null;
        }
        return null;
    }
}
