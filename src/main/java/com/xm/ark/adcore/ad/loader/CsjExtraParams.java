/*
 * Holds two values shared by the CSJ-sourced loaders of one waterfall request: a random sequence
 * id fixed when the object is built, and a prime position id taken from the first CSJ loader
 * passed to applyCsjParams. applyCsjParams stamps both values onto each CSJ loader it is given.
 * fillBiddingGroup copies the same pair onto every CSJ loader in a bidding group's chain, so if it
 * runs before any CSJ loader was applied, it copies a null prime id.
 */
package com.xm.ark.adcore.ad.loader;

import com.xm.ark.base.utils.RandomIdUtils;
import com.xm.ark.base.utils.log.LogUtils;

public class CsjExtraParams {
    private String primeRitId = null;
    private int loaderSeq = RandomIdUtils.nextRandomId();

    public CsjExtraParams(String tag) {
        LogUtils.logd(null, "【" + tag + "】生成本次请求的CSJ特有回传参数，AdLoaderSeq " + loaderSeq);
    }

    protected void applyCsjParams(AdLoader currentLoader) {
        if (currentLoader == null) {
            return;
        }

        final boolean csjSource = "CSJ".equals(currentLoader.getSource().getSourceType());
        if (!csjSource) {
            return;
        }

        // Only the first CSJ loader sets the prime id; later CSJ loaders reuse it.
        if (primeRitId == null) {
            primeRitId = currentLoader.getPositionId();
            LogUtils.logd(null, "【" + currentLoader.getSceneAdId()
                    + "】标识本次瀑布流请求，AdLoaderSeq " + loaderSeq + " CSJ另一特有回传参数 PrimeRit: "
                    + primeRitId);
        }

        currentLoader.targetCSJPrimeId = primeRitId;
        currentLoader.randomCsjSeqId = loaderSeq;
    }

    protected void fillBiddingGroup(AdStratifyGroup biddingGroup, String logTag) {
        LogUtils.logd(null, "【" + logTag + "】开始为bidding组补填充CSJ特有回传参数，adLoaderSeq "
                + loaderSeq + ", PrimeRit: " + primeRitId);

        AdLoader loader = biddingGroup != null ? biddingGroup.firstLoader : null;
        while (loader != null) {
            // A loader with no source counts as non-CSJ and is skipped, but the walk still
            // continues down the chain.
            final String srcType = loader.getSource() != null ? loader.getSource().getSourceType() : null;
            final boolean csjSource = "CSJ".equals(srcType);
            if (csjSource) {
                loader.targetCSJPrimeId = primeRitId;
                loader.randomCsjSeqId = loaderSeq;
            }
            loader = loader.getNextLoader();
        }
    }
}
