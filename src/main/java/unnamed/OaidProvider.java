/*
 * Answers synchronously: requestOaid calls the callback on the calling thread before returning,
 * with the OAID held in AdConfigSwitch's device ids. The context argument is not used.
 */
package unnamed;

import android.content.Context;

import com.xm.ark.adcore.core.AdConfigSwitch;

/**
 * Hands out the device's OAID, which the host app gives the SDK in SceneAdParams.
 */
public class OaidProvider {

    public interface Callback {
        void onOaid(String oaid);
    }

    private static final OaidProvider INSTANCE = new OaidProvider();

    public static OaidProvider getInstance() {
        return INSTANCE;
    }

    public void requestOaid(Context context, Callback callback) {
        callback.onOaid(AdConfigSwitch.getDeviceIds().getOaid());
    }
}
