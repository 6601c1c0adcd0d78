// Stand-in for the risk-control SDK (outside code, not served): reports what was seen while a
// reward video played to the SDK's statistics reporter, as the event "risk_reward_video". Only the
// gyroscope and close flags are known from the caller; the others go out as they are given.
package risk.control.core.impl;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StatisticsReporter;

public class RewardVideoReporter {
    private final Context context;

    public RewardVideoReporter(Context context) {
        this.context = context;
    }

    public void report(boolean signalA, String detailA, boolean signalB, boolean gyroscopeChanged,
                       boolean signalC, boolean adClosed, String detailB, String detailC) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("signal_a", signalA).put("detail_a", detailA).put("signal_b", signalB)
                    .put("gyroscope_changed", gyroscopeChanged).put("signal_c", signalC)
                    .put("ad_closed", adClosed).put("detail_b", detailB).put("detail_c", detailC);
        } catch (JSONException e) {
            return;
        }
        StatisticsReporter.getInstance(context).track("risk_reward_video", properties);
    }
}
