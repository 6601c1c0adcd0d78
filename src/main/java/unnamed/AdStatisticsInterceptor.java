/*
 * A hook with one method per reported event kind: each gets the loader's statistics bean plus the
 * same extras that StatisticsReporter adds to its ad_source, ad_unit and ad_impression events.
 */
package unnamed;

import com.xm.ark.adcore.ad.statistics.bean.AdImpressionInfo;
import com.xm.ark.adcore.ad.statistics.bean.StatisticsAdBean;

/**
 * Gets a load's ad source, ad unit and impression events before they are reported.
 */
public interface AdStatisticsInterceptor {
    void onAdSourceStatistic(StatisticsAdBean adBean, int failedPriority, String failedSpaceId);

    void onAdUnitStatistic(StatisticsAdBean adBean, long successTime, long successLevel, long successTotalLevel);

    void onAdImpressionStatistic(StatisticsAdBean adBean, AdImpressionInfo impression, int impressionPriority,
                                 String impressionSpaceId);
}
