/*
 * Holds the string name download_app, grouped under the nested DownloadApp interface.
 */
package com.xm.ark.adcore.global;

public interface DownloadConstants {
    interface DownloadApp {
        String downloadAppName = "download_app";
    }
}
