/*
 * Tracks app downloads that come from ads and prompts the user to install them, reporting each
 * install state to StatisticsReporter under the event ad_install_reminder. scan is the entry
 * point: depending on the ad source it posts a delayed task (GdtInstallTask for GDT, ScanCheckTask
 * for CSJ, MustangInstallTask for Mustang). The task finds the downloaded apk and, unless that
 * package is already installed, opens the installer through AppUtils.installApp. When a task opens
 * the installer, it queues the data in waitInstallApp under the archive's package name, and
 * handleAppInstall later reports that entry and drops it. The singleton and every task share two
 * static concurrent maps.
 */
package com.xm.ark.adcore.installReminder;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.xm.ark.adcore.core.AdConfigSwitch;
import com.xm.ark.adcore.installReminder.data.InstallAppData;
import com.xm.ark.base.utils.log.LogUtils;
import unnamed.StatisticsReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.ThreadHelper;

public class InstallReminderManager {

    /**
     * The field is volatile so that the double-checked locking in getInstance never hands out a
     * partly built instance.
     */
    private static volatile InstallReminderManager installReminderManager;
    /**
     * Keyed by package name; an entry is reported and removed once handleAppInstall sees that
     * package.
     */
    private static Map<String, InstallAppData> waitInstallApp = new ConcurrentHashMap<String, InstallAppData>(); // 等待安装提醒的应用
    /**
     * Keys depend on the source: CSJ entries use the file path and Mustang entries use the package
     * name. An entry lasts from scheduling until its task runs, which blocks a second schedule for
     * the same key.
     */
    private static Map<String, InstallAppData> scanningApps = new ConcurrentHashMap<String, InstallAppData>(); // 等待扫描的应用
    /**
     * These flags gate the install prompt: when the flag for a source is false, its task returns
     * before AppUtils.installApp. All three start false.
     */
    private boolean csjReminderUsable = false, gdtReminderUsable = false, commonReminderUsable = false;
    /**
     * Each delay is 4500 * 10 = 45000 and is passed to ThreadHelper.postDelayed for its own
     * source.
     */
    private long gdtPromptingTime = 4500 * 10;
    private long csjPromptingTime = 4500 * 10;
    private long commonPromptingTime = 4500 * 10;

    private InstallReminderManager() {
    }

    /**
     * The report reads the data's current install state, which is why tasks set a state, report
     * it, and only then set the next one.
     */
    private void doStatistics(InstallAppData installData) {
        Map<String, Object> map = new HashMap<>();
        map.put("install_state", installData.getInstallState());
        map.put("ad_type", installData.getAdType());
        map.put("ad_placement", installData.getAdPlacement());
        map.put("ad_resource_id", installData.getAdResourceId());
        map.put("ad_source", installData.getAdSource());
        StatisticsReporter.getInstance(AdConfigSwitch.getContext())
                .trackMap("ad_install_reminder", map);
    }

    public static InstallReminderManager getInstance() {
        if (installReminderManager == null) {
            synchronized (InstallReminderManager.class) {
                if (installReminderManager == null) {
                    installReminderManager = new InstallReminderManager();
                }
            }
        }
        return installReminderManager;
    }

    /**
     * A package that is not waiting does nothing. A waiting entry is reported once and then
     * removed, so a second install event for the same package reports nothing.
     */
    public void handleAppInstall(String packageName) {
        if (waitInstallApp.containsKey(packageName)) {
            InstallAppData installData = waitInstallApp.get(packageName);
            doStatistics(installData);
            waitInstallApp.remove(packageName);
        }
    }

    /**
     * Null or empty names and null data are ignored, which also keeps ConcurrentHashMap from
     * rejecting a null key or value; a repeated package overwrites the earlier data.
     */
    public void recordWaitInstallApp(String packageName, InstallAppData installData) {
        if (!TextUtils.isEmpty(packageName) && installData != null) {
            waitInstallApp.put(packageName, installData);
        }
    }

