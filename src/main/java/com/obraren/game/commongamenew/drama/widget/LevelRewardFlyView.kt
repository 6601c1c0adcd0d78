package com.obraren.game.commongamenew.drama.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * A star of the level fly-in; its animation moves, scales and fades it.
 */
class LevelRewardFlyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs)
