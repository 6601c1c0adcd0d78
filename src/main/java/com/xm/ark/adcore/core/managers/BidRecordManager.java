/*
 * A process-wide singleton keeps, per position type and mode, the parameters of the last ad shown.
 * getBaiduParams returns that map using the same key that record built.
 */
package com.xm.ark.adcore.core.managers;

import android.util.ArrayMap;

import com.xm.ark.adcore.ad.loader.AdLoader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Records the last ad shown for each position type, bidding and waterfall apart, so that the next
 * request to a network can carry it: A its price, B its platform, C its code position and S its
 * session.
 */
public class BidRecordManager {
    private static final BidRecordManager INSTANCE = new BidRecordManager();
    /**
     * A ConcurrentHashMap lets record and lookup run on different threads. Each value is a fresh
     * ArrayMap built per record call and never changed here afterwards.
     */
    private final Map<String, ArrayMap<String, String>> records = new ConcurrentHashMap<>();

    public static BidRecordManager getInstance() {
        return INSTANCE;
    }

    public void record(AdLoader adLoader) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("A", String.valueOf(adLoader.getEcpm()));
        params.put("B", adLoader.getSource().getSourceType());
        params.put("C", adLoader.getPositionId());
        params.put("S", adLoader.getStatisticsAdBean().getSessionId());
        // Replaces any earlier record for this type and mode, so only the latest shown ad is kept.
        records.put(key(adLoader.getPositionType(), adLoader.isBiddingMode()), params);
    }

    /**
     * The record of the last ad shown for the position type, or null before one is shown.
     */
    public ArrayMap<String, String> getBaiduParams(int positionType, boolean isBidding) {
        return records.get(key(positionType, isBidding));
    }

    private static String key(int positionType, boolean isBidding) {
        // Example: positionType 3 with isBidding true gives "3_bid", and false gives
        // "3_waterfall"; the int is concatenated as text, not added.
        return positionType + (isBidding ? "_bid" : "_waterfall");
    }
}