    /**
     * Sources are matched exactly and case-sensitively against GDT, CSJ and Mustang; any other
     * source is ignored.
     */
    public void scan(InstallAppData installData) {
        if (installData == null) return;
        if (TextUtils.equals(installData.getAdSource(), "GDT")) {
            // GDT calls are not deduplicated, so each call posts its own task.
            ThreadHelper.postDelayed(new GdtInstallTask(installData), gdtPromptingTime);
        } else if (TextUtils.equals(installData.getAdSource(), "CSJ")) {
            // CSJ data with an empty path is skipped, and a path that is already being scanned is
            // not scheduled again.
            if (!TextUtils.isEmpty(installData.getFilePath()) && !scanningApps.containsKey(installData.getFilePath())) {
                scanningApps.put(installData.getFilePath(), installData);
                ThreadHelper.postDelayed(new ScanCheckTask(installData), csjPromptingTime);
                LogUtils.loge("InstallReminderManager", installData.toString());
            }
        } else if (TextUtils.equals(installData.getAdSource(), "Mustang")) {
            // Mustang takes two calls. The first call for package "a" is not waiting yet, so it
            // falls to the else branch. The second call, which carries a file path, finds "a"
            // waiting and schedules the task with the stored data.
            if (waitInstallApp.containsKey(installData.getPackageName()) && !scanningApps.containsKey(installData.getPackageName())
                    && !TextUtils.isEmpty(installData.getFilePath())) {
                InstallAppData installAppData = waitInstallApp.get(installData.getPackageName());
                // The new path is copied onto the stored data, so the task keeps the state and
                // fields recorded by the first call.
                installAppData.setFilePath(installData.getFilePath());
                scanningApps.put(installData.getPackageName(), installAppData);
                ThreadHelper.postDelayed(new MustangInstallTask(installAppData), commonPromptingTime);
            } else {
                installData.setInstallState("第三方安装成功");
                waitInstallApp.put(installData.getPackageName(), installData);
            }
        }
    }


    private class ScanCheckTask implements Runnable {

        private InstallAppData installData;

        public ScanCheckTask(InstallAppData installData) {
            this.installData = installData;
        }

        @Override
        public void run() {
            if (!TextUtils.isEmpty(installData.getFilePath())) {
                File file = new File(installData.getFilePath());
                if (!TextUtils.isEmpty(installData.getFilePath())) {
                    // The entry is removed before any check, so the path can be scanned again even
                    // when the task returns early below.
                    scanningApps.remove(installData.getFilePath());
                }
                // The name must only contain ".apk" somewhere, so "a.apk.tmp" also passes this
                // check.
                if (file.exists() && file.getName().contains(".apk")) {
                    PackageInfo packageInfo = AdConfigSwitch.getContext()
                            .getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                    // getPackageArchiveInfo returns null for an unparsable archive. An installed
                    // package gets two reports in a row, each with a different state.
                    if (packageInfo != null && AppUtils.isAppInstalled(packageInfo.packageName)) {
                        installData.setInstallState("第三方安装成功");
                        doStatistics(installData);
                        installData.setInstallState("穿山甲安装回调");
                        doStatistics(installData);
                    } else {
                        // The reminder flag is checked only on the not-installed path, so
                        // installed apps are reported even when the reminder is off.
                        if ("CSJ".equals(installData.getAdSource()) && !csjReminderUsable) {
                            return;
                        }
                        AppUtils.installApp(file);
                        installData.setInstallState("触发安装提醒");
                        doStatistics(installData);
                        // The state is set for the next report, and the data is queued again under
                        // the archive's package name, so handleAppInstall reports the install.
                        installData.setInstallState("重复提示安装成功");
                        // An archive that could not be parsed is not queued, so handleAppInstall
                        // will never report it.
                        if (packageInfo != null) {
                            waitInstallApp.put(packageInfo.packageName, installData);
                        }
                    }
                }
            }
        }
    }

    private class MustangInstallTask implements Runnable {

        private InstallAppData installData;

        public MustangInstallTask(InstallAppData installData) {
            this.installData = installData;
        }

