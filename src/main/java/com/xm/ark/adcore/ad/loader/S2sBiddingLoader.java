/*
 * Base loader for server-to-server bidding. The subclass fetches a price and passes it to
 * onS2sPriceReceived, which stores the price and the win and loss tokens and then signals price
 * success. When the auction settles, biddingECPMWin or biddingECPMLoss records the other loader,
 * swaps the load-mode flags, computes the price in cents to report and calls the subclass's notice
 * method. Result statistics go out only when the matching token is non-empty. startFillProcess
 * starts the fill timer and then calls pullFill.
 */
package com.xm.ark.adcore.ad.loader;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.config.BidConfigProvider;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.base.utils.log.LogUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import unnamed.StatisticsReporter;

/**
 * <pre>
 *     desc   : S2S的Bidding策略广告加载器
 * </pre>
 */

public abstract class S2sBiddingLoader extends AdLoader {

    public S2sBiddingLoader(Context context, AdSource source, PositionConfigBean.PositionConfigItem info,
            IAdListener adListener, AdWorkerParams adWorkerParams, String tag) {
        super(context, source, info, adListener, adWorkerParams, tag);
    }

    @Override
    protected boolean isBiddingModeS2s() {
        return true;
    }

    /**
     * 服务端返回的价格
     */
    protected Double s2sPrice;
    /**
     * 获取到价格的token
     */
    protected String s2sPriceToken;
    /**
     * 成功的token
     */
    protected String winPriceToken;
    /**
     * 失败的token
     */
    protected String lossPriceToken;
    /**
     * 当前广告一价阶段的 ecpm
     */
    protected int lossEcpm;
    /**
     * 竞胜方的广告实例
     */
    protected AdLoader higherLoader;

    /**
     * 当前广告二价阶段的ecpm
     */
    protected int winEcpm;
    /**
     * 竞败方的广告实例
     */
    protected AdLoader lowerLoader;

    protected AdLoader pairedLoader;

    @Deprecated
    protected boolean biddingWon;//竞价是否胜利

    /**
     * 拉取填充
     */
    protected abstract void pullFill();

    @Override
    protected void biddingECPMLoss(AdLoader loader) {
        super.biddingECPMLoss(loader);
        if (isBiddingMode()) { //只有竞价模式才执行
            biddingWon = false;
            // A loss sets mode 8 and clears 4, and a win does the opposite, so only the most
            // recent outcome's flag stays set.
            addLoadMode(8);
            removeLoadMode(4);

            higherLoader = loader;
            // The loss price is derived from the winner's ecpm, not from this loader's own.
            lossEcpm = calcLossEcpm(higherLoader.getEcpmByProperty());
            LogUtils.logd(AD_LOG_TAG,
                    "开始调整价格，原价：" + higherLoader.getEcpmByProperty() + ", 调整后价格：" + lossEcpm + "分");
            LogUtils.logd(AD_LOG_TAG,
                    "平台：" + getSource().getSourceType() + "一价，调整过的ecpm（分）：" + lossEcpm + " 开始执行回传媒体");
            sendLossNotice();
            LogUtils.logd(AD_LOG_TAG,
                    "平台：" + getSource().getSourceType() + "，代码位：" + positionId
                            + " 执行回传媒体结束（可能实际未回传），一价的ecpm（分）：" + lossEcpm);
            // The fail stat is recorded only while the bid config is not yet filled.
            if (!BidConfigProvider.getInstance().isFilled()) {
                loadFailStat("505-S2S未填充前竞价失败");
            }
            if (!TextUtils.isEmpty(lossPriceToken)) { //判断参竞失败
                StatisticsReporter.reportBiddingResult(mStatisticsAdBean, false, lossEcpm);
            }
        }
    }

