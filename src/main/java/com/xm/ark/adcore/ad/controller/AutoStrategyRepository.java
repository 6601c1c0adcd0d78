/*
 * Requests strategy configuration through AutoStrategyRequester in protobuf, JSON and file form.
 * It hands file downloads to AutoStrategyDownloader and table merging to AutoStrategyManager. Its
 * constructor registers it as the manager's repository, which the manager needs before
 * downloading. Only the protobuf path, fetchStrategies, moves the readiness state out of
 * STATE_NONE and releases listeners queued by whenReady. The JSON and file paths build an
 * AutoStrategyConfig and pass it to their listener once the manager has resolved the tables.
 */
package com.xm.ark.adcore.ad.controller;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xm.ark.adcore.ad.data.AutoStrategyConfig;
import com.xm.ark.adcore.ad.data.AutoStrategyConverter;
import com.xm.ark.adcore.ad.data.AutoStrategyFileConverter;
import com.xm.ark.adcore.ad.data.pb.AdAutoStrategyFileProto;
import com.xm.ark.adcore.ad.data.pb.AdAutoStrategyProto;
import com.xm.ark.adcore.core.AdConfigSwitch;
import com.xm.ark.adcore.core.ResultListener;
import com.xm.ark.base.net.RequestCallback;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ThreadHelper;

public class AutoStrategyRepository {
    public static final boolean ENABLED = true;

    public static final int STATE_NONE = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_FAILED = 2;

    private static final String STRATEGY_KEY = "AutoStrategy";

    private final AutoStrategyRequester requester;

    /**
     * Holds whenReady listeners waiting for the first outcome. Its monitor also guards the read of
     * state in whenReady.
     */
    private final List<ResultListener<Boolean>> pendingCallbacks;

    private int state = STATE_NONE;

    private final AutoStrategyManager manager;

    private final AutoStrategyDownloader downloader;

    public AutoStrategyRepository() {
        requester = new AutoStrategyRequester(AdConfigSwitch.getContext());
        pendingCallbacks = new ArrayList<>();
        manager = AutoStrategyManager.getInstance();
        downloader = new AutoStrategyDownloader(manager);

        manager.setRepository(this);
    }

    /**
     * Listeners are posted through ThreadHelper rather than called inline. The list is cleared
     * under the same lock, so each queued listener runs at most once and whenReady can't add one
     * between the loop and the clear.
     */
    private void notifyPendingCallbacks(boolean isSuccess) {
        synchronized (pendingCallbacks) {
            if (pendingCallbacks.size() > 0) {
                LogUtils.logw(null, "Ecpm分段配置已返回，继续执行");
            }

            for (ResultListener<Boolean> callback : pendingCallbacks) {
                ThreadHelper.post(() -> callback.onResult(isSuccess));
            }
            pendingCallbacks.clear();
        }
    }

    private void onJsonResponse(final Response.Listener<AutoStrategyConfig> listener, JSONObject response) {
        // The result carries only a V2 list: flash entries first, as parsed, then addr entries
        // once the manager has merged them with the cache.
        AutoStrategyConfig config = new AutoStrategyConfig();

        ArrayList<AutoStrategyConfig.AutoStrategyConfigTables> autoStrategies = new ArrayList<>();

        config.setAutoV2Strategies(autoStrategies);

        // flash表
        JSONArray flashArray = response.optJSONArray("flash");
        if (flashArray != null) {
            List<AutoStrategyConfig.AutoStrategyConfigTables>
                    flashStrategies = JSON.parseArray(flashArray.toString(),
                    AutoStrategyConfig.AutoStrategyConfigTables.class);

            autoStrategies.addAll(flashStrategies);
        }

        // addr配置
        JSONArray addrArray = response.optJSONArray("addr");
        // resolveTablesFromJson calls back before its downloads start, so the listener gets the
        // config right away. With no addr array the callback gets null, and the listener still
        // fires with the flash entries alone.
        manager.resolveTablesFromJson(addrArray, configTableList -> {
            // 没有addr配置时回调结果为null
            if (configTableList != null) {
                autoStrategies.addAll(configTableList);
            }
            if (listener != null) {
                listener.onResponse(config);
            }
        });
    }

