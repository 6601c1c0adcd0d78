/*
 * Success listener for the first attribution request. It parses the response, forces code 200, and
 * reports the raw values. It then fetches an OAID and marks the result natural if one exists. A
 * custom attribution controller may then judge the result through FirstAttributionResultCallback;
 * without one, AttributionManager.applyFirstResult runs directly with no verdict.
 */
package unnamed;

import android.text.TextUtils;

import com.android.volley.Response;
import com.xm.ark.adcore.core.AdConfigSwitch;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.common.ResultParser;

import org.json.JSONObject;

/** 首次归因接口成功 → 上报结果 → 自定义控制器或直接应用首次归因结果 */
class FirstAttributionCallback implements Response.Listener<JSONObject> {
    final AttributionManager manager;

    FirstAttributionCallback(AttributionManager m) {
        this.manager = m;
    }

    @Override
    public void onResponse(JSONObject response) {
        LogUtils.logd("xmscenesdk_USER", "首次归因接口成功 " + response);
        // The parser does not set the code, so 200 is forced here because the request succeeded.
        AttributionResult result = ResultParser.parseAttributionResult(response);
        result.code = 200;
        // Reports the values before the OAID or controller can change natureChannel.
        manager.reportAttributionResult("首次归因", result.channel,
                result.natureChannel, result.attributionType, result.attributionSuccess);
        // The rest runs inside the OAID callback, on whatever thread the provider uses.
        OaidProvider.getInstance().requestOaid(
                AdConfigSwitch.getApplication().getApplicationContext(),
                oaid -> continueWithOaid(result, oaid));
    }

    private void continueWithOaid(AttributionResult result, String oaid) {
        // A non-empty OAID marks the user as natural, which also means applyFirstResult will not
        // persist the result.
        if (!TextUtils.isEmpty(oaid)) {
            result.natureChannel = true;
        }
        // With a controller, applying waits for its verdict; otherwise it is applied at once with
        // a null verdict.
        if (AdConfigSwitch.getSceneAdParams()
                .getCustomAttributionController() != null) {
            AdConfigSwitch.getSceneAdParams()
                    .getCustomAttributionController()
                    .handleAttribution(result,
                            new FirstAttributionResultCallback(this, result));
        } else {
            manager.applyFirstResult(result, null);
        }
    }
}
