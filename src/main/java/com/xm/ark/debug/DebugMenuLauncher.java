/*
 * Opens the debug panel for an activity. show() first obtains storage access, and only its
 * onGranted callback builds the panel. The panel holds the information display and edit sections,
 * plus entries that open the ad log, ad display test, integration check and ad source filter
 * pages. When both the app's target and the device are Android 11 or later, access means all-files
 * access through the system settings screen; otherwise the runtime storage permission group is
 * requested. A denial only shows a toast.
 */
package com.xm.ark.debug;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.blankj.utilcode.util.PermissionUtils;
import com.xm.ark.adcore.core.AdConfigSwitch;
import com.xm.ark.base.utils.toast.ToastHelper;
import com.xm.ark.debugtools.DebugPanel;
import com.xm.ark.debugtools.DebugTools;
import com.xm.ark.debugtools.model.DebugModel;

public class DebugMenuLauncher {

    /**
     * Reassigned each time the panel is built.
     */
    private DebugPanel debugMenu;
    private final Activity activity;

    public DebugMenuLauncher(Activity activity) {
        this.activity = activity;
    }

    private void showAdSourceFilter() {
        new ADSourceInterceptDebug(activity).show();
    }

    private void showAdShowDebug() {
        new AdShowDebug(activity).show();
    }

    private void showAdLogPage() {
        new ADLogPageDebug(activity).show();
    }

    private void showCheckAccess() {
        new CheckShowDebug(activity).show();
    }

    /**
     * Both conditions must hold: the app targets Android 11 or later and runs on such a device. If
     * either fails, the older storage permission group is requested.
     */
    public static void requestStoragePermission(Activity activity, PermissionUtils.SimpleCallback callback) {
        // Android 11 适配
        if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            requestFileAccess(activity, callback);
        } else {
            PermissionUtils.permission("STORAGE").callback(callback).request();
        }
    }

    @TargetApi(Build.VERSION_CODES.R)
    private static void requestFileAccess(Activity activity, PermissionUtils.SimpleCallback callback) {
        // If access is already granted, the callback runs at once. Otherwise the settings screen
        // opens with request code 99, and nothing in this class calls the callback afterwards, so
        // the panel is not built by this call.
        if (Environment.isExternalStorageManager()) {
            if (callback != null) {
                callback.onGranted();
            }
        } else {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, 99);
        }
    }

    private void buildDebugMenu() {
        DebugModel infoDisplayModel = InformationDisplay.buildInfoDisplayModel(activity);
        DebugModel infoEditModel = InformationEdit.buildInfoEditModel(activity);
        // The panel is created on the context from AdConfigSwitch, while each entry is built with
        // the activity; models are added in the order listed.
        debugMenu = DebugTools.create(AdConfigSwitch.getContext())
                .addModel(DebugModel.newDebugModel(activity, "广告日志开关", this::showAdLogPage))
                .addModel(infoDisplayModel)
                .addModel(infoEditModel)
                .addModel(DebugModel.newDebugModel(activity, "广告展示测试", this::showAdShowDebug))
                .addModel(DebugModel.newDebugModel(activity, "检查接入", this::showCheckAccess))
                .addModel(DebugModel.newDebugModel(activity, "广告源过滤", this::showAdSourceFilter));
        debugMenu.show();
    }

    public void show() {
        requestStoragePermission(activity, new PermissionUtils.SimpleCallback() {

            @Override
            public void onGranted() {
                // Building waits for the grant because edits made from the panel are saved to
                // files, and CommonUseStore silently skips saving without permission.
                buildDebugMenu();
            }

            @Override
            public void onDenied() {
                ToastHelper.show(activity, "使用此页面需要存储权限");
            }
        });
    }
}
