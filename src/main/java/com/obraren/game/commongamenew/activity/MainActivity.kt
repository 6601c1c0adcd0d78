package com.obraren.game.commongamenew.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.fragment.BaseFragment
import com.obraren.game.commongamenew.drama.fragment.EarnFragment

/**
 * The launcher screen, host of the app's tabs, with the splash ad over it at launch. A new launch
 * intent (from the popup notice or a notification) replaces the current one, and each tab reads
 * its extras in handleIntent.
 */
class MainActivity : BaseActivity(R.layout.activity_main) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.tab_earn).setOnClickListener { showEarnTab() }
        if (savedInstanceState == null) {
            startActivity(Intent(this, SplashActivity::class.java))
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        supportFragmentManager.fragments.filterIsInstance<BaseFragment>().forEach { it.handleIntent() }
    }

    /**
     * The earn tab, added on its first show.
     */
    private fun showEarnTab() {
        if (supportFragmentManager.findFragmentByTag(TAG_EARN) == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, EarnFragment(), TAG_EARN).commitNow()
        }
    }

    companion object {
        private const val TAG_EARN = "earn"
    }
}
