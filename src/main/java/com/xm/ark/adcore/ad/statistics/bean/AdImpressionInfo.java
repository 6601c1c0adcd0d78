/*
 * Holds the ecpm and impression time of one shown ad, both set in the constructor but left public
 * and mutable.
 */
package com.xm.ark.adcore.ad.statistics.bean;

/**
 * What is known of an ad when it is shown.
 */
public class AdImpressionInfo {
    public double ecpm;
    public long impressionTime;

    public AdImpressionInfo(double ecpm, long impressionTime) {
        this.ecpm = ecpm;
        this.impressionTime = impressionTime;
    }
}
