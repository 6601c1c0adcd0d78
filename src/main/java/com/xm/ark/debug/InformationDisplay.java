/*
 * Builds the read-only information section of the debug panel. Each row pairs a title with a
 * copyable string about device identifiers, channel, request header, attribution result, analytics
 * settings or device state. Most values are fixed when the model is built. The user-info row
 * instead looks up the user inside defaultValue, and the three attribution rows read fields of a
 * result fetched once at build time. The rows are appended in a different order than they are
 * created.
 */
package com.xm.ark.debug;

import android.app.Activity;

import com.xm.ark.adcore.core.AdConfigSwitch;
import com.xm.ark.base.beans.wx.WxUserLoginResult;
import com.xm.ark.base.services.IUserService;
import com.xm.ark.base.services.ModuleServices;
import com.xm.ark.base.utils.device.Machine;
import com.xm.ark.debugtools.model.DebugModel;
import com.xm.ark.debugtools.model.subitem.DebugModelItem;
import com.xm.ark.debugtools.model.subitem.DebugModelItemCopyFac;

import unnamed.AttributionManager;
import unnamed.PrejudgeResult;
import unnamed.VpnUtils;

/**
 * <p>
 * 信息展示
 *
 */

class InformationDisplay {

    /**
     * Called from DebugMenuLauncher once storage access is granted.
     */
    static DebugModel buildInfoDisplayModel(Activity activity) {
        DebugModelItem channelItem = createCopyItem(AdConfigSwitch.getChannel(), "当前包渠道号");
        String title = "当前设备ID";
        // The two id lookups are compared; when they differ, the title marks the id in use as
        // modified.
        if (!Machine.getAndroidId(AdConfigSwitch.getContext()).equals(Machine.getDeviceAndroidId(AdConfigSwitch.getContext()))) {
            title = "当前设备ID(被修改过了)";
        }
        DebugModelItem deviceIdItem = createCopyItem(Machine.getAndroidId(AdConfigSwitch.getContext()), title);
        DebugModelItem userInfoItem = new DebugModelItemCopyFac().create(new DebugModelItemCopyFac.DebugModelItemCopy.ISettingCopy() {
            @Override
            public String defaultValue() {
                // The service is queried whenever the value is asked for. A missing user shows the
                // not-logged-in text; otherwise the IP and city appear on two lines.
                WxUserLoginResult userInfo = ModuleServices.getService(IUserService.class).getWxUserInfo();
                if (userInfo == null) {
                    return "未登录";
                }
                return userInfo.getCurrentIp() + "\n" + userInfo.getCurrentCity();
            }

            @Override
            public String showTitle() {
                return "用户属性";
            }
        });
        DebugModelItem oaidItem = createCopyItem(AdConfigSwitch.getDeviceIds().getOaid(), "设备Oaid");
        DebugModelItem cdidItem = createCopyItem(AdConfigSwitch.getDeviceIds().getCdid(), "数盟id");
        // This row is given a fixed empty value rather than a looked-up id.
        DebugModelItem shumeiIdItem = createCopyItem("", "数美id");
        DebugModelItem headerItem = createCopyItem(AdConfigSwitch.getRequestHeader(activity), "请求头"
        );
        // Fetched once and shared by the three attribution rows. It is null until activation has
        // run, and each of those rows then shows the same placeholder.
        final PrejudgeResult deviceActivateBean = AttributionManager.getInstance().getSecondAttribution();
        DebugModelItem natureChannelItem = new DebugModelItemCopyFac().create(new DebugModelItemCopyFac.DebugModelItemCopy.ISettingCopy() {
            @Override
            public String defaultValue() {
                if (deviceActivateBean == null) {
                    return "还未调用激活接口";
                }
                // String.valueOf turns the field into text whatever its type.
                return String.valueOf(deviceActivateBean.natureChannel);
            }

            @Override
            public String showTitle() {
                return "归因是否自然量";
            }
        });
        DebugModelItem activeChannelItem = new DebugModelItemCopyFac().create(new DebugModelItemCopyFac.DebugModelItemCopy.ISettingCopy() {
            @Override
            public String defaultValue() {
                if (deviceActivateBean == null) {
                    return "还未调用激活接口";
                }
                return deviceActivateBean.channel;
            }

            @Override
            public String showTitle() {
                return "归因activity渠道";
            }
        });
        DebugModelItem acquisitionCreativeItem = new DebugModelItemCopyFac().create(new DebugModelItemCopyFac.DebugModelItemCopy.ISettingCopy() {
            @Override
            public String defaultValue() {
                if (deviceActivateBean == null) {
                    return "还未调用激活接口";
                }
                return deviceActivateBean.acquisitionCreative;
            }

            @Override
            public String showTitle() {
                return "归因获客创意";
            }
        });
        DebugModelItem mustangUserNoItem = createCopyItem(String.valueOf(AdConfigSwitch.getMustangUserId()), "Mustang用户编号");
        // The prefix is computed for the current product only; the edit section can compute it for
        // another product id.
        DebugModelItem distinctIdPrefixItem = createCopyItem(AdConfigSwitch.getDistinctIdPrefix(AdConfigSwitch.getPrdId()), "神策DistinctId前缀");
        DebugModelItem vpnItem = createCopyItem(VpnUtils.isVpnConnected() ? "是" : "否", "是否VPN");
        DebugModelItem developerModeItem = createCopyItem(Machine.isOpenDevelopmentSettings(AdConfigSwitch.getContext()) ? "是" : "否", "是否开启开发者模式");
        DebugModelItem usbDebugItem = createCopyItem(Machine.isOpenUsbDebug(AdConfigSwitch.getContext()) ? "是" : "否", "是否开启usb调试");
        // When no location is available, the row shows the unknown text; otherwise the first two
        // entries are joined with a comma, e.g. 30.5,114.3.
        double[] location = Machine.getLocation(AdConfigSwitch.getContext());
        DebugModelItem locationItem = createCopyItem(location != null ? location[0] + "," + location[1] : "未知", "经纬度");

        // Display order: the device id comes first, and the channel sits after the cdid and shumei
        // rows, unlike the creation order.
        return DebugModel.newDebugModel(activity, "信息展示")
                .appendItem(deviceIdItem)
                .appendItem(userInfoItem)
                .appendItem(oaidItem)
                .appendItem(cdidItem)
                .appendItem(shumeiIdItem)
                .appendItem(channelItem)
                .appendItem(headerItem)
                .appendItem(natureChannelItem)
                .appendItem(activeChannelItem)
                .appendItem(acquisitionCreativeItem)
                .appendItem(mustangUserNoItem)
                .appendItem(distinctIdPrefixItem)
                .appendItem(vpnItem)
                .appendItem(developerModeItem)
                .appendItem(usbDebugItem)
                .appendItem(locationItem);
    }

    /**
     * Both arguments are captured when the item is made, so the row keeps showing the value from
     * build time.
     */
    private static DebugModelItem createCopyItem(String copyValue, String title) {
        return new DebugModelItemCopyFac().create(new DebugModelItemCopyFac.DebugModelItemCopy.ISettingCopy() {
            @Override
            public String defaultValue() {
                return copyValue;
            }

            @Override
            public String showTitle() {
                return title;
            }
        });
    }

}
