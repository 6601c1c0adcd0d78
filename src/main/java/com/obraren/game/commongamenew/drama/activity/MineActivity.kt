package com.obraren.game.commongamenew.drama.activity

import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.activity.BaseActivity

/**
 * The user's own page, opened from the earn tab's "mine" link.
 */
class MineActivity : BaseActivity(R.layout.activity_mine)
