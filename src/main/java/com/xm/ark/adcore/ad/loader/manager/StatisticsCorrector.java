/*
 * Holds back ad statistics events (source, unit, impression) until a per-source eCPM table is
 * available, then fills their automatic-strategy bid fields from that table and reports them. Each
 * statistic callback either reports straight away through StatisticsReporter or queues a
 * PendingStatistic, as decided by shouldDelayReport. onBiddingEcpmTableReady installs the table
 * once, building a one-row "EMPTY" table when given null. flushPending then fills and reports
 * every queued item in source, unit, impression order before clearing the queues. onAdResult fills
 * a loader's bean directly once the table exists; the queues and table are shared state, and the
 * callbacks and flushPending are synchronized on this instance.
 */
package com.xm.ark.adcore.ad.loader.manager;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.xm.ark.adcore.ad.data.AutoStrategyConfig;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.statistics.bean.AdImpressionInfo;
import com.xm.ark.adcore.ad.statistics.bean.StatisticsAdBean;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AdStatisticsInterceptor;
import unnamed.StatisticsReporter;

/**
 * 自动策略字段补充
 */
public class StatisticsCorrector implements AdStatisticsInterceptor {

    private static final boolean DEBUG_ENABLED = false;

    private static final String TAG = "xmscenesdk_AD_STATIST\u81ea\u52a8\u57cb\u70b9\u4fee\u6b63";

    /**
     * Queues of deferred events, one per event kind; they only grow while ecpmTable is null and
     * are emptied by flushPending.
     */
    private final List<PendingStatistic> sourcePending = new ArrayList<>();
    private final List<PendingStatistic> unitPending = new ArrayList<>();
    private final List<PendingStatistic> impressionPending = new ArrayList<>();
    /**
     * Guards onBiddingEcpmTableReady so the table is installed and the queues flushed at most
     * once.
     */
    private final AtomicBoolean tableBuilt = new AtomicBoolean(false);
    private final AtomicBoolean unitReported = new AtomicBoolean(false);
    /**
     * Stays null until onBiddingEcpmTableReady runs; null means prices are not ready, and
     * resolveSourceKey and fillBidEcpmInfo need it non-null.
     */
    private Map<String, LoaderManager.EcpmEntry> ecpmTable;

    /**
     * Null-safe comparison: a null stgType is not a bid type, and only "3" or "6" count.
     */
    private boolean isBidStrategyType(StatisticsAdBean adBean) {
        String stgType = adBean.getStgType();
        return Objects.equals(stgType, "3") || Objects.equals(stgType, "6");
    }


    /**
     * Copies bid data from the entry onto the bean and does nothing when either is null. The bid
     * source id falls back to the entry's sourceId when bidSourceId is empty. Level and range
     * fields are set only when the strategy item or interval exists; otherwise earlier values on
     * the bean stay.
     */
    private void fillAutoStrategy(
            StatisticsAdBean adBean,
            LoaderManager.EcpmEntry ecpmEntry,
            AutoStrategyConfig.EcpmInterval interval) {
        if (ecpmEntry != null
                && adBean != null) {

            adBean.setBidSourceId(
                    !TextUtils.isEmpty(ecpmEntry.bidSourceId)
                            ? ecpmEntry.bidSourceId
                            : ecpmEntry.sourceId);
            adBean.setBidSourceIdMax(ecpmEntry.bidSourceIdMax);
            adBean.setBidPrice(ecpmEntry.bidPrice);
            adBean.setBidPriceMax(ecpmEntry.bidPriceMax);

            if (ecpmEntry.strategyItem != null) {
                adBean.setBidLevel(ecpmEntry.strategyItem.getAbscissa());
                adBean.setBidRange(
                        ecpmEntry.strategyItem.getBidPriceLow(),
                        ecpmEntry.strategyItem.getBidPriceHigh());
            }
            if (interval != null) {
                adBean.setWtfLevel(interval.getOrdinate());
                adBean.setWtfRange(interval.getEcpmGapLow(), interval.getEcpmGapHigh());
            }
        }
    }

    /**
     * Fallback input for buildEcpmTable: one "EMPTY" source priced 0.0, the row resolveSourceKey
     * maps every unknown source to.
     */
    private Map<String, Double> buildEmptyEcpmMap() {
        Map<String, Double> average = new HashMap<>();
        average.put("EMPTY", 0.0);
        return average;
    }

