/*
 * Reads and writes one flag in the shared scenesdkother store, opening the store on each call.
 * Pending checks only whether the key exists, so a stored refusal counts as answered, not pending.
 * onPrivacyResult stores the answer before notifying the attribution, so anything reading it
 * during that call already sees the answer.
 */
package com.xm.ark.privacyAgreement.state;

import com.xm.ark.adcore.core.AdConfigSwitch;

import unnamed.AttributionManager;
import unnamed.PreferenceStore;

/**
 * The user's answer to the privacy agreement, kept across runs. No answer yet means pending.
 */
public final class PrivacyChecker {

    private static final String KEY = "key_has_agree_privacy";

    private PrivacyChecker() {
    }

    private static PreferenceStore store() {
        return new PreferenceStore(AdConfigSwitch.getApplication(), "scenesdkother");
    }

    public static boolean isPrivacyAgreed() {
        return store().getBoolean(KEY);
    }

    public static boolean isPrivacyPending() {
        return !store().contains(KEY);
    }

    /** The host app hands in the user's answer; it is kept and passed to the attribution. */
    public static void onPrivacyResult(boolean allow) {
        store().putBoolean(KEY, allow);
        AttributionManager.getInstance().onPrivacyResult(allow);
    }
}
