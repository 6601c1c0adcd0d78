/*
 * Sends the whole local balance in one withdraw request and reports through the callback whether
 * the status counts as success. The local balance is not changed here.
 */
package com.obraren.game.commongamenew.drama.helper

import android.app.Activity
import com.relax.game.data.callback.DataCallback
import com.relax.game.data.net.RequestNetData
import com.obraren.game.commongamenew.drama.config.UserConfig
import com.obraren.game.commongamenew.leiting
import org.json.JSONObject

/**
 * The earn tab's withdraw: asks the server to pay out the balance and tells the callback whether
 * it did.
 */
class WithdrawHelper(private val activity: Activity, private val callback: (Boolean) -> Unit) {

    fun onWithdrawClick() {
        val params = JSONObject()
        params.put(leiting.huren(""), leiting.huren(""))
        val data = JSONObject()
        // The amount is the balance as it stands when the button is pressed.
        data.put(leiting.huren(""), UserConfig.moneyRemain)
        params.put(leiting.huren(""), data)
        RequestNetData.postRequest(params, object : DataCallback {
            override fun callback(json: JSONObject) {
                // An answer that comes after the activity finished or was destroyed is dropped,
                // and the callback is then never called.
                if (activity.isFinishing || activity.isDestroyed) return
                // True for a status of 200 to 299; a missing status reads as 0 and gives false.
                callback(json.optInt(leiting.huren("")) in 200..299)
            }
        })
    }
}
