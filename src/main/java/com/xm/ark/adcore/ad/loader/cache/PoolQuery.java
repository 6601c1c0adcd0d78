/*
 * A parameter object for BaseAdCache.fetch, filled through Builder. The key is fixed at creation,
 * poll and removeTarget start false, the share ids and target start null, and checkShowTimeout
 * starts true.
 */
package com.xm.ark.adcore.ad.loader.cache;

import com.xm.ark.adcore.ad.loader.AdLoader;

/**
 * What a pool is asked for: the ads of a key that beat targetLoader's eCPM, taken out of the pool
 * (poll) or left in it (peek).
 */
public final class PoolQuery {
    final String key;
    /**
     * True takes the returned ads out of the pool; false only peeks.
     */
    boolean poll;
    /**
     * A code position id, and a comma-joined list of them, that the ad must be of; null for any.
     */
    String shareIdAlone;
    String shareIdBatch;
    /**
     * Null accepts any ad; otherwise an ad needs a strictly higher eCPM and is never the target
     * itself.
     */
    AdLoader targetLoader;
    /**
     * Takes targetLoader out of the pool too when a pooled ad beats it.
     */
    boolean removeTarget;
    /**
     * Drops the expired ads of the key first.
     */
    boolean checkShowTimeout = true;

    private PoolQuery(String key) {
        this.key = key;
    }

    public static final class Builder {
        private final PoolQuery query;

        private Builder(String key) {
            query = new PoolQuery(key);
        }

        /**
         * The only way to create a query, so key is always set.
         */
        public static Builder create(String key) {
            return new Builder(key);
        }

        public Builder poll(boolean poll) {
            query.poll = poll;
            return this;
        }

        public Builder shareIdAlone(String shareIdAlone) {
            query.shareIdAlone = shareIdAlone;
            return this;
        }

        public Builder shareIdBatch(String shareIdBatch) {
            query.shareIdBatch = shareIdBatch;
            return this;
        }

        public Builder targetLoader(AdLoader targetLoader) {
            query.targetLoader = targetLoader;
            return this;
        }

        public Builder removeTarget(boolean removeTarget) {
            query.removeTarget = removeTarget;
            return this;
        }

        public Builder checkShowTimeout(boolean checkShowTimeout) {
            query.checkShowTimeout = checkShowTimeout;
            return this;
        }

        public PoolQuery build() {
            // Returns the same instance every time, so later setter calls still change a built
            // query.
            return query;
        }
    }
}
