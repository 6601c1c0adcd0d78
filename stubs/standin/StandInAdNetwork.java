package standin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the ad servers of the ad networks (CSJ, Baidu and Meishu are ad services, not
 * served): the networks' stand-ins answer a code position from the ad position configs the run
 * supplies, the same PositionConfigBean JSON the ad server stand-in answers. A code position of a
 * supplied config fills with an ad of its adId and ecpmPrice, or fails with the message of its
 * "standInError"; one that no supplied config holds has no fill. A shown ad is a plain placeholder.
 */
public final class StandInAdNetwork {
    public static final int NO_FILL = 40000;
    private static final Map<String, JSONObject> CODE_POSITIONS = new ConcurrentHashMap<>();

    private StandInAdNetwork() {
    }

    /**
     * Makes the code positions of the ad position config known to the networks.
     */
    public static void supply(String positionConfigJson) {
        try {
            JSONArray items = new JSONObject(positionConfigJson).optJSONArray("adConfig");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                CODE_POSITIONS.put(item.getString("adId"), item);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Why a load of the code position fails, or null when it fills.
     */
    public static String error(String codeId) {
        JSONObject item = codeId != null ? CODE_POSITIONS.get(codeId) : null;
        if (item == null) {
            return "无填充";
        }
        return item.has("standInError") ? item.optString("standInError") : null;
    }

    public static double ecpm(String codeId) {
        return CODE_POSITIONS.get(codeId).optDouble("ecpmPrice", 0);
    }

    public static String platform(String codeId) {
        return CODE_POSITIONS.get(codeId).optString("adPlatform");
    }

    /**
     * Shows a full-screen ad's placeholder over the activity's content, with a close button.
     */
    public static void showOver(Activity activity, String label, Runnable onShown, Runnable onClick, Runnable onClose) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(placeholder(activity, label, "关闭", onShown, onClick, onClose));
    }

    /**
     * The view of a shown ad: a solid block with its label, which tells onShown once it is on
     * screen and onClick when tapped, and, when closeText is given, a button that takes the ad off
     * its parent and tells onClose.
     */
    public static View placeholder(Context context, String label, String closeText,
                                   Runnable onShown, Runnable onClick, Runnable onClose) {
        FrameLayout ad = new FrameLayout(context);
        ad.setBackgroundColor(Color.rgb(0x90, 0xCA, 0xF9));
        TextView text = new TextView(context);
        text.setText(label);
        text.setTextColor(Color.rgb(0x21, 0x21, 0x21));
        text.setGravity(Gravity.CENTER);
        ad.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ad.setOnClickListener(v -> onClick.run());
        if (closeText != null) {
            TextView close = new TextView(context);
            close.setText(closeText);
            close.setTextColor(Color.WHITE);
            close.setBackgroundColor(Color.rgb(0x42, 0x42, 0x42));
            close.setOnClickListener(v -> {
                ViewParent parent = ad.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(ad);
                }
                onClose.run();
            });
            ad.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        ad.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            private boolean shown;

            @Override
            public void onViewAttachedToWindow(View v) {
                if (!shown) {
                    shown = true;
                    // The exposure is told at the first attach to a window, whatever the view's
                    // size or visibility, where the networks' SDKs count an exposure only once
                    // enough of the ad is on screen.
                    onShown.run();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return ad;
    }
}
