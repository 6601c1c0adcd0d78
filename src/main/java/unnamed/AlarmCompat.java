/*
 * Hides Android version differences for alarms and WebView debugging behind one static facade. The
 * implementation is picked once, when the class loads: API 19 and later get Api19Impl, older
 * versions get BaseImpl, and every static call delegates to it. Errors are printed and swallowed
 * rather than thrown to callers.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;
import android.webkit.WebView;

/**
 * AlarmManager兼容API18 以下的版本
 */
public class AlarmCompat {
    private static BaseImpl impl;

    static {
        // KITKAT is API 19, the first level that has both setExact and
        // setWebContentsDebuggingEnabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            impl = new Api19Impl();
        } else {
            impl = new BaseImpl();
        }
    }

    public static void setWebDebugging(boolean isDebuggable) {
        impl.setWebDebugging(isDebuggable);
    }

    /**
     * @param alarmManager    吊起的方法
     * @param type            类型
     * @param triggerAtMillis 倒计时
     * @param operation       定时触发的意图
     */
    public static void setAlarm(AlarmManager alarmManager, int type, long triggerAtMillis, PendingIntent operation) {
        impl.setAlarm(alarmManager, type, triggerAtMillis, operation);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static class Api19Impl extends BaseImpl {

        @Override
        public void setWebDebugging(boolean isDebuggable) {
            try {
                WebView.setWebContentsDebuggingEnabled(isDebuggable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 优先使用精确闹钟，不支持时退回普通闹钟
         *
         * @param alarm           吊起的方法
         * @param type            类型
         * @param triggerAtMillis 倒记时
         * @param operation       定时触发的意图
         */
        @Override
        public void setAlarm(AlarmManager alarm, int type, long triggerAtMillis, PendingIntent operation) {
            // A null manager is ignored without any output, so no alarm is set.
            if (alarm != null) {
                try {
                    alarm.setExact(type, triggerAtMillis, operation);
                    return;
                } catch (Throwable ex) {

                    // Only a missing setExact method falls back to an inexact set. Any other
                    // failure, such as a rejected argument, is printed and no alarm is scheduled.
                    if (ex instanceof NoSuchMethodError) {

                        try {
                            alarm.set(type, triggerAtMillis, operation);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                    } else {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    private static class BaseImpl {
        /**
         * Left empty: below API 19 there is no WebView debugging switch to call.
         */
        public void setWebDebugging(boolean isDebuggable) {

        }


        /**
         * @param alarm           吊起的方法
         * @param type            类型
         * @param triggerAtMillis 倒记时
         * @param operation       定时触发的意图
         */
        public void setAlarm(AlarmManager alarm, int type, long triggerAtMillis, PendingIntent operation) {
            // A null manager is skipped, and a failing set is printed rather than thrown.
            if (alarm != null) {
                try {
                    alarm.set(type, triggerAtMillis, operation);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
