/*
 * Uses the application context so the toast keeps no activity alive; a null context throws.
 */
package com.xm.ark.base.utils.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts.
 */
public final class ToastHelper {

    private ToastHelper() {
    }

    public static void show(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