    @Override
    protected void biddingECPMWin(AdLoader loader) {
        super.biddingECPMWin(loader);
        if (isBiddingMode()) { //只有竞价模式才执行
            biddingWon = true;
            addLoadMode(4);
            removeLoadMode(8);

            lowerLoader = loader;
            // calcWinEcpm reads lowerLoader, which is why it is assigned just above.
            winEcpm = calcWinEcpm();
            LogUtils.logd(AD_LOG_TAG,
                    "平台：" + getSource().getSourceType() + "二价，调整过的ecpm（分）：" + winEcpm + " 开始执行回传媒体");
            sendWinNotice();
            LogUtils.logd(AD_LOG_TAG,
                    "平台：" + getSource().getSourceType() + "，代码位：" + positionId
                            + " 执行回传媒体结束（可能实际未回传），二价的ecpm（分）：" + winEcpm);
            if (!TextUtils.isEmpty(winPriceToken)) { //判断竞价成功
                StatisticsReporter.reportBiddingResult(mStatisticsAdBean, true, winEcpm);
            }
        }
    }

    /**
     * 发送竞败
     */
    protected abstract void sendLossNotice();

    /**
     * 发送竞胜
     */
    protected abstract void sendWinNotice();

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }

    /**
     * 服务端返回了一价结果
     */
    protected void onS2sPriceReceived(String priceToken, Double price, String winToken, String lossToken) {
        // The tokens are stored first so the win and loss handlers can later check them before
        // reporting results.
        this.s2sPriceToken = priceToken;
        this.s2sPrice = price;
        this.winPriceToken = winToken;
        this.lossPriceToken = lossToken;
        setCurADSourceEcpmPrice(s2sPrice);
        resetLoadAdTimeOutHandler();

        mStatisticsAdBean.setS2sRequestPriceTime(SystemClock.uptimeMillis());
        LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType() + "，S2S加载模式，代码位：" + positionId
                + " 获取价格成功：" + s2sPrice);
        biddingS2SGetPriceSuccess();
    }

    protected void startFillProcess() {
        LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType() + "，S2S加载模式，代码位：" + positionId + " 开始拉取填充");
        // Timing starts before pullFill so that it covers the whole fill.
        startCountTime();
        pullFill();
    }

    /**
     * 竞败时上报的价格（分）：向下取整（竞胜方价格 + 偏移）* 100
     */
    protected int calcLossEcpm(double highEcpmPrice) {
        // Example: a winner at 3.27 with an offset of 0.5 gives 3.77, which is cut to 3 and
        // reported as 300. RoundingMode.DOWN cuts toward zero, so a sum of -0.4 gives 0.
        BigDecimal offset = BidConfigProvider.getInstance().getLossOffset();
        return BigDecimal.valueOf(highEcpmPrice)
                .add(offset)
                .setScale(0, RoundingMode.DOWN)
                .multiply(BigDecimal.valueOf(100L))
                .intValue();

    }

    /**
     * 竞胜时上报的价格（分）：min（自身价格 - 随机1~5分，竞败方价格 + 偏移）* 100，不小于0。
     * 没有竞败方时以自身价格代替。
     */
    protected int calcWinEcpm() {
        BigDecimal offset = BidConfigProvider.getInstance().getWinOffset();
        // randomCents is a whole number from 1 to 5, because Math.random() lies in [0, 1).
        double randomCents = Math.floor(Math.random() * 5.0 + 1.0);
        double lowerEcpm = lowerLoader != null ? lowerLoader.getEcpmByProperty() : getEcpmByProperty();
        // Example: own price 4.00, random 3, and a lower loader at 3.50 with an offset of 0.20
        // give min(3.97, 3.70) = 3.70, reported as 370. intValue drops any fraction, and a
        // negative result becomes 0.
        return Math.max(0,
                BigDecimal.valueOf(Math.min(getEcpmByProperty() - randomCents * 0.01,
                        lowerEcpm + offset.doubleValue()))
                        .multiply(BigDecimal.valueOf(100L))
                        .intValue());

    }

}
