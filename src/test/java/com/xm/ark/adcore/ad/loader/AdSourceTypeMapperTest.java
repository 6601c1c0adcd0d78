/*
 * Checks how a loader's AdSourceType is picked from the pair of platform name and ad type code,
 * with OTHER for every unmatched pair.
 */
package com.xm.ark.adcore.ad.loader;

import static org.junit.Assert.assertEquals;

import com.xm.ark.adcore.ad.TestAdSource;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.global.AdSourceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdSourceTypeMapperTest {
    /**
     * The loader is built with null context, listener and params, so reading its type must not
     * need them.
     */
    private static AdSourceType typeOf(AdSource source, int adType) {
        PositionConfigBean.PositionConfigItem item = new PositionConfigBean.PositionConfigItem();
        item.setAdId("m1");
        item.setAdType(adType);
        return source.createLoader(null, item, null, null, "test").getAdSourceType();
    }

    @Test
    public void mapsEachPlatformsOwnCodeAndElseGivesOther() {
        // The same code 2 maps differently per platform. The name match is case sensitive ("csj"
        // gives OTHER), and an unknown code or an unregistered source also gives OTHER.
        assertEquals(AdSourceType.REWARD_VIDEO, typeOf(new TestAdSource("CSJ"), 2));
        assertEquals(AdSourceType.SPLASH, typeOf(new TestAdSource("baidu"), 2));
        assertEquals(AdSourceType.OTHER, typeOf(new TestAdSource("csj"), 2));
        assertEquals(AdSourceType.OTHER, typeOf(new TestAdSource("CSJ"), 3));
        assertEquals(AdSourceType.OTHER, typeOf(AdSource.get("unregistered"), 2));
    }
}
