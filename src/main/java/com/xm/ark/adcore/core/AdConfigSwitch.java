/*
 * Holds the host app's Application and SceneAdParams in static fields and serves them to the rest
 * of the SDK as settings, ids and request headers. init must run first. It stores both objects,
 * sets up MMKV, logging and the module services, and marks the SDK initialized. It then starts
 * attribution and registers the CSJ, baidu and Meishu sources, and only after that initializes the
 * loader dispatcher. Most readers return null or false before init, but getDeviceIds and
 * getRequestHeader need init to have run.
 */
package com.xm.ark.adcore.core;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.utils.common.KvStorage;
import com.xm.ark.base.services.IModuleSceneAdService;
import com.xm.ark.base.services.IUserService;
import com.xm.ark.base.services.ModuleServices;
import com.xm.ark.base.services.UserService;
import com.xm.ark.base.utils.device.Machine;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.baiducore.baiduSource;
import com.xm.ark.csjcore.CSJSource;
import com.xm.ark.meishucore.MeishuSource;
import com.xm.ark.debug.CommonUseStore;
import com.xm.ark.privacyAgreement.state.PrivacyChecker;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdLoaderDispatcher;
import unnamed.AttributionManager;
import unnamed.PreferenceStore;
import unnamed.StatisticsReporter;

/**
 * The SDK's static facade: init with the host app's SceneAdParams, then the settings, ids and
 * services the rest of the SDK reads.
 */
public final class AdConfigSwitch {

    private static Application application;
    private static SceneAdParams sceneAdParams;
    /**
     * Volatile, so a thread that sees true also sees the fields written before it in init.
     */
    private static volatile boolean initialized;

    private AdConfigSwitch() {
    }

    public static void init(Application app, SceneAdParams params) {
        application = app;
        sceneAdParams = params;
        MMKV.initialize(app);
        LogUtils.setLogEnable(params.isDebugLog());
        ModuleServices.register(IUserService.class, new UserService(app));
        ModuleServices.register(IModuleSceneAdService.class, new IModuleSceneAdService() {
            @Override
            public int getNetMode() {
                // Reads sceneAdParams at call time, so it reflects the params of the latest init.
                return sceneAdParams.getNetMode();
            }

            // A debug value that is not a whole number makes the parseInt below throw
            // NumberFormatException to the caller.
            @Override
            public int getAppVersionCode() {
                // A debug override of "0" is the app's own version code.
                int code = Integer.parseInt(CommonUseStore.getInstance().getValue(CommonUseStore.TempKeys.APP_VERSION_CODE_KEY, "0"));
                return code == 0 ? sceneAdParams.getAppVersionCode() : code;
            }
        });
        // Set before attribution starts and the sources are registered, so isInitialized is
        // already true while the rest of init is running.
        initialized = true;
        AttributionManager attribution = AttributionManager.getInstance();
        attribution.loadSavedState();
        // The privacy result is handed over only once the user has decided; while it is pending,
        // attribution gets no result before tryActivate.
        if (!PrivacyChecker.isPrivacyPending()) {
            attribution.onPrivacyResult(PrivacyChecker.isPrivacyAgreed());
        }
        attribution.tryActivate();
        // Sources are registered before AdLoaderDispatcher.initAll runs. A second init registers
        // them again, replacing the earlier ones.
        AdSource.register(new CSJSource());
        AdSource.register(new baiduSource());
        AdSource.register(new MeishuSource());
        AdLoaderDispatcher.getInstance().initAll();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return application;
    }

    public static SceneAdParams getSceneAdParams() {
        return sceneAdParams;
    }

