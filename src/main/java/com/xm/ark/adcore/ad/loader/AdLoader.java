/*
 * The base of every network loader. The constructor seeds price, position id, property and the
 * statistics bean from one PositionConfigItem. load starts the request clock and timeout, then
 * hands off to the subclass. Success runs through onLoadSucceed. Failure runs through loadFailStat
 * and then loadNext, which passes control to the stratify group to try the next loader. A
 * main-thread Handler runs the per-code-position timeout, which reports a failure and moves on;
 * success, loadNext, destroy and a restart of the timer each remove it first. The loader also
 * carries bidding results, load-mode bit flags and pool-cache marks, and expires thirty minutes
 * after a successful load.
 */
package com.xm.ark.adcore.ad.loader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.xm.ark.adcore.ad.data.AdInfo;
import com.xm.ark.adcore.ad.data.AutoStrategyConfig;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.manager.LoaderManager;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.ad.statistics.bean.StatisticsAdBean;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.adcore.core.IAdListener2;
import com.xm.ark.adcore.core.bean.ErrorInfo;
import com.xm.ark.adcore.global.AdSourceType;
import com.xm.ark.base.utils.log.LogUtils;

import unnamed.StatisticsReporter;

/**
 * Loads and shows the ad of one code position of one network. A network's loader implements
 * loadAfterInit and doShow, reports its events to adListener, and on a failed load calls
 * loadFailStat and loadNext, which goes on to the next code position of the waterfall.
 */
public abstract class AdLoader {
    protected static final String AD_LOG_TAG = "xmscenesdk_AD_LOAD";
    /**
     * How long a loaded ad may wait for its show.
     */
    private static final long EXPIRE_MS = 30 * 60 * 1000L;

    protected final Context context;
    protected final AdSource source;
    protected final PositionConfigBean.PositionConfigItem positionConfigItem;
    protected final String positionId;
    protected final int property;
    protected AdWorkerParams params;
    protected final String tag;
    /**
     * One bean per loader, written from construction through success or failure and sent by
     * loadFailStat. getStatisticsAdBean exposes it to other code.
     */
    protected final StatisticsAdBean mStatisticsAdBean = new StatisticsAdBean();
    /**
     * Not final because destroy sets it to null, so any code that reports events must check for
     * null, as notifyShowError does.
     */
    protected IAdListener adListener;
    /**
     * The base never assigns it, so getPositionType returns 0 unless a subclass sets it.
     */
    protected int positionType;
    /**
     * The network's last error, for the loader to report with loadFailStat.
     */
    protected int errorCode;
    protected String errorMessage;
    /**
     * The orientation that show was asked for; -1 leaves it to the network.
     */
    protected int orientation = -1;
    /**
     * CSJ's prime rit and sequence ids, set by CsjExtraParams.
     */
    protected String targetCSJPrimeId;
    protected int randomCsjSeqId;
    /**
     * The index of this loader in its waterfall.
     */
    protected int ecpmIndex;
    /**
     * Set by onLoadSucceed and never cleared in the base. isExpired checks it so that an ad that
     * never loaded is never counted as expired.
     */
    protected boolean loadSucceed;

    /**
     * nextLoader is exposed by getNextLoader, but loadNext goes through stratifyGroup rather than
     * following this link.
     */
    AdLoader nextLoader;
    /**
     * When null, loadNext only clears the timeout and loadFailStat only logs and reports, so no
     * further code position is tried from here.
     */
    AdStratifyGroup stratifyGroup;
    /**
     * getSceneAdId returns null until this is assigned.
     */
    AdWorker targetWorker;

    /**
     * Bound to the main looper, so the timeout runs on the main thread whatever thread called
     * load.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted by resetLoadAdTimeOutHandler. When it fires it reports code -1 and moves the
     * waterfall on, the same path a failed load takes.
     */
    private final Runnable loadTimeout = () -> {
        loadFailStat(-1, "代码位加载超时");
        loadNext();
    };
    /**
     * Mirrored into the statistics by setEcpm, and again by onLoadSucceed.
     */
    private double ecpm;
    /**
     * Holds the elapsedRealtime of the success; it has meaning only while loadSucceed is true.
     */
    private long loadedTime;
    /**
     * A bit set: addLoadMode ORs bits in and removeLoadMode clears them, and the statistics copy
     * follows every change. For example, adding 1 and then 2 gives 3, and removing 1 from that
     * leaves 2.
     */
    private int loadMode;
    private boolean biddingS2sPriceSuccess;
    private boolean highEcpmPoolCache;
    private boolean bottomAdPoolCache;
    private boolean adCodeSharePoolCache;
    private boolean channelTimeout;

