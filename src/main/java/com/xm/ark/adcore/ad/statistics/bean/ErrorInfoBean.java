/*
 * Plain public fields, all null until a caller fills them.
 */
package com.xm.ark.adcore.ad.statistics.bean;

/**
 * Stored data that could not be read: its key, the raw text and what was being read.
 */
public class ErrorInfoBean {
    public String key;
    public String rawData;
    public String description;
}
