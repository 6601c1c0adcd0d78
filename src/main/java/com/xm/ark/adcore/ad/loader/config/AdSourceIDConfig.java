/*
 * A bean with one public field that fastjson fills: the platform name.
 */
package com.xm.ark.adcore.ad.loader.config;

/**
 * The app's ids at one ad platform, from the app source config, as a fastjson bean.
 */
public class AdSourceIDConfig {
    public String platform;
}
