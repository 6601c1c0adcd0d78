package com.obraren.game.commongamenew.activity

import android.content.Intent
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.fragment.BaseFragment

/**
 * The launcher screen, host of the app's tabs. A new launch intent (from the popup notice or a
 * notification) replaces the current one, and each tab reads its extras in handleIntent.
 */
class MainActivity : BaseActivity(R.layout.activity_main) {

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        supportFragmentManager.fragments.filterIsInstance<BaseFragment>().forEach { it.handleIntent() }
    }
}
