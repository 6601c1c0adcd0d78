/*
 * Chooses and runs the removal of an AdLoader from one of four shared ad cache pools: high-eCPM,
 * share-code, bottom or normal. create inspects the loader's pool flags and returns a
 * CachePoolRemover bound to the given AdWorker and log tag, and the caller later invokes
 * removeFromCache with a statistics bean and the loader. Each remover follows the same sequence:
 * take its pool key from the worker, log, record the pool's description on the bean, report the
 * cache pool, remove the loader from the static pool obtained from BaseAdCache, then record the
 * description again.
 */
package com.xm.ark.adcore.ad.loader.manager;

import androidx.annotation.NonNull;

import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.loader.cache.BaseAdCache;
import com.xm.ark.adcore.ad.loader.cache.BottomPoolOperator;
import com.xm.ark.adcore.ad.loader.cache.HighEcpmPoolOperator;
import com.xm.ark.adcore.ad.loader.cache.ISharePoolCache;
import com.xm.ark.adcore.ad.loader.cache.ShareCodePoolOperator;
import com.xm.ark.adcore.ad.statistics.bean.StatisticsAdBean;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.base.utils.log.LogUtils;

import unnamed.CachePoolRemover;
import unnamed.StatisticsReporter;

public class CachePoolRemoverFactory {

    /**
     * Flags are checked in a fixed order, so a loader that reports more than one pool flag gets
     * the first match: high-eCPM beats share, and share beats bottom. A loader with none of the
     * three flags falls back to the normal pool remover. The worker and tag are only stored here,
     * so a null worker fails later, in removeFromCache, when its key getter is called.
     */
    public static CachePoolRemover create(@NonNull AdLoader adLoader, AdWorker worker, String tag) {

        if (adLoader.isHighEcpmPoolCache()) {
            return new HighEcpmPoolRemover(worker, tag);
        }

        if (adLoader.isAdCodeSharePoolCache()) {
            return new SharePoolRemover(worker, tag);
        }

        if (adLoader.isBottomAdPoolCache()) {
            return new BottomPoolRemover(worker, tag);
        }

        return new NormalPoolRemover(worker, tag);
    }

    /**
     * Removes from the normal pool, keyed by the worker's normal cache key.
     */
    private static final class NormalPoolRemover implements CachePoolRemover {
        private final AdWorker worker;
        private final String tag;

        public NormalPoolRemover(AdWorker worker, String tag) {
            this.worker = worker;
            this.tag = tag;
        }

        @Override
        public void removeFromCache(StatisticsAdBean statisticsAdBean, AdLoader adLoader) {
            String normalCacheKey = worker.getNormalCacheKey();

            LogUtils.logi(
                    tag,
                    "\u5f00\u59cb\u79fb\u9664\u666e\u901a\u6c60\u7f13\u5b58 \uff1a" + "sceneId " + adLoader.getSceneAdId() + ", positionId :" + adLoader
                            .getPositionId() + ",key: " + normalCacheKey);

            ISharePoolCache normalPoolCache = BaseAdCache.getNormalPoolCache();
            // The description is set before reporting, so reportCachePool receives the bean while
            // it still describes the pool with the loader present; the later setter replaces it
            // with the state after removal.
            statisticsAdBean.setCachePoolStrWhenAdShow(normalPoolCache.describe(normalCacheKey));
            // Passes the fixed value 3 with the key and position id; every remover in this factory
            // passes the same value.
            StatisticsReporter.reportCachePool(statisticsAdBean, normalCacheKey, 3, adLoader.getPositionId());
            normalPoolCache.removeAdLoader(normalCacheKey, adLoader);
            statisticsAdBean.setCachePoolStrWhenAdShow(normalPoolCache.describe(normalCacheKey));
        }
    }

    /**
     * Same sequence as the normal remover, but on the share-code pool, using the worker's share
     * key and removeShareLoader.
     */
    private static final class SharePoolRemover implements CachePoolRemover {
        private final AdWorker worker;
        private final String tag;

        public SharePoolRemover(AdWorker worker, String tag) {
            this.worker = worker;
            this.tag = tag;
        }