    /**
     * Entries of the older list are saved one by one through the manager and copied to the front
     * of the final list. The V2 entries are resolved and appended, and that combined list replaces
     * the config's V2 list while the older list stays in place. The converter's older list must be
     * non-null.
     */
    private void onFileResponse(final Response.Listener<AutoStrategyConfig> listener, AdAutoStrategyFileProto.AdAutoStrategyFileResponse response) {
        AutoStrategyConfig autoStrategyConfig = AutoStrategyFileConverter.toConfigFromFile(response);

        ArrayList<AutoStrategyConfig.AutoStrategyConfigTables> finalAutoStrategyConfig = new ArrayList<>();

        ArrayList<AutoStrategyConfig.AutoStrategyConfigTables>
                autoStrategies = autoStrategyConfig.getAutoStrategies();

        finalAutoStrategyConfig.addAll(autoStrategies);

        for (AutoStrategyConfig.AutoStrategyConfigTables it : autoStrategies) {
            // 迁移到新缓存中
            manager.saveTables(it);
        }

        ArrayList<AutoStrategyConfig.AutoStrategyConfigTables>
                autoV2Strategies = autoStrategyConfig.getAutoV2Strategies();

        manager.resolveTables(autoV2Strategies, configTableList -> {
            // Never null here, because resolveTables returns an empty list for null or empty
            // input.
            finalAutoStrategyConfig.addAll(configTableList);
            autoStrategyConfig.setAutoV2Strategies(finalAutoStrategyConfig);
            if (listener != null) {
                listener.onResponse(autoStrategyConfig);
            }
        });
    }

    public static AutoStrategyRepository getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The request callback, which must be non-null, hears first; then state and queued listeners
     * are updated.
     */
    private void onNetworkError(final RequestCallback<AutoStrategyConfig> callback,
                                VolleyError error) {
        callback.onFail(error.getMessage());

        // A failure sets FAILED only when no outcome exists yet, so it never overrides an earlier
        // success.
        if (state == STATE_NONE) {
            state = STATE_FAILED;
        }
        notifyPendingCallbacks(false);
    }

    private void onNetworkSuccess(final RequestCallback<AutoStrategyConfig> callback,
                                  AdAutoStrategyProto.AdAutoStrategyResponse response) {
        // Set before the callback and the flush, and a later success replaces an earlier FAILED.
        state = STATE_SUCCESS;

        // 根据响应构建 AutoStrategyConfig
        AutoStrategyConfig config = AutoStrategyConverter.toConfig(response);
        callback.onSuccess(config);

        notifyPendingCallbacks(true);
    }

    public void redownload(String strategyId, String url) {
        downloader.redownload(strategyId, url);
    }

    public void removePendingCallback(ResultListener<Boolean> callback) {
        synchronized (pendingCallbacks) {
            pendingCallbacks.remove(callback);
        }
    }

    public void whenReady(ResultListener<Boolean> callback) {
        int state;
        // The state is read under the lock that the flush takes, so a listener is either added
        // before the flush or sees the state that the flush follows.
        synchronized (pendingCallbacks) {
            state = this.state;
            if (state == AutoStrategyRepository.STATE_NONE) {
                LogUtils.logw(null, "等待Ecpm分段配置返回，再继续执行");
                pendingCallbacks.add(callback);
                return;
            }
        }
        // Called synchronously on the caller's thread and outside the lock, unlike queued
        // listeners, which are posted.
        callback.onResult(state == AutoStrategyRepository.STATE_SUCCESS);
    }

    /**
     * Goes through fetchIfMissing: an existing file is reported at once, and a call for an id
     * already downloading never reaches callback.
     */
    public void downloadConfig(String strategyId, String url, RequestCallback<String> callback) {
        downloader.fetchIfMissing(strategyId, url, callback);
    }

    /**
     * True after the first outcome, whether success or failure.
     */
    public boolean isReady() {
        return state != STATE_NONE;
    }

    public void fetchStrategies(final RequestCallback<AutoStrategyConfig> callback) {
        requester.requestStrategy(new Response.Listener<AdAutoStrategyProto.AdAutoStrategyResponse>() {
            @Override
            public void onResponse(AdAutoStrategyProto.AdAutoStrategyResponse response) {
                onNetworkSuccess(callback, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onNetworkError(callback, error);
            }
        });
    }

    public void fetchJson(Response.Listener<AutoStrategyConfig> callback,
                          Response.ErrorListener errorListener) {
        requester.requestJsonStrategy(response -> {
            AutoStrategyRepository.this.onJsonResponse(callback, response);
        }, errorListener);
    }

    /**
     * Downloads only when no file exists, then parses and caches through the manager. If the file
     * exists, cacheDownloaded runs synchronously on this thread. Failures are ignored.
     */
    public void downloadAndCache(String strategyId, String url) {
        downloader.fetchIfMissing(strategyId, url, new RequestCallback<String>() {
            @Override
            public void onSuccess(String filePath) {
                manager.cacheDownloaded(strategyId, url);
            }

            @Override
            public void onFail(String errorMessage) {
            }
        });
    }

    public void fetchFileStrategies(final Response.Listener<AutoStrategyConfig> callback,
                                    Response.ErrorListener errorListener) {
        requester.requestFileStrategy(response -> {
            AutoStrategyRepository.this.onFileResponse(callback, response);
        }, errorListener);
    }

    /**
     * The JVM creates the instance once, on first access to this holder class, which is the first
     * getInstance call.
     */
    private static final class SingletonHolder {
        private static final AutoStrategyRepository instance = new AutoStrategyRepository();
    }
}
