/*
 * Keeps downloaded strategy files in an AutoConfig folder under the app's external files
 * directory, and merges incoming strategy entries with the tables saved in CacheConfigStore.
 * resolveTables and resolveTablesFromJson fill each entry from the cache when it holds a non-empty
 * table list for that id. They return every entry at once through the callback, then start
 * downloads for the rest through the repository. Each finished download is parsed by
 * cacheDownloaded and saved to CacheConfigStore, or redownloaded when the parse yields no tables.
 * The repository must be set through setRepository before downloads are needed;
 * AutoStrategyRepository's constructor does this.
 */
package com.xm.ark.adcore.ad.controller;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.alibaba.fastjson.JSON;
import com.xm.ark.adcore.ad.data.AutoStrategyConfig;
import com.xm.ark.adcore.ad.data.AutoStrategyConverter;
import com.xm.ark.adcore.ad.data.pb.AdAutoStrategyProto;
import com.xm.ark.adcore.ad.loader.ResultCallback;
import com.xm.ark.adcore.ad.loader.cache.CacheConfigStore;
import com.xm.ark.adcore.core.AdConfigSwitch;
import com.xm.ark.base.net.RequestCallback;
import com.xm.ark.base.utils.log.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

import unnamed.ThreadHelper;

public class AutoStrategyManager {

    private static AutoStrategyManager instance;

    private final Context context;

    /**
     * A null type makes getExternalFilesDir return the root of the app's external files directory.
     */
    private static final String EXTERNAL_DIR_TYPE = null;
    private static final String CONFIG_DIR_NAME = "AutoConfig";

    /**
     * Null until setRepository is called; loadMissingTables and cacheDownloaded dereference it.
     */
    private AutoStrategyRepository repository;

    private AutoStrategyManager(Context context) {
        this.context = context;
    }

    /**
     * Searches the V2 list first, then the older list, and returns the table list of the first
     * entry with a matching id as it is, which may be null or empty. If both lists hold id a, the
     * V2 entry's tables win. strategyId must be non-null whenever either list is non-empty.
     */
    private ArrayList<AutoStrategyConfig.AutoStrategyConfigItem> findTables(AutoStrategyConfig config,
                                                                            String strategyId) {
        if (config == null) {
            return null;
        }

        if ((config.getAutoV2Strategies() != null) && (config.getAutoV2Strategies().size() > 0)) {
            for (AutoStrategyConfig.AutoStrategyConfigTables item : config.getAutoV2Strategies()) {
                if (strategyId.equals((item.getAutoStrategyId()))) {
                    return item.getAdAutoStrategyTables();
                }
            }
        }

        if ((config.getAutoStrategies() != null) && (config.getAutoStrategies().size() > 0)) {
            for (AutoStrategyConfig.AutoStrategyConfigTables item : config.getAutoStrategies()) {
                if (strategyId.equals((item.getAutoStrategyId()))) {
                    return item.getAdAutoStrategyTables();
                }
            }
        }

        return null;
    }

    public static AutoStrategyManager getInstance() {
        if (instance == null) {
            instance = new AutoStrategyManager(AdConfigSwitch.getContext());
        }
        return instance;
    }

