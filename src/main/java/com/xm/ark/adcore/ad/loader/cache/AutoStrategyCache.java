/*
 * Keeps the automation strategy config in two tiers: a soft-referenced copy in memory, and MMKV
 * storage where each strategy is a JSON string under its own id, plus one comma-joined list of
 * those ids. getConfig reads memory first; if that is empty or was collected, it rebuilds the
 * config from disk and caches it. cacheAndSave puts a new config in memory at once and writes it
 * to disk on a worker thread. A full save also records the save time, drops the old V3 key and
 * deletes strategies whose ids are no longer listed, along with their cache files. updateTables
 * and updateSingle rewrite one stored strategy.
 */
package com.xm.ark.adcore.ad.loader.cache;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.alibaba.fastjson.JSON;
import com.tencent.mmkv.MMKV;
import com.xm.ark.adcore.ad.controller.AutoStrategyManager;
import com.xm.ark.adcore.ad.data.AutoStrategyConfig;
import com.xm.ark.adcore.ad.statistics.bean.StatisticsErrorBean;
import com.xm.ark.adcore.utils.common.KvStorage;
import com.xm.ark.base.utils.log.LogUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.StatisticsReporter;
import unnamed.ThreadHelper;

/**
 * 自动化策略的缓存
 */
public class AutoStrategyCache {

    // memory cache
    private static final Map<String, SoftReference<Object>> memoryCache = new ConcurrentHashMap<>();

    // disk mmkv cache
    public static final String KEY_CONFIG_MMKV = "CONFIG_AUTO_STRATEGY_CONFIG";

    // disk 本地记录的保存时间
    public static final String KEY_LOCAL_TIME = KEY_CONFIG_MMKV + "_LOCAL_TIME";

    // disk mmkv key id v4  key：CONFIG_AUTO_STRATEGY_CONFIG_V4_KEY_ID   value：策略id拼接
    private static final String KEY_V4_ID = KEY_CONFIG_MMKV + "_V4_KEY_ID";

    // 旧版 V3 配置的 mmkv key：CONFIG_AUTO_STRATEGY_CONFIG_V3
    private static final String KEY_CONFIG_V3 = KEY_CONFIG_MMKV + "_V3";

    // memory cache key v4
    public static final String KEY_CONFIG_V4 = KEY_CONFIG_MMKV + "_V4";

    /**
     * 更新已缓存的同 id 自动化策略的配置表
     */
    public static void updateTables(AutoStrategyConfig.AutoStrategyConfigTables adAutoStrategyConfig) {
        // If the memory copy was collected, this may parse MMKV on the calling thread.
        AutoStrategyConfig config = getConfig();
        Set<AutoStrategyConfig.AutoStrategyConfigTables> source = new HashSet<>();
        if (config != null) {
            if (config.getAutoStrategies() != null) {
                source.addAll(config.getAutoStrategies());
            }
            if (config.getAutoV2Strategies() != null) {
                source.addAll(config.getAutoV2Strategies());
            }
        }
        if (source.size() > 0) {
            for (AutoStrategyConfig.AutoStrategyConfigTables autoStrategyConfigTables : source) {
                // adAutoStrategyConfig must have a non-null id. Matched entries belong to the
                // object getConfig returned, which is also the cached memory copy. So memory sees
                // the new tables at once, while the disk write happens later on a worker.
                if (adAutoStrategyConfig.getAutoStrategyId().equals(autoStrategyConfigTables.getAutoStrategyId())) {
                    autoStrategyConfigTables.setAdAutoStrategyTables(adAutoStrategyConfig.getAdAutoStrategyTables());
                    // Only this id's entry is rewritten; the stored id list and save time are left
                    // as they were.
                    ThreadHelper.runInWorker(()-> saveSingle(KvStorage.open(KEY_CONFIG_MMKV), autoStrategyConfigTables));   // 保存修改后的单条自动化策略
                    LogUtils.logd("xmscenesdk_AUTO_STG",
                            "更新自动策略缓存：" +
                                    autoStrategyConfigTables.getAutoStrategyId() +
                                    ", 配置列表个数：" +
                                    adAutoStrategyConfig.getAdAutoStrategyTables().size());
                }
            }
        }
    }

