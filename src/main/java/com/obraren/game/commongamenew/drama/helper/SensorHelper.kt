/*
 * Each method builds a fresh JSONObject of properties and tracks one event on the shared
 * SensorsDataAPI instance. The two trackPush overloads differ only in the extra time property.
 * trackLottery uses putOpt so that its optional values may be null. The page methods send the
 * page, and the click method also sends the element.
 */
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
            // scene and content are non-null strings, so put always adds both.
            put(leiting.huren(""), scene)
            put(leiting.huren(""), content)
        })
    }

    fun trackPush(scene: String, content: String, time: String) {
        // The same event and properties as the overload above, plus the time as one more property.
        SensorsDataAPI.sharedInstance().track(leiting.huren(""), JSONObject().apply {
            put(leiting.huren(""), scene)
            put(leiting.huren(""), content)
            put(leiting.huren(""), time)
        })
    }

    /**
     * A lottery event from its source screen: a null value is left out.
     */
    fun trackLottery(event: String, source: String?, position: String?, rewardType: String?, point: Int?, canLottery: Boolean?) {
        SensorsDataAPI.sharedInstance().track(leiting.huren(""), JSONObject().apply {
            put(leiting.huren(""), event)
            // The same rule covers every putOpt below, so one event may carry anywhere from just
            // the event name up to all six properties.
            putOpt(leiting.huren(""), source)
            putOpt(leiting.huren(""), position)
            putOpt(leiting.huren(""), rewardType)
            putOpt(leiting.huren(""), point)
            putOpt(leiting.huren(""), canLottery)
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
