/*
 * Robolectric tests of CacheConfigStore with only AdConfigSwitch initialised and no SDK started.
 * They cover auto-strategy saves that prune strategies left out, along with their KV entries and
 * files. They also cover position configs, where a stored config wins over one in memory and
 * setting limitStg hides the stg id. Global config, app source, product-scene and show-count
 * storage are covered too. Some saves finish asynchronously, so tests wait on the main looper.
 */
package com.xm.ark.adcore.ad.loader.cache;

import static com.xm.ark.SdkTests.awaitMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tencent.mmkv.MMKV;
import com.xm.ark.adcore.ad.controller.AutoStrategyManager;
import com.xm.ark.adcore.ad.data.AutoStrategyConfig;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.config.GlobalConfigBean;
import com.xm.ark.adcore.core.AdConfigSwitch;
import com.xm.ark.adcore.core.SceneAdParams;
import com.xm.ark.adcore.utils.common.KvStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CacheConfigStoreTest {

    @Before
    public void setUp() {
        // The only setup: AdConfigSwitch gets the application and default params before each test.
        AdConfigSwitch.init(RuntimeEnvironment.getApplication(), new SceneAdParams());
    }

    /**
     * Builds one strategy per id, each with an empty table list.
     */
    private static AutoStrategyConfig config(String... ids) {
        ArrayList<AutoStrategyConfig.AutoStrategyConfigTables> list = new ArrayList<>();
        for (String id : ids) {
            AutoStrategyConfig.AutoStrategyConfigTables tables = new AutoStrategyConfig.AutoStrategyConfigTables();
            tables.setAutoStrategyId(id);
            tables.setAdAutoStrategyTables(new ArrayList<>());
            list.add(tables);
        }
        AutoStrategyConfig config = new AutoStrategyConfig();
        config.setAutoV2Strategies(list);
        return config;
    }

    @Test
    public void aStrategyLeftOutOfTheSavedConfigLosesItsEntryAndFile() throws Exception {
        // Opened on the same key AutoStrategyCache writes to, so the test can check entries
        // directly.
        MMKV mmkv = KvStorage.open(AutoStrategyCache.KEY_CONFIG_MMKV);
        assertFalse(AutoStrategyCache.hasCachedConfig());
        AutoStrategyConfig first = config("a", "b");
        CacheConfigStore.saveAutoStrategyConfig(first);
        // Saving b's tables separately gives b its own KV entry.
        CacheConfigStore.saveStrategyTablesConfig(first.getAutoV2Strategies().get(1));
        File fileOfB = AutoStrategyManager.getInstance().getCacheFile("b");
        // A one-byte file at b's cache path, so the later deletion can be seen.
        Files.write(fileOfB.toPath(), new byte[]{1});
        awaitMain(() -> AutoStrategyCache.hasCachedConfig() && mmkv.decodeString("b") != null);

        // The new config leaves out b. Pruning is asynchronous: the file disappears only after the
        // wait, and the KV entry is gone too.
        CacheConfigStore.saveAutoStrategyConfig(config("a"));
        awaitMain(() -> !fileOfB.exists());
        assertNull(mmkv.decodeString("b"));
    }

    @Test
    public void aStoredPositionConfigComesBeforeTheOneInMemory() {
        PositionConfigBean stored = new PositionConfigBean();
        stored.setStgId("stored");
        PositionConfigBean inMemory = new PositionConfigBean();
        CacheConfigStore.putMemoryConfig("p1", inMemory);
        CacheConfigStore.putMemoryConfig("p2", inMemory);
        List<String> saved = new ArrayList<>();
        // p1 is both stored and in memory. The stored copy wins and is flagged as coming from
        // cache, while p2, held only in memory, comes back as the same object.
        CacheConfigStore.saveConfig("p1", stored);
        // The callback runs only once the async save is done, and the wait below depends on it.
        CacheConfigStore.saveConfigAsync("p3", stored, () -> saved.add("p3"));

        assertTrue(CacheConfigStore.getPositionConfig("p1").isConfigFromCache());
        assertSame(inMemory, CacheConfigStore.getPositionConfig("p2"));
        awaitMain(() -> !saved.isEmpty());
        assertEquals("stored", CacheConfigStore.getStgId("p3"));
        // With limitStg set, saving p3 again makes getStgId return null.
        stored.setLimitStg("limit");
        CacheConfigStore.saveConfig("p3", stored);
        assertNull(CacheConfigStore.getStgId("p3"));
    }

    @Test
    public void globalConfigAppSourcesSceneMapAndShowCountsAreKept() {
        GlobalConfigBean global = new GlobalConfigBean();
        // A global config with no configs map is not kept: the read gives null and the config
        // counts as expired until one with values is saved.
        CacheConfigStore.saveGlobalConfig(global);
        assertNull(CacheConfigStore.getGlobalConfig());
        assertTrue(CacheConfigStore.isGlobalConfigExpired());
        global.configs = Map.of("key", "value");
        CacheConfigStore.saveGlobalConfig(global);
        assertEquals("value", CacheConfigStore.getGlobalConfig().configs.get("key"));
        assertFalse(CacheConfigStore.isGlobalConfigExpired());

        // The platform "csj" is keyed as "CSJ", and the entry without a platform is dropped.
        CacheConfigStore.saveAppSourceConfig("[{\"platform\":\"csj\"},{}]");
        assertEquals(Set.of("CSJ"), CacheConfigStore.getAdSourceIdConfigs().keySet());
        CacheConfigStore.saveProductSceneMap(Map.of("prd", "scene"));
        assertEquals(Map.of("prd", "scene"), CacheConfigStore.getProductSceneMap());

        // Show counts are saved asynchronously, so the test waits until a fresh read returns 3 for
        // p1.
        CacheConfigStore.PositionShowCount count = CacheConfigStore.getPositionShowCount();
        count.adPositionShowCountMap.put("p1", 3);
        CacheConfigStore.savePositionShowCount(count);
        awaitMain(() -> Integer.valueOf(3).equals(CacheConfigStore.getPositionShowCount().adPositionShowCountMap.get("p1")));
    }
}
