/*
 * Stores ad-loading configuration and show counters as JSON text in KvStorage, using fastjson to
 * serialize on save and to parse on read. Position configs sit in their own storage keyed by
 * position id, and the product-to-scene map has its own storage. Global config, the high-eCPM pool
 * config, the app source config and the three show-count records share one storage under fixed
 * keys. Getters swallow exceptions, and most report the raw text through StatisticsReporter; the
 * three show-count getters instead fall back to a fresh record stamped with the current time.
 * Auto-strategy calls are forwarded to AutoStrategyCache, and position configs also have an
 * in-memory fallback map.
 */
package com.xm.ark.adcore.ad.loader.cache;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.annotation.JSONField;
import com.xm.ark.adcore.ad.data.AutoStrategyConfig;
import com.xm.ark.adcore.ad.data.HighEcpmPositionConfigBean;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.config.AdSourceIDConfig;
import com.xm.ark.adcore.ad.loader.config.GlobalConfigBean;
import com.xm.ark.adcore.ad.statistics.bean.ErrorInfoBean;
import com.xm.ark.adcore.utils.common.KvStorage;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.StatisticsReporter;
import unnamed.AdExecutor;
import unnamed.TextConverter;
import unnamed.ThreadHelper;

/**
 * 缓存管理
 */
public class CacheConfigStore {

    /**
     * 广告位配置的缓存
     */
    private static final String CONFIG_CACHE_KEY = "AD_CONFIG_CACHE";
    /**
     * 日志标签
     */
    public static final String LOG_TAG = "xmscenesdk_AD_LOAD_cache";
    /**
     * 广告类型展示次数
     */
    private static final String AD_TYPE_SHOW_COUNT_KEY = "AD_TYPE_SHOW_COUNT";
    /**
     * 广告源ID展示次数
     */
    private static final String AD_SOURCES_SHOW_COUNT_KEY = "AD_SOURCES_SHOW_COUNT";
    /**
     * 代码位当前展示次数配置
     */
    private static final String AD_POSITION_CURRENT_SHOW_COUNT_KEY = "AD_POSITION_CURRENT_SHOW_COUNT";
    /**
     * 产品-场景广告位映射关系
     */
    private static final String PRODUCT_ID_TO_SCENE_AD_IDS_KEY = "AD_PRODUCT_ID_TO_SCENE_AD_IDS_KEY";
    /**
     * 广告规则缓存键
     */
    public static final String CACHE_KEY_AD_RULE = "cache_key_ad_rule";
    /**
     * 全局参数配置的存储
     */
    private static final String GLOBAL_CONFIG_STORE = "CONFIG_GLOBAL_CONFIG";
    /**
     * 新版全局参数
     */
    private static final String GLOBAL_CONFIG_NEW_KEY = "CONFIG_GLOBAL_CONFIG_NEW";
    /**
     * 带过期时间的全局参数
     */
    private static final String GLOBAL_CONFIG_WITH_EXPIRED_KEY = "CONFIG_GLOBAL_CONFIG_WITH_EXPIRED";
    /**
     * App广告源配置
     */
    private static final String APP_SOURCE_CONFIG_KEY = "CONFIG_GLOBAL_CONFIG_APP_SOURCE_CONFIG";
    /**
     * 填充高价值广告池的配置
     */
    private static final String FILL_HIGH_ECPM_POOL_KEY = "CONFIG_FILL_HIGH_ECPM_POOL";


    /**
     * Held only in memory, so membership starts empty on every process start; filled by
     * addRegisteredId and read by isRegisteredId.
     */
    private static final Set<String> registeredIds = new HashSet<>();
    /**
     * In-memory fallback consulted by getPositionConfig only when no parsable copy is stored for
     * the id; entries here are never written to storage.
     */
    private static final Map<String, PositionConfigBean> memoryConfigs = new HashMap<>();

