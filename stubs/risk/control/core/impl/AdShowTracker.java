// Stand-in for the risk-control SDK (outside code, not served): counts the reward videos shown, in
// the app's preferences.
package risk.control.core.impl;

import android.content.Context;
import android.content.SharedPreferences;

public class AdShowTracker {
    private final Context context;

    public AdShowTracker(Context context) {
        this.context = context;
    }

    /**
     * Counts one reward video shown; flag is kept with the count as the last show's flag.
     */
    public void markRewardShown(boolean flag) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("risk_control_ad_show", Context.MODE_PRIVATE);
        preferences.edit()
                .putInt("reward_shown_count", preferences.getInt("reward_shown_count", 0) + 1)
                .putBoolean("reward_shown_flag", flag)
                .apply();
    }
}
