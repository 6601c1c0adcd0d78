/*
 * Pairs the statistics bean of a load with a flag. Both are plain fields with no checks, so
 * callers decide when each is set and read.
 */
package com.xm.ark.adcore.ad.statistics.bean;

/**
 * What an AdWorker keeps about one load, under the load's key: the statistics of the loader that
 * filled it, and whether a timed-out M_show is waiting for the load to finish.
 */
public class AdLoaderInfo {
    private StatisticsAdBean statisticsAdBean;
    /**
     * False until a caller sets it, so a new info never counts as timed out.
     */
    private boolean timeoutReported;

    public StatisticsAdBean getStatisticsAdBean() {
        return statisticsAdBean;
    }

    public void setStatisticsAdBean(StatisticsAdBean statisticsAdBean) {
        this.statisticsAdBean = statisticsAdBean;
    }

    public boolean isTimeoutReported() {
        return timeoutReported;
    }

    public void setTimeoutReported(boolean timeoutReported) {
        this.timeoutReported = timeoutReported;
    }
}
