/*
 * Keeps the running Application in a static field and starts the ad SDK when the process starts.
 * getApplication works only after onCreate has run, because the lateinit field is first set there.
 */
package com.obraren.game.commongamenew

import android.app.Application
import androidx.core.content.pm.PackageInfoCompat
import com.xm.ark.adcore.core.AdConfigSwitch
import com.xm.ark.adcore.core.SceneAdParams

class GameApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        application = this
        // Starts the ad SDK, in production mode, with the app's version.
        AdConfigSwitch.init(this, SceneAdParams().apply {
            // The long version code is narrowed with toInt, so only its low 32 bits reach the SDK.
            appVersionCode = PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0)).toInt()
            netMode = 1
        })
    }

    companion object {
        private lateinit var application: GameApplication

        @JvmStatic
        fun getApplication(): Application = application
    }
}