        @Override
        public void run() {
            if (!TextUtils.isEmpty(installData.getFilePath())) {
                File file = new File(installData.getFilePath());
                // The removal uses the package name, matching the key that scan used for Mustang.
                scanningApps.remove(installData.getPackageName());
                if (file.exists() && file.getName().contains(".apk")) {
                    PackageInfo packageInfo = AdConfigSwitch.getContext()
                            .getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                    // An installed package is not reported here, and its waiting entry from scan
                    // stays in waitInstallApp.
                    if (packageInfo != null && AppUtils.isAppInstalled(packageInfo.packageName)) {
                        // 第三方安装成功
                    } else {
                        if ("Mustang".equals(installData.getAdSource()) && !commonReminderUsable) {
                            return;
                        }
                        AppUtils.installApp(file);
                        installData.setInstallState("触发安装提醒");
                        doStatistics(installData);
                        installData.setInstallState("重复提示安装成功");
                        if (packageInfo != null) {
                            waitInstallApp.put(packageInfo.packageName, installData);
                        }
                    }
                }
            }

        }
    }

    private class GdtInstallTask implements Runnable {

        private InstallAppData installData;

        public GdtInstallTask(InstallAppData installData) {
            this.installData = installData;
        }

        /**
         * Returns the newest apk in the directory whose app is not installed yet.
         */
        private File findApk(String path) {
            try {
                File dir = new File(path);
                if (dir.isDirectory()) {
                    File[] apkFiles = dir.listFiles();
                    // An empty directory returns null.
                    if (apkFiles.length < 1) return null;
                    List<File> fileList = new ArrayList<File>(apkFiles.length);
                    Collections.addAll(fileList, apkFiles);
                    // Files are sorted by lastModified in descending order: a file stamped 200
                    // comes before one stamped 100.
                    Collections.sort(fileList, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            if (o1.lastModified() > o2.lastModified()) {
                                return -1;
                            } else if (o1.lastModified() == o2.lastModified()) {
                                return 0;
                            } else {
                                return 1;
                            }
                        }
                    });
                    for (File file : fileList) {
                        if (file.exists() && file.getName().contains(".apk")) {
                            PackageInfo packageInfo = AdConfigSwitch.getContext()
                                    .getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                            // Installed apks are reported and skipped, so one search may report
                            // several of them. The first parsable, not-installed apk is returned.
                            // Any exception ends the search with null.
                            if (packageInfo != null && AppUtils.isAppInstalled(packageInfo.packageName)) {
                                installData.setInstallState("第三方安装成功");
                                doStatistics(installData);
                            } else if (packageInfo != null) {
                                return file;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void run() {
            File dir = null;
            // The directory depends on the source: CSJ uses the external Downloads files directory
            // and GDT uses com_qq_e_download/apk under the external cache. Any other source leaves
            // it null and the task returns.
            if ("CSJ".equals(installData.getAdSource())) {
                dir = AdConfigSwitch.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            } else if ("GDT".equals(installData.getAdSource())) {
                dir = new File(AdConfigSwitch.getContext().getExternalCacheDir(), "com_qq_e_download/apk");
            }
            if (dir == null || !dir.exists()) return;
            File file = findApk(dir.getAbsolutePath());

            if (file != null && file.exists()) {
                LogUtils.logd("InstallReminderManager", file.getName());
                // The reminder flags are checked only after the search, so the installed-app
                // reports made inside findApk still happen when the reminder is off.
                if ("CSJ".equals(installData.getAdSource()) && !csjReminderUsable) {
                    return;
                }

                if ("GDT".equals(installData.getAdSource()) && !gdtReminderUsable) {
                    return;
                }

                AppUtils.installApp(file);
                // The archive is read again to get the package name that handleAppInstall will
                // match.
                PackageInfo packageInfo = AdConfigSwitch.getContext()
                        .getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                installData.setInstallState("触发安装提醒");
                doStatistics(installData);
                installData.setInstallState("重复提示安装成功");
                waitInstallApp.put(packageInfo.packageName, installData);

            }
        }
    }

}
