/*
 * Two public fields, both null until the caller sets them.
 */
package com.xm.ark.adcore.ad.statistics.bean;

/**
 * An error the SDK met, reported with the scene it met it in.
 */
public class StatisticsErrorBean {
    public String errorMessage;
    public String scene;
}
