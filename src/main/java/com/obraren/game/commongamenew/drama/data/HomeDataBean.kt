/*
 * Describes the home response as a BaseData subclass whose nullable data field groups user points,
 * new-user red envelope settings, base counts, unlock and hot-start ad settings, per-list dramas,
 * WeChat profile and new-user flags. Nested classes implement Serializable, and fields keep
 * declared defaults such as processType 3 and preLogin 1.
 */
package com.obraren.game.commongamenew.drama.data

import com.relax.game.data.bean.BaseData

import java.io.Serializable

class HomeDataBean : BaseData(), Serializable {
    var data: Data? = null

    class Data : Serializable {
        var dto: UserData? = null
        var newRedEnvelopeConfig: NewRedData? = null
        var videoBaseConfig: ConfigData? = null
        /**
         * Uses the same BidAdConfig type as NewRedData.videoUnlockCompAdConfigList.
         */
        var videoCompAdConfigList: List<UnlockAdConfig.BidAdConfig>? = null
        var videoConfigList: List<DramaListData>? = null
        var videoHotStartAdConfig: HotStartAdConfig? = null
        var videoInteraction: DramaInteractionConfigData? = null
        var videoUnlockConfig: UnlockAdConfig? = null
        var weChat: WechatData? = null
        /**
         * These flags are nullable Booleans defaulting to false, so readers must handle null as
         * well as false.
         */
        var newUser: Boolean? = false
        var newUserProcess: Boolean? = false
        var processType: Int? = 3
        var openNeedWatch: Boolean? = false
    }

    class UserData : Serializable {
        var exchangeRate: Int = 0
        var point: Int = 0
    }

    class ConfigData : Serializable {
        var defaultUnlockEpisodeNum: Int = 0 //非vip默认解锁集数
        var unlockEpisodeNum: Int = 0 //默认每次解锁集数
        var videoCollectRecordNumFeed // 推荐信息流收藏进页面展示的条数
                = 0
        var videoRecommendNumInteraction // 剧集插屏推荐个数
                = 0
        var videoWatchRecordNumFeed // 推荐信息流历史记录进页面展示的条数
                = 0
    }

    class DramaListData : Serializable {
        /**
         * The list may be null while name is never null.
         */
        var videoList: List<DramaBean>? = null
        var name: String = ""
    }

    class WechatData : Serializable {
        var avatarUrl: String = ""
        var nickname: String = ""
    }

    class NewRedData : Serializable {
        var
                newUserLoadAdSpace: String? = null
        var videoUnlockCompAdConfigList: List<UnlockAdConfig.BidAdConfig>? = null
        var
                preLogin = 1
    }
}
