/*
 * Stand-in for the business SDK's (com.relax.game, not served) display helper.
 */
package com.relax.game.utils.util;

import android.content.Context;

public class DisplayUtil {

    /** The dp value in pixels of the context's display, rounded. */
    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
