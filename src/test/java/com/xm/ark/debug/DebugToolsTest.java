/*
 * Drives the SDK's debug dialogs through Robolectric. These are the InformationEdit overrides, the
 * ADLogPageDebug log switch, the DebugMenuLauncher menu with its source check, source filter and
 * splash launch pages, and the InformationDisplay page. The SDK starts in debug mode with channel
 * "100" and version code 7, so edited values can be compared with these defaults. Each test opens
 * a dialog, idles the main looper, takes the latest dialog and clicks rows or items by index. The
 * storage-permission test is the only one that expects the settings screen instead of the menu.
 */
package com.xm.ark.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.blankj.utilcode.util.ClipboardUtils;
import com.xm.ark.SdkTests;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.ad.source.EmptyAdSource;
import com.xm.ark.adcore.core.AdConfigSwitch;
import com.xm.ark.adcore.core.SceneAdParams;
import com.xm.ark.base.services.IModuleSceneAdService;
import com.xm.ark.base.services.ModuleServices;
import com.xm.ark.base.utils.device.Machine;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.csjcore.CSJSource;
import com.xm.ark.privacyAgreement.state.PrivacyChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;
import unnamed.AttributionManager;
import unnamed.AttributionResult;

@RunWith(RobolectricTestRunner.class)
public class DebugToolsTest {

    private Application app;
    private Activity activity;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted up front so DebugMenuLauncher opens its menu; the
        // permission test instead denies all-files access through AppOps.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = SdkTests.startSdk(params(true));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * debugMode decides whether values edited in InformationEdit are used;
     * editedValuesAreReadBackInDebugModeOnly restarts with false to show that they are then
     * ignored.
     */
    private static SceneAdParams params(boolean debugMode) {
        SceneAdParams params = new SceneAdParams();
        params.setPrdId("15100");
        params.setChannel("100");
        params.setAppVersionCode(7);
        params.setDebugMode(debugMode);
        return params;
    }

    private static AlertDialog latestDialog() {
        // Dialogs are shown through the main looper, so it is idled before the latest dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Clicks the row's button and saves the text in its edit dialog. */
    private static void edit(LinearLayout rows, int row, String text) {
        ((LinearLayout) rows.getChildAt(row)).getChildAt(1).performClick();
        AlertDialog dialog = latestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the save lets the new value be applied before the caller reads it back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editedValuesAreReadBackInDebugModeOnly() {
        InformationEdit.buildInfoEditModel(activity).open();
        // The rows sit in a LinearLayout inside the dialog's ScrollView. Row 2 edits the channel,
        // row 5 the version code and row 1 the device id.
        LinearLayout rows = (LinearLayout) ((ScrollView) shadowOf(latestDialog()).getView()).getChildAt(0);
        edit(rows, 2, "205");
        edit(rows, 5, "31");
        assertEquals("205", AdConfigSwitch.getChannel());
        assertEquals(31, ModuleServices.getService(IModuleSceneAdService.class).getAppVersionCode());
        // Saving "0" makes the channel fall back to the configured "100".
        edit(rows, 2, "0");
        assertEquals("100", AdConfigSwitch.getChannel());
        // An empty device id makes getAndroidId return a value starting with "random".
        edit(rows, 1, "");
        assertTrue(Machine.getAndroidId(app).startsWith("random"));

        // After restarting without debug mode, the edits are ignored: the version code is 7 again
        // and the android id is the device's own.
        AdConfigSwitch.init(app, params(false));
        assertEquals(7, ModuleServices.getService(IModuleSceneAdService.class).getAppVersionCode());
        assertEquals(Machine.getDeviceAndroidId(app), Machine.getAndroidId(app));
    }

    @Test
    public void theLogSwitchTurnsTheSdkLogOnAndOff() {
        new ADLogPageDebug(activity).show();
        Switch logSwitch = (Switch) shadowOf(latestDialog()).getView();
        // Each click flips the switch, and the SDK log follows it on and then off.
        logSwitch.performClick();
        assertTrue(LogUtils.isLogEnable());
        logSwitch.performClick();
        assertFalse(LogUtils.isLogEnable());
    }

    @Test
    public void theMenuOpensWithStorageAccessAndItsPagesCheckFilterAndShowAds() {
        // Registers an external storage directory so the launcher finds storage to use.
        ShadowEnvironment.addExternalDir("external");
        new DebugMenuLauncher(activity).show();
        AlertDialog menu = latestDialog();
        // Item 4 opens the source check, whose message must mark CSJ as present and GDT as absent.
        shadowOf(menu).clickOnItem(4);
        String check = shadowOf(latestDialog()).getMessage().toString();
        assertTrue(check, check.contains("CSJ：已接入") && check.contains("GDT：未接入"));

        // In the filter page, checking entry 3 and confirming must leave baidu mapped to
        // EmptyAdSource while CSJ stays a CSJSource.
        shadowOf(menu).clickOnItem(5);
        AlertDialog filter = latestDialog();
        shadowOf(filter).clickOnItem(3);
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdSource.get("baidu") instanceof EmptyAdSource);
        assertTrue(AdSource.get("CSJ") instanceof CSJSource);

        // Item 3 asks for a position id and starts SplashTestActivity with it as the SPLASH_AD
        // extra.
        shadowOf(menu).clickOnItem(3);
        AlertDialog adShow = latestDialog();
        ((EditText) shadowOf(adShow).getView()).setText("901");
        adShow.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashTestActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("901", started.getStringExtra("SPLASH_AD"));
    }

    @Test
    public void withoutStorageAccessTheSettingsOpenInsteadOfTheMenu() {
        ShadowEnvironment.addExternalDir("external");
        // Denying all-files access makes the launcher start the settings screen that grants it and
        // show no dialog.
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        new DebugMenuLauncher(activity).show();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theInfoPageShowsTheDevicesValuesAndTheAttribution() throws Exception {
        // Clears the AttributionManager singleton by reflection, so this test's activate reply is
        // used instead of state left from an earlier test.
        Field instance = AttributionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        server.reply("/adsdk_attribution_service/api/attribution/activate",
                "{\"activityChannel\":\"ch9\",\"isNatureChannel\":false,\"acquisitionCreative\":\"cr3\"}");
        PrivacyChecker.onPrivacyResult(true);
        // The callback and the await poll may run on different threads, so a thread-safe list
        // holds the results.
        List<AttributionResult> activated = new CopyOnWriteArrayList<>();
        AttributionManager.getInstance().requestAttributionWithCallback(3, activated::add);
        SdkTests.awaitMain(() -> activated.size() == 1);
        // The android id is set after attribution, and row 0 of the page must show it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");

        InformationDisplay.buildInfoDisplayModel(activity).open();
        LinearLayout rows = (LinearLayout) ((ScrollView) shadowOf(latestDialog()).getView()).getChildAt(0);
        assertEquals("当前设备ID：a1b2c3", text(rows, 0));
        // Row 5 shows the attribution's activityChannel as the package channel, and rows 7 to 9
        // show its other fields.
        assertEquals("当前包渠道号：ch9", text(rows, 5));
        assertEquals("归因是否自然量：false", text(rows, 7));
        assertEquals("归因activity渠道：ch9", text(rows, 8));
        assertEquals("归因获客创意：cr3", text(rows, 9));
        // Clicking the device id row copies the id to the clipboard.
        rows.getChildAt(0).performClick();
        assertEquals("a1b2c3", ClipboardUtils.getText().toString());
    }

    private static String text(LinearLayout rows, int row) {
        return ((TextView) rows.getChildAt(row)).getText().toString();
    }
}