    /**
     * 异步存储广告位配置到缓存中，完成后执行回调
     *
     * @param positionId 广告位Id
     * @param bean       广告位配置
     */
    public static void saveConfigAsync(String positionId, PositionConfigBean bean, Runnable callback) {
        // The encode runs on a worker thread, and the callback is posted from the finally block,
        // so it fires after the write attempt whether the write succeeded or threw.
        ThreadHelper.runInWorker(() -> {
            try {
                KvStorage.open(CONFIG_CACHE_KEY)
                        .encode(positionId, JSON.toJSONString(bean));
            } catch (Exception e) {
            } finally {
                ThreadHelper.post(callback);
            }
        });
    }

    /**
     * Consulted only when getCachedPositionConfig yields null for the same id, so a stored copy
     * for that id hides this entry.
     */
    public static void putMemoryConfig(String positionId, PositionConfigBean bean) {
        memoryConfigs.put(positionId, bean);
    }

    /**
     * Reads only the stored copy, not memoryConfigs, and returns the stgId only when limitStg is
     * empty; any non-empty limitStg, or no stored config, gives null.
     */
    public static String getStgId(String sceneId) {
        PositionConfigBean configBean = getCachedPositionConfig(sceneId);
        if (configBean != null) {
            if (TextUtils.isEmpty(configBean.getLimitStg())) {
                return configBean.getStgId();
            }
        }
        return null;
    }

    /**
     * 缓存自动策略配置
     *
     * @param bean 自动策略配置
     */
    public static void saveAutoStrategyConfig(AutoStrategyConfig bean) {
        AutoStrategyCache.cacheAndSave(bean);
    }

    /**
     * 缓存填充高价值广告池的配置
     */
    public static void saveHighEcpmConfig(HighEcpmPositionConfigBean bean) {
        // Overwrites the previous value; a failed write is dropped silently, so getHighEcpmConfig
        // keeps returning whatever was stored before.
        try {
            KvStorage.open(GLOBAL_CONFIG_STORE)
                    .encode(FILL_HIGH_ECPM_POOL_KEY, JSON.toJSONString(bean));
        } catch (Exception e) {
        }
    }


    /**
     * 缓存全局参数配置
     *
     * @param globalConfig 全局参数配置
     */
    public static void saveGlobalConfig(GlobalConfigBean globalConfig) {

        // A null bean or an empty configs list returns early, so the stored global config and its
        // expiry copy are left untouched rather than cleared.
        if (globalConfig == null || globalConfig.configs == null || globalConfig.configs.isEmpty()) {
            return;
        }

        try {
            // Each write has its own catch, so the expiry copy below is still written even if this
            // plain copy fails.
            KvStorage.open(GLOBAL_CONFIG_STORE)
                    .encode(GLOBAL_CONFIG_NEW_KEY, JSON.toJSONString(globalConfig));
        } catch (Exception e) {
        }

        // The wrapped copy written here is what getGlobalConfigCache and isGlobalConfigExpired
        // read; getGlobalConfig reads the plain copy above.
        saveGlobalConfigWithExpiry(globalConfig);
    }

    /**
     * 保存带过期时间的全局参数
     *
     * @param config 全局参数配置
     */
    private static void saveGlobalConfigWithExpiry(GlobalConfigBean config) {
        if (config == null || config.configs == null || config.configs.isEmpty()) {
            return;
        }
        GlobalConfigCache cache = new GlobalConfigCache(config);
        try {
            KvStorage.open(GLOBAL_CONFIG_STORE)
                    .encode(GLOBAL_CONFIG_WITH_EXPIRED_KEY, JSON.toJSONString(cache));
        } catch (Exception ignore) {
        }
    }

    /**
     * 优先取缓存的广告位配置，没有时取内存中的配置
     */
    public static PositionConfigBean getPositionConfig(String positionId) {
        // The stored copy wins and comes back with configFromCache set to true; the memory copy is
        // returned only as a fallback, possibly null.
        PositionConfigBean configBean = getCachedPositionConfig(positionId);
        if (configBean != null) {
            return configBean;
        }
        return memoryConfigs.get(positionId);
    }

