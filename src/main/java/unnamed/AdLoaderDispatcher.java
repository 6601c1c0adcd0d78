/*
 * Fans init and load work out to a fixed list of ad channels, queuing one task per channel on the
 * single AdExecutor thread so the channels run strictly one after another. A failure from any
 * channel comes back through a callback and is reported to AttributionManager, tagged with that
 * channel's type. The queue is shared and ordered, so calling initAll before load means every
 * channel's init task runs before any load task.
 */
package unnamed;

import com.xm.ark.adcore.ad.loader.AdLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 将初始化与加载任务分发给各个广告渠道
 */
public class AdLoaderDispatcher implements AdDispatcher {
    /**
     * Filled only in the constructor, so the order here is the order in which tasks are handed to
     * AdExecutor.
     */
    private final List<AdChannel> channels = new ArrayList<>();

    public static AdLoaderDispatcher getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * CacheAdChannel is a shared instance; the other five channels are created fresh for this
     * dispatcher.
     */
    private AdLoaderDispatcher() {
        channels.add(CacheAdChannel.getInstance());
        channels.add(new NativeAdChannel());
        channels.add(new SplashAdChannel());
        channels.add(new RewardAdChannel());
        channels.add(new FeedAdChannel());
        channels.add(new DrawAdChannel());
    }

    private static class InstanceHolder {
        private static final AdLoaderDispatcher instance = new AdLoaderDispatcher();
    }

    private void initChannel(AdChannel channel) {
        channel.init(new AdChannel.Callback() {
            @Override
            public void onError(String errorMsg) {
                //上报一次初始化失败日志
                AttributionManager.getInstance().reportBehavior(channel.getType(), errorMsg);
            }
        });
    }

    @Override
    public void initAll() {
        for (AdChannel channel : channels) {
            AdExecutor.execute(() -> initChannel(channel));
        }
    }

    @Override
    public void load(AdLoader loader) {
        // A null loader queues nothing at all.
        if (loader == null) {
            return;
        }
        for (AdChannel channel : channels) {
            AdExecutor.execute(() -> loadChannel(channel, loader));
        }
    }

    private void loadChannel(AdChannel channel, AdLoader loader) {
        channel.load(loader, new AdChannel.Callback() {
            @Override
            public void onError(String errorMsg) {
                //上报一次错误日志
                AttributionManager.getInstance().reportBehavior(channel.getType(), errorMsg);
            }
        });
    }
}
