/*
 * Keeps anti-addiction state in a named preference store. This covers the logged-in user's token,
 * name, device id, minor limit and adult flag, along with the tourist start time, start count and
 * play time, and a per-day play total for minors. saveLogin writes the login state and clearLogin
 * wipes it; startTourist begins tourist state and clearTourist resets it. Only one store object is
 * used, created on the first getInstance call.
 */
package unnamed;

import android.text.TextUtils;

import com.xm.ark.adcore.core.AdConfigSwitch;

import java.util.Calendar;

public class AntiAddictionStore {
    private static boolean initialized;
    private static AntiAddictionStore instance;
    /**
     * 配置文件存储对象
     */
    private PreferenceStore store;

    private AntiAddictionStore() {
        store = new PreferenceStore(AdConfigSwitch.getContext(), Keys.sceneName);
    }

    /**
     * Created on the first call and reused afterwards. The preference store is opened with
     * AdConfigSwitch's context under the scene name.
     */
    public static AntiAddictionStore getInstance() {
        if (instance == null) {
            instance = new AntiAddictionStore();
        }
        return instance;
    }

    /**
     * 是否记录过游客启动
     */
    public boolean hasTouristStarted() {
        return store.getLong(Keys.touristStartTimestampKey) != 0L;
    }

    public void setMinorLimit(int minorLimit) {
        store.putInt(Keys.minorLimitKey, minorLimit);
    }

    /**
     * 清除登录用户信息
     */
    public void clearLogin() {
        // The token is overwritten with an empty string rather than removed, which is enough for
        // isLoggedIn to return false. The tourist timestamp is also zeroed, ending tourist mode,
        // and the adult flag is removed so isAdult falls back to false.
        store.putString(Keys.tokenKey, "");
        store.putInt(Keys.minorLimitKey, -1);
        store.putString(Keys.userNameKey, "");
        store.putString(Keys.deviceIdKey, "");
        store.putLong(Keys.touristStartTimestampKey, 0L);
        store.remove(Keys.adultKey);
    }

    public void clearTourist() {
        store.putLong(Keys.touristStartTimestampKey, 0L);
        store.putInt(Keys.touristStartTimesKey, 0);
        store.putLong(Keys.touristGameTimeKey, 0L);
    }

    public String getDeviceId() {
        return store.getString(Keys.deviceIdKey);
    }

    /**
     * 是否处于游客模式
     */
    public boolean isTouristActive() {
        // Tourist mode counts as active only for a positive start timestamp, which startTourist
        // writes and both clear methods reset to zero.
        return store.getLong(Keys.touristStartTimestampKey) > 0;
    }

    /**
     * 游客累计玩耍时长
     *
     * @param duration 增量
     * @return 累计时长
     */
    public long addTouristGameTime(int duration) {
        // Unlike the minor total, this sum has no daily reset; only clearTourist zeroes it.
        long touristTime = store.getLong(Keys.touristGameTimeKey) + duration;
        store.putLong(Keys.touristGameTimeKey, touristTime);
        return touristTime;
    }

    /**
     * 获取未成年人限制
     */
    public int getMinorLimit() {
        return store.getInt(Keys.minorLimitKey);
    }

    public void saveLogin(String userName, String token, String deviceId, int minorLimit, boolean isAdult) {
        store.putString(Keys.userNameKey, userName);
        store.putString(Keys.tokenKey, token);
        store.putString(Keys.deviceIdKey, deviceId);
        store.putInt(Keys.minorLimitKey, minorLimit);
        store.putBoolean(Keys.adultKey, isAdult);
    }

    /**
     * 获取用户昵称
     */
    public String getUserName() {
        return store.getString(Keys.userNameKey);
    }

    /**
     * 当前登录的用户是否为未成年
     */
    public boolean isMinor() {
        // Any value above zero marks a minor, so the -1 written by clearLogin and resetMinorLimit
        // means not a minor, and so does 0.
        return store.getInt(Keys.minorLimitKey) > 0;
    }

    /**
     * 移除未成年标识
     */
    public void resetMinorLimit() {
        store.putInt(Keys.minorLimitKey, -1);
    }

    /**
     * 获取游客启动次数
     */
    public int getTouristStartTimes() {
        return store.getInt(Keys.touristStartTimesKey);
    }

    /**
     * 未成年累计玩耍时长
     *
     * @param duration 增量
     * @return 累计时长
     */
    public long addMinorGameTime(int duration) {
        // The stored value has the form day_total, keyed by day of year. For example, stored
        // 45_300 on day 45 with duration 60 gives 45_360 and returns 360; on day 46 it gives 46_60
        // and returns 60.
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        long minorTime = 0;
        String gameTime = store.getString(Keys.minorGameTimeKey);
        if (TextUtils.isEmpty(gameTime)) {
            store.putString(Keys.minorGameTimeKey, currentDay + "_" + duration);
            minorTime = duration;
        } else {
            String[] timeArr = gameTime.split("_");
            int day = currentDay;
            long time = duration;
            // If parsing throws, whichever of day and time was not yet parsed keeps its default of
            // today and the given duration.
            try {
                day = Integer.parseInt(timeArr[0]);
                time = Long.parseLong(timeArr[1]);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Only the day of year is compared, so the step from a year's last day to day 1 also
            // counts as a new day.
            if (currentDay == day) {
                time += duration;
            } else {
                // A new day starts its total from this duration.
                time = duration;
            }
            minorTime = time;
            store.putString(Keys.minorGameTimeKey, currentDay + "_" + time);
        }
        return minorTime;
    }

    public boolean isLoggedIn() {
        String token = store.getString(Keys.tokenKey);

        return !TextUtils.isEmpty(token);
    }

    public boolean isAdult() {
        // Requires the key to exist, so a store that never saved a login, or one cleared by
        // clearLogin, reads as not adult.
        return store.contains(Keys.adultKey) && store.getBoolean(Keys.adultKey);
    }

    public void startTourist() {
        // The timestamp is written before the count is bumped. The count keeps growing across
        // sessions until clearTourist sets it back to 0.
        store.putLong(Keys.touristStartTimestampKey, System.currentTimeMillis());
        int touristTimes = getTouristStartTimes();
        touristTimes++;
        store.putInt(Keys.touristStartTimesKey, touristTimes);
    }

    public String getToken() {
        return store.getString(Keys.tokenKey);
    }

    private static final class Keys {

        public static final String adultKey = "key_is_user_adult";

        private static final String sceneName = "scene_adk_anti_addiction";

        /**
         * 游客：游客启动时戳
         */
        private static final String touristStartTimestampKey = "key_tourist_start_timestamp";
        /**
         * 游客：游客玩耍游戏总时长
         */
        private static final String touristGameTimeKey = "key_tourist_total_game_time";
        /**
         * 游客：游客启动次数
         */
        private static final String touristStartTimesKey = "key_tourist_start_times";
        /**
         * token 标识
         */
        private static final String tokenKey = "key_login_user_token";
        /**
         * 未成年人限制标识
         */
        private static final String minorLimitKey = "key_login_user_minor_limit";
        /**
         * 用户名字
         */
        private static final String userNameKey = "key_login_user_name";
        /**
         * 未成年人累计玩耍时长
         */
        private static final String minorGameTimeKey = "key_minor_total_game_time";
        /**
         * 用户的设备id
         */
        private static final String deviceIdKey = "key_login_user_devices_id";
    }
}
