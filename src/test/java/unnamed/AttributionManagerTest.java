/*
 * Exercises AttributionManager against a StandInServer. It covers callbacks parked until privacy
 * is answered, results persisted so later requests and a restarted process reuse them, a custom
 * controller overriding the nature flag, one retry on a server error, once-a-day activation and
 * filtering of behavior reports. newProcess clears the singleton, so a test can act as a second
 * launch that must read its state back from storage. setUp starts every test as a fresh process
 * with AttributionSwitch state (true, false), which some tests change to (false, true). tearDown
 * stops the server after each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;

import com.xm.ark.SdkTests;
import com.xm.ark.adcore.core.AdConfigSwitch;
import com.xm.ark.adcore.core.SceneAdParams;
import com.xm.ark.privacyAgreement.state.PrivacyChecker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AttributionManagerTest {

    private static final String API = "/adsdk_attribution_service/api/attribution";

    private final SceneAdParams params = new SceneAdParams();
    /**
     * Results in callback order; the copy-on-write list lets callbacks on other threads add while
     * the test reads.
     */
    private final List<PrejudgeResult> heard = new CopyOnWriteArrayList<>();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        newProcess();
        AttributionSwitch.getInstance().updateState(true, false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Drops the singleton, as a new process of the app would start without it. */
    private static void newProcess() throws Exception {
        Field instance = AttributionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Request counts prove that a stored result was reused instead of asked for again.
     */
    private long count(String path) {
        return server.requests().stream().filter(r -> r.path.equals(path)).count();
    }

    @Test
    public void firstAttributionReachesAdConfigAndWaitingCallbacksAndTheNextLaunch() throws Exception {
        // With this switch state the result comes from /activate, whose reply is set below.
        AttributionSwitch.getInstance().updateState(false, true);
        server = SdkTests.startSdk(params);
        server.reply(API + "/activate", "{\"activityChannel\":\"ch7\",\"isNatureChannel\":false}");
        AttributionManager manager = AttributionManager.getInstance();
        // Asked before privacy is answered, so the callback waits until onPrivacyResult.
        manager.requestAttribution(heard::add, false);
        PrivacyChecker.onPrivacyResult(true);
        manager.scheduleActivate(3);
        SdkTests.awaitMain(() -> heard.size() == 1);
        assertEquals(200, heard.get(0).code);
        assertEquals("ch7", heard.get(0).channel);
        assertEquals("ch7", params.getActivityChannel());
        // Read back at once without waiting: the second request is answered from the stored
        // result, and /activate still ran only once.
        manager.requestAttribution(heard::add, false);
        assertEquals("ch7", heard.get(1).channel);
        assertEquals(1, count(API + "/activate"));

        // After a simulated restart, AdConfigSwitch.init fills a new params object with the stored
        // channel.
        newProcess();
        SceneAdParams next = new SceneAdParams();
        AdConfigSwitch.init(RuntimeEnvironment.getApplication(), next);
        assertEquals("ch7", next.getActivityChannel());
    }

    @Test
    public void refusedPrivacyAnswersMinusTwoNowAndAfterRestart() throws Exception {
        AttributionSwitch.getInstance().updateState(false, true);
        server = SdkTests.startSdk(params);
        AttributionManager.getInstance().requestAttribution(heard::add, false);
        PrivacyChecker.onPrivacyResult(false);
        // Refusal answers -2 before onPrivacyResult returns, with no wait.
        assertEquals(-2, heard.get(0).code);

        newProcess();
        // After the restart the refusal is remembered, so the new manager also answers -2 at once.
        AdConfigSwitch.init(RuntimeEnvironment.getApplication(), params);
        AttributionManager.getInstance().requestAttribution(heard::add, false);
        assertEquals(-2, heard.get(1).code);
    }

    @Test
    public void prejudgeResultGoesThroughTheCustomControllerAndEndsTheSwitchWait() throws Exception {
        // The controller always answers false, overriding the server's isNatureChannel true, so
        // logicNature is FALSE and attribution is not skipped.
        params.setCustomAttributionController((result, callback) -> callback.onResult(false));
        server = SdkTests.startSdk(params);
        server.reply(API + "/prejudge", "{\"activityChannel\":\"nat1\",\"isNatureChannel\":true}");
        AttributionManager manager = AttributionManager.getInstance();
        manager.requestAttribution(heard::add, false);
        SdkTests.awaitMain(() -> heard.size() == 1);
        assertEquals(200, heard.get(0).code);
        assertEquals(Boolean.FALSE, heard.get(0).logicNature);
        assertFalse(manager.shouldSkipAttribution());
        // The channel still comes from the server reply even though the controller changed the
        // nature flag.
        assertEquals("nat1", params.getActivityChannel());
        assertFalse(AttributionSwitch.getInstance().isWaitingResult());

        // Sends the type as a JSON field to /prejudge/type.
        manager.requestPrejudgeByType(4);
        assertEquals(4, new JSONObject(SdkTests.awaitRequest(server, API + "/prejudge/type").body).getInt("type"));
    }

    @Test
    public void serverErrorAnswers500AfterOneRetryAndNoNetworkMinusOne() throws Exception {
        // No reply is set for /prejudge, so the server answers with an error; the manager asks
        // twice, then gives 500.
        server = SdkTests.startSdk(params);
        AttributionManager manager = AttributionManager.getInstance();
        manager.requestAttribution(heard::add, false);
        SdkTests.awaitMain(() -> heard.size() == 1);
        assertEquals(500, heard.get(0).code);
        assertEquals(2, count(API + "/prejudge"));

        Context app = RuntimeEnvironment.getApplication();
        // With no active network the request fails at once with -1, before any wait.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        manager.requestAttribution(heard::add, true);
        assertEquals(-1, heard.get(1).code);
    }

    @Test
    public void activationRunsOnceADayAndLimitsBehaviourReports() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        server = SdkTests.startSdk(params);
        // behaviorTypes lists the behavior types that may be reported; only 5 here.
        server.reply(API + "/activate", "{\"activityChannel\":\"ch9\",\"isNatureChannel\":false,"
                + "\"behaviorTypes\":[\"5\"]}");
        AttributionManager manager = AttributionManager.getInstance();
        List<AttributionResult> activated = new CopyOnWriteArrayList<>();
        PrivacyChecker.onPrivacyResult(true);
        manager.requestAttributionWithCallback(3, activated::add);
        SdkTests.awaitMain(() -> activated.size() == 1);
        assertEquals(200, activated.get(0).activateCode);
        // Activation also leads to a global config request, which is awaited so the following
        // calls start after it.
        SdkTests.awaitRequest(server, "/adsdk_config_service/api/config/global");

        // These calls on the same day must not activate again: the later request gets the stored
        // ch9, and /activate was hit once.
        manager.tryActivate();
        manager.scheduleDelayedActivate();
        manager.requestAttributionWithCallback(4, activated::add);
        assertEquals("ch9", activated.get(1).channel);
        assertEquals(1, count(API + "/activate"));

        // Type 6 is not in behaviorTypes, so only the type 5 report reaches /behavior.
        manager.reportBehavior(6, "skipped");
        manager.reportBehavior(5, "init failed");
        assertEquals("init failed", new JSONObject(SdkTests.awaitRequest(server, API + "/behavior").body)
                .getString("eventData"));
        assertEquals(1, count(API + "/behavior"));
    }
}
