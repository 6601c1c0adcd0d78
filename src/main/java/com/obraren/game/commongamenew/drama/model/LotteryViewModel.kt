/*
 * Requests the lottery progress from the server and publishes it through lotteryProgressData.
 * Nothing is published on failure, so observers keep the last value.
 */
package com.obraren.game.commongamenew.drama.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.relax.game.data.callback.DataCallback
import com.relax.game.data.net.RequestNetData
import com.obraren.game.commongamenew.drama.data.LotteryProgressDataBean
import com.obraren.game.commongamenew.leiting
import org.json.JSONObject

/**
 * The lottery's progress, fetched again after each ad that counts towards it.
 */
class LotteryViewModel : ViewModel() {

    /**
     * Observed by DramaFeedFragment, which hands each value to LotteryHelper.
     */
    val lotteryProgressData = MutableLiveData<LotteryProgressDataBean.Data>()

    fun requestLotteryProgressData() {
        val params = JSONObject()
        params.put(leiting.huren(""), leiting.huren(""))
        RequestNetData.postRequest(params, object : DataCallback {
            override fun callback(json: JSONObject) {
                // Success is a status of 200 to 299, and a missing status reads as 0.
                val isSuccess = json.optInt(leiting.huren("")) in 200..299
                // The data field is a JSON string, which Gson parses a second time.
                val dataJson = json.optString(leiting.huren(""), "")
                if (!isSuccess || dataJson.isBlank()) return
                val response = Gson().fromJson(dataJson, LotteryProgressDataBean::class.java) ?: return
                // Uses setValue, which LiveData allows only on the main thread, so this callback
                // must arrive there. A response without data sets nothing.
                lotteryProgressData.value = response.data ?: return
            }
        })
    }
}