        @Override
        public void removeFromCache(StatisticsAdBean statisticsAdBean, AdLoader adLoader) {
            String shareKey = worker.getShareCacheKey();

            LogUtils.logi(tag,
                    "\u5f00\u59cb\u79fb\u9664\u5171\u4eab\u6c60\u7f13\u5b58 \uff1a" + "sceneId " + adLoader.getSceneAdId() + ", positionId :" + adLoader
                            .getPositionId() + ",key: " + shareKey);
            ShareCodePoolOperator shareCacheOperator = BaseAdCache.getSharePoolCache();
            statisticsAdBean.setCachePoolStrWhenAdShow(
                    shareCacheOperator.describe(shareKey));
            StatisticsReporter.reportCachePool(statisticsAdBean, shareKey, 3, adLoader.getPositionId());
            shareCacheOperator.removeShareLoader(shareKey, adLoader);
            statisticsAdBean.setCachePoolStrWhenAdShow(
                    shareCacheOperator.describe(shareKey));
        }
    }

    /**
     * Same sequence on the bottom pool, using the worker's bottom key and removeBottomLoader.
     */
    private static final class BottomPoolRemover implements CachePoolRemover {
        private final String tag;
        private final AdWorker worker;

        public BottomPoolRemover(AdWorker worker, String tag) {
            this.tag = tag;
            this.worker = worker;
        }

        @Override
        public void removeFromCache(StatisticsAdBean statisticsAdBean, AdLoader adLoader) {

            String bottomCacheKey = worker.getBottomCacheKey();

            LogUtils.logi(tag,
                    "\u5f00\u59cb\u79fb\u9664\u515c\u5e95\u6c60\u7f13\u5b58 \uff1a" + "sceneId " + adLoader.getSceneAdId() + ", positionId :" + adLoader
                            .getPositionId() + ",key: " + bottomCacheKey);
            BottomPoolOperator bottomCache = BaseAdCache.getBottomPoolCache();

            statisticsAdBean.setCachePoolStrWhenAdShow(
                    bottomCache.describe(bottomCacheKey));

            StatisticsReporter
                    .reportCachePool(statisticsAdBean, bottomCacheKey, 3, adLoader.getPositionId());
            bottomCache.removeBottomLoader(bottomCacheKey, adLoader);

            statisticsAdBean.setCachePoolStrWhenAdShow(
                    bottomCache.describe(bottomCacheKey));
        }
    }

    /**
     * Same sequence on the high-eCPM pool, using the worker's high-eCPM key and
     * removeHighEcpmLoader.
     */
    private static final class HighEcpmPoolRemover implements CachePoolRemover {
        private final String tag;
        private final AdWorker worker;

        public HighEcpmPoolRemover(AdWorker worker, String tag) {
            this.tag = tag;
            this.worker = worker;
        }

        @Override
        public void removeFromCache(StatisticsAdBean statisticsAdBean, AdLoader adLoader) {

            String highEcpmKey = worker.getHighEcpmCacheKey();

            LogUtils.logi(tag,
                    "\u5f00\u59cb\u79fb\u9664\u9ad8\u4ef7\u6c60\u7f13\u5b58 \uff1a" + "sceneId " + adLoader.getSceneAdId() + ", positionId :" + adLoader
                            .getPositionId() + ",key: " + highEcpmKey);

            HighEcpmPoolOperator highEcpmCache = BaseAdCache.getHighEcpmPoolCache();

            statisticsAdBean.setCachePoolStrWhenAdShow(
                    highEcpmCache.describe(highEcpmKey));

            StatisticsReporter.reportCachePool(statisticsAdBean, highEcpmKey, 3, adLoader.getPositionId());
            highEcpmCache.removeHighEcpmLoader(highEcpmKey, adLoader);

            // Leaves the bean describing the pool after removal, so its final cache-pool string
            // reflects the loader being gone.
            statisticsAdBean.setCachePoolStrWhenAdShow(
                    highEcpmCache.describe(highEcpmKey));
        }
    }
}
