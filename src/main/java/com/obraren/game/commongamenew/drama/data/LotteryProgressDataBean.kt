/*
 * Parsed from a server answer. data stays null when the answer lacks it, so readers check it
 * before reading the counts.
 */
package com.obraren.game.commongamenew.drama.data

import com.relax.game.data.bean.BaseData
import java.io.Serializable

/**
 * The lottery's progress: ads watched, and how many the next draw needs.
 */
class LotteryProgressDataBean : BaseData(), Serializable {
    var data: Data? = null

    class Data : Serializable {
        var currentTimes = 0
        var nextTargetTimes = 0
    }
}
