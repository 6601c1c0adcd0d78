/*
 * Given the shown ad's statistics bean and its loader, removes that ad from its pool.
 */
package unnamed;

import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.statistics.bean.StatisticsAdBean;

/**
 * Takes a shown ad out of the pool it was kept in.
 */
public interface CachePoolRemover {
    void removeFromCache(StatisticsAdBean statisticsAdBean, AdLoader adLoader);
}