    @NonNull
    public static PositionShowCount getPositionShowCount() {
        // Declared outside the try so the raw text that failed to parse can be attached to the
        // error report.
        String json = null;
        PositionShowCount positionShowCount = null;
        try {
            json = KvStorage.open(GLOBAL_CONFIG_STORE).decodeString(AD_POSITION_CURRENT_SHOW_COUNT_KEY);
            // A missing or empty string skips parsing and leads to a fresh record below without
            // any error report.
            if (!TextUtils.isEmpty(json)) {
                positionShowCount = JSON.parseObject(json, PositionShowCount.class);
            }
        } catch (Exception e) {
            ErrorInfoBean errorBean = new ErrorInfoBean();
            errorBean.rawData =  json;
            errorBean.description =  "解析缓存代码位展示次数配置";
            StatisticsReporter.report(errorBean);
        }

        // The fresh record is not saved here; it persists only once the caller passes it to
        // savePositionShowCount.
        if (positionShowCount == null) {
            positionShowCount = new PositionShowCount();
            positionShowCount.creationTime =  System.currentTimeMillis();
            positionShowCount.adPositionShowCountMap = new ConcurrentHashMap<>();
        }

        // Stored JSON that lacks the map field parses with a null map, so this guarantees callers
        // can put into the map without a null check.
        if (positionShowCount.adPositionShowCountMap == null) {
            positionShowCount.adPositionShowCountMap = new ConcurrentHashMap<>();
        }

        return positionShowCount;
    }

    /**
     * 缓存代码位展示次数信息
     *
     * @param adPositionShowCount 代码位展示次数
     */
    public static void savePositionShowCount(PositionShowCount adPositionShowCount) {
        // The write is submitted to AdExecutor. A read issued right after this call may still see
        // the previous value.
        AdExecutor.execute(() -> {
            // Serialization happens inside the task, so counter changes made to the same object
            // after this call but before the task runs are included in what gets written.
            try {
                KvStorage.open(GLOBAL_CONFIG_STORE)
                        .encode(AD_POSITION_CURRENT_SHOW_COUNT_KEY, JSON.toJSONString(adPositionShowCount));
            } catch (Exception e) {
            }
        });
    }

    /**
     * 缓存广告源展示次数信息
     */
    public static void saveAdSourcesShowCount(AdSourcesShowCount adSourcesShowCount) {
        // Like the other show-count saves, the object is serialized when the task runs and write
        // failures are silently dropped.
        AdExecutor.execute(() -> {
            try {
                KvStorage.open(GLOBAL_CONFIG_STORE)
                        .encode(AD_SOURCES_SHOW_COUNT_KEY, JSON.toJSONString(adSourcesShowCount));
            } catch (Exception e) {
            }
        });
    }

    public static AdSourcesShowCount getAdSourcesShowCount() {
        AdSourcesShowCount result = null;
        String json = null;
        try {
            json = KvStorage.open(GLOBAL_CONFIG_STORE).decodeString(AD_SOURCES_SHOW_COUNT_KEY);
            // No empty check here; whether the string is missing or corrupt, the result ends up
            // null or caught, and the default record below replaces it.
            result = JSON.parseObject(json, AdSourcesShowCount.class);
        } catch (Exception e) {
            ErrorInfoBean errorBean = new ErrorInfoBean();
            errorBean.rawData = json;
            errorBean.description =  "解析缓存广告源展示次数配置";
            StatisticsReporter.report(errorBean);
        }

        // Default record: creation time is now and the per-source map is empty, so every source
        // counts as shown zero times today.
        if (result == null) {
            result = new AdSourcesShowCount();
            result.creationTime =  System.currentTimeMillis();
            result.todaySourcesShowCountMap = new ConcurrentHashMap<>();
        }
        if (result.todaySourcesShowCountMap == null) {
            result.todaySourcesShowCountMap = new ConcurrentHashMap<>();
        }
        return result;
    }

