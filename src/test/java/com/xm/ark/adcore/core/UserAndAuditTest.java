/*
 * Covers two account-side flows. UserCoinFacade posts a coin add to the user service and passes
 * the reply and later AccountEvents on to its SceneAdFacade until unregister is called; the list
 * records each callback in order. AuditModeManager passes the first server audit result to the
 * handler set in SceneAdParams, and it refuses local audit-mode changes while a flag is set.
 */
package com.xm.ark.adcore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xm.ark.SdkTests;
import com.xm.ark.base.common.account.AccountEvent;
import com.xm.ark.base.common.account.UserInfoBean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserAndAuditTest {

    @Test
    public void coinsGoThroughTheUserServiceAndEventsReachTheFacade() throws Exception {
        StandInServer server = SdkTests.startSdk(new SceneAdParams());
        // The canned reply's awardCoin 20 and userCoin 120 come back through the facade as "award
        // 20" and "coin 120".
        server.reply("/user_service/api/coin/add", "{\"userCoin\":120,\"awardCoin\":20}");
        List<String> heard = new ArrayList<>();
        UserCoinFacade facade = new UserCoinFacade(RuntimeEnvironment.getApplication(), new SceneAdFacade() {
            public void onCoinCleared() {
                heard.add("cleared");
            }

            public void onUserInfo(UserInfoBean userInfo) {
                heard.add("info");
            }

            public void handleMessage(String action) {
                heard.add("action " + action);
            }

            public void addAwardCoin(int awardCoin) {
                heard.add("award " + awardCoin);
            }

            public void setUserCoin(int userCoin) {
                heard.add("coin " + userCoin);
            }

            public void onUserInfoUpdated() {
                heard.add("updated");
            }
        });
        facade.addCoin(1, 20, "sign");
        JSONObject body = new JSONObject(SdkTests.awaitRequest(server, "/user_service/api/coin/add").body);
        assertEquals(20, body.getInt("coin"));
        // Waits for the two reply callbacks before posting events, so the order of entries in the
        // list is fixed.
        SdkTests.awaitMain(() -> heard.size() == 2);
        EventBus.getDefault().post(new AccountEvent(13, "open"));
        // The final list shows that event 13 calls handleMessage with its text and event 99 adds
        // no entry.
        EventBus.getDefault().post(new AccountEvent(99, null));
        facade.unregister();
        // Posted after unregister, so it must add nothing to the list.
        EventBus.getDefault().post(new AccountEvent(23, null));
        assertEquals(List.of("award 20", "coin 120", "action open"), heard);
        server.stop();
    }

    @Test
    public void serverAuditResultReachesTheHandlerOnceAndLocalChangesAreRefused() {
        SceneAdParams params = new SceneAdParams();
        List<Boolean> results = new ArrayList<>();
        params.setAuditModeHandler(results::add);
        AdConfigSwitch.init(RuntimeEnvironment.getApplication(), params);
        AuditModeManager manager = AuditModeManager.getInstance();
        // The result reaches the handler but does not switch the manager into audit mode.
        manager.notifyAuditResult(true);
        assertFalse(manager.isAuditMode());
        // With flag 1 set, the later notifications add nothing to the results list and
        // setAuditMode is ignored.
        manager.addFlags(1);
        manager.notifyAuditResult(true);
        manager.notifyAuditResult(false);
        manager.setAuditMode(true);
        assertFalse(manager.isAuditMode());
        assertEquals(List.of(true), results);
        // Once flag 1 is cleared, setAuditMode takes effect.
        manager.clearFlags(1);
        manager.setAuditMode(true);
        assertTrue(manager.isAuditMode());
    }
}
