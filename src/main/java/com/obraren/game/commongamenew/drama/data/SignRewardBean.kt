/*
 * Parsed from a server answer. signList is null when absent, and rewardPoint stays 0 unless the
 * answer carries it.
 */
package com.obraren.game.commongamenew.drama.data

import com.relax.game.data.bean.BaseData
import java.io.Serializable

/**
 * The sign-in state, with the reward of a sign just made.
 */
class SignRewardBean : BaseData(), Serializable {
    var data: Data? = null

    class Data : Serializable {
        var signList: List<SignItem>? = null
        var isTodaySign = false
        var rewardPoint = 0
    }
}