    public static GlobalConfigBean getGlobalConfig() {
        GlobalConfigBean result = null;
        String json = null;
        try {
            // Unlike the show-count getters there is no default: absent data or a parse failure
            // returns null, and callers must handle that.
            json = KvStorage.open(GLOBAL_CONFIG_STORE).decodeString(GLOBAL_CONFIG_NEW_KEY, null);
            result = JSON.parseObject(json, GlobalConfigBean.class);
        } catch (Exception e) {
            ErrorInfoBean errorBean = new ErrorInfoBean();
            errorBean.rawData = json;
            errorBean.description =  "获取全局参数";
            StatisticsReporter.report(errorBean);
        }

        return result;
    }

    /**
     * 缓存广告类型展示次数信息
     *
     * @param adTypeShowCount 广告类型展示次数
     */
    public static void saveAdTypeShowCount(AdTypeShowCount adTypeShowCount) {
        // Serialized on AdExecutor when the task runs, and a failed write is dropped silently.
        AdExecutor.execute(() -> {
            try {
                KvStorage.open(GLOBAL_CONFIG_STORE)
                        .encode(AD_TYPE_SHOW_COUNT_KEY, JSON.toJSONString(adTypeShowCount));
            } catch (Exception e) {
            }
        });
    }

    /**
     * 获取缓存的广告类型展示信息
     */
    public static AdTypeShowCount getAdTypeShowCount() {
        AdTypeShowCount adTypeShowCount = null;
        String json = null;
        try {
            json = KvStorage.open(GLOBAL_CONFIG_STORE).decodeString(AD_TYPE_SHOW_COUNT_KEY);
            adTypeShowCount = JSON.parseObject(json, AdTypeShowCount.class);
        } catch (Exception e) {
            ErrorInfoBean errorBean = new ErrorInfoBean();
            errorBean.rawData = json;
            errorBean.description =  "解析缓存广告类型展示次数配置";
            StatisticsReporter.report(errorBean);
        }

        // Fallback when nothing parsable is stored; the three checks after it separately fill any
        // single map that older stored JSON may lack.
        if (adTypeShowCount == null) {
            adTypeShowCount = new AdTypeShowCount();
            adTypeShowCount.creationTime =  System.currentTimeMillis();
            adTypeShowCount.todayTypeShowCountMap = new ConcurrentHashMap<>();
            adTypeShowCount.todayTypeShowCountMapExcludeBingomobi = new ConcurrentHashMap<>();
            adTypeShowCount.totalTypeShowCountMap = new ConcurrentHashMap<>();
        }
        if (adTypeShowCount.todayTypeShowCountMap == null) {
            adTypeShowCount.todayTypeShowCountMap = new ConcurrentHashMap<>();
        }
        if (adTypeShowCount.totalTypeShowCountMap == null) {
            adTypeShowCount.totalTypeShowCountMap = new ConcurrentHashMap<>();
        }
        if (adTypeShowCount.todayTypeShowCountMapExcludeBingomobi == null) {
            adTypeShowCount.todayTypeShowCountMapExcludeBingomobi = new ConcurrentHashMap<>();
        }
        return adTypeShowCount;
    }

    /**
     * 根据广告位Id获取缓存的广告位请求配置信息
     *
     * @param positionId 广告位Id
     */
    public static PositionConfigBean getCachedPositionConfig(String positionId) {
        PositionConfigBean result = null;
        String json = null;
        try {
            // An absent key returns null at once, so a never-saved position produces no error
            // report; only unparsable text is reported.
            json = KvStorage.open(CONFIG_CACHE_KEY).decodeString(positionId, null);
            if (json == null) {
                return null;
            }
            result = JSON.parseObject(json, PositionConfigBean.class);

        } catch (Exception e) {
            ErrorInfoBean errorBean = new ErrorInfoBean();
            errorBean.key = positionId;
            errorBean.rawData = json;
            errorBean.description =  "根据广告规则获取数据";
            StatisticsReporter.report(errorBean);
        }

        if (result != null) {
            // Marks beans read from storage; beans taken from memoryConfigs by getPositionConfig
            // never pass through here and keep their flag as is.
            result.setConfigFromCache(true);
        }
        return result;
    }

    /**
     * 获取对应的自动策略信息
     */
    public static AutoStrategyConfig getAutoStrategyConfig() {
        return AutoStrategyCache.getConfig();
    }