    /**
     * 从 mmkv 中解析缓存的策略配置
     */
    private static AutoStrategyConfig loadFromDisk() {
        AutoStrategyConfig configs = null;
        MMKV mmkv = KvStorage.open(KEY_CONFIG_MMKV);
        long useTime = System.currentTimeMillis();  // 解析磁盘中的策略配置所消耗的时间
        try {
            String ids = mmkv.decodeString(KEY_V4_ID);
            // For example, "a,b" gives ["a","b"]. A missing or empty list returns null, so
            // getConfig caches nothing.
            String[] idArray = !TextUtils.isEmpty(ids) ? ids.split(",") : null;
            if (idArray == null || idArray.length == 0) return null;
            LogUtils.logd("xmscenesdk_AUTO_STG", "已缓存策略配置: " + ids);
            configs = new AutoStrategyConfig();
            List<AutoStrategyConfig.AutoStrategyConfigTables> list = new ArrayList<>();
            // Every loaded strategy goes into the V2 list, whichever list it came from, because
            // saveToDisk stores both lists under the same id scheme.
            configs.setAutoV2Strategies(list);
            for (String autoStrategyId : idArray) {
                String entry = mmkv.decodeString(autoStrategyId);
                LogUtils.logd("xmscenesdk_AUTO_STG", "开始解析自动策略: " + autoStrategyId);
                // Ids that have no stored entry are skipped, so the result can hold fewer
                // strategies than the id list names.
                if (!TextUtils.isEmpty(entry)) {
                    AutoStrategyConfig.AutoStrategyConfigTables tempConfig = JSON.parseObject(entry, AutoStrategyConfig.AutoStrategyConfigTables.class);
                    list.add(tempConfig);
                    LogUtils.logd("xmscenesdk_AUTO_STG", "解析自动策略" + autoStrategyId + "成功，配置项：" + (tempConfig == null || tempConfig.getAdAutoStrategyTables() == null ? 0 : tempConfig.getAdAutoStrategyTables().size()));
                }
            }
        } catch (Exception e) {
            // On a failure part-way through, the partly filled configs object is still returned
            // after the error is reported.
            StatisticsErrorBean error = new StatisticsErrorBean();
            error.errorMessage = e.getMessage();
            error.scene = "获取自动化策略";
            StatisticsReporter.reportError(error);
        } finally {
            // The finally block also runs on the early null return, so the timing is always
            // logged.
            useTime = System.currentTimeMillis() - useTime;
            LogUtils.logd("xmscenesdk_AUTO_STG", "解析缓存的自动策略配置耗时：" + useTime);
        }
        return configs;
    }

    /**
     * 判断缓存中是否有配置
     */
    public static boolean hasCachedConfig() {
        String stringValue = null;
        boolean isEmpty = true;
        try {
            // Checks only that the id list is non-empty; it does not check that any entry parses.
            stringValue = KvStorage.open(KEY_CONFIG_MMKV).decodeString(KEY_V4_ID, null);
            isEmpty = TextUtils.isEmpty(stringValue);
        } catch (Exception e) {
            StatisticsErrorBean error = new StatisticsErrorBean();
            // The message is the value read, which is still null if the read itself threw.
            error.errorMessage = stringValue;
            error.scene = "获取自动化策略";
            StatisticsReporter.reportError(error);
        }
        return !isEmpty;
    }

    /**
     * 将策略配置按照id保存
     */
    @WorkerThread
    private static void saveToDisk(AutoStrategyConfig configs) {
        if (configs == null) return;
        MMKV mmkv = KvStorage.open(KEY_CONFIG_MMKV);
        // Clears the legacy V3 key, so only the per-id V4 layout remains.
        mmkv.remove(KEY_CONFIG_V3);                                       // 清理本地V3
        StringBuilder keys = new StringBuilder();
        // 保存本次的自动化策略id拼接
        List<AutoStrategyConfig.AutoStrategyConfigTables> list = new ArrayList<>();
        // Both lists are merged with autoStrategies first, which fixes the order of ids in the
        // joined list.
        if (configs.getAutoStrategies() != null) list.addAll(configs.getAutoStrategies());
        if (configs.getAutoV2Strategies() != null) list.addAll(configs.getAutoV2Strategies());
        try {
            // 保存本次的自动化策略列表
            for (int i = 0; i < list.size(); i++) {
                AutoStrategyConfig.AutoStrategyConfigTables config = list.get(i);
                saveSingle(mmkv, config);
                keys.append(config.getAutoStrategyId());
                // No trailing comma: ids x, y, z give "x,y,z".
                if (i != list.size() - 1) keys.append(",");
            }
            String allKeys = keys.toString();
            // The previous id list is read before it is overwritten, so removeStale can compare
            // old against new.
            String cacheKeys = mmkv.decodeString(KEY_V4_ID);                     // 当前本地缓存的全部策略id
            // Entries are written before the list. If any entry write throws, the old list and
            // save time stay in place.
            mmkv.encode(KEY_V4_ID, allKeys);                                     // 更新拼接的策略id
            mmkv.encode(KEY_LOCAL_TIME, System.currentTimeMillis());             // 记录保存时间
            removeStale(mmkv, cacheKeys, allKeys);
            LogUtils.logd("xmscenesdk_AUTO_STG", "保存自动策略配置完成,存储全部ID: " + allKeys);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logw("xmscenesdk_AUTO_STG", "保存自动策略配置失败：" + e);
        }
    }