    /**
     * Gives the latch one slot per entry. Entries that already hold tables release their slot at
     * once; the others release it on download success or failure. With three entries of which one
     * is filled, the latch starts at 3 and drops to 2 before any download. If fetchIfMissing drops
     * a call because the id is already in flight, that slot is never released and the log reports
     * a timeout.
     */
    private void loadMissingTables(List<AutoStrategyConfig.AutoStrategyConfigTables> emptyInMmkv) {
        // 没有需要下载的配置，直接返回
        if (emptyInMmkv.size() == 0) {
            return;
        }

        CountDownLatch countDownLatch = new CountDownLatch(emptyInMmkv.size());
        long netTime = System.currentTimeMillis();

        for (AutoStrategyConfig.AutoStrategyConfigTables it : emptyInMmkv) {
            String url = it.getUrl();
            String strategyId = it.getAutoStrategyId();

            // 如果是原缓存文件已有内容，则无需请求下载
            if ((it.getAdAutoStrategyTables() != null) && (it.getAdAutoStrategyTables().size() > 0)) {
                countDownLatch.countDown();
            } else {
                repository.downloadConfig(strategyId,
                        url,
                        new RequestCallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                // The slot is released before parsing, so the waiting thread can
                                // log before the last parse and save finish. When the file already
                                // existed, fetchIfMissing calls this synchronously on the
                                // enqueueing thread.
                                countDownLatch.countDown();
                                cacheDownloaded(strategyId, url);
                            }

                            @Override
                            public void onFail(String errorMessage) {
                                countDownLatch.countDown();
                            }
                        });
            }
        }

        // 等待请求完成
        ThreadHelper.runInWorker(() -> {
            try {
                String s = countDownLatch.await(30, TimeUnit.SECONDS) ? "完成" : "超时";

                LogUtils.logd("xmscenesdk_AUTO_STG",
                        "下载自动策略配置" + s + "剩余个数：" + countDownLatch.getCount() + ", 耗时：" + (System.currentTimeMillis() - netTime) + "ms");
            } catch (InterruptedException ignored) {
            }
        });
    }

    /**
     * Reads the whole file as one AdAutoStrategy protobuf message. Read and parse errors
     * propagate, and the stream is closed either way.
     */
    @Nullable
    public AdAutoStrategyProto.AdAutoStrategy parseFile(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            return AdAutoStrategyProto.AdAutoStrategy.parseFrom(in);
        }
    }

    /**
     * Returns true only when the file existed and was removed. It returns false for a null or
     * missing file and for a delete that fails or throws.
     */
    public boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        try {
            return file.delete();
        } catch (Exception e) {
            LogUtils.logw(null, "删除文件异常：" + file.getAbsoluteFile());
            return false;
        }
    }

    /**
     * Every input entry lands in the result in input order. Entries with cached tables get them
     * set in place; the rest keep their tables unchanged and are queued for download. Null or
     * empty input yields an empty list. resultCallback is null-checked only on that early path and
     * must be non-null otherwise. Downloaded tables go to CacheConfigStore through
     * cacheDownloaded, not into these entries.
     */
    @WorkerThread
    public void resolveTables(ArrayList<AutoStrategyConfig.AutoStrategyConfigTables> autoV2Strategies,
                              ResultCallback<List<AutoStrategyConfig.AutoStrategyConfigTables>> resultCallback) {

        if ((autoV2Strategies == null) || (autoV2Strategies.size() == 0)) {
            if (resultCallback != null) {
                resultCallback.onResult(new ArrayList<>());
            }
            return;
        }

        List<AutoStrategyConfig.AutoStrategyConfigTables> emptyInMmkv = new ArrayList<>();

        AutoStrategyConfig autoStrategyConfig = CacheConfigStore.getAutoStrategyConfig();

        List<AutoStrategyConfig.AutoStrategyConfigTables> result = new ArrayList<>();

        for (int i = 0; i < autoV2Strategies.size(); i++) {
            AutoStrategyConfig.AutoStrategyConfigTables table = autoV2Strategies.get(i);
            // A null list (no entry) and an empty one differ only in the log; both lead to a
            // download.
            ArrayList<AutoStrategyConfig.AutoStrategyConfigItem> listInMmkv = findTables(autoStrategyConfig,
                    table.getAutoStrategyId());

            // 如果mmkv有缓存，直接赋值
            if ((listInMmkv != null) && (listInMmkv.size() > 0)) {
                table.setAdAutoStrategyTables(listInMmkv);

                result.add(table);

                LogUtils.logd("xmscenesdk_AUTO_STG",
                        "自动策略配置：" + table.getAutoStrategyId() + "，直接使用MMKV缓存的数据");
            } else {
                // 如果mmkv没有缓存的内容
                if (listInMmkv == null) {
                    LogUtils.logd("xmscenesdk_AUTO_STG",
                            "自动策略配置：" + table.getAutoStrategyId() + "，没有缓存配置，需要下载 ");
                } else {
                    LogUtils.logd("xmscenesdk_AUTO_STG",
                            "自动策略配置：" + table.getAutoStrategyId() + "，有缓存,但表是空的，重新下载看看");
                }

                // 加入空列表
                emptyInMmkv.add(table);

                // 因为后需下载，所以先加入，回调有数据就行
                result.add(table);
            }
        }

        // The caller gets the result before loadMissingTables queues any download.
        resultCallback.onResult(result);

        if (emptyInMmkv.size() > 0) {
            loadMissingTables(emptyInMmkv);
        }
    }

    /**
     * A missing, unreadable or unparsable file, or one with no tables, goes to redownload, which
     * is subject to the in-flight check and the five-minute cooldown. The redownloaded file is not
     * parsed along this path. On success the tables are converted, tagged with the url and saved.
     */
    public void cacheDownloaded(String strategyId, String url) {
        AdAutoStrategyProto.AdAutoStrategy strategy = null;
        try {
            strategy = readCachedStrategy(strategyId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if ((strategy == null)
                || (strategy.getAdAutoStrategyTablesList() == null)
                || (strategy.getAdAutoStrategyTablesList().size() <= 0)) {
            LogUtils.logw("xmscenesdk_AUTO_STG", "自动策略缓存解析失败,可能是缓存文件已损坏，删除并重新下载配置："
                    + strategyId);

            repository.redownload(strategyId, url);
        } else {
            // 如果成功，则保存并更新缓存
            AutoStrategyConfig.AutoStrategyConfigTables tables = AutoStrategyConverter.toConfigTables(strategy);

            // 更新缓存中的请求参数
            tables.setUrl(url);

            CacheConfigStore.saveStrategyTables(tables);

            LogUtils.logd("xmscenesdk_AUTO_STG", "配置表：" + strategyId + " 下载完成，并更新缓存");
        }
    }

    /**
     * Returns null when the id resolves outside the cache folder or the file is missing or
     * unreadable. The invalid-id case is caught and logged instead of thrown.
     */
    public File getExistingFile(String strategyIdentifier) {
        File cacheFile;
        try {
            cacheFile = getCacheFile(strategyIdentifier);
        } catch (IllegalArgumentException e) {
            LogUtils.logw("xmscenesdk_AUTO_STG", "配置文件路径无效：" + strategyIdentifier);
            return null;
        }
        return (cacheFile.exists() && cacheFile.canRead()) ? cacheFile : null;
    }

    /**
     * Builds AutoConfig/<id> under the external files directory, creating the folder if needed,
     * and rejects ids whose canonical path leaves it. Example: ../x canonicalizes to a sibling of
     * AutoConfig and throws, while a/b stays inside and passes. The separator appended to the
     * folder path stops a sibling such as AutoConfigX from passing the prefix test.
     */
    public File getCacheFile(String strategyIdentifier) {
        File externalFilesDir = context.getExternalFilesDir(EXTERNAL_DIR_TYPE);
        File cacheDir = new File(externalFilesDir, CONFIG_DIR_NAME);

        // 如果配置文件目录不存在，则创建
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        File file = new File(cacheDir, strategyIdentifier);
        try {
            String dirPath = cacheDir.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(dirPath)) {
                throw new IllegalArgumentException("Invalid strategy id: " + strategyIdentifier);
            }
        } catch (IOException e) {
            // Canonicalization failures are reported as the same exception type, so callers only
            // catch IllegalArgumentException.
            throw new IllegalArgumentException("Invalid strategy id: " + strategyIdentifier, e);
        }
        return file;
    }

    /**
     * Returns null when the file is missing or unreadable. It throws IllegalArgumentException for
     * an invalid id and passes on parse errors from parseFile.
     */
    @Nullable
    public AdAutoStrategyProto.AdAutoStrategy readCachedStrategy(String strategyIdentifier) throws Exception {
        File f = getCacheFile(strategyIdentifier);
        return (f.exists() && f.canRead()) ? parseFile(f) : null;
    }

    public void saveTables(AutoStrategyConfig.AutoStrategyConfigTables tables) {
        CacheConfigStore.saveStrategyTablesConfig(tables);

        LogUtils.logd("xmscenesdk_AUTO_STG",
                "配置表：" + tables.getAutoStrategyId() + "更新缓存,配置项：" +
                        (tables.getAdAutoStrategyTables() == null ? 0 : tables.getAdAutoStrategyTables().size()));
    }

    /**
     * Does the same merge as resolveTables, but first parses each element with fastjson into a
     * config entry, and returns null rather than an empty list for null or empty input. Every
     * element must be a JSON object, since optJSONObject returns null for anything else and
     * toString would then throw.
     */
    @WorkerThread
    public void resolveTablesFromJson(JSONArray autoStrategies, ResultCallback<List<AutoStrategyConfig.AutoStrategyConfigTables>> resultCallback) {
        if ((autoStrategies == null) || (autoStrategies.length() == 0)) {
            if (resultCallback != null) {
                resultCallback.onResult(null);
            }
            return;
        }

        List<AutoStrategyConfig.AutoStrategyConfigTables> emptyInMmkv = new ArrayList<>();

        AutoStrategyConfig autoStrategyConfig = CacheConfigStore.getAutoStrategyConfig();

        List<AutoStrategyConfig.AutoStrategyConfigTables> result = new ArrayList<>();

        for (int i = 0; i < autoStrategies.length(); i++) {
            AutoStrategyConfig.AutoStrategyConfigTables
                    strategyconfig = JSON.parseObject(autoStrategies.optJSONObject(i).toString(),
                    AutoStrategyConfig.AutoStrategyConfigTables.class);

            ArrayList<AutoStrategyConfig.AutoStrategyConfigItem> listInMmkv = findTables(autoStrategyConfig,
                    strategyconfig.getAutoStrategyId());

            // 如果mmkv有缓存，直接赋值
            if ((listInMmkv != null) && (listInMmkv.size() > 0)) {
                strategyconfig.setAdAutoStrategyTables(listInMmkv);

                result.add(strategyconfig);

                LogUtils.logd("xmscenesdk_AUTO_STG",
                        "自动策略配置：" + strategyconfig.getAutoStrategyId() + "，直接使用MMKV缓存的数据");
            } else {
                // 如果mmkv没有缓存的内容
                if (listInMmkv == null) {
                    LogUtils.logd("xmscenesdk_AUTO_STG",
                            "自动策略配置：" + strategyconfig.getAutoStrategyId() + "，没有缓存配置，需要下载");
                } else {
                    LogUtils.logd("xmscenesdk_AUTO_STG",
                            "自动策略配置：" + strategyconfig.getAutoStrategyId() + "，有缓存,但表是空的，重新下载看看");
                }

                // 加入空列表
                emptyInMmkv.add(strategyconfig);

                // 因为后需下载，所以先加入，回调有数据就行
                result.add(strategyconfig);
            }
        }

        resultCallback.onResult(result);

        if (emptyInMmkv.size() > 0) {
            loadMissingTables(emptyInMmkv);
        }
    }

    public void setRepository(AutoStrategyRepository repository) {
        this.repository = repository;
    }
}
