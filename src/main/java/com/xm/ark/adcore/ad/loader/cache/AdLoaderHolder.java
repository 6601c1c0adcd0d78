/*
 * Wraps a loaded ad in a holder that carries a global arrival number, so that sorted pools order
 * ads by highest eCPM first and, on a tie, earliest added first.
 */
package com.xm.ark.adcore.ad.loader.cache;

import com.xm.ark.adcore.ad.loader.AdLoader;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A loaded ad in a pool. Pools keep their holders highest eCPM first, then in the order they came.
 */
public class AdLoaderHolder implements Comparable<AdLoaderHolder> {
    /**
     * Shared by all holders; incrementAndGet gives each new holder a distinct, rising number, even
     * across threads.
     */
    private static final AtomicLong SEQUENCE = new AtomicLong();

    public final AdLoader loader;
    private final long sequence = SEQUENCE.incrementAndGet();

    public AdLoaderHolder(AdLoader loader) {
        this.loader = loader;
    }

    @Override
    public int compareTo(AdLoaderHolder other) {
        // The operands are swapped so that eCPM 5 sorts before 3; on a tie the older holder comes
        // first, and two distinct holders never compare equal, so a sorted set never drops one of
        // them.
        int byEcpm = Double.compare(other.loader.getEcpm(), loader.getEcpm());
        return byEcpm != 0 ? byEcpm : Long.compare(sequence, other.sequence);
    }
}
