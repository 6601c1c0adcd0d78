/*
 * Downloads strategy config files with OkHttp into the per-id cache file that AutoStrategyManager
 * supplies. It has two entry points. fetchIfMissing reports an existing readable file's path at
 * once and downloads only when there is none. redownload deletes the current file and fetches
 * again, at most once per id every five minutes. Both add the id to pendingDownloads before
 * enqueueing and remove it in the completion callback, so a second request for an id already in
 * flight returns without doing anything. enqueueDownload streams the body to disk on OkHttp's
 * callback thread and reports the absolute path or an error text.
 */
package com.xm.ark.adcore.ad.controller;

import com.xm.ark.base.net.RequestCallback;
import com.xm.ark.base.utils.log.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import unnamed.HttpClientProvider;

public class AutoStrategyDownloader {

    /**
     * Five minutes, 300000 ms, counted from when a redownload starts rather than when it ends.
     */
    public static final int MIN_INTERVAL_MS = 5 * 60 * 1000;

    private final AutoStrategyManager manager;

    /**
     * Holds the ids whose download is in flight. The set is synchronized because entries are
     * removed on OkHttp's callback thread while they are added on the caller's thread.
     */
    private final Set<String> pendingDownloads;

    /**
     * Holds the start time of the last redownload per id. fetchIfMissing neither reads nor writes
     * it, so its downloads don't start the cooldown.
     */
    private final Map<String, Long> lastDownloadTimes;

    public AutoStrategyDownloader(AutoStrategyManager manager) {
        this.manager = manager;
        this.pendingDownloads = Collections.synchronizedSet(new HashSet<>());
        this.lastDownloadTimes = new HashMap<>();
    }

    /**
     * Returns as soon as the call is queued. The callback, which may be null, runs later on
     * OkHttp's thread with either the file path or an error text.
     */
    private void enqueueDownload(final String strategyId,
                                 String url,
                                 final RequestCallback<String> callback) {
        Request request = new Request.Builder().url(url).build();
        HttpClientProvider.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFail(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                File outputFile;
                try {
                    // Throws when the id resolves outside the cache folder, such as an id of ../x.
                    // The response is closed here because its body is never read.
                    outputFile = manager.getCacheFile(strategyId);
                } catch (IllegalArgumentException e) {
                    response.close();
                    if (callback != null) {
                        callback.onFail("文件路径无效: " + strategyId);
                    }
                    return;
                }

                LogUtils.logd("xmscenesdk_AUTO_STG", Thread.currentThread().getName()
                        + " 下载文件到路径：" + outputFile.getAbsolutePath());

                BufferedSink sink = null;
                boolean success = true;
                String errorMessage = null;
                try {
                    sink = Okio.buffer(Okio.sink(outputFile));
                    BufferedSource source = response.body().source();
                    sink.writeAll(source);
                    // Closing inside the try flushes the buffer, so a write error raised by that
                    // flush counts as a failure. The close in finally covers the path where
                    // writeAll threw.
                    sink.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                    errorMessage = e.getMessage();
                } finally {
                    if (sink != null) {
                        sink.close();
                    }
                    response.close();
                }
                // A partly written file is removed, so it is never taken for a downloaded one.
                if (!success) {
                    manager.deleteFile(outputFile);
                }

                if (callback != null) {
                    if (success) {
                        callback.onSuccess(outputFile.getAbsolutePath());
                    } else {
                        callback.onFail("文件流下载失败: " + errorMessage);
                    }
                }
            }
        });
    }

    /**
     * The steps run in order: in-flight check, cooldown check, timestamp, pending mark, old file
     * removal, download. Example: a call at t=0 starts; one at t=120000 ms while it runs is
     * dropped as pending; one at t=200000 ms after it finished is dropped because 200000 < 300000;
     * one at t=300000 ms goes ahead. The callback only clears the pending mark, so nothing here
     * parses the new file.
     */
    public void redownload(String strategyId, String url) {
        if (pendingDownloads.contains(strategyId)) {
            LogUtils.logd("xmscenesdk_AUTO_STG", "配置文件正在下载中：" + strategyId + "，无需重复下载");
            return;
        }

        Long lastDownloadTime = lastDownloadTimes.get(strategyId);

        if (lastDownloadTime == null) {
            // An id that was never redownloaded counts from 0, so the difference is the current
            // epoch time and passes the check.
            lastDownloadTime = 0L;
        }

        if ((System.currentTimeMillis() - lastDownloadTime) < MIN_INTERVAL_MS) {
            LogUtils.logd("xmscenesdk_AUTO_STG", "5分钟内下载过，短期内不重下载");
            return;
        }

        // The time is stamped before the download starts, so a failed download still blocks
        // retries for that id for five minutes.
        lastDownloadTimes.put(strategyId, System.currentTimeMillis());

        pendingDownloads.add(strategyId);

        File existingFile = manager.getExistingFile(strategyId);

        if (existingFile != null) {
            boolean success = manager.deleteFile(existingFile);

            LogUtils.logd("xmscenesdk_AUTO_STG", "删除已下载配置文件：" + strategyId
                    + " " + (success ? "成功" : "失败"));
        }

        enqueueDownload(strategyId, url, new RequestCallback<String>() {
            @Override
            public void onSuccess(String data) {
                pendingDownloads.remove(strategyId);
            }

            @Override
            public void onFail(String errorMessage) {
                pendingDownloads.remove(strategyId);
            }
        });
    }

    /**
     * An existing file is reported synchronously on the caller's thread, and callback is used
     * without a null check on that path, so it must be non-null there. Downloads report later on
     * OkHttp's thread.
     */
    public void fetchIfMissing(String strategyId, String url, RequestCallback<String> callback) {
        File existingFile = manager.getExistingFile(strategyId);
        if (existingFile != null) {
            LogUtils.logd("xmscenesdk_AUTO_STG", "配置文件已存在：" + strategyId + "，无需下载");
            callback.onSuccess(existingFile.getAbsolutePath());
            return;
        }

        // While a download for this id runs, the call returns without ever invoking this caller's
        // callback.
        if (pendingDownloads.contains(strategyId)) {
            LogUtils.logd("xmscenesdk_AUTO_STG", "配置文件正在下载中：" + strategyId + "，无需重复下载");
            return;
        }

        pendingDownloads.add(strategyId);

        enqueueDownload(strategyId, url, new RequestCallback<String>() {
            @Override
            public void onSuccess(String data) {
                pendingDownloads.remove(strategyId);
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFail(String errorMessage) {
                pendingDownloads.remove(strategyId);
                if (callback != null) {
                    callback.onFail(errorMessage);
                }
            }
        });
    }
}
