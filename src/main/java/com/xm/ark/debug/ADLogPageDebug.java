/*
 * Shows a dialog holding one switch that mirrors LogUtils' flag; each toggle writes the flag
 * straight away, with no save step and nothing stored, so dismissing the dialog keeps the last
 * state.
 */
package com.xm.ark.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Switch;

import com.xm.ark.base.utils.log.LogUtils;

/**
 * The ad log switch: turns the SDK's log on or off for this run.
 */
public class ADLogPageDebug {

    private final Activity activity;

    public ADLogPageDebug(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        Switch logSwitch = new Switch(activity);
        logSwitch.setText("广告日志");
        logSwitch.setChecked(LogUtils.isLogEnable());
        logSwitch.setOnCheckedChangeListener((button, checked) -> LogUtils.setLogEnable(checked));
        new AlertDialog.Builder(activity).setTitle("广告日志开关").setView(logSwitch).show();
    }
}
