/*
 * Holds the reward-video risk-control switch and position set in memory and persists the risk
 * config. setRiskControl writes both and the getters read them, so until it runs risk control is
 * off and no position counts.
 */
package com.xm.ark.ext

import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import unnamed.PreferenceStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The reward-video risk control that AdWorkerExt applies: whether it is on, which ad positions are
 * reward-video positions, and the risk config, whose daily limit and black/white-list flags are
 * stored in AdWorkerExt's "SceneAdExt_SP" store.
 */
object RiskControlHelper {
    private const val STORE = "SceneAdExt_SP"
    private const val KEY_RISK_CONTROL_JSON = "ext_risk_control_json"

    @Volatile
    private var riskControlEnabled = false

    /**
     * Replaced as a whole and never mutated, so readers see either the old set or the new one.
     */
    @Volatile
    private var rewardVideoPositions: Set<String> = emptySet()

    @JvmStatic
    fun isRiskControlEnabled(): Boolean = riskControlEnabled

    @JvmStatic
    fun isRewardVideoPosition(adPosId: String?): Boolean = adPosId != null && adPosId in rewardVideoPositions

    /**
     * The key of today's reward-video count, so the count starts again each day.
     */
    @JvmStatic
    fun getRewardVideoCountKey(): String =
        "ext_reward_video_count_" + SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())

    /**
     * The stored risk config, "{}" before one is stored.
     */
    @JvmStatic
    fun getRiskControlJson(context: Context?): String =
        PreferenceStore(context, STORE).getString(KEY_RISK_CONTROL_JSON, "{}")

    /**
     * Turns risk control on or off for the reward-video positions, and stores the risk config with
     * its daily limit (rewardVideoLimitCount) and black/white-list flags (isBlack, isWhite).
     */
    @JvmStatic
    fun setRiskControl(context: Context?, enabled: Boolean, positions: Collection<String>, riskControlJson: String) {
        val store = PreferenceStore(context, STORE)
        // The raw text is stored first, so it is kept even when it fails to parse; in that case
        // the three derived values keep their earlier stored values.
        store.putString(KEY_RISK_CONTROL_JSON, riskControlJson)
        try {
            val json = JSONObject(riskControlJson)
            // Absent fields store defaults: a limit of 0 and both flags false.
            store.putInt("ext_reward_video_limit_count", json.optInt("rewardVideoLimitCount", 0))
            store.putBoolean("ext_black", json.optBoolean("isBlack", false))
            store.putBoolean("ext_white", json.optBoolean("isWhite", false))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // toSet copies and drops duplicates; the set is written before the flag, so a thread that
        // sees the new flag also sees the new set.
        rewardVideoPositions = positions.toSet()
        riskControlEnabled = enabled
    }
}
