/*
 * A multi-channel waterfall unit that hands loader decisions to a LoaderPolicy. loadSerially
 * clears and logs state, then takes one of two paths: it skips to the next layer when the subclass
 * reports empty code slots, or it asks the ConfigFetcher for channel configs. The fetch callback
 * stores the list, passes it to the policy and starts the first layer. Loader start and end hooks
 * are bracketed by the policy's prepare and finish calls. Usability, ranking, status text and
 * reset are also delegated to the policy.
 */
package com.xm.ark.adcore.ad.loader;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.List;

public abstract class MultiChannelUnit extends AdLoaderContext {
    protected static final String CHANNEL_LABEL = "多通道";

    /**
     * Bound to this unit in the constructor and destroyed in release.
     */
    protected final LoaderPolicy policy;
    /**
     * Null until the fetch callback runs, and nulled again by release; isExhausted treats null or
     * empty as exhausted.
     */
    protected List<AutoStrategyCandidate> channelLoaders;
    protected ConfigFetcher configFetcher;
    protected String channelLabel;

    public MultiChannelUnit(AdLoaderListener listener, PositionConfigBean positionConfigBean) {
        super(listener);
        multiChannelMode = true;
        policy = new DefaultLoaderPolicy(this);
        channelLabel = CHANNEL_LABEL;
        configFetcher = new ConfigFetcher(this, positionConfigBean);
    }

    /**
     * Order matters: startFirstLayer checks isExhausted, which reads channelLoaders, so the list
     * must be stored before the layer starts.
     */
    private void applyConfigList(List list) {
        channelLoaders = list;
        policy.setConfigs(channelLoaders);
        startFirstLayer();
    }

    protected boolean isLogEnabled() {
        return LogUtils.isLogEnable();
    }

    @Override
    public void loadSerially() {
        LogUtils.logd(logTag, logPrefix + "使用" + channelLabel + "功能，串行加载广告配置");
        prepareLoad();

        // Defaults to false; subclasses can override it to stop after the state logging in
        // prepareLoad.
        if (shouldSkipLoad()) {
            return;
        }

        // With empty slots no config fetch happens; the onEmptyLayer hook runs before moving to
        // the next layer.
        if (isCodeSlotEmpty()) {
            LogUtils.logw(logTag, channelLabel + "功能，整一层的代码位为空，所有瀑布流都不触发加载");
            onEmptyLayer();
            loadNextLayer();
            return;
        }
        // The config list reaches applyConfigList through this callback, not through the return
        // value of fetch.
        configFetcher.fetch(list -> applyConfigList(list));
    }

    @Override
    protected void onLoadStart(AdLoader adLoader) {
        // The boolean passed to the policy is false for start and true for end, so each policy
        // call can tell the two phases apart.
        policy.prepareLoader(adLoader, false);
        super.onLoadStart(adLoader);
        policy.finishLoader(adLoader, false);
    }

    @Override
    protected void onLoadEnd(AdLoader adLoader) {
        policy.prepareLoader(adLoader, true);
        super.onLoadEnd(adLoader);
        policy.finishLoader(adLoader, true);
    }

    @Override
    protected boolean isLoaderUsable(AdLoader adLoader) {
        return policy.isUsable(adLoader);
    }

    @Override
    protected void dumpUnitStatus() {
        // Per-loader status lines are logged only when logging is enabled, but the base dump
        // always runs.
        if (isLogEnabled()) {
            LogUtils.logd(getChannelName(), logPrefix + "开始检查当前Unit状态");
            AdLoader adLoader = headLoader;
            while (adLoader != null) {
                final String status = policy.describeStatus(adLoader);
                LogUtils.logd(getChannelName(), logPrefix + "代码位[" + adLoader.getPositionId()
                        + "],下标[" + adLoader.ecpmIndex + "]，" + status);

                adLoader = adLoader.getNextLoader();
            }
            if (bestLoader != null) {
                LogUtils.logi(getChannelName(), logPrefix + "当前加载成功的最高Ecpm代码位["
                        + bestLoader.getPositionId() + "],下标[" + bestLoader.ecpmIndex + "]"
                        + ",ecpm[" + bestLoader.getEcpm() + "]");
            }
            LogUtils.logd(getChannelName(), logPrefix + "检查当前Unit状态结束");
        }
        super.dumpUnitStatus();
    }

    @Override
    protected boolean isBetterLoader(AdLoader loader, AdLoader bestLoader) {
        return policy.compareLoaders(loader, bestLoader);
    }

    @Override
    public void release() {
        super.release();
        // After release, channelLoaders is null, so isExhausted returns true.
        policy.destroy();
        channelLoaders = null;
    }

    @Override
    public boolean isExhausted() {
        if (super.isExhausted()) {
            return true;
        }
        if (channelLoaders == null || channelLoaders.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Left empty; policy state is reset in resetPolicy instead.
     */
    @Override
    protected void onReset() {
    }

    @Override
    protected void resetPolicy() {
        policy.reset();
    }

    @Override
    public void onAvailabilityChanged(boolean available) {
    }

    @Override
    protected boolean isLoaderExpired(AdLoader loader) {
        // A loader also counts as expired when its channel timed out, even if the base check
        // passes.
        return super.isLoaderExpired(loader) || loader.isChannelTimeout();
    }

    protected String getChannelName() {
        return CHANNEL_LABEL;
    }

    protected void startFirstLayer() {
        // A stopped unit returns here without clearing pending loaders or starting a layer.
        if (stopped) {
            return;
        }
        pendingLoaders.clear();
        // Also true when the fetched config list was empty, so an empty fetch falls straight
        // through to the next layer.
        if (isExhausted()) {
            LogUtils.logd(logTag, logPrefix + "整一层的代码位为空，直接开始下一层的请求");
            loadNextLayer();
            return;
        }
        logBuilder.append(channelLabel).append("瀑布流-").append("第[").append(1).append("]层开始执行; ");
        policy.startLoading();
        // The policy starts loading first; only then does the load context's chain point at the
        // head loader.
        loadContext.loaderChain = headLoader;
    }

    protected void prepareLoad() {
        // The policy is cleared before its state is logged, so the log shows the cleared state,
        // not the previous request's.
        policy.clear();
        policy.logState(logTag, logPrefix, getChannelName());
        configFetcher.logConfig(getChannelName(), logPrefix);
    }

    protected abstract boolean isCodeSlotEmpty();

    protected boolean shouldSkipLoad() {
        return false;
    }

    protected void onEmptyLayer() {
        // 空层级时的额外处理
    }

    /**
     * Declared for subclasses, but no method here calls it.
     */
    protected abstract boolean canAutoLoad();
}
