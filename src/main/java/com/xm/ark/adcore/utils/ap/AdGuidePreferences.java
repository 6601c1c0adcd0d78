/*
 * Keeps the ad-guide state in the "scenesdkother" preference file. That state is a first-open
 * stamp, a last ad-click stamp, a plain current-time stamp, an auto-show-dialog flag with the time
 * it was last written, a protect time and a daily count. Every accessor opens a new
 * PreferenceStore on the same file, so callers share values only through storage.
 * resetAutoShowDialogIfNewDay clears the flag once the calendar day of its stamp differs from
 * today. The count acts as a remaining allowance: decreaseLimitNumByDay lowers it, and
 * isLimitNumReached reports true once it is zero or less.
 */
package com.xm.ark.adcore.utils.ap;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.PreferenceStore;

public class AdGuidePreferences {

    private static final String KEY_AD_GUIDE_IS_AUTO_SHOW_DIALOG = "key_ad_guide_is_auto_show_dialog";
    private static final String KEY_AD_GUIDE_PROTECT_TIME = "key_ad_guide_protect_time";
    private static final String KEY_AD_GUIDE_FIRST_OPEN_APP_TIME = "key_ad_guide_first_open_app_time";
    private static final String KEY_AD_GUIDE_CURRENT_TIME = "key_ad_guide_current_time";
    private static final String KEY_AD_GUIDE_CLICK_AD_TIME = "key_ad_guide_click_ad_time";
    private static final String KEY_AD_GUIDE_AUTO_SHOW_DIALOG_TIME = "key_ad_guide_auto_show_dialog_time";
    private static final String KEY_AD_GUIDE_LIMIT_NUM_BY_DAY = "key_ad_guide_limit_num_by_day";
    private static final String SP_FILE = "scenesdkother";

    public static void recordFirstOpenAppTime(Context context) {
        PreferenceStore spUtils = new PreferenceStore(context, SP_FILE);
        // Writes only when no positive stamp exists, so later calls never overwrite the first
        // recorded open. A zero value counts as not yet recorded.
        if (spUtils.getLong(KEY_AD_GUIDE_FIRST_OPEN_APP_TIME) <= 0) {
            spUtils.putLong(KEY_AD_GUIDE_FIRST_OPEN_APP_TIME, System.currentTimeMillis());
        }
    }

    public static long getFirstOpenAppTime(Context context) {
        PreferenceStore spUtils = new PreferenceStore(context, SP_FILE);
        // A negative stored value is reported as 0, which getHoursSinceFirstOpen treats as never
        // opened.
        return Math.max(spUtils.getLong(KEY_AD_GUIDE_FIRST_OPEN_APP_TIME), 0);
    }

    //从首次打开app到当前所过的小时数
    public static int getHoursSinceFirstOpen(Context context) {
        long firstTime = getFirstOpenAppTime(context);
        if (firstTime <= 0) {//还未打开过app
            return 0;
        }
        long elapsed = System.currentTimeMillis() - firstTime;
        // Integer division truncates: 5,400,000 ms gives 5400 s and then 1 hour. A clock set back
        // before the stamp gives a negative result.
        return (int) (elapsed / 1000 / 3600);
    }

    public static void setCurrentTime(Context context) {
        PreferenceStore spUtils = new PreferenceStore(context, SP_FILE);
        spUtils.putLong(KEY_AD_GUIDE_CURRENT_TIME, System.currentTimeMillis());
    }

    public static long getCurrentTime(Context context) {
        PreferenceStore spUtils = new PreferenceStore(context, SP_FILE);
        return spUtils.getLong(KEY_AD_GUIDE_CURRENT_TIME);
    }

    public static void recordClickAdTime(Context context) {
        PreferenceStore spUtils = new PreferenceStore(context, SP_FILE);
        spUtils.putLong(KEY_AD_GUIDE_CLICK_AD_TIME, System.currentTimeMillis());
    }

