/*
 * Covers three groups of helpers: AdGuidePreferences' stored state, SignatureCheckUtil's signature
 * hash comparison and black-sign request, and RewardUnitUtils' code mapping and unit token
 * replacement. The signature test installs a real certificate from the JDK truststore as the app's
 * signature and hashes it itself. verifySignature must accept that hash and reject any other. Only
 * that test starts a server; the After method stops it whenever one was started.
 */
package com.xm.ark.adcore.utils.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.TextView;

import com.xm.ark.SdkTests;
import com.xm.ark.adcore.core.SceneAdParams;
import com.xm.ark.adcore.utils.common.RewardUnitUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilsTest {

    private StandInServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void adGuideStateIsStoredAndCountedDown() {
        Application app = RuntimeEnvironment.getApplication();
        AdGuidePreferences.recordFirstOpenAppTime(app);
        long first = AdGuidePreferences.getFirstOpenAppTime(app);
        // A second record leaves the stored first-open time unchanged.
        AdGuidePreferences.recordFirstOpenAppTime(app);
        assertEquals(first, AdGuidePreferences.getFirstOpenAppTime(app));

        AdGuidePreferences.setLimitNumByDay(app, 1);
        assertFalse(AdGuidePreferences.isLimitNumReached(app));
        // With a daily limit of 1, one decrease is enough to reach the limit.
        AdGuidePreferences.decreaseLimitNumByDay(app);
        assertTrue(AdGuidePreferences.isLimitNumReached(app));

        AdGuidePreferences.setAutoShowDialog(app, true);
        // The test runs within one day, so the reset leaves the flag set.
        AdGuidePreferences.resetAutoShowDialogIfNewDay(app);
        assertTrue(AdGuidePreferences.isAutoShowDialog(app));
    }

    @Test
    public void signatureIsVerifiedAndCheckedAgainstTheBlackSignService() throws Exception {
        byte[] cert = someCertificate();
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.signatures = new Signature[]{new Signature(cert)};
        StringBuilder sha256 = new StringBuilder();
        // Each digest byte becomes two lowercase hex digits; byte 0x0a gives "0a".
        for (byte b : MessageDigest.getInstance("SHA256").digest(cert)) {
            sha256.append(String.format("%02x", b));
        }
        assertTrue(SignatureCheckUtil.verifySignature(RuntimeEnvironment.getApplication(), sha256.toString()));
        assertFalse(SignatureCheckUtil.verifySignature(RuntimeEnvironment.getApplication(), "00"));

        SceneAdParams params = new SceneAdParams();
        params.setBlackSignCheckEnabled(true);
        server = SdkTests.startSdk(params);
        server.reply("/commerce_common_service/blackSign/checkSign", "{\"blackSign\":1}");
        // With blackSignCheckEnabled set in the params the SDK started with, the check sends a
        // request to the black-sign service; its prdId and sign length are asserted.
        SignatureCheckUtil.checkBlackSign(RuntimeEnvironment.getApplication());
        JSONObject body = new JSONObject(SdkTests.awaitRequest(server,
                "/commerce_common_service/blackSign/checkSign").body);
        assertEquals("15100", body.getString("prdId"));
        assertEquals(40 + 19, body.getString("sign").length());
    }

    @Test
    public void rewardUnitCodesMapAndTokensAreReplaced() {
        SceneAdParams params = new SceneAdParams();
        params.setRewardUnit("金币");
        com.xm.ark.adcore.core.AdConfigSwitch.init(RuntimeEnvironment.getApplication(), params);
        // Clears the cached unit so the "金币" just set in the params is read again.
        RewardUnitUtils.cachedRewardUnit = null;
        // The listed codes map to other codes, while "16000" and the non-numeric "abc" come back
        // unchanged.
        assertEquals("14000", RewardUnitUtils.mapRewardCode("14200"));
        assertEquals("15001", RewardUnitUtils.mapRewardCode("15050"));
        assertEquals("1", RewardUnitUtils.mapRewardCode("-1"));
        assertEquals("16000", RewardUnitUtils.mapRewardCode("16000"));
        assertEquals("abc", RewardUnitUtils.mapRewardCode("abc"));
        // The REWARD_UNIT token is replaced with the configured unit, both in plain strings and in
        // a TextView's text.
        assertEquals("得到100金币", RewardUnitUtils.replaceRewardUnit("得到100REWARD_UNIT"));
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setText("REWARD_UNIT");
        RewardUnitUtils.replaceRewardUnitInView(view);
        assertEquals("金币", view.getText().toString());
    }

    /**
     * Any valid encoded certificate will do, because the test compares against its own hash of it.
     * The first alias in the JDK's cacerts is used, and loading with a null password skips the
     * store's integrity check.
     */
    private static byte[] someCertificate() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try (FileInputStream in = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
            keyStore.load(in, null);
        }
        Certificate certificate = keyStore.getCertificate(keyStore.aliases().nextElement());
        return certificate.getEncoded();
    }
}
