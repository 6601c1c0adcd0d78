/*
 * Keeps a state label per loader, which decides both which loaders may load and the status text.
 * prepareLoader records a start and finishLoader records the outcome. isUsable refuses any loader
 * that has an entry, so each loader loads at most once until clear, reset or destroy empties the
 * map.
 */
package com.xm.ark.adcore.ad.loader;

import com.xm.ark.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads every candidate once, all together, and takes the highest eCPM.
 */
public class DefaultLoaderPolicy implements LoaderPolicy {
    private final MultiChannelUnit unit;
    /**
     * No entry means the loader never started; the values are the labels describeStatus returns.
     */
    private final Map<AdLoader, String> states = new HashMap<>();
    private List<AutoStrategyCandidate> configs;

    public DefaultLoaderPolicy(MultiChannelUnit unit) {
        this.unit = unit;
    }

    @Override
    public void setConfigs(List<AutoStrategyCandidate> configs) {
        this.configs = configs;
    }

    @Override
    public void startLoading() {
        List<AdLoader> loaders = new ArrayList<>();
        // configs must be set before this call, because it is read with no null check. Loaders are
        // passed to the unit in candidate order.
        for (AutoStrategyCandidate candidate : configs) {
            loaders.add(candidate.adLoader);
        }
        unit.startLoaders(loaders);
    }

    @Override
    public void prepareLoader(AdLoader adLoader, boolean end) {
        if (!end) {
            states.put(adLoader, "加载中");
        }
    }

    @Override
    public void finishLoader(AdLoader adLoader, boolean end) {
        if (end) {
            states.put(adLoader, adLoader.loadSucceed ? "加载成功" : "加载失败");
        }
    }

    /**
     * A loader loads once, unless its channel has timed out.
     */
    @Override
    public boolean isUsable(AdLoader adLoader) {
        // A failed loader still has an entry, so it is never retried.
        return !states.containsKey(adLoader) && !adLoader.isChannelTimeout();
    }

    @Override
    public boolean compareLoaders(AdLoader loader, AdLoader bestLoader) {
        // The comparison is strict, so on equal eCPM the earlier best is kept. Example: with the
        // best at 12.0, another at 12.0 leaves it in place, while one at 12.5 replaces it.
        return bestLoader == null || loader.getEcpmByProperty() > bestLoader.getEcpmByProperty();
    }

    @Override
    public String describeStatus(AdLoader adLoader) {
        String state = states.get(adLoader);
        return state != null ? state : "未加载";
    }

    @Override
    public void logState(String tag, String logPrefix, String channelName) {
        LogUtils.logd(tag, logPrefix + channelName + "策略：同时加载全部候选代码位，取ecpm最高的广告");
    }

    @Override
    public void clear() {
        states.clear();
    }

    @Override
    public void reset() {
        states.clear();
    }

    @Override
    public void destroy() {
        states.clear();
        configs = null;
    }
}
