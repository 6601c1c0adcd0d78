/*
 * Writes to the same scenesdkother store that the privacy and attribution flags use; each call
 * overwrites the last value, and zero is stored like any other.
 */
package unnamed;

import com.xm.ark.adcore.core.AdConfigSwitch;

/**
 * Keeps the device's activation time that the attribution server reported.
 */
public final class ActivateTimeRecorder {

    private ActivateTimeRecorder() {
    }

    public static void record(long activateTime) {
        new PreferenceStore(AdConfigSwitch.getApplication(), "scenesdkother")
                .putLong("key_device_activate_time", activateTime);
    }
}
