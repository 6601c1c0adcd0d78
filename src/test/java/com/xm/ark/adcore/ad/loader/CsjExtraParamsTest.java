/*
 * Loads a chain of one T1 code and then two CSJ codes. It checks that every CSJ loader in one load
 * takes its prime id and its random sequence id from the first CSJ code, while the non-CSJ loader
 * gets no prime id.
 */
package com.xm.ark.adcore.ad.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.xm.ark.SdkTests;
import com.xm.ark.adcore.ad.TestAdSource;
import com.xm.ark.adcore.ad.TestAds;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.base.common.ad.SceneAdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CsjExtraParamsTest {
    @Test
    public void theCsjLoadersOfALoadShareTheFirstOnesPrimeRitAndSequence() throws Exception {
        TestAds.startSdk();
        AdSource.register(new TestAdSource("CSJ"));
        AdSource.register(new TestAdSource("T1"));
        TestAds.serveConfig("30", "{\"adConfig\":[{\"adId\":\"fail-c1\",\"adPlatform\":\"T1\"},"
                + "{\"adId\":\"fail-c2\",\"adPlatform\":\"CSJ\"},{\"adId\":\"ok-c3\",\"adPlatform\":\"CSJ\"}]}");
        // Uses the application as context, with no params and no listener; loading alone is enough
        // for these checks.
        AdWorker worker = new AdWorker(RuntimeEnvironment.getApplication(), new SceneAdRequest("30"), null, null);

        worker.load();
        SdkTests.awaitMain(worker::isFinished);

        // The chain's head is the T1 loader, and the loader after it is the first CSJ one,
        // fail-c2.
        AdLoader other = ((LoadContext) worker.getStratifyGroup()).loaderChain;
        AdLoader firstCsj = other.getNextLoader();
        assertNull(other.targetCSJPrimeId);
        // The finishing loader reports fail-c2, the first CSJ code, as its prime id, and uses the
        // same sequence id as that first CSJ loader.
        assertEquals("fail-c2", worker.getLoader().targetCSJPrimeId);
        assertEquals(firstCsj.randomCsjSeqId, worker.getLoader().randomCsjSeqId);
    }
}
