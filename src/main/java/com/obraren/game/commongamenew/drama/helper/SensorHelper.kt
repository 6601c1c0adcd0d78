package com.obraren.game.commongamenew.drama.helper

import com.obraren.game.commongamenew.leiting
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

/**
 * The app's analytics events, sent through the analytics SDK.
 */
object SensorHelper {

    fun trackPush(scene: String, content: String) {
        SensorsDataAPI.sharedInstance().track(leiting.huren(""), JSONObject().apply {
            put(leiting.huren(""), scene)
            put(leiting.huren(""), content)
        })
    }

    fun trackPageShow(page: String) {
        SensorsDataAPI.sharedInstance().track(leiting.huren(""), JSONObject().apply {
            put(leiting.huren(""), page)
        })
    }

    fun trackPageClick(page: String, element: String) {
        SensorsDataAPI.sharedInstance().track(leiting.huren(""), JSONObject().apply {
            put(leiting.huren(""), page)
            put(leiting.huren(""), element)
        })
    }
}