    /**
     * 返回true表示价格表未就绪，埋点需延后上报
     */
    private boolean shouldDelayReport(StatisticsAdBean adBean, String eventName) {
        logInfo("\u68c0\u67e5\u662f\u5426\u9700\u8981\u62e6\u622a" + eventName + "\u57cb\u70b9\u4e0a\u62a5");
        boolean hasBidRange = !TextUtils.isEmpty(adBean.getBidRange());
        boolean isBidType = isBidStrategyType(adBean);
        // Delays only when all three hold: not a bid type, no bid range yet, and no table.
        // Example: stgType "6" reports at once even with no table, and a bean that already has a
        // bid range also reports at once. Once the table is installed, nothing is delayed again.
        if (!isBidType && !hasBidRange && ecpmTable == null) {
            logDebug("Bidding[" + adBean.getPlacementId() + "]\u4ef7\u683c\u672a\u62ff\u5b8c\uff0c\u62e6\u622a\u57cb\u70b9\u5e76\u7b49\u5f85\u8865\u5145Bid_range\u5c5e\u6027");
            return true;
        }
        if (isBidType) {
            logInfo("\u9ad8\u4ef7\u6c60/\u515c\u5e95\u6c60\u4e0d\u9700\u8981\u4fee\u6b63\u81ea\u52a8\u7b56\u7565\u57cb\u70b9\uff0c\u76f4\u63a5\u4e0a\u62a5");
            return false;
        }
        logInfo("\u4ee3\u7801\u4f4d[" + adBean.getPlacementId() + "]\u5df2\u6709Bid_range\u5c5e\u6027\uff0c\u4e0d\u9700\u8981\u5ef6\u540e\u8865\u5145\uff0c\u76f4\u63a5\u4e0a\u62a5\u57cb\u70b9");
        return false;
    }

    /**
     * Turns a source-to-average-price map into EcpmEntry rows keyed by source id, each with the
     * bidding property and the given priority.
     */
    private Map<String, LoaderManager.EcpmEntry> buildEcpmTable(
            Map<String, Double> averageBiddingEcpm,
            int priority) {
        Map<String, LoaderManager.EcpmEntry> ecpmTable = new HashMap<>();
        long startTime = System.currentTimeMillis();
        for (Map.Entry<String, Double> bidEcpm : averageBiddingEcpm.entrySet()) {
            String sourceId = bidEcpm.getKey();
            Double priceObject = bidEcpm.getValue();
            // Example: a price of -2.5 gives smoothed 0.0 but raw -2.5, and a null price gives
            // smoothed 0.0 and raw -1.0. The entry is created with a non-negative price while
            // bidPrice keeps the missing or negative value.
            double smoothedPrice = priceObject == null || priceObject < 0
                    ? 0.0
                    : priceObject;
            double rawPrice = priceObject == null
                    ? -1.0 : priceObject;
            LoaderManager.EcpmEntry item = LoaderManager.createEntry(
                    PositionConfigBean.PositionConfigItem.PROPERTY_BIDDING,
                    null,
                    priority,
                    smoothedPrice,
                    sourceId);
            item.bidPrice = rawPrice;
            ecpmTable.put(sourceId, item);
        }
        LogUtils.logd(null, "\u6ca1\u914dBidding\uff0c\u751f\u6210\u9ed8\u8ba4Ecpm\u4e3a0\u5339\u914d\u7684\u4e8c\u7ef4\u8868\uff0c\u65b9\u6cd5\u8017\u65f6\uff1a" + (System.currentTimeMillis() - startTime) + "ms");
        return ecpmTable;
    }

    /**
     * Unknown source ids map to "EMPTY". If the table lacks that key too, as a caller-supplied map
     * may, the lookup returns null and fillAutoStrategy leaves the bean unchanged. Throws
     * NullPointerException if ecpmTable is still null.
     */
    private String resolveSourceKey(String sourceId) {
        return !ecpmTable.containsKey(sourceId) ? "EMPTY" : sourceId;
    }

    private void logDebug(String message) {
        LogUtils.logd(TAG, message);
    }

    /**
     * Writes only when DEBUG_ENABLED is true, unlike logDebug, which always logs.
     */
    private void logInfo(String message) {
        if (DEBUG_ENABLED) {
            LogUtils.logi(TAG, message);
        }
    }

