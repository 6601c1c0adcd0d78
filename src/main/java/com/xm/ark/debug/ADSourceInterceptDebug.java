/*
 * Lets a tester pick ad source types in a multi-choice dialog and stores the picks as one
 * comma-joined string under INTERCEPT_KEY, which isIntercepted reads back on every call. The
 * dialog lists AD_SOURCES in their order, pre-checked from the store.
 */
package com.xm.ark.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ad-source filter: the ad source types picked here are kept in CommonUseStore, and in debug
 * mode their loaders are left out.
 */
public class ADSourceInterceptDebug {

    static final String INTERCEPT_KEY = "temp_intercept_sources";

    private final Activity activity;

    public ADSourceInterceptDebug(Activity activity) {
        this.activity = activity;
    }

    /**
     * Matches whole names and is case-sensitive: after CSJ and GDT are saved the value is CSJ,GDT,
     * so GDT is intercepted and KuaiShou is not.
     */
    public static boolean isIntercepted(String sourceType) {
        String saved = CommonUseStore.getInstance().getValue(INTERCEPT_KEY, "");
        return Arrays.asList(saved.split(",")).contains(sourceType);
    }

    public void show() {
        String[] types = new String[CheckShowDebug.AD_SOURCES.length];
        boolean[] checked = new boolean[types.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = CheckShowDebug.AD_SOURCES[i][0];
            checked[i] = isIntercepted(types[i]);
        }
        new AlertDialog.Builder(activity)
                .setTitle("广告源过滤")
                .setMultiChoiceItems(types, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton("保存", (dialog, which) -> {
                    // Clicks only change the checked array; Save rebuilds the whole list from it
                    // and replaces the stored value, so leaving without Save keeps the old one.
                    List<String> intercepted = new ArrayList<>();
                    for (int i = 0; i < types.length; i++) {
                        if (checked[i]) {
                            intercepted.add(types[i]);
                        }
                    }
                    CommonUseStore.getInstance().saveValue(INTERCEPT_KEY, TextUtils.join(",", intercepted));
                })
                .show();
    }
}
