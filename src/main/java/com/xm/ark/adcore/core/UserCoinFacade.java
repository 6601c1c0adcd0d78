/*
 * Connects account events and user-service calls to a SceneAdFacade. The constructor registers the
 * instance with the default EventBus, which keeps delivering AccountEvents on the main thread
 * until unregister is called. handleEvent turns each event code into calls on the facade. The coin
 * and user-info methods pass straight through to the IUserService looked up from ModuleServices.
 */
package com.xm.ark.adcore.core;

import android.content.Context;

import com.xm.ark.base.common.account.AccountEvent;
import com.xm.ark.base.common.account.UserInfoBean;
import com.xm.ark.base.services.IUserService;
import com.xm.ark.base.services.ModuleServices;
import com.xm.ark.base.utils.log.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserCoinFacade {

    private IUserService userService;
    private Context context;
    private SceneAdFacade sceneFacade;

    public UserCoinFacade(Context context, SceneAdFacade sceneAdFacade) {
        this.context = context;
        this.sceneFacade = sceneAdFacade;
        // Registration comes before userService is assigned; the request and coin methods rely on
        // that later lookup.
        EventBus.getDefault().register(this);
        userService = ModuleServices.getService(IUserService.class);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(AccountEvent event) {
        if (event == null) {
            return;
        }
        if (sceneFacade == null) {
            return;
        }
        int what = event.getWhat();
        LogUtils.logd(null, "SceneAdFacad 收到消息: " + what);
        // Codes 2, 12 and 22 cast data to UserInfoBean, and code 13 casts it to String, so other
        // data types throw ClassCastException. Codes 12 and 22 also dereference the data, so null
        // data throws there. Codes not listed are ignored.
        switch (what) {
            default:
                break;
            case 23:
                sceneFacade.onCoinCleared();
                break;
            case 2:
                UserInfoBean data = (UserInfoBean) event.getData();
                sceneFacade.onUserInfo(data);
                break;
            case 13:
                String action = (String) event.getData();
                sceneFacade.handleMessage(action);
                break;
            case 12:
                UserInfoBean coinInfo = (UserInfoBean) event.getData();
                // Award is added before the balance is set, matching the order in which the event
                // carries them.
                sceneFacade.addAwardCoin(coinInfo.getAwardCoin());
                sceneFacade.setUserCoin(coinInfo.getUserCoin());
                break;
            case 22:
                sceneFacade.onUserInfoUpdated();
                UserInfoBean updatedInfo = (UserInfoBean) event.getData();
                sceneFacade.setUserCoin(updatedInfo.getUserCoin());
                break;
        }
    }

    public void requestUserInfo() {
        userService.getUserInfoFromNet(null);
    }

    public void addCoin(int coinType, int num, String memo) {
        userService.addCoin(coinType, num, memo, null);
    }

    public void unregister() {
        // Pairs with the constructor's register; without it, the bus keeps this instance and its
        // facade reachable and still calls handleEvent.
        EventBus.getDefault().unregister(this);
    }

    public void subtractCoin(int coinType, int num, String memo) {
        userService.subtractCoin(coinType, num, memo);
    }
}
