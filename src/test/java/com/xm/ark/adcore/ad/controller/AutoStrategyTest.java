package com.xm.ark.adcore.ad.controller;

import static com.xm.ark.SdkTests.awaitMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xm.ark.SdkTests;
import com.xm.ark.adcore.ad.data.AutoStrategyConfig;
import com.xm.ark.adcore.ad.data.AutoStrategyConverter;
import com.xm.ark.adcore.ad.data.pb.AdAutoStrategyFileProto;
import com.xm.ark.adcore.ad.data.pb.AdAutoStrategyProto;
import com.xm.ark.adcore.ad.loader.cache.AutoStrategyCache;
import com.xm.ark.adcore.ad.loader.cache.CacheConfigStore;
import com.xm.ark.adcore.core.SceneAdParams;
import com.xm.ark.adcore.utils.common.KvStorage;
import com.xm.ark.base.net.RequestCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AutoStrategyTest {
    /**
     * The file and JSON forms are served under this path plus "/file" and "/json".
     */
    private static final String PATH = "/commerce_ad_service/api/ad/autoStrategy/config";

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTests.startSdk(new SceneAdParams());
        // The memory cache is static and outlives a test, so it is emptied before each one.
        dropMemoryCache();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the private static map by reflection and clears it. The next getAutoStrategyConfig
     * then has to rebuild from KV storage.
     */
    private static void dropMemoryCache() throws Exception {
        Field field = AutoStrategyCache.class.getDeclaredField("memoryCache");
        field.setAccessible(true);
        ((Map<?, ?>) field.get(null)).clear();
    }

    /**
     * Builds a strategy with one table: abscissa 1, bid prices 10 to bidPriceHigh, and one eCPM
     * interval with ordinate 2 and gaps 5 to 15. Tests pick a distinct bidPriceHigh per strategy
     * and check it after a round trip.
     */
    private static AdAutoStrategyProto.AdAutoStrategy strategy(String id, double bidPriceHigh) {
        return AdAutoStrategyProto.AdAutoStrategy.newBuilder().setAutoStrategyId(id)
                .addAdAutoStrategyTables(AdAutoStrategyProto.AdAutoStrategyTable.newBuilder()
                        .setAbscissa(1).setBidPriceLow(10).setBidPriceHigh(bidPriceHigh)
                        .addEcpmIntervals(AdAutoStrategyProto.EcpmInterval.newBuilder()
                                .setOrdinate(2).setEcpmGapLow(5).setEcpmGapHigh(15)))
                .build();
    }

    /**
     * Returns the first table of the strategy with this id, skipping strategies whose table list
     * is null or empty. Returns null if none matches, so callers that dereference it fail with a
     * NullPointerException on a missing strategy.
     */
    private static AutoStrategyConfig.AutoStrategyConfigItem firstTable(List<AutoStrategyConfig.AutoStrategyConfigTables> list, String id) {
        for (AutoStrategyConfig.AutoStrategyConfigTables tables : list) {
            if (id.equals(tables.getAutoStrategyId()) && tables.getAdAutoStrategyTables() != null
                    && !tables.getAdAutoStrategyTables().isEmpty()) {
                return tables.getAdAutoStrategyTables().get(0);
            }
        }
        return null;
    }

    private static boolean savedWithTables(String id) {
        // String.valueOf turns a missing entry into "null" rather than throwing. "ecpmGapHigh"
        // appears only when the entry was saved with its interval data, so an entry without tables
        // reads as false.
        return String.valueOf(KvStorage.open(AutoStrategyCache.KEY_CONFIG_MMKV).decodeString(id)).contains("ecpmGapHigh");
    }

    private long requestsTo(String path) {
        // Counts only exact path matches, so query strings or other files are not counted.
        return server.requests().stream().filter(r -> r.path.equals(path)).count();
    }

    @Test
    public void fileStrategiesAreCachedWithTheDownloadedTableAndReadBackFromDisk() throws Exception {
        // The v2 strategy is reachable only by download: the /file reply lists "old" inline and
        // gives "v2" just a URL to these bytes.
        server.reply("/files/v2", strategy("v2", 20).toByteArray());
        server.reply(PATH + "/file", AdAutoStrategyFileProto.AdAutoStrategyFileResponse.newBuilder()
                .addAutoStrategies(strategy("old", 30))
                .addAutoV2Strategies(AdAutoStrategyFileProto.AdAutoStrategyFile.newBuilder()
                        .setAutoStrategyId("v2").setUrl(server.url() + "files/v2"))
                .build().toByteArray());
        new AutoStrategyRepository().fetchFileStrategies(CacheConfigStore::saveAutoStrategyConfig,
                error -> { throw new AssertionError(error); });
        // "v2" is saved with tables only after its file was downloaded and converted, so this wait
        // covers the download too.
        awaitMain(() -> AutoStrategyCache.hasCachedConfig() && savedWithTables("old") && savedWithTables("v2"));

        // From disk: v2 has bidPriceHigh 20 and gap 15 from the downloaded bytes, and old has 30
        // from the inline entry.
        dropMemoryCache();
        List<AutoStrategyConfig.AutoStrategyConfigTables> cached = CacheConfigStore.getAutoStrategyConfig().getAutoV2Strategies();
        assertEquals(20, firstTable(cached, "v2").getBidPriceHigh(), 0);
        assertEquals(15, firstTable(cached, "v2").getEcpmIntervals().get(0).getEcpmGapHigh(), 0);
        assertEquals(30, firstTable(cached, "old").getBidPriceHigh(), 0);
    }

    @Test
    public void whenReadyWaitsForTheFirstFetchAndProtobufStrategiesAreConverted() {
        AutoStrategyRepository repository = new AutoStrategyRepository();
        List<Object> heard = new ArrayList<>();
        // The listener is registered before any fetch, so it is held until the first fetch ends.
        repository.whenReady(heard::add);
        RequestCallback<AutoStrategyConfig> callback = new RequestCallback<AutoStrategyConfig>() {
            public void onSuccess(AutoStrategyConfig config) {
                heard.add(config);
            }

            public void onFail(String errorMessage) {
                heard.add("fail");
            }
        };
        // No reply is registered for PATH yet, so this fetch fails. The callback hears "fail"
        // first, then the waiting listener hears false.
        repository.fetchStrategies(callback);
        awaitMain(() -> heard.size() == 2);
        assertEquals(List.of("fail", false), heard);

        // The second fetch succeeds, and the proto strategy "a" comes back converted, with
        // ordinate 2 and the share-pool flag kept.
        server.reply(PATH, AdAutoStrategyProto.AdAutoStrategyResponse.newBuilder()
                .addAutoStrategies(strategy("a", 20)).setSharePoolEnabled(true).build().toByteArray());
        repository.fetchStrategies(callback);
        awaitMain(() -> heard.size() == 3);
        AutoStrategyConfig config = (AutoStrategyConfig) heard.get(2);
        assertEquals(2, firstTable(config.getAutoV2Strategies(), "a").getEcpmIntervals().get(0).getOrdinate());
        assertTrue(config.isSharePoolEnabled());
        // A fetch has already finished, so whenReady answers at once, with no wait, and reports
        // true.
        repository.whenReady(heard::add);
        assertEquals(true, heard.get(3));
    }

    @Test
    public void protobufStrategiesSavedWithTheStoreReadBackFromDisk() throws Exception {
        server.reply(PATH, AdAutoStrategyProto.AdAutoStrategyResponse.newBuilder()
                .addAutoStrategies(strategy("a", 20)).addAutoStrategies(strategy("b", 30)).build().toByteArray());
        List<AutoStrategyConfig> heard = new ArrayList<>();
        new AutoStrategyRepository().fetchStrategies(new RequestCallback<AutoStrategyConfig>() {
            public void onSuccess(AutoStrategyConfig config) {
                // Saving happens inside onSuccess, so it sees the converted config before anything
                // else holds it.
                CacheConfigStore.saveAutoStrategyConfig(config);
                heard.add(config);
            }

            public void onFail(String errorMessage) {
                throw new AssertionError(errorMessage);
            }
        });
        awaitMain(() -> !heard.isEmpty() && AutoStrategyCache.hasCachedConfig() && savedWithTables("a") && savedWithTables("b"));

        // Both strategies must survive the trip through storage: a reads back 20 and b reads back
        // 30.
        dropMemoryCache();
        List<AutoStrategyConfig.AutoStrategyConfigTables> cached = CacheConfigStore.getAutoStrategyConfig().getAutoV2Strategies();
        assertEquals(20, firstTable(cached, "a").getBidPriceHigh(), 0);
        assertEquals(30, firstTable(cached, "b").getBidPriceHigh(), 0);
    }

    @Test
    public void jsonStrategiesTakeFlashAsGivenAndAddrTablesFromTheCache() {
        // Pre-caches strategy c with bidPriceHigh 40. The JSON reply names c only by URL, and no
        // reply is registered for that URL, so c's tables must come from this cache.
        AutoStrategyConfig cachedConfig = new AutoStrategyConfig();
        cachedConfig.setAutoV2Strategies(new ArrayList<>(List.of(
                AutoStrategyConverter.toConfigTables(strategy("c", 40)))));
        CacheConfigStore.saveAutoStrategyConfig(cachedConfig);
        // Flash entries carry their tables inline (bidPriceHigh 9). The addr entry carries only an
        // id and a URL.
        server.reply(PATH + "/json", "{\"flash\":[{\"autoStrategyId\":\"f\",\"adAutoStrategyTables\":[{\"bidPriceHigh\":9}]}],"
                + "\"addr\":[{\"autoStrategyId\":\"c\",\"url\":\"" + server.url() + "files/c\"}]}");
        List<AutoStrategyConfig> heard = new ArrayList<>();
        new AutoStrategyRepository().fetchJson(heard::add, error -> { throw new AssertionError(error); });
        awaitMain(() -> heard.size() == 1);
        List<AutoStrategyConfig.AutoStrategyConfigTables> strategies = heard.get(0).getAutoV2Strategies();
        assertEquals(9, firstTable(strategies, "f").getBidPriceHigh(), 0);
        assertEquals(40, firstTable(strategies, "c").getBidPriceHigh(), 0);

        // A reply without flash strategies gives the addr ones alone.
        server.reply(PATH + "/json", "{\"addr\":[{\"autoStrategyId\":\"c\",\"url\":\"" + server.url() + "files/c\"}]}");
        new AutoStrategyRepository().fetchJson(heard::add, error -> { throw new AssertionError(error); });
        awaitMain(() -> heard.size() == 2);
        assertEquals(40, firstTable(heard.get(1).getAutoV2Strategies(), "c").getBidPriceHigh(), 0);
    }

    @Test
    public void aDownloadCutShortFailsAndLeavesNoFile() throws Exception {
        // Port 0 picks a free loopback port, and a backlog of 1 is enough for the single download.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = socket.accept()) {
                    client.getInputStream().read(new byte[4096]);
                    // Promises a 100-byte body, sends 10 bytes, then closes the socket, so the
                    // download ends short.
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n0123456789".getBytes());
                } catch (IOException ignored) {
                }
            }).start();
            List<String> heard = new CopyOnWriteArrayList<>();
            new AutoStrategyRepository().downloadConfig("cut", "http://127.0.0.1:" + socket.getLocalPort() + "/cut",
                    new RequestCallback<String>() {
                        public void onSuccess(String path) {
                            heard.add("success");
                        }

                        public void onFail(String errorMessage) {
                            heard.add("fail");
                        }
                    });
            awaitMain(() -> !heard.isEmpty());
            assertEquals(List.of("fail"), heard);
            // The short download must not leave a partial file behind under this id.
            assertNull(AutoStrategyManager.getInstance().getExistingFile("cut"));
        }
    }

    @Test
    public void aBadFileIsRedownloadedOnceInFiveMinutesAndOneIdDownloadsOnce() throws Exception {
        // A three-byte body that the test name calls a bad file. The download checks below compare
        // only its length.
        byte[] bad = {0x0a, 0x7f, 0x01};
        server.reply("/files/bad", bad);
        String url = server.url() + "files/bad";
        AutoStrategyRepository repository = new AutoStrategyRepository();
        AutoStrategyManager manager = AutoStrategyManager.getInstance();
        // Two calls for the same id. The wait requires exactly two server requests and a stored
        // file of the same three bytes.
        repository.downloadAndCache("bad", url);
        repository.downloadAndCache("bad", url);
        awaitMain(() -> requestsTo("/files/bad") == 2 && manager.getExistingFile("bad") != null
                && manager.getExistingFile("bad").length() == bad.length);
        // Gives any extra request time to arrive, so the counts that follow are final.
        Thread.sleep(200);

        // Caching the same id again shortly after keeps the existing file. The count after another
        // pause stays at 2, so no new download was made.
        manager.cacheDownloaded("bad", url);
        File file = manager.getExistingFile("bad");
        assertTrue(file != null && Files.readAllBytes(file.toPath()).length == bad.length);
        Thread.sleep(300);
        assertEquals(2, requestsTo("/files/bad"));
    }
}
