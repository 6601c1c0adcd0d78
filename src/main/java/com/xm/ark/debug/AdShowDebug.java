/*
 * Asks for an ad position id and hands the text to SplashTestActivity.start exactly as typed, read
 * only when the button is pressed; nothing here checks or trims it.
 */
package com.xm.ark.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

/**
 * The ad show test: loads and shows the typed ad position in SplashTestActivity.
 */
public class AdShowDebug {

    private final Activity activity;

    public AdShowDebug(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        EditText positionInput = new EditText(activity);
        positionInput.setHint("广告位id");
        new AlertDialog.Builder(activity)
                .setTitle("广告展示测试")
                .setView(positionInput)
                .setPositiveButton("展示", (dialog, which) ->
                        SplashTestActivity.start(activity, positionInput.getText().toString()))
                .show();
    }
}
