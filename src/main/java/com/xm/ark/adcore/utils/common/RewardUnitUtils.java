/*
 * Resolves the reward-unit word and the app name and substitutes them for the REWARD_UNIT and
 * APP_NAME tokens in texts and TextViews. Both values are resolved once and kept in static fields,
 * so later changes to the scene params or the app name are not seen. mapRewardCode and
 * isRewardType14000 classify numeric reward or product codes by fixed ranges.
 */
package com.xm.ark.adcore.utils.common;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.xm.ark.adcore.core.AdConfigSwitch;
import com.xm.ark.base.utils.device.AppInfoUtils;

public class RewardUnitUtils {

    /**
     * 代码中替换APP名称的标记
     */
    public static final String APP_NAME_TOKEN = "APP_NAME";

    /**
     * 代码中替换积分名词的标记
     */
    public static final String REWARD_UNIT_TOKEN = "REWARD_UNIT";

    public static String rewardUnitType1 = "1";
    public static String rewardUnitType14000 = "14000";

    public static String rewardUnitType15001 = "15001";
    public static String rewardUnitType15100 = "15100";
    public static String rewardUnitType17400 = "17400";

    public static String getRewardUnit() {
        // Once a non-empty unit is cached, it is returned for the life of the process.
        if (!TextUtils.isEmpty(cachedRewardUnit)) {
            return cachedRewardUnit;
        }

        String prdId = AdConfigSwitch.getPrdId();
        String rewardUnit = "";

        if (AdConfigSwitch.getSceneAdParams() != null)
            rewardUnit = AdConfigSwitch.getSceneAdParams().getRewardUnit();

        // With no configured unit, product "15100" gets "积分" and every other product gets "现金豆",
        // so the cache is always filled with a non-empty value.
        if (TextUtils.isEmpty(rewardUnit)) {
            if ("15100".equals(prdId))
                rewardUnit = "积分";
            else
                rewardUnit = "现金豆";
        }
        cachedRewardUnit = rewardUnit;
        return rewardUnit;
    }

    public static String cachedRewardUnit;

    /**
     * 将奖励编码按区间映射为对应的奖励类型编码，不在任何区间内则原样返回
     */
    public static String mapRewardCode(String rewardUnitCode) {
        String result = rewardUnitCode;
        if (StringUtils.isTrimEmpty(rewardUnitCode)) {
            return result;
        }
        try {
            int number = Integer.parseInt(rewardUnitCode);
            // The ranges do not overlap, so their order does not change the result. "14200" maps
            // to "14000", "15050" to "15001" and "0" to "1", while "-5" or "20000" come back
            // unchanged. A non-numeric code fails to parse and is also returned as given. Results
            // are the current contents of the public, non-final type fields.
            if (14000 <= number && number <= 14499) {
                result = rewardUnitType14000;
            } else if (15100 <= number && number <= 15999) {
                result = rewardUnitType15100;
            } else if (-1 <= number && number <= 1499) {
                result = rewardUnitType1;
            } else if (15000 <= number && number <= 15099) {
                result = rewardUnitType15001;
            } else if (17400 <= number && number <= 17499) {
                result = rewardUnitType17400;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String cachedAppName;

    /**
     * 替换文案中的APP_NAME
     */
    public static String replaceAppName(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return text;
        }
        if (TextUtils.isEmpty(cachedAppName)) {
            // The name is resolved only while the cache is empty. replaceAll treats the token as a
            // regular expression, which matches literally here because it has no special
            // characters.
            cachedAppName = AppInfoUtils.getAppName(context, context.getPackageName());
        }
        return text.replaceAll(APP_NAME_TOKEN, cachedAppName);
    }

    /**
     * 替换文案中的REWARD_UNIT
     */
    public static String replaceRewardUnit(String tips) {
        if (TextUtils.isEmpty(tips)) {
            return tips;
        }
        return tips.replaceAll(REWARD_UNIT_TOKEN, getRewardUnit());
    }

    /**
     * 当前产品ID是否在14000~14499区间内
     */
    public static boolean isRewardType14000() {
        try {
            // A null or non-numeric product id throws NumberFormatException and yields false.
            int number = Integer.valueOf(AdConfigSwitch.getPrdId());
            return 14000 <= number && number <= 14499;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static void replaceRewardUnitInView(TextView textView) {
        if (textView == null) {
            return;
        }
        CharSequence text = textView.getText();
        // Only plain String text is rewritten; styled or other CharSequence text is left as it is.
        if (!(text instanceof String)) {
            return;
        }
        textView.setText(
                ((String) text).replaceAll(
                        RewardUnitUtils.REWARD_UNIT_TOKEN,
                        RewardUnitUtils.getRewardUnit()
                )
        );
    }
}