    /**
     * source and positionConfigItem are dereferenced here, so neither may be null. isBiddingMode
     * runs inside this constructor, so a subclass's isBiddingModeS2s is called before that
     * subclass's own fields are initialized.
     */
    public AdLoader(Context context, AdSource source, PositionConfigBean.PositionConfigItem positionConfigItem,
                    IAdListener adListener, AdWorkerParams params, String tag) {
        this.context = context;
        this.source = source;
        this.positionConfigItem = positionConfigItem;
        this.adListener = adListener;
        this.params = params;
        this.tag = tag;
        positionId = positionConfigItem.getAdId();
        property = positionConfigItem.getProperty();
        ecpm = positionConfigItem.getEcpmPrice();
        mStatisticsAdBean.setPlacementId(positionId);
        mStatisticsAdBean.setSourceId(source.getSourceType());
        mStatisticsAdBean.setAdType(positionConfigItem.getAdType());
        mStatisticsAdBean.setAdEcpm(ecpm);
        // For example, property 5 gives "bid", and property 0 with priorityS 2 gives "2".
        mStatisticsAdBean.setPriority(isBiddingMode() ? "bid" : String.valueOf(positionConfigItem.getPriorityS()));
    }

    /**
     * Requests the ad from the network. The base starts the load's clock, and its timeout when the
     * code position has one.
     */
    public void load() {
        LogUtils.logi(AD_LOG_TAG, "代码位[" + positionId + "][" + source.getSourceType() + "] 开始加载");
        // Started before loadAfterInit, so a network that fails synchronously still has its start
        // time recorded and its timeout posted; loadNext then removes that timeout.
        startCountTime();
        loadAfterInit();
    }

    protected abstract void loadAfterInit();

    /**
     * Shows the loaded ad, into params' banner container for a view ad, or as the network shows it.
     */
    protected abstract void doShow(Activity activity);

    public void show(Activity activity, int orientation) {
        // Stored before doShow so the subclass can read it while it shows the ad.
        this.orientation = orientation;
        doShow(activity);
    }

    /**
     * Goes on to the next code position of the waterfall; after the last one the load fails.
     */
    protected void loadNext() {
        // Removed first, so a timeout already posted can't fire later and move the waterfall on a
        // second time.
        handler.removeCallbacks(loadTimeout);
        if (stratifyGroup != null) {
            stratifyGroup.loadAfter(this);
        }
    }

    protected void loadFailStat(String message) {
        // -1 is the same code the timeout reports.
        loadFailStat(-1, message);
    }

    /**
     * Records and reports a failed load of this code position.
     */
    protected void loadFailStat(int code, String message) {
        LogUtils.logw(AD_LOG_TAG, "代码位[" + positionId + "][" + source.getSourceType() + "] 加载失败：" + code + "-" + message);
        mStatisticsAdBean.setAdErrorCode(code);
        mStatisticsAdBean.setAdError(message);
        // Uses uptimeMillis, like startCountTime, so finish minus start is the load's duration on
        // the same clock.
        mStatisticsAdBean.setFinishRequestTime(SystemClock.uptimeMillis());
        // The group's load context hears of the failure before the report is sent. If either the
        // group or its context is absent, only the log and the report run.
        if (stratifyGroup != null && stratifyGroup.loadContext != null) {
            stratifyGroup.loadContext.onLoaderFailed(this, message);
        }
        // Sent on every call, so a loader that calls this twice reports twice.
        StatisticsReporter.report(mStatisticsAdBean);
    }

