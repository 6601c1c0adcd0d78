/*
 * Stand-in for the Sensors Data analytics SDK's push hooks (not served): the SDK marks a
 * notification's PendingIntent to track its tap; this stand-in tracks no taps and leaves the
 * intent as it is.
 */
package com.sensorsdata.analytics.android.sdk.aop.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class PushAutoTrackHelper {

    public static void hookIntentGetActivity(Context context, int requestCode, Intent intent, int flags) {
    }

    public static void hookPendingIntentGetActivity(PendingIntent pendingIntent, Context context,
                                                    int requestCode, Intent intent, int flags) {
    }
}
