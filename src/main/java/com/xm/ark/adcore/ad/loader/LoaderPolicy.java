/*
 * Separates a multi-channel unit's decisions from the loading itself. In DefaultLoaderPolicy,
 * setConfigs must come before startLoading. clear, reset and destroy there all drop the per-loader
 * state, and destroy also drops the candidates.
 */
package com.xm.ark.adcore.ad.loader;

import java.util.List;

/**
 * What a multi-channel unit leaves to its policy: which candidates load, which loaders may load,
 * which ad is better, and the status of each loader.
 */
public interface LoaderPolicy {
    void setConfigs(List<AutoStrategyCandidate> configs);

    /**
     * Starts the loaders of the candidates.
     */
    void startLoading();

    /**
     * Called before the unit handles a load start (end false) or a load end (end true).
     */
    void prepareLoader(AdLoader adLoader, boolean end);

    /**
     * Called after the unit has handled a load start (end false) or a load end (end true).
     */
    void finishLoader(AdLoader adLoader, boolean end);

    boolean isUsable(AdLoader adLoader);

    boolean compareLoaders(AdLoader loader, AdLoader bestLoader);

    String describeStatus(AdLoader adLoader);

    void logState(String tag, String logPrefix, String channelName);

    void clear();

    void reset();

    void destroy();
}
