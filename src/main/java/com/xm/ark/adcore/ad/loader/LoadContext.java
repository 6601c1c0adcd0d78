package com.xm.ark.adcore.ad.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener2;
import com.xm.ark.adcore.core.bean.ErrorInfo;
import com.xm.ark.adcore.core.bean.huren;

import java.util.List;

/**
 * One load of an ad position, level 0 above its groups. Its groups load in turn until a loader
 * fills. The loaders' events go to the worker's listener: onAdLoaded once a loader fills, and
 * onAdFailed, posted, once every group has failed.
 */
public class LoadContext extends AdStratifyGroup {
    public final AdWorker adWorker;
    public final Context adContext;
    public final PositionConfigBean positionConfig;
    public final AdWorkerParams params;
    public final String positionId;
    public final String sessionId;
    public final String tag;
    public final String logPrefix;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The group that is loading.
     */
    public AdStratifyGroup group;
    /**
     * The first loader of the load.
     */
    public AdLoader loaderChain;
    /**
     * True once a loader has filled or every group has failed.
     */
    public boolean chainFinished;

    private final IAdListener2 workerListener;
    private final CsjExtraParams csjExtraParams;
    private final StringBuilder logBuilder = new StringBuilder();
    private AdStratifyGroup firstGroup;
    private AdStratifyGroup lastGroup;
    private int loaderCount;
    private String lastError;

    public LoadContext(AdWorker adWorker, Context adContext, PositionConfigBean positionConfig,
                       AdWorkerParams params, String sessionId, IAdListener2 workerListener) {
        super(adWorker.getPosId() + "_" + sessionId, 0);
        this.adWorker = adWorker;
        this.adContext = adContext;
        this.positionConfig = positionConfig;
        this.params = params;
        this.sessionId = sessionId;
        this.workerListener = workerListener;
        positionId = adWorker.getPosId();
        tag = AdLoader.AD_LOG_TAG;
        logPrefix = "[广告位" + positionId + "]";
        loadContext = this;
        csjExtraParams = new CsjExtraParams(positionId);
    }

    /**
     * Builds the waterfall: one group with a loader for each code position, in config order, each
     * from the source registered for its platform.
     */
    public void buildWaterfall() {
        AdStratifyGroup waterfall = new AdStratifyGroup(name + "_1", 1);
        addGroup(waterfall);
        List<PositionConfigBean.PositionConfigItem> items = positionConfig.getAdConfig();
        for (PositionConfigBean.PositionConfigItem item : items) {
            addLoader(waterfall, AdSource.get(item.getAdPlatform()), item);
        }
    }

    public void addGroup(AdStratifyGroup newGroup) {
        newGroup.loadContext = this;
        if (firstGroup == null) {
            firstGroup = newGroup;
        } else {
            lastGroup.nextGroup = newGroup;
        }
        lastGroup = newGroup;
    }

    /**
     * Makes the loader of item with source and appends it to target; null when the source makes
     * none.
     */
    public AdLoader addLoader(AdStratifyGroup target, AdSource source, PositionConfigBean.PositionConfigItem item) {
        LoaderEvents events = new LoaderEvents();
        AdLoader adLoader = source.createLoader(adContext, item, events, params, tag);
        if (adLoader == null) {
            return null;
        }
        events.loader = adLoader;
        adLoader.targetWorker = adWorker;
        adLoader.positionType = positionConfig.getAdPositionType();
        adLoader.ecpmIndex = loaderCount++;
        adLoader.getStatisticsAdBean().setSessionId(sessionId);
        adLoader.getStatisticsAdBean().setAdPosId(positionId);
        adLoader.getStatisticsAdBean().setTargetAdWorkerHashCode(adWorker.hashCode());
        csjExtraParams.applyCsjParams(adLoader);
        target.add(adLoader);
        if (loaderChain == null) {
            loaderChain = adLoader;
        }
        return adLoader;
    }

    @Override
    public void load() {
        idle = false;
        group = firstGroup;
        if (group == null) {
            loadNext();
        } else {
            group.load();
        }
    }

    /**
     * The current group is done without a fill: the next group loads, or the load fails.
     */
    public void loadNext() {
        AdStratifyGroup next = group != null ? group.nextGroup : null;
        if (next != null) {
            group = next;
            next.load();
            return;
        }
        if (chainFinished) {
            return;
        }
        chainFinished = true;
        idle = true;
        String message = lastError != null ? lastError : "广告位没有可加载的代码位";
        handler.post(() -> workerListener.onAdFailed(message));
    }

    void onLoaderFailed(AdLoader adLoader, String message) {
        lastError = message;
        logBuilder.append("代码位[").append(adLoader.getPositionId()).append("]加载失败：")
                .append(message).append("；");
    }

    /**
     * Serves the load with an ad that an earlier load put into its pool: no network loads, and the
     * ad's events now come to this load.
     */
    public void useCached(AdLoader cached) {
        LoaderEvents events = new LoaderEvents();
        events.loader = cached;
        cached.adListener = events;
        cached.targetWorker = adWorker;
        chainFinished = true;
        onFilled(cached);
        workerListener.onAdLoaded();
    }

    /**
     * The worker waited too long: the load goes on, but a fill now counts as a timeout fill.
     */
    public void markTimeout() {
        timeout = true;
        if (group != null) {
            group.timeout = true;
        }
    }

    public AdStratifyGroup getFirstGroup() {
        return firstGroup;
    }

    /**
     * What happened to each code position, for the worker's debug message.
     */
    public String getLog() {
        return logBuilder.toString();
    }

    public void destroy() {
        for (AdStratifyGroup g = firstGroup; g != null; g = g.nextGroup) {
            for (AdLoader l = g.firstLoader; l != null; l = l.nextLoader) {
                l.destroy();
            }
        }
    }

    /**
     * Takes one loader's events: a fill ends the load, a failure goes on to the next code position,
     * and the rest go to the worker.
     */
    private final class LoaderEvents implements IAdListener2 {
        private AdLoader loader;

        @Override
        public void onAdLoaded() {
            if (chainFinished) {
                return;
            }
            chainFinished = true;
            loader.onLoadSucceed();
            loader.stratifyGroup.onFilled(loader);
            onFilled(loader);
            logBuilder.append("代码位[").append(loader.getPositionId()).append("]加载成功；");
            workerListener.onAdLoaded();
        }

        @Override
        public void onAdFailed(String msg) {
            loader.loadFailStat(msg);
            loader.loadNext();
        }

        @Override
        public void onAdClicked() {
            workerListener.onAdClicked();
        }

        @Override
        public void onAdShowed() {
            workerListener.onAdShowed();
        }

        @Override
        public void onAdShowFailed() {
            workerListener.onAdShowFailed();
        }

        @Override
        public void onAdShowFailed(ErrorInfo errorInfo) {
            workerListener.onAdShowFailed(errorInfo);
        }

        @Override
        public void onAdClosed() {
            workerListener.onAdClosed();
        }

        @Override
        public void onRewardFinish() {
            workerListener.onRewardFinish();
        }

        @Override
        public void onSkippedVideo() {
            workerListener.onSkippedVideo();
        }

        @Override
        public void onStimulateSuccess() {
            workerListener.onStimulateSuccess();
        }

        @Override
        public void onStimulateFail(ErrorInfo errorInfo) {
            workerListener.onStimulateFail(errorInfo);
        }

        @Override
        public void onAdExtraReward(huren info) {
            workerListener.onAdExtraReward(info);
        }

        @Override
        public void onVideoFinish() {
            workerListener.onVideoFinish();
        }
    }
}
