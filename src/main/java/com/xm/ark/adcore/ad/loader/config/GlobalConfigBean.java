package com.xm.ark.adcore.ad.loader.config;

import java.util.List;

/**
 * The SDK's global config from the ad server, as a fastjson bean.
 */
public class GlobalConfigBean {
    /**
     * The minimum intervals between two shows of one code position, per position type.
     */
    public List<ImpressionLimit> impressionLimits;

    /**
     * The source limits of one position type (String.valueOf of AdLoader.getPositionType()).
     */
    public static class ImpressionLimit {
        public String positionType;
        public List<SourceImpressionLimit> sourceLimits;
    }

    /**
     * The interval of one platform (AdSource.getSourceType()). limitBidding false leaves bidding
     * and multi-level code positions unlimited.
     */
    public static class SourceImpressionLimit {
        public String sourceType;
        public boolean limitBidding;
        public Integer intervalSeconds;
    }
}
