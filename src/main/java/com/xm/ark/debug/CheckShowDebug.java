/*
 * Reports, one line per AD_SOURCES entry, whether that source's class can be found by name, which
 * shows whether its module was built in.
 */
package com.xm.ark.debug;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The integration check: tells for each ad source whether its module is in the build.
 */
public class CheckShowDebug {

    /** Each ad source type with the class of its source module, as AdSourceChecker names them. */
    static final String[][] AD_SOURCES = {
            {"CSJ", "com.xm.ark.csjcore.CSJSource"},
            {"GDT", "com.xm.ark.gdtcore.GDTSource"},
            {"KuaiShou", "com.xm.ark.kuaishoucore.KuaiShouSource"},
            {"baidu", "com.xm.ark.baiducore.baiduSource"},
            {"bingomobi", "com.xm.ark.bingomobicore.bingomobiSource"},
            {"Meishu", "com.xm.ark.meishucore.MeishuSource"},
    };

    private final Activity activity;

    public CheckShowDebug(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        StringBuilder message = new StringBuilder();
        for (String[] source : AD_SOURCES) {
            // Each line reads type, full-width colon, status; trim drops the last newline.
            message.append(source[0]).append("：").append(isPresent(source[1]) ? "已接入" : "未接入").append('\n');
        }
        new AlertDialog.Builder(activity).setTitle("检查接入").setMessage(message.toString().trim()).show();
    }

    /**
     * Class.forName also initialises the class, so a found module's static setup runs here; only
     * ClassNotFoundException counts as absent, and other errors propagate.
     */
    private static boolean isPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
