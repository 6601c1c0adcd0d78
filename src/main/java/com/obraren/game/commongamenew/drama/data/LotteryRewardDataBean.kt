/*
 * Parsed with Gson from the draw answer; LotteryDialog hands on its data, or null on failure.
 * cashOutId stays null when the answer has none.
 */
package com.obraren.game.commongamenew.drama.data

import com.relax.game.data.bean.BaseData
import java.io.Serializable

/**
 * A lottery draw: a coin (type 2) or cash reward, and the progress towards the next draw.
 */
class LotteryRewardDataBean : BaseData(), Serializable {
    var data: Data? = null

    class Data : Serializable {
        var type = 0
        var point = 0
        var currentTimes = 0
        var nextTargetTimes = 0
        var cashOutId: Long? = null
    }
}
