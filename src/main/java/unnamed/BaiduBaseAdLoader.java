/*
 * Shared base for Baidu ad loaders. It builds request parameters that carry bid records, turns a
 * price string into an eCPM and a status code, notifies show failures to both old and new listener
 * types, and fills the statistics bean with advertiser details read by reflection. Subclasses
 * supply the raw ad object through getBaiduAdInfo, which returns null here, and
 * setAdvertisersEvent turns that object into a title, description, app name, package name and
 * developer. The last parsed eCPM is kept in one field that getEcpmStatus reads later, so
 * parseEcpm must run first for the status to reflect a load.
 */
package unnamed;

import android.content.Context;
import android.util.ArrayMap;

import androidx.annotation.Nullable;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.blankj.utilcode.util.ReflectUtils;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.adcore.core.IAdListener2;
import com.xm.ark.adcore.core.bean.ErrorInfo;
import com.xm.ark.adcore.core.managers.BidRecordManager;
import com.xm.ark.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 百度广告基础类
 */
abstract class BaiduBaseAdLoader extends AdLoader {

    /**
     * Sentinels for the ecpm field: -1 when no price came back, -2 when the price could not be
     * parsed, and Double.MIN_VALUE, the smallest positive double, until parseEcpm runs.
     */
    private final static double ECPM_NOT_LOADED = -1;
    private final static double ECPM_DEFAULT = Double.MIN_VALUE;
    private final static double ECPM_PARSE_FAILED = -2;
    private double ecpm = ECPM_DEFAULT;

    public BaiduBaseAdLoader(Context context, AdSource source, PositionConfigBean.PositionConfigItem positionConfigItem,
                             IAdListener adListener, AdWorkerParams params, String tag) {
        super(context, source, positionConfigItem, adListener, params, tag);
    }


    final boolean isBidding() {
        // Bidding mode means the inherited property equals 5. It changes both the bid record
        // lookup and the status code.
        return property == 5;
    }

    /**
     * 创建搜索联盟请求参数对象
     */
    protected RequestParameters.Builder createRequestBuilder() {
        RequestParameters.Builder builder = new RequestParameters.Builder();
        // Bid records for this position type may be absent; the builder is then returned without
        // custom extensions.
        ArrayMap<String, String> params = BidRecordManager.getInstance().getBaiduParams(positionType, isBidding());
        LogUtils.logv(AD_LOG_TAG, "RECORD: getBaiduParams(adPosType=" + positionType + ","
                + "isBidding=" + isBidding() + ","
                + "positionId=" + positionId + "): "
                + (params != null ? params.toString() : ""));
        if (params != null) {
            // The four record entries are copied under the same keys, and the whole map's text is
            // stored as the request id in the statistics bean.
            builder.addCustExt("A", params.get("A"));
            builder.addCustExt("B", params.get("B"));
            builder.addCustExt("C", params.get("C"));
            builder.addCustExt("S", params.get("S"));
            mStatisticsAdBean.setCsjRequestId(params.toString());
        }
        return builder;
    }

    /**
     * 解析eCPM价格
     */
    final double parseEcpm(@Nullable String price) {
        // A null or empty price sets ecpm to -1. Otherwise the price is divided by 100, so 1250
        // gives 12.5, and a non-numeric price gives -2; in both cases the result is also stored in
        // ecpm.
        if (price != null && !price.isEmpty()) {
            double result = ECPM_DEFAULT;
            try {
                result = Double.parseDouble(price);
                result = result / 100;
            } catch (Exception e) {
                result = ECPM_PARSE_FAILED;
            }
            ecpm = result;
            return ecpm;
        }
        ecpm = ECPM_NOT_LOADED;
        return ECPM_NOT_LOADED;
    }

    @SuppressWarnings("SameParameterValue")
    protected void notifyShowFailed(int errorCode, String errorMessage) {

        // A null listener gets nothing. Listeners that are not IAdListener2 get the old
        // no-argument callback, which loses the code and message.
        if (adListener != null) {
            if (adListener instanceof IAdListener2) {
                ((IAdListener2) adListener).onAdShowFailed(new ErrorInfo(errorCode, errorMessage));
            } else {
                //兼容老接口
                adListener.onAdShowFailed();
            }
        }
    }

