/*
 * Writes an error-level message to the Android log under the given tag.
 */
package com.obraren.game.base.util

import android.util.Log

object LogUtil {
    fun logE(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
