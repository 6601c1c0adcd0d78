/*
 * Adds no behaviour to AdStratifyGroup; only the type tells a pool-served group apart.
 */
package com.xm.ark.adcore.ad.loader;

/**
 * A group served from the ad pools instead of the networks, which does not count as a fill.
 */
public class CacheStratifyGroup extends AdStratifyGroup {
    public CacheStratifyGroup(String name, int level) {
        super(name, level);
    }
}
