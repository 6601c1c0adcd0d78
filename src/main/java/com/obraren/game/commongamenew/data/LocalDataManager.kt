package com.obraren.game.commongamenew.data

import android.content.Context
import android.content.SharedPreferences
import com.obraren.game.commongamenew.GameApplication

/**
 * The app's local values, kept in SharedPreferences.
 */
object LocalDataManager {
    private const val KEY_SPLASH_TIME_OUT = "splash_time_out"
    private const val KEY_USER_LEVEL = "user_level"

    private val prefs: SharedPreferences
        get() = GameApplication.getApplication().getSharedPreferences("local_data", Context.MODE_PRIVATE)

    /** How long, in ms, the splash waits for its ad before it closes. */
    var splashTimeOut: Long
        get() = prefs.getLong(KEY_SPLASH_TIME_OUT, 5000L)
        set(value) = prefs.edit().putLong(KEY_SPLASH_TIME_OUT, value).apply()

    /** The level the user was last told about. */
    fun getUserLevel(): Int = prefs.getInt(KEY_USER_LEVEL, 1)

    fun setUserLevel(level: Int) = prefs.edit().putInt(KEY_USER_LEVEL, level).apply()
}
