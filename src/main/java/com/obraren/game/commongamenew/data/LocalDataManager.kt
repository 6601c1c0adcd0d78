/*
 * Reads and writes the app's persistent values in one private SharedPreferences file, each under
 * its own key, with a default for when it was never set. Writes use apply, so they reach disk
 * asynchronously but later reads see them at once. The interstitial count is tied to its
 * timestamp: it reads as zero unless the last show time falls on today's date. The recent drama is
 * stored as Gson JSON and read back into a DramaBean.
 */
package com.obraren.game.commongamenew.data

import android.content.Context
import android.content.SharedPreferences
import com.obraren.game.commongamenew.GameApplication
import com.obraren.game.commongamenew.drama.data.DramaBean
import com.google.gson.Gson
import com.relax.game.utils.util.DateTimeUtil

/**
 * The app's local values, kept in SharedPreferences.
 */
object LocalDataManager {
    /**
     * These strings are the stored names; renaming one makes values saved under the old name read
     * as their defaults.
     */
    private const val KEY_SPLASH_TIME_OUT = "splash_time_out"
    private const val KEY_USER_LEVEL = "user_level"
    private const val KEY_INTERACTION_SHOW_TIME = "drama_interaction_show_time"
    private const val KEY_INTERACTION_SHOW_COUNT = "drama_interaction_show_count"
    private const val KEY_NEW_ONGOING_NOTIFICATION = "new_ongoing_notification"
    private const val KEY_DRAMA_RECENTLY = "drama_recently"
    private const val KEY_NOTIFICATION_NEW_WATCH = "notification_new_watch"
    private const val KEY_CURRENT_AD_COUNT = "current_ad_count"
    private const val KEY_NEED_AD_COUNT = "need_ad_count"
    private const val KEY_TODAY_FIRST_START_DATE = "today_first_start_date"
    private const val KEY_LOTTERY_CASH_COUNT = "lottery_cash_count"

    /**
     * The file is looked up through the application on every access, so GameApplication.onCreate
     * must have run before any member here is used.
     */
    private val prefs: SharedPreferences
        get() = GameApplication.getApplication().getSharedPreferences("local_data", Context.MODE_PRIVATE)

    /** How long, in ms, the splash waits for its ad before it closes. */
    var splashTimeOut: Long
        get() = prefs.getLong(KEY_SPLASH_TIME_OUT, 5000L)
        set(value) = prefs.edit().putLong(KEY_SPLASH_TIME_OUT, value).apply()

    /** The level the user was last told about. */
    fun getUserLevel(): Int = prefs.getInt(KEY_USER_LEVEL, 1)

    /**
     * Stores the level with apply; getUserLevel gives 1 until this is first called.
     */
    fun setUserLevel(level: Int) = prefs.edit().putInt(KEY_USER_LEVEL, level).apply()

    /** When the detail screen's interstitial last showed. */
    var dramaInteractionShowTime: Long
        get() = prefs.getLong(KEY_INTERACTION_SHOW_TIME, 0L)
        set(value) = prefs.edit().putLong(KEY_INTERACTION_SHOW_TIME, value).apply()

    /** The detail screen's interstitials shown today: none once the last show was on another day. */
    var dramaInteractionShowCountToday: Int
        get() = if (isToday(dramaInteractionShowTime)) prefs.getInt(KEY_INTERACTION_SHOW_COUNT, 0) else 0
        set(value) = prefs.edit().putInt(KEY_INTERACTION_SHOW_COUNT, value).apply()

    /** Whether the ongoing notification shows the recent drama (new form) or the ads to watch (old form). */
    var isNewOngoingNotification: Boolean
        get() = prefs.getBoolean(KEY_NEW_ONGOING_NOTIFICATION, true)
        set(value) = prefs.edit().putBoolean(KEY_NEW_ONGOING_NOTIFICATION, value).apply()

    /** Whether the user has watched a drama, which the ongoing notification then offers to go on with. */
    var notificationNewWatch: Boolean
        get() = prefs.getBoolean(KEY_NOTIFICATION_NEW_WATCH, false)
        set(value) = prefs.edit().putBoolean(KEY_NOTIFICATION_NEW_WATCH, value).apply()

    /** The ads watched, and the ads to watch, as the old ongoing notification counts them. */
    var currentAdCount: Int
        get() = prefs.getInt(KEY_CURRENT_AD_COUNT, 0)
        set(value) = prefs.edit().putInt(KEY_CURRENT_AD_COUNT, value).apply()

    /**
     * Defaults to 0, as currentAdCount does, so both read 0 before the first write.
     */
    var needAdCount: Int
        get() = prefs.getInt(KEY_NEED_AD_COUNT, 0)
        set(value) = prefs.edit().putInt(KEY_NEED_AD_COUNT, value).apply()

    /** When the red packet of a notification launch was last offered. */
    val todayFirstStartDate: Long
        get() = prefs.getLong(KEY_TODAY_FIRST_START_DATE, 0L)

    /**
     * Stores the current time in ms, not a date string; readers must compare it to today
     * themselves.
     */
    fun setTodayFirstStartDate() = prefs.edit().putLong(KEY_TODAY_FIRST_START_DATE, System.currentTimeMillis()).apply()

    /** The drama last opened, or an empty one before any. */
    fun getDramaRecently(): DramaBean =
        prefs.getString(KEY_DRAMA_RECENTLY, null)?.let { Gson().fromJson(it, DramaBean::class.java) } ?: DramaBean()

    /**
     * Saves the whole bean as JSON. A missing key gives a fresh DramaBean in getDramaRecently,
     * with index 1, total 0 and no episode open.
     */
    fun setDramaRecently(drama: DramaBean) = prefs.edit().putString(KEY_DRAMA_RECENTLY, Gson().toJson(drama)).apply()

    /** The cash rewards the lottery gave. */
    fun getLotteryCashCount(): Int = prefs.getInt(KEY_LOTTERY_CASH_COUNT, 0)

    /**
     * Overwrites the count; callers add to getLotteryCashCount themselves.
     */
    fun setLotteryCashCount(count: Int) = prefs.edit().putInt(KEY_LOTTERY_CASH_COUNT, count).apply()

    /**
     * Both times are formatted with the yyyyMMdd_en pattern through DateTimeUtil.machi and
     * compared as strings. So 23:59 and 00:01 the next day count as different days, and a stored 0
     * never matches today.
     */
    private fun isToday(time: Long): Boolean {
        val day = DateTimeUtil.FormatTimeType.yyyyMMdd_en
        return DateTimeUtil.machi(time, day) == DateTimeUtil.machi(System.currentTimeMillis(), day)
    }
}