    /**
     * Runs after ecpmTable is set. It reports every queued item and then clears all three queues,
     * so each item is reported once.
     */
    private synchronized void flushPending() {
        AutoStrategyConfig.EcpmInterval interval = null;
        LoaderManager.EcpmEntry ecpmEntry = null;
        for (PendingStatistic pending : sourcePending) {
            String mappedSourceId = resolveSourceKey(pending.bean.getSourceId());
            // Example: with a table built from buildEmptyEcpmMap, a pending bean whose source is
            // absent looks up "EMPTY" and gets the 0.0-priced entry.
            ecpmEntry = ecpmTable.get(mappedSourceId);
            // The interval is computed only for a found entry whose priority is not "bid";
            // otherwise the item has none.
            interval = null;
            if (ecpmEntry != null && !pending.bean.getPriority().equals("bid")) {
                interval = LoaderManager.computeInterval(pending.bean.getAdEcpm(), ecpmEntry);
            }
            fillAutoStrategy(pending.bean, ecpmEntry, interval);
            logDebug("\u8865\u5145\u4ee3\u7801\u4f4d[" + pending.bean.getPlacementId() + "]\u7684\u81ea\u52a8\u7b56\u7565\u5b57\u6bb5\uff0c\u5e76\u4e0a\u62a5\u57cb\u70b9");
            StatisticsReporter.reportAdSource(pending.bean, pending.priority, pending.spaceId);
        }
        for (PendingStatistic pending : unitPending) {
            if (TextUtils.isEmpty(pending.bean.getBidRange())) {
                fillAutoStrategy(pending.bean, ecpmEntry, interval);
            }
            StatisticsReporter.reportAdUnit(pending.bean, pending.successTime,
                    pending.successLevel, pending.successTotalLevel);
        }
        // Impression items are reported as queued, without filling strategy fields.
        for (PendingStatistic pending : impressionPending) {
            StatisticsReporter.reportAdImpression(pending.bean, pending.impression,
                    pending.priority, pending.spaceId);
        }
        sourcePending.clear();
        unitPending.clear();
        impressionPending.clear();
    }

    /**
     * Reports at once or queues the event with its priority and space id. It shares the instance
     * lock with flushPending, so queueing and draining do not interleave.
     */
    @Override
    public synchronized void onAdSourceStatistic(StatisticsAdBean adBean, int failedPriority, String failedSpaceId) {
        if (!shouldDelayReport(adBean, "ad_source")) {
            StatisticsReporter.reportAdSource(adBean, failedPriority, failedSpaceId);
        } else {
            PendingStatistic pending = new PendingStatistic(
                    adBean,
                    failedPriority,
                    failedSpaceId);
            sourcePending.add(pending);
        }
    }

    /**
     * Queued unit events keep their time and level values for the reporter.
     */
    @Override
    public synchronized void onAdUnitStatistic(StatisticsAdBean adBean, long successTime, long successLevel,
            long successTotalLevel) {
        if (!shouldDelayReport(adBean, "ad_unit")) {
            StatisticsReporter.reportAdUnit(adBean, successTime, successLevel, successTotalLevel);
        } else {
            PendingStatistic pending = new PendingStatistic(
                    adBean,
                    successTime,
                    successLevel,
                    successTotalLevel);
            unitPending.add(pending);
        }
    }

    /**
     * Queued impression events keep the impression info, priority and space id.
     */
    @Override
    public synchronized void onAdImpressionStatistic(StatisticsAdBean adBean, AdImpressionInfo impression, int impressionPriority, String impressionSpaceId) {
        if (!shouldDelayReport(adBean, "ad_impression")) {
            StatisticsReporter.reportAdImpression(adBean, impression, impressionPriority, impressionSpaceId);
        } else {
            PendingStatistic pending = new PendingStatistic(
                    adBean,
                    impressionPriority,
                    impressionSpaceId,
                    impression);
            impressionPending.add(pending);
        }
    }

    /**
     * Only the first call takes effect, and later calls are ignored whatever map they pass. A null
     * map yields a table whose only row is "EMPTY" at price 0.0 with the given priority, and a
     * non-null map is used as given. The table is set before flushPending so the queued beans can
     * be filled from it.
     */
    public void onBiddingEcpmTableReady(@Nullable Map<String, LoaderManager.EcpmEntry> entryMap, int priority) {
        if (tableBuilt.compareAndSet(false, true)) {
            logInfo("\u5df2\u751f\u6210Bidding Ecpm\u8868\uff0c\u5f00\u59cb\u68c0\u67e5\u5e76\u8865\u5145\u57cb\u70b9");
            if (entryMap == null) {
                ecpmTable = buildEcpmTable(buildEmptyEcpmMap(), priority);
            } else {
                ecpmTable = entryMap;
            }
            flushPending();
        }
    }

