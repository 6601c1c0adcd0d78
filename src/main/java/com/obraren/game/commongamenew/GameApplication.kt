package com.obraren.game.commongamenew

import android.app.Application

class GameApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        application = this
    }

    companion object {
        private lateinit var application: GameApplication

        @JvmStatic
        fun getApplication(): Application = application
    }
}