    /**
     * 缓存App广告源配置
     */
    public static void saveAppSourceConfig(String config) {
        // Null or empty input keeps the previous value; what gets stored is the output of
        // TextConverter.convert, and getAdSourceIdConfigs later parses the stored text as a JSON
        // array.
        if (!TextUtils.isEmpty(config)) {
            try {
                KvStorage.open(GLOBAL_CONFIG_STORE).encode(APP_SOURCE_CONFIG_KEY, TextConverter.convert(config));
            } catch (Exception e) {
            }
        }
    }

    /**
     * 保存配置信息
     *
     * @param tables 自动策略配置表
     */
    public static void saveStrategyTables(AutoStrategyConfig.AutoStrategyConfigTables tables) {
        AutoStrategyCache.updateTables(tables);
    }

    /**
     * 获取缓存的产品对应广告位映射关系
     *
     * @return 返回Map集合<产品Id,广告位Id>
     */
    public static Map<String, String> getProductSceneMap() {
        Map<String, String> result = null;
        String json = null;
        try {
            // The storage name and the key inside it are the same constant.
            json = KvStorage.open(PRODUCT_ID_TO_SCENE_AD_IDS_KEY).decodeString(PRODUCT_ID_TO_SCENE_AD_IDS_KEY, null);
            TypeReference<HashMap<String, String>> typeReference = new TypeReference<HashMap<String, String>>() {
            };
            // The TypeReference keeps the String key and value types for the parsed HashMap; on
            // failure the method returns null after reporting.
            result = JSON.parseObject(json, typeReference);
        } catch (Exception e) {
            ErrorInfoBean errorBean = new ErrorInfoBean();
            errorBean.rawData = json;
            errorBean.description =  "缓存产品位-物理位映射关系";
            StatisticsReporter.report(errorBean);
        }
        return result;
    }

    /**
     * 缓存产品对应广告位映射关系
     *
     * @param productSceneMap Map集合<产品Id,广告位Id>
     */
    public static void saveProductSceneMap(Map<String, String> productSceneMap) {
        try {
            KvStorage.open(PRODUCT_ID_TO_SCENE_AD_IDS_KEY)
                    .encode(PRODUCT_ID_TO_SCENE_AD_IDS_KEY, JSON.toJSONString(productSceneMap));
        } catch (Exception e) {
        }
    }

    public static boolean isRegisteredId(String positionId) {
        return registeredIds.contains(positionId);
    }

    public static void addRegisteredId(String positionId) {
        registeredIds.add(positionId);
    }

    /**
     * 保存策略配置信息
     *
     * @param strategyBeans 自动策略配置表
     */
    public static void saveStrategyTablesConfig(AutoStrategyConfig.AutoStrategyConfigTables strategyBeans) {
        // Forwards to AutoStrategyCache.updateSingle, whereas saveStrategyTables passes the same
        // table type to updateTables.
        AutoStrategyCache.updateSingle(strategyBeans);
    }

    /**
     * Synchronous counterpart of saveConfigAsync: same storage and key, runs on the calling
     * thread, no callback.
     */
    public static void saveConfig(String positionId, PositionConfigBean bean) {
        try {
            KvStorage.open(CONFIG_CACHE_KEY)
                    .encode(positionId, JSON.toJSONString(bean));
        } catch (Exception e) {
        }
    }

    public static HighEcpmPositionConfigBean getHighEcpmConfig() {
        String json = null;
        HighEcpmPositionConfigBean result = null;
        try {
            // Returns null when nothing is stored or parsing fails; a failure is also reported
            // with the raw text.
            json = KvStorage.open(GLOBAL_CONFIG_STORE).decodeString(FILL_HIGH_ECPM_POOL_KEY, null);
            result = JSON.parseObject(json, HighEcpmPositionConfigBean.class);
        } catch (Exception e) {
            ErrorInfoBean errorBean = new ErrorInfoBean();
            errorBean.rawData = json;
            errorBean.description =  "解析缓存获取高价值广告池配置";
            StatisticsReporter.report(errorBean);
        }
        return result;
    }

