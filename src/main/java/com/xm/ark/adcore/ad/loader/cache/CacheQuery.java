/*
 * A parameter object for BaseAdCache.queryLoaders, filled through Builder. The key is fixed at
 * creation, and every other field starts off or null, meaning no filter and no loader to beat; the
 * pool reads the package-private fields directly.
 */
package com.xm.ark.adcore.ad.loader.cache;

import com.xm.ark.adcore.ad.loader.AdLoader;

/**
 * What the normal pool is asked for: the ads of a key, of a network and ad type when these are
 * given, that beat currentLoader's eCPM. The ads stay in the pool.
 */
public final class CacheQuery {
    final String key;
    /**
     * Drops the expired ads of the key first.
     */
    boolean checkValid;
    String sourceFilter;
    /**
     * Null accepts any ad type.
     */
    Integer typeFilter;
    /**
     * Null accepts any ad; otherwise an ad needs a strictly higher eCPM and is never this loader
     * itself.
     */
    AdLoader currentLoader;
    /**
     * Picks one of the fitting ads at random instead of the best.
     */
    boolean appVideo;
    /**
     * Also takes ads whose code position must still wait for its show interval.
     */
    boolean useBadcase;

    private CacheQuery(String key) {
        this.key = key;
    }

    public static final class Builder {
        private final CacheQuery query;

        private Builder(String key) {
            query = new CacheQuery(key);
        }

        /**
         * The only way to create a query, so key is always set.
         */
        public static Builder of(String key) {
            return new Builder(key);
        }

        public Builder setCheckValid(boolean checkValid) {
            query.checkValid = checkValid;
            return this;
        }

        public Builder setSourceFilter(String sourceFilter) {
            query.sourceFilter = sourceFilter;
            return this;
        }

        public Builder setTypeFilter(Integer typeFilter) {
            query.typeFilter = typeFilter;
            return this;
        }

        public Builder setCurrentLoader(AdLoader currentLoader) {
            query.currentLoader = currentLoader;
            return this;
        }

        public Builder setAppVideo(boolean appVideo) {
            query.appVideo = appVideo;
            return this;
        }

        public Builder setUseBadcase(boolean useBadcase) {
            query.useBadcase = useBadcase;
            return this;
        }

        public CacheQuery build() {
            // Returns the same instance every time, so a setter called after build still changes a
            // query already handed out.
            return query;
        }
    }
}
