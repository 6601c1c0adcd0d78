/*
 * Checks that InstallReminderManager reports an install only for a package first recorded as
 * waiting to install. The report is one ad_install_reminder track request that carries the
 * recorded ad source.
 */
package com.xm.ark.adcore.installReminder;

import static org.junit.Assert.assertEquals;

import com.xm.ark.SdkTests;
import com.xm.ark.adcore.core.SceneAdParams;
import com.xm.ark.adcore.installReminder.data.InstallAppData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InstallReminderManagerTest {

    @Test
    public void aRecordedAppsInstallIsReported() throws Exception {
        StandInServer server = SdkTests.startSdk(new SceneAdParams());
        InstallAppData data = new InstallAppData();
        data.setPackageName("com.example.game");
        data.setAdSource("Mustang");
        data.setInstallState("安装成功");
        // This package was never recorded, so its install must send nothing; the single-request
        // check below confirms it.
        InstallReminderManager.getInstance().handleAppInstall("com.example.other");
        InstallReminderManager.getInstance().recordWaitInstallApp("com.example.game", data);
        InstallReminderManager.getInstance().handleAppInstall("com.example.game");
        JSONObject body = new JSONObject(SdkTests.awaitRequest(server, "/statistics_service/api/track").body);
        assertEquals("ad_install_reminder", body.getString("event"));
        assertEquals("Mustang", body.getJSONObject("properties").getString("ad_source"));
        assertEquals(1, server.requests().size());
        server.stop();
    }
}
