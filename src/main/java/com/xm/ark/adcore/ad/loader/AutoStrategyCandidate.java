/*
 * A plain holder with public fields. ConfigFetcher passes a list of these to its callback, and
 * DefaultLoaderPolicy reads only adLoader from each to start the loads.
 */
package com.xm.ark.adcore.ad.loader;

import com.xm.ark.adcore.ad.data.AutoStrategyConfig;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.manager.LoaderManager;

/**
 * A code position kept for the waterfall: its config item, the bid config of its platform, the
 * interval its eCPM falls in, and the loader made for it.
 */
public class AutoStrategyCandidate {
    public PositionConfigBean.PositionConfigItem configItem;
    public LoaderManager.BidConfig bidConfig;
    public AutoStrategyConfig.EcpmInterval ecpmInterval;
    public AdLoader adLoader;
}
