/*
 * Reward response whose data and point use private setters, making them read-only elsewhere.
 */
package com.obraren.game.commongamenew.drama.data

import com.relax.game.data.bean.BaseData

import java.io.Serializable

class RewardDataBean : BaseData(), Serializable {
    var data: Data? = null
        private set

    class Data {
        var point = 0
            private set
    }
}
