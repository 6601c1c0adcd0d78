/*
 * Hosts two tabs, feed and earn, as fragments in one container. Tabs are hidden and shown rather
 * than replaced, so each keeps its state once added. On a fresh start the activity opens the
 * splash screen and the feed tab; after recreation the fragment manager restores the tabs itself.
 * A relaunch hands its new intent to every BaseFragment through handleIntent.
 */
package com.obraren.game.commongamenew.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.obraren.game.commongamenew.R
import androidx.fragment.app.Fragment
import com.obraren.game.commongamenew.drama.fragment.BaseFragment
import com.obraren.game.commongamenew.drama.fragment.DramaFeedFragment
import com.obraren.game.commongamenew.drama.fragment.EarnFragment

/**
 * The launcher screen, host of the app's tabs, with the splash ad over it at launch. A new launch
 * intent (from the popup notice or a notification) replaces the current one, and each tab reads
 * its extras in handleIntent.
 */
class MainActivity : BaseActivity(R.layout.activity_main) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.tab_feed).setOnClickListener { showTab(TAG_FEED) { DramaFeedFragment() } }
        findViewById<View>(R.id.tab_earn).setOnClickListener { showTab(TAG_EARN) { EarnFragment() } }
        // savedInstanceState is null only on a first create; on recreation the restored fragments
        // already exist, so adding the feed here again would duplicate it.
        if (savedInstanceState == null) {
            startActivity(Intent(this, SplashActivity::class.java))
            showTab(TAG_FEED) { DramaFeedFragment() }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent comes first, so each fragment's handleIntent reads this intent's extras and
        // not the old ones.
        setIntent(intent)
        supportFragmentManager.fragments.filterIsInstance<BaseFragment>().forEach { it.handleIntent() }
    }

    /**
     * Shows the tab of this tag over the others; each tab is added on its first show.
     */
    private fun showTab(tag: String, create: () -> Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        // Every fragment except the requested one is hidden, whatever its type, so only one tab is
        // ever visible after a switch.
        supportFragmentManager.fragments.filter { it.tag != tag }.forEach { transaction.hide(it) }
        val tab = supportFragmentManager.findFragmentByTag(tag)
        if (tab == null) transaction.add(R.id.container, create(), tag) else transaction.show(tab)
        // commitNow runs the transaction at once, so a quick second tap finds the tab by its tag
        // and does not add it twice.
        transaction.commitNow()
    }

    companion object {
        private const val TAG_FEED = "feed"
        private const val TAG_EARN = "earn"
    }
}
