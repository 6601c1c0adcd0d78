/*
 * Builds the editable section of the debug panel. Each item shows a current value and, when the
 * user saves, its onChangeValue validates the input and returns true when it was taken, false when
 * it was rejected. Device id edits go to SecurityConfigStore, and channel and version overrides go
 * to CommonUseStore under its TempKeys. The user id is set through the user config. The
 * distinct-id row only computes and shows a prefix without saving anything. Several items treat an
 * input of 0 as a request to restore the original value.
 */
package com.xm.ark.debug;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.xm.ark.adcore.core.AdConfigSwitch;
import com.xm.ark.base.services.IModuleSceneAdService;
import com.xm.ark.base.services.ModuleServices;
import com.xm.ark.base.utils.device.Machine;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.debugtools.model.DebugModel;
import com.xm.ark.debugtools.model.subitem.DebugModelItem;
import com.xm.ark.debugtools.model.subitem.DebugModelItemEditFac;

/**
 * <p>
 * 信息修改
 *
 */

public class InformationEdit {

    public static DebugModel buildInfoEditModel(Activity activity) {
        // Read once and used as the shown value of both device-id items.
        String deviceId = Machine.getAndroidId(AdConfigSwitch.getContext());
        // 编辑设备号
        DebugModelItem editDeviceItem = DebugModelItemEditFac.createSimple(new DebugModelItemEditFac.DebugModelItemEdit.SimpleSettingEdit(deviceId, "编辑设备号", "编辑设备号", "编辑设备号\n(改成0变回原来的设备号)") {
            @Override
            public boolean onChangeValue(Context context, String s) {
                // An input of 0 saves the id returned by getDeviceAndroidId instead of the literal
                // 0. saveAndroidId writes nothing outside debug mode, and the toast asks for a
                // restart.
                SecurityConfigStore.saveAndroidId("0".equals(s) ? Machine.getDeviceAndroidId(context) : s);
                ToastUtils.showShort("请杀死app重开");
                return true;
            }
        });

        // 随机设备号
        DebugModelItem randomDeviceItem = DebugModelItemEditFac.createSimple(new DebugModelItemEditFac.DebugModelItemEdit.SimpleSettingEdit(deviceId, "编辑设备号", "直接点保存", "生成随机设备号\n(改成0变回原来的设备号)") {
            @Override
            public boolean onChangeValue(Context context, String s) {
                // There are three cases: 0 restores the device's own id; empty input becomes
                // random followed by the current time in milliseconds; any other text is saved as
                // typed.
                if ("0".equals(s)) {
                    s = Machine.getDeviceAndroidId(context);
                } else if (TextUtils.isEmpty(s)) {
                    s = "random" + System.currentTimeMillis();
                }
                SecurityConfigStore.saveAndroidId(s);
                ToastUtils.showShort("请杀死app重开");
                return true;
            }
        });
        // 临时修改渠道号
        DebugModelItem tempChannelItem = new DebugModelItemEditFac().create(new DebugModelItemEditFac.DebugModelItemEdit.ISettingEdit() {
            @Override
            public String showTitle() {
                return "当前ApkChannel\n(改成0变回原来的渠道号)";
            }

            @Override
            public String defaultValue() {
                return AdConfigSwitch.getChannel();
            }

            @Override
            public String rightButtonShow() {
                return "修改渠道号";
            }

            @Override
            public String editDialogTitleShow() {
                return "修改渠道号";
            }

            @Override
            public boolean onChangeValue(Context context, String s) {
                // parseInt rejects empty, non-integer and out-of-range text by throwing, which
                // ends in the catch and returns false. For example, 12a and 99999999999 are
                // refused, while 1203 is saved.
                try {
                    Integer.parseInt(s);
                    if (!TextUtils.isEmpty(s)) {
                        // Saving an empty value leaves a line that CommonUseStore.getValue splits
                        // into a single piece, so later reads of this key return the caller's
                        // default.
                        if ("0".equals(s)) {
                            s = "";
                        }
                        CommonUseStore.getInstance().saveValue(CommonUseStore.TempKeys.CHANNEL_KEY, s);
                        ToastUtils.showShort("修改渠道号成功");
                        return true;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        // 神策distinctID id前缀
        DebugModelItem distinctIdPrefixItem = new DebugModelItemEditFac().create(new DebugModelItemEditFac.DebugModelItemEdit.ISettingEdit() {
            @Override
            public String showTitle() {
                return "神策DistinctId前缀\n(可输入其他产品id验证)";
            }

            @Override
            public String defaultValue() {
                return AdConfigSwitch.getDistinctIdPrefix(AdConfigSwitch.getPrdId());
            }

            @Override
            public String rightButtonShow() {
                return "输入产品id";
            }

            @Override
            public String editDialogTitleShow() {
                return "输入产品id";
            }

            // Nothing is stored. The prefix for the typed product id is shown in a toast and
            // logged, and a NumberFormatException from the lookup is answered with a request for
            // digits and rejects the input.
            @Override
            public boolean onChangeValue(Context context, String s) {
                try {
                    String id = AdConfigSwitch.getDistinctIdPrefix(s);
                    ToastUtils.showShort("神策distinctId前缀：" + id);
                    LogUtils.logi(null, "产品" + s + "的神策distinctId前缀是" + id);
                    return true;
                } catch (NumberFormatException e) {
                    ToastUtils.showShort("请输入数字");
                }
                return false;
            }
        });

        // 内购id
        DebugModelItem netProductItem = new DebugModelItemEditFac().create(new DebugModelItemEditFac.DebugModelItemEdit.ISettingEdit() {
            @Override
            public String showTitle() {
                return "内购id";
            }

            @Override
            public String defaultValue() {
                // With no user id set, the device's own Android id is shown instead.
                String userId = AdConfigSwitch.getUserConfig().getUserId();
                return TextUtils.isEmpty(userId) ? Machine.getDeviceAndroidId(AdConfigSwitch.getContext()) : userId;
            }

            @Override
            public String rightButtonShow() {
                return "输入自定义id";
            }

            @Override
            public String editDialogTitleShow() {
                return "输入自定义id";
            }

            @Override
            public boolean onChangeValue(Context context, String s) {
                // Empty input is refused with a toast; any other text replaces the user id.
                if (!TextUtils.isEmpty(s)) {
                    AdConfigSwitch.getUserConfig().setUserId(s);
                    return true;
                }
                ToastUtils.showShort("不能为空");
                return false;
            }
        });
        DebugModelItem appVersionItem = new DebugModelItemEditFac().create(new DebugModelItemEditFac.DebugModelItemEdit.ISettingEdit() {
            @Override
            public String showTitle() {
                return "当前app版本号，整数\n(改成0变回原来的版本号)";
            }

            @Override
            public String defaultValue() {
                // Appending an empty string turns the version code into text.
                return ModuleServices.getService(IModuleSceneAdService.class).getAppVersionCode() + "";
            }

            @Override
            public String rightButtonShow() {
                return "修改app版本号";
            }

            @Override
            public String editDialogTitleShow() {
                return "修改app版本号";
            }

            @Override
            public boolean onChangeValue(Context context, String s) {
                try {
                    // The same integer check as the channel item applies. Here, though, 0 is
                    // stored as the text 0 and not turned into an empty value.
                    Integer.parseInt(s);
                    if (!TextUtils.isEmpty(s)) {
                        CommonUseStore.getInstance().saveValue(CommonUseStore.TempKeys.APP_VERSION_CODE_KEY, s);
                        ToastUtils.showShort("修改app版本号成功");
                        return true;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        return DebugModel.newDebugModel(activity, "信息修改")
                .appendItem(editDeviceItem)
                .appendItem(randomDeviceItem)
                .appendItem(tempChannelItem)
                .appendItem(distinctIdPrefixItem)
                .appendItem(netProductItem)
                .appendItem(appVersionItem);
    }
}