    protected void notifyShowError(int code, String message) {
        // An IAdListener2 gets the code and message, and a plain IAdListener gets only the bare
        // event. A null listener, as after destroy, gets nothing.
        if (adListener instanceof IAdListener2) {
            ((IAdListener2) adListener).onAdShowFailed(new ErrorInfo(code, message));
        } else if (adListener != null) {
            adListener.onAdShowFailed();
        }
    }

    /**
     * Called once the network has filled the load.
     */
    void onLoadSucceed() {
        // Cleared first so the timeout can't report a failure for a load that succeeded.
        handler.removeCallbacks(loadTimeout);
        loadSucceed = true;
        // Uses elapsedRealtime rather than uptimeMillis because isExpired compares against that
        // clock.
        loadedTime = SystemClock.elapsedRealtime();
        mStatisticsAdBean.setFinishRequestTime(SystemClock.uptimeMillis());
        // Stamps the price again, since a network may have changed it through setEcpm during the
        // load.
        mStatisticsAdBean.setAdEcpm(ecpm);
        setAdvertisersEvent();
    }

    /**
     * Puts what the network tells of the advertiser on the statistics; the base knows nothing.
     */
    protected void setAdvertisersEvent() {
    }

    /**
     * Releases the network's ad; the loader reports no event after this.
     */
    public void destroy() {
        // Clearing the timeout keeps a destroyed loader from moving its waterfall on. Nulling
        // adListener drops the events notifyShowError would send.
        handler.removeCallbacks(loadTimeout);
        adListener = null;
    }

    /**
     * Lets a network pause and resume its ad, such as a playing video; the base does nothing.
     */
    public void pause() {
    }

    public void resume() {
    }

    protected void startCountTime() {
        mStatisticsAdBean.setStartRequestTime(SystemClock.uptimeMillis());
        resetLoadAdTimeOutHandler();
    }

    /**
     * Starts the code position's timeout again from now.
     */
    protected void resetLoadAdTimeOutHandler() {
        handler.removeCallbacks(loadTimeout);
        // A zero or negative timeout posts nothing, so the load waits on the network alone. For
        // example, 3000 fires loadTimeout 3 s after this call, unless it is removed first.
        if (positionConfigItem.getTimeout() > 0) {
            handler.postDelayed(loadTimeout, positionConfigItem.getTimeout());
        }
    }

    public boolean isExpired() {
        // False before a success whatever the time. For example, loaded at 1,000 ms, it counts as
        // expired from 1,801,001 ms on.
        return loadSucceed && SystemClock.elapsedRealtime() - loadedTime > EXPIRE_MS;
    }

    public AdInfo getAdInfo() {
        // Builds a new AdInfo on each call, from the title and description the statistics hold at
        // that moment.
        return new AdInfo(getAdSourceType(), mStatisticsAdBean.getAdTitle(), mStatisticsAdBean.getAdDesc());
    }

    public AdSourceType getAdSourceType() {
        return AdSourceTypeMapper.getAdSourceType(this);
    }

    public boolean isBiddingMode() {
        // True for a PROPERTY_BIDDING code position, or for one whose loader overrides
        // isBiddingModeS2s to return true.
        return property == PositionConfigBean.PositionConfigItem.PROPERTY_BIDDING || isBiddingModeS2s();
    }

    public boolean isMultilevelMode() {
        return property == PositionConfigBean.PositionConfigItem.PROPERTY_MULTILEVEL;
    }

    protected boolean isBiddingModeS2s() {
        return false;
    }

    /**
     * True when the network's real price is known, so getEcpm is not just the config's price.
     */
    public boolean isSupportCalculateECPM() {
        return false;
    }

    public boolean isBiddingStatusS2sGetPriceSuccess() {
        return biddingS2sPriceSuccess;
    }

    protected void biddingS2SGetPriceSuccess() {
        biddingS2sPriceSuccess = true;
    }

    /**
     * This loader won the bid against lowerLoader: it holds the highest price.
     */
    protected void biddingECPMWin(AdLoader lowerLoader) {
        mStatisticsAdBean.setBidSourceIdMax(source.getSourceType());
        mStatisticsAdBean.setBidPriceMax(getEcpmByProperty());
    }