    /**
     * Lists the runtime class's own declared fields, not inherited ones, one per line; a field
     * that cannot be read prints as null. item must not be null.
     */
    protected String dumpObject(Object item) {
        Class<?> c = item.getClass();
        StringBuilder sb = new StringBuilder();
        String newline = System.getProperty("line.separator");
        sb.append(c.getName() + " Object {" + newline);
        final Field[] fields = c.getDeclaredFields();
        int n = fields.length;
        for (int i = 0; i < n; ++i) {
            final Field f = fields[i];
            f.setAccessible(true);
            String fname = f.getName();
            sb.append("  " + fname + ": ");
            Object fval = null;
            try {
                fval = f.get(item);
            } catch (IllegalAccessException e) {

            }
            sb.append(fval);
            sb.append(newline);
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * 获取广告的基本信息
     */
    @Override
    protected void setAdvertisersEvent() {
        Object object;
        try {
            // Any failure while fetching the ad object is logged and treated like having no
            // object, so every statistics field is then set to null.
            object = getBaiduAdInfo();
        } catch (Throwable th) {
            LogUtils.logd(AD_LOG_TAG, "获取百度广告主信息失败");
            object = null;
        }
        String title;
        String desc;
        String appName;
        String packageName;
        String appDeveloper = null;
        if (object != null) {
            // Values are read from the fields named j, k, p, v and y and used as title,
            // description, app name, package name and developer; any value that is not a String
            // becomes null. The value read from D is only logged.
            ReflectUtils wrapper = ReflectUtils.reflect(object);
            ReflectUtils fieldGetTitle = wrapper.field("j");
            Object titleObject = fieldGetTitle.get();

            ReflectUtils fieldGetDesc = wrapper.field("k");
            Object descObject = fieldGetDesc.get();

            ReflectUtils fieldGetAppName = wrapper.field("p");
            Object appNameObject = fieldGetAppName.get();

            ReflectUtils fieldGetPackageName = wrapper.field("v");
            Object packageNameObject = fieldGetPackageName.get();

            ReflectUtils fieldGetAppDeveloper = wrapper.field("y");
            Object appDeveloperObject = fieldGetAppDeveloper.get();

            ReflectUtils fieldGetAdType = wrapper.field("D");
            Object adTypeObject = fieldGetAdType.get();

            if (titleObject instanceof String) {
                title = (String) titleObject;
            } else {
                title = null;
            }
            if (descObject instanceof String) {
                desc = (String) descObject;
            } else {
                desc = null;
            }
            if (appNameObject instanceof String) {
                appName = (String) appNameObject;
            } else {
                appName = null;
            }
            if (packageNameObject instanceof String) {
                packageName = (String) packageNameObject;
            } else {
                packageName = null;
            }
            if (appDeveloperObject instanceof String) {
                appDeveloper = (String) appDeveloperObject;
            }

            LogUtils.logd(AD_LOG_TAG,
                    "拿到百度广告主信息(positionId"
                            + positionId + ")"
                            + "：【标题】："
                            + title
                            + ", 【副标题】："
                            + desc
                            + ", 【应用名】："
                            + appName
                            + ", 【包名】："
                            + packageName
                            + ", 【公司名】："
                            + appDeveloper
                            + ", 【广告类型】："
                            + adTypeObject

            );

        } else {
            title = null;
            desc = null;
            appName = null;
            packageName = null;
        }
        // All five fields are always written, so missing details overwrite earlier values with
        // null.
        mStatisticsAdBean.setAdAppName(appName);
        mStatisticsAdBean.setAdAppDeveloperName(appDeveloper);
        mStatisticsAdBean.setAdAppPackageName(packageName);
        mStatisticsAdBean.setAdDesc(desc);
        mStatisticsAdBean.setAdTitle(title);
    }

    protected Object getBaiduAdInfo() throws Throwable {
        return null;
    }


    /**
     * 构建聚合上报的参数
     */
    protected HashMap<String, Object> buildReportParams(AdLoader fastAdItem) {
        HashMap<String, Object> map = new HashMap<>();
        // A null item yields an empty map. Otherwise the eCPM is multiplied by 100 and truncated
        // to int, so 12.5 becomes 1250.
        if (fastAdItem != null) {
            //竞价广告，设置eCPM
            map.put("ecpm", (int) (fastAdItem.getEcpm() * 100));
            //adn取值
            String sourceType = fastAdItem.getSource().getSourceType();
            // Source types are matched case-sensitively to fixed adn codes; any unlisted type,
            // including a differently cased name, maps to 10.
            if ("CSJ".equals(sourceType)) {
                map.put("adn", 1);
            } else if ("GDT".equals(sourceType)) {
                map.put("adn", 2);
            } else if ("KuaiShou".equals(sourceType)) {
                map.put("adn", 3);
            } else if ("Sigmob".equals(sourceType)) {
                map.put("adn", 4);
            } else if ("TopOn".equals(sourceType)) {
                map.put("adn", 5);
            } else if ("baidu".equals(sourceType)) {
                map.put("adn", 9);
            } else {
                map.put("adn", 10);
            }
        }
        return map;
    }

    /**
     * 竞价状态
     */
    final String getEcpmStatus() {
        // Checked in order: -1 gives 201. Any other value that differs from the default, including
        // the -2 parse failure and every parsed price, gives 203. Only an untouched default falls
        // through, giving 100 when bidding and 900 otherwise.
        if (ecpm == ECPM_NOT_LOADED) {
            return "201";
        }
        if (ecpm != ECPM_DEFAULT) {
            return "203";
        }
        if (isBidding()) {
            return "100";
        }
        return "900";
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }

}
