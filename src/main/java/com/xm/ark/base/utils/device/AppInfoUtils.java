/*
 * Looks up an installed package's display label through PackageManager. A missing package yields
 * null instead of an exception.
 */
package com.xm.ark.base.utils.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Facts about installed apps.
 */
public final class AppInfoUtils {

    private AppInfoUtils() {
    }

    /**
     * The app's label, or null when the package is not installed.
     */
    public static String getAppName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            // The label may be a styled CharSequence; String.valueOf flattens it to plain text.
            return String.valueOf(packageManager.getApplicationLabel(info));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