    public static boolean isMainProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // When the process list can't be read, this answers true and treats the caller as the main
        // process.
        if (manager == null || manager.getRunningAppProcesses() == null) {
            return true;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == pid) {
                // The main process is the one whose name equals the package name, so a
                // ':'-suffixed process name gives false.
                return context.getPackageName().equals(info.processName);
            }
        }
        // Also true when this pid is not in the list.
        return true;
    }

    /**
     * The channel that attribution found, else the package's channel; in debug mode, the channel
     * set in the debug tools takes their place.
     */
    public static String getChannel() {
        if (sceneAdParams == null) {
            return null;
        }
        String activityChannel = sceneAdParams.getActivityChannel();
        // An empty or null activity channel falls back to the package channel. With activity
        // channel "" and channel "xm01", "xm01" is what gets passed on.
        String channel = TextUtils.isEmpty(activityChannel) ? sceneAdParams.getChannel() : activityChannel;
        // CommonUseStore is given the channel chosen above as its default.
        return CommonUseStore.getInstance().getValue(CommonUseStore.TempKeys.CHANNEL_KEY, channel);
    }

    public static String getPrdId() {
        return sceneAdParams == null ? null : sceneAdParams.getPrdId();
    }

    public static DeviceIds getDeviceIds() {
        // Dereferences sceneAdParams, so it needs init to have run.
        return new DeviceIds(sceneAdParams.getOaid(), sceneAdParams.getCdid());
    }

    public static String getDeviceId(Context context) {
        return Machine.getAndroidId(context);
    }

    /**
     * The common header the SDK's requests carry, as JSON text.
     */
    public static String getRequestHeader(Context context) {
        JSONObject header = new JSONObject();
        // With Android's org.json a null value removes its key, so a null prdId or channel is left
        // out of the header rather than sent as null.
        try {
            header.put("prdId", getPrdId());
            header.put("deviceId", getDeviceId(context));
            header.put("channel", getChannel());
            // Reads the version code through the service registered in init, so the debug override
            // applies here too.
            header.put("versionCode", ModuleServices.getService(IModuleSceneAdService.class).getAppVersionCode());
            header.put("oaid", sceneAdParams.getOaid());
            header.put("userId", getUserConfig().getUserId());
        } catch (JSONException e) {
            LogUtils.loge(null, e);
        }
        return header.toString();
    }

    public static String getMustangUserId() {
        return getUserConfig().getUserId();
    }

    /**
     * The analytics distinct-id prefix of a product; the product id must be a number.
     */
    public static String getDistinctIdPrefix(String prdId) {
        // parseInt drops leading zeros and throws NumberFormatException on anything that is not a
        // whole number: "0123" gives "P123_".
        return "P" + Integer.parseInt(prdId) + "_";
    }

    public static boolean isDebugMode() {
        return sceneAdParams != null && sceneAdParams.isDebugMode();
    }

    public static boolean isDebugLog() {
        return sceneAdParams != null && sceneAdParams.isDebugLog();
    }

    public static boolean isBidDebug() {
        return sceneAdParams != null && sceneAdParams.isBidDebug();
    }

    public static boolean isMTrackOpen() {
        return sceneAdParams != null && sceneAdParams.isEnableMTrack();
    }

    public static boolean isBlackSignCheckEnabled() {
        return sceneAdParams != null && sceneAdParams.isBlackSignCheckEnabled();
    }

    public static UserConfig getUserConfig() {
        // A new wrapper over the "scenesdk_user" store on each call; it caches no user id.
        return new UserConfig(new PreferenceStore(application, "scenesdk_user"));
    }

    public static void refreshConfig() {
        ConfigRefresher.getInstance(sceneAdParams).refresh();
    }

    public static void trackEvent(String event, JSONObject properties) {
        StatisticsReporter.getInstance(application).track(event, properties);
    }

    /**
     * Drops the position configs cached under the previous channel.
     */
    public static void clearAttributionCache() {
        // Clears the whole AD_CONFIG_CACHE store through KvStorage.
        KvStorage.open("AD_CONFIG_CACHE").clearAll();
    }

    /**
     * The two ids read when getDeviceIds was called. The fields are final, so the pair does not
     * change afterwards.
     */
    public static class DeviceIds {
        private final String oaid;
        private final String cdid;

        DeviceIds(String oaid, String cdid) {
            this.oaid = oaid;
            this.cdid = cdid;
        }

        public String getOaid() {
            return oaid;
        }

        public String getCdid() {
            return cdid;
        }
    }

    /**
     * The user id, kept across runs.
     */
    public static class UserConfig {
        private final PreferenceStore store;

        UserConfig(PreferenceStore store) {
            this.store = store;
        }

        public String getUserId() {
            // Reads and writes the "user_id" key, so a value set here is seen by getMustangUserId
            // and the request header on their next call.
            return store.getString("user_id");
        }

        public void setUserId(String userId) {
            store.putString("user_id", userId);
        }
    }
}