    /**
     * This loader lost the bid to higherLoader, which holds the highest price.
     */
    protected void biddingECPMLoss(AdLoader higherLoader) {
        // Reads higherLoader's source and price, so higherLoader must not be null.
        mStatisticsAdBean.setBidSourceIdMax(higherLoader.getSource().getSourceType());
        mStatisticsAdBean.setBidPriceMax(higherLoader.getEcpmByProperty());
    }

    /**
     * Puts the bid tier and the waterfall interval this loader was picked in on its statistics.
     */
    public void appendAutoStrategyStatistics(LoaderManager.BidConfig bidConfig, AutoStrategyConfig.EcpmInterval interval) {
        // bidConfig and interval must not be null. Only strategyItem may be null, and then the bid
        // level and range keep their earlier values.
        mStatisticsAdBean.setBidSourceId(bidConfig.bidSourceId);
        mStatisticsAdBean.setBidPrice(bidConfig.bidPrice);
        mStatisticsAdBean.setBidSourceIdMax(bidConfig.bidSourceIdMax);
        mStatisticsAdBean.setBidPriceMax(bidConfig.bidPriceMax);
        if (bidConfig.strategyItem != null) {
            mStatisticsAdBean.setBidLevel(bidConfig.strategyItem.getAbscissa());
            mStatisticsAdBean.setBidRange(bidConfig.strategyItem.getBidPriceLow(), bidConfig.strategyItem.getBidPriceHigh());
        }
        mStatisticsAdBean.setWtfLevel(interval.getOrdinate());
        mStatisticsAdBean.setWtfRange(interval.getEcpmGapLow(), interval.getEcpmGapHigh());
    }

    protected void setCurADSourceEcpmPrice(Double price) {
        // A null price leaves both the eCPM and the statistics unchanged.
        if (price != null) {
            setEcpm(price);
        }
    }

    public double getEcpm() {
        return ecpm;
    }

    /**
     * Starts as the config's price; a network that knows the real price sets it here.
     */
    public void setEcpm(double ecpm) {
        this.ecpm = ecpm;
        mStatisticsAdBean.setAdEcpm(ecpm);
    }

    public double getEcpmByProperty() {
        // Returns the same as getEcpm in the base. The bid win and loss statistics read this
        // method, so an override changes what they record.
        return getEcpm();
    }

    public int getEcpmIndex() {
        return ecpmIndex;
    }

    public void addLoadMode(int mode) {
        loadMode |= mode;
        mStatisticsAdBean.setLoadMode(loadMode);
    }

    public void removeLoadMode(int mode) {
        loadMode &= ~mode;
        mStatisticsAdBean.setLoadMode(loadMode);
    }

    public int getLoadMode() {
        return loadMode;
    }

    public AdSource getSource() {
        return source;
    }

    public String getPositionId() {
        return positionId;
    }

    public int getPositionType() {
        return positionType;
    }

    /**
     * The network's own ad type code of this code position.
     */
    public int getAdType() {
        return positionConfigItem.getAdType();
    }

    /**
     * The ad position (scene ad id) this loader loads for.
     */
    public String getSceneAdId() {
        // Null until targetWorker is assigned.
        return targetWorker != null ? targetWorker.getPosId() : null;
    }

    public AdWorker getTargetWorker() {
        return targetWorker;
    }

    public AdLoader getNextLoader() {
        return nextLoader;
    }

    public StatisticsAdBean getStatisticsAdBean() {
        return mStatisticsAdBean;
    }

    public boolean isEnablePutSharePool() {
        return positionConfigItem.isEnablePutSharePool();
    }

    public boolean isChannelTimeout() {
        return channelTimeout;
    }

    /**
     * The pool marks are one-way: set here and never cleared in the base.
     */
    public void setHighEcpmPoolCache() {
        highEcpmPoolCache = true;
    }

    public boolean isHighEcpmPoolCache() {
        return highEcpmPoolCache;
    }

    public void setBottomAdPoolCache() {
        bottomAdPoolCache = true;
    }

    public boolean isBottomAdPoolCache() {
        return bottomAdPoolCache;
    }

    public void setAdCodeSharePoolCache() {
        adCodeSharePoolCache = true;
    }

    public boolean isAdCodeSharePoolCache() {
        return adCodeSharePoolCache;
    }
}