    public static long getClickAdTime(Context context) {
        PreferenceStore spUtils = new PreferenceStore(context, SP_FILE);
        return spUtils.getLong(KEY_AD_GUIDE_CLICK_AD_TIME);
    }

    public static void setAutoShowDialog(Context context, boolean autoShow) {
        PreferenceStore spUtils = new PreferenceStore(context, SP_FILE);
        spUtils.putBoolean(KEY_AD_GUIDE_IS_AUTO_SHOW_DIALOG, autoShow);

        // Every flag write also stamps the time, so resetAutoShowDialogIfNewDay measures the day
        // from the last write, whether it set true or false.
        setAutoShowDialogTime(context);
    }

    public static boolean isAutoShowDialog(Context context) {
        PreferenceStore spUtils = new PreferenceStore(context, SP_FILE);
        return spUtils.getBoolean(KEY_AD_GUIDE_IS_AUTO_SHOW_DIALOG, false);
    }

    public static void setProtectTime(Context context, int protectTime) {
        PreferenceStore spUtils = new PreferenceStore(context, SP_FILE);
        spUtils.putInt(KEY_AD_GUIDE_PROTECT_TIME,
                protectTime);
    }

    public static int getProtectTime(Context context) {
        PreferenceStore spUtils = new PreferenceStore(context, SP_FILE);
        int protectTime = spUtils.getInt(KEY_AD_GUIDE_PROTECT_TIME);
        // A stored value of zero or less falls back to 24 × 3600 = 86400.
        return protectTime <= 0 ? 24 * 3600 : protectTime;
    }

    public static void setLimitNumByDay(Context context, int num) {
        PreferenceStore spUtils = new PreferenceStore(context, SP_FILE);
        spUtils.putInt(KEY_AD_GUIDE_LIMIT_NUM_BY_DAY,
                num);
    }

    public static int getLimitNumByDay(Context context) {
        PreferenceStore spUtils = new PreferenceStore(context, SP_FILE);
        return spUtils.getInt(KEY_AD_GUIDE_LIMIT_NUM_BY_DAY);
    }

    public static void resetAutoShowDialogIfNewDay(Context context) {
        long time = getAutoShowDialogTime(context);
        // With no stamp yet, the flag is set false. That also writes a stamp, so the next call
        // compares days instead of landing here again.
        if (time <= 0) {
            setAutoShowDialog(context, false);
        } else {
            try {
                // Days are compared as yyyyMMdd strings in the default time zone. A stamp at 23:59
                // and a check at 00:01 the next day give different strings and reset the flag,
                // while two times on the same date keep it. Any exception leaves the flag
                // unchanged.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                String savedDay = format.format(new Date(time));
                String today = format.format(new Date(System.currentTimeMillis()));
                if (!savedDay.equals(today)) {//跨天
                    setAutoShowDialog(context, false);//自动弹窗标记重新置为false
                }
            } catch (Exception e) {

            }
        }
    }

    public static boolean isLimitNumReached(Context context) {
        int num = getLimitNumByDay(context);
        // The stored count is the remaining allowance, so zero or any negative value means the
        // limit is reached.
        return num <= 0;
    }

    public static void setAutoShowDialogTime(Context context) {
        PreferenceStore spUtils = new PreferenceStore(context, SP_FILE);
        spUtils.putLong(KEY_AD_GUIDE_AUTO_SHOW_DIALOG_TIME, System.currentTimeMillis());
    }

    public static long getAutoShowDialogTime(Context context) {
        PreferenceStore spUtils = new PreferenceStore(context, SP_FILE);
        return spUtils.getLong(KEY_AD_GUIDE_AUTO_SHOW_DIALOG_TIME);
    }

    public static void decreaseLimitNumByDay(Context context) {
        int currentLimitNum = getLimitNumByDay(context);
        // Repeated calls keep going below zero, which isLimitNumReached still treats as reached.
        setLimitNumByDay(context, currentLimitNum - 1);
    }

}
