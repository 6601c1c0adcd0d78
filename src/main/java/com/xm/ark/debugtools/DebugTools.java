/*
 * Each call returns a new, empty panel; panels share no state.
 */
package com.xm.ark.debugtools;

import android.content.Context;

/**
 * Entry of the debug panel module.
 */
public final class DebugTools {

    private DebugTools() {
    }

    public static DebugPanel create(Context context) {
        return new DebugPanel(context);
    }
}