    /**
     * 获取带过期时间的配置信息
     */
    public static GlobalConfigCache getGlobalConfigCache() {
        GlobalConfigCache result = null;
        try {
            // Failures here are only logged under LOG_TAG, not reported to statistics.
            String str = KvStorage.open(GLOBAL_CONFIG_STORE).decodeString(GLOBAL_CONFIG_WITH_EXPIRED_KEY);
            result = JSON.parseObject(str, GlobalConfigCache.class);
        } catch (Exception e) {
            LogUtils.loge(LOG_TAG, e);
        }
        return result;
    }

    /**
     * 判断服务器接口配置是否过期
     *
     * @return true 已过期
     */
    public static boolean isGlobalConfigExpired() {
        GlobalConfigCache cache = getGlobalConfigCache();
        // A missing or unparsable wrapper counts as expired, so before the first successful
        // saveGlobalConfig this returns true.
        return cache == null || cache.isExpired();
    }

    public static boolean isSharePoolEnabled() {
        return AutoStrategyCache.isSharePoolEnabled();
    }

    public static Map<String, AdSourceIDConfig> getAdSourceIdConfigs() {
        // Always returns a map, empty when nothing is stored or parsing fails, never null.
        Map<String, AdSourceIDConfig> sourceIds = new HashMap<>();
        try {
            String json = KvStorage.open(GLOBAL_CONFIG_STORE).decodeString(APP_SOURCE_CONFIG_KEY);
            List<AdSourceIDConfig> adSourceIDConfigList = JSON.parseArray(json, AdSourceIDConfig.class);
            if (adSourceIDConfigList != null) {
                for (AdSourceIDConfig sourceIDConfig : adSourceIDConfigList) {
                    // Entries without a platform are skipped, and keys are upper-cased, so lookups
                    // must use upper case; for example "abc" and "ABC" both land on key "ABC" and
                    // the later entry in the list wins.
                    if (sourceIDConfig.platform != null) {
                        sourceIds.put(sourceIDConfig.platform.toUpperCase(), sourceIDConfig);
                    }
                }
            }
        } catch (Exception ignore) {
        }
        return sourceIds;
    }

    /**
     * 缓存代码位展示次数的相关信息
     */
    public static class PositionShowCount {
        /**
         * 生成时间
         */
        @JSONField(name = "creationTime")
        public long creationTime;
        /**
         * 代码位当前展示次数，key:代码位Id，value:次数
         */
        @JSONField(name = "adPositionCurrentShowCountMap")
        public ConcurrentHashMap<String, Integer> adPositionShowCountMap;
    }

    /**
     * 广告源展示次数信息
     */
    public static class AdSourcesShowCount {
        /**
         * 生成时间
         */
        @JSONField(name = "creationTime")
        public long creationTime;
        /**
         * 今日（一自然天）各广告源展示次数，key:广告源ID，value:次数
         */
        @JSONField(name = "todaySourcesShowCountMap")
        public ConcurrentHashMap<String, Integer> todaySourcesShowCountMap;
    }

    /**
     * 广告类型展示次数信息
     */
    public static class AdTypeShowCount {
        /**
         * 生成时间
         */
        @JSONField(name = "creationTime")
        public long creationTime;
        /**
         * 今日（一自然天）各广告源类型展示的次数，key:广告源类型，value:次数
         */
        @JSONField(name = "todayTypeShowCountMap")
        public ConcurrentHashMap<Integer, Integer> todayTypeShowCountMap;

        /**
         * 今日（一自然天）各广告源类型展示的次数，排除必趣的广告类型
         */
        @JSONField(name = "todayTypeShowCountMapExcludeBingomobi")
        public ConcurrentHashMap<Integer, Integer> todayTypeShowCountMapExcludeBingomobi;

        /**
         * 累计各广告类型展示次数，key:广告源类型，value:次数
         */
        @JSONField(name = "totalTypeShowCountMap")
        public ConcurrentHashMap<Integer, Integer> totalTypeShowCountMap;
    }
}