    /**
     * 本地缓存中需要删除已被删除的自动化策略
     */
    private static void removeStale(MMKV mmkv, String cacheKeys, String allKeys) throws Exception {
        // Nothing is stale on the first save, when no list was stored before.
        if (TextUtils.isEmpty(cacheKeys)) return;
        String[] localArray = cacheKeys.split(",");
        String[] allArray = allKeys.split(",");
        // For example, an old list "a,b" and a new list "b,c" remove only a's entry and a's cache
        // file.
        for (String localId : localArray) {
            boolean find = false;
            for (String id : allArray) {
                if (localId.equals(id)) {
                    find = true;
                    break;
                }
            }
            if (!find) {
                mmkv.remove(localId);       // 普通策略删除
                AutoStrategyManager manager = AutoStrategyManager.getInstance();
                boolean result = manager.deleteFile(manager.getCacheFile(localId));   // 同样删除之前可能创建的缓存文件
                LogUtils.logw("xmscenesdk_AUTO_STG", "删除旧自动策略缓存：" + localId + "成功，同时删除旧缓存文件：" + (result ? "成功" : "失败"));
            }
        }
    }


    /**
     * 返回配置缓存（内存 > 硬盘）
     */
    public static AutoStrategyConfig getConfig() {
        Object config = null;
        SoftReference<Object> ref = memoryCache.get(KEY_CONFIG_V4);
        if (ref != null) {
            config = ref.get();
        }
        // instanceof is false when there is no reference yet or the GC has cleared it, so both
        // cases fall through to disk.
        if (config instanceof AutoStrategyConfig) {  // 内存-》返回
            return (AutoStrategyConfig) config;
        } else {                                    // 硬盘-》解析并缓存-》返回
            AutoStrategyConfig configs = loadFromDisk();
            // A null result is not cached, so each call retries the disk while nothing is stored.
            if (configs != null) {
                memoryCache.put(KEY_CONFIG_V4, new SoftReference<>(configs));
            }
            return configs;
        }
    }

    /**
     * 保存修改后的单条自动化策略
     */
    public static void updateSingle(AutoStrategyConfig.AutoStrategyConfigTables autoStrategyBean) {
        // Writes asynchronously and leaves the memory copy and id list untouched. The log runs at
        // once and requires non-null tables.
        ThreadHelper.runInWorker(()-> saveSingle(KvStorage.open(KEY_CONFIG_MMKV), autoStrategyBean));   // 保存修改后的单条自动化策略
        LogUtils.logd("xmscenesdk_AUTO_STG", "更新自动策略缓存：" + autoStrategyBean.getAutoStrategyId() + ", 配置列表个数：" + autoStrategyBean.getAdAutoStrategyTables().size());
    }

    /**
     * 保存单条自动化策略
     */
    @WorkerThread
    private static void saveSingle(MMKV mmkv, AutoStrategyConfig.AutoStrategyConfigTables config) {
        // The strategy id is the MMKV key, and ids are later joined and split on commas, so an id
        // with a comma would not round-trip.
        String entry = JSON.toJSONString(config);
        mmkv.encode(config.getAutoStrategyId(), entry);
        LogUtils.logd("xmscenesdk_AUTO_STG", "保存单条自动策略：" + config.getAutoStrategyId() + "配置项：" + (config.getAdAutoStrategyTables() == null ? 0 : config.getAdAutoStrategyTables().size()));
    }

    /**
     * Whether the cached config turns the share pool on; false with no config.
     */
    public static boolean isSharePoolEnabled() {
        // May trigger a disk load through getConfig.
        AutoStrategyConfig config = getConfig();
        return config != null && config.isSharePoolEnabled();
    }

    /**
     * 缓存并保存
     */
    public static void cacheAndSave(AutoStrategyConfig config) {
        // A config with no V2 strategies is ignored entirely, even if its autoStrategies list has
        // entries.
        if (config == null || config.getAutoV2Strategies() == null || config.getAutoV2Strategies().isEmpty()) return;
        // Memory is updated synchronously, so getConfig returns this config before the disk write
        // finishes.
        memoryCache.put(KEY_CONFIG_V4, new SoftReference<>(config));      // 更新内存中的配置
        ThreadHelper.runInWorker(() -> saveToDisk(config));                  // 保存到硬盘
    }


}