    /**
     * True for a non-null worker in auto-strategy or bidding mode; a null worker gives false.
     */
    public boolean isWorkerReady(AdWorker adWorker) {
        return adWorker != null &&
                (adWorker.isAutoStrategyMode() || adWorker.isBiddingMode());
    }

    public void onAdUnitReported() {
        logInfo("\u6536\u5230Ad_unit\u57cb\u70b9\u4e0a\u62a5\u4e8b\u4ef6");
        if (unitReported.compareAndSet(false, true)) {
        }
    }

    public void onAdResult(AdLoader loader, boolean success, boolean isBottom) {
        // Skips bid-type beans. With a table and no bid range yet, it fills the bean now; without
        // a table, or when a bid range is already set, it only logs and leaves the bean as is.
        if (isBidStrategyType(loader.getStatisticsAdBean())) return;

        logInfo("onAdResult \u4ee3\u7801\u4f4d[" + loader.getPositionId() + "]\u6709\u7ed3\u679c\uff1a" + (success ? "\u586b\u5145\u6210\u529f" : "\u586b\u5145\u5931\u8d25"));
        if (ecpmTable != null && TextUtils.isEmpty(loader.getStatisticsAdBean().getBidRange())) {
            fillBidEcpmInfo(loader, isBottom);
            logDebug("\u5df2\u6709\u4ef7\u683c\u8868\uff0c \u4ee3\u7801\u4f4d[" + loader.getPositionId() + "]\u76f4\u63a5\u8865\u5145Bid_range\u57cb\u70b9");
        } else if (ecpmTable == null) {
            logInfo("Bidding \u4ef7\u683c\u672a\u62ff\u5b8c\uff0c\u7b49\u5f85\u8865\u5145\u57cb\u70b9");
        } else {
            logInfo("onAdResult \u4ee3\u7801\u4f4d[" + loader.getPositionId() + "]\u5df2\u6709Bid_range\u5c5e\u6027\uff0c\u4e0d\u9700\u8981\u8865\u5145\u57cb\u70b9");
        }
    }

    private void fillBidEcpmInfo(AdLoader loader, boolean isBottom) {
        // Looks up the entry by the loader's source type through resolveSourceKey, so an unknown
        // type uses the "EMPTY" row when the table has one.
        String mappedSourceId = resolveSourceKey(loader.getSource().getSourceType());
        LoaderManager.EcpmEntry ecpmEntry = ecpmTable.get(mappedSourceId);
        // A bottom result (isBottom) gets no interval, so its wtf fields are not set here.
        AutoStrategyConfig.EcpmInterval interval = !isBottom
                ? LoaderManager.computeInterval(loader.getEcpm(), ecpmEntry)
                : null;
        fillAutoStrategy(loader.getStatisticsAdBean(), ecpmEntry, interval);
    }

    /**
     * One deferred event. Each constructor sets only the fields its event kind needs, so the other
     * fields stay at 0 or null. The int and String constructor serves source events, the
     * three-long one unit events, and the four-argument one impressions.
     */
    private static final class PendingStatistic {
        private final StatisticsAdBean bean;
        private int priority;
        private String spaceId;
        private long successTime;
        private long successLevel;
        private long successTotalLevel;
        private AdImpressionInfo impression;

        private PendingStatistic(StatisticsAdBean adBean, int failedPriority, String failedSpaceId) {
            bean = adBean;
            priority = failedPriority;
            spaceId = failedSpaceId;
        }

        public PendingStatistic(
                StatisticsAdBean adBean,
                long time,
                long level,
                long totalLevel) {
            bean = adBean;
            successTime = time;
            successLevel = level;
            successTotalLevel = totalLevel;
        }

        public PendingStatistic(StatisticsAdBean adBean, int priority, String spaceId, AdImpressionInfo impression) {
            this.bean = adBean;
            this.priority = priority;
            this.spaceId = spaceId;
            this.impression = impression;
        }
    }
}
