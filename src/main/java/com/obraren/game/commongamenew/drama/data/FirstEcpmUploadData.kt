/*
 * Serializable wrapper whose nested Data carries an update state and interaction config.
 */
package com.obraren.game.commongamenew.drama.data

import java.io.Serializable

//首次播放上报ecpm

class FirstEcpmUploadData:Serializable {
    var data: Data? = null

     class Data {
        var updateState = 0
        var videoInteraction: DramaInteractionConfigData? = null
    }

}
