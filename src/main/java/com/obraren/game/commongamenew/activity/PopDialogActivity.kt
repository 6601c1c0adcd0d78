/*
 * Shows a notification-style popup that closes itself after 15 seconds, when the close view is
 * tapped, or when the user swipes upward on it. A tap, meaning a press and release with no
 * vertical move of more than 10 pixels, opens MainActivity with the extra pop_dialog=pop and
 * closes the popup. The popup's display and its tap are each reported as tracking events through
 * SensorHelper. The auto-close timer runs in a main-thread coroutine scope that is cancelled in
 * onDestroy.
 */
package com.obraren.game.commongamenew.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.helper.SensorHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs

class PopDialogActivity : AppCompatActivity() {
    private val appScope = CoroutineScope(Dispatchers.Main)
    private lateinit var close: ConstraintLayout
    private lateinit var rel: RelativeLayout

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pop_dialog)
        close = findViewById(R.id.close)
        rel = findViewById(R.id.rel)
        close.setOnClickListener {
            finish()
        }
        // Cancelling appScope in onDestroy stops this timer, so finish is not called on a popup
        // that is already gone.
        appScope.launch {
            delay(15000L)
            finish()
        }

        rel.setOnTouchListener(object : View.OnTouchListener {
            // startY and isClick belong to this listener object and are reset on every
            // ACTION_DOWN.
            var startY = 0f
            var isClick = false
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        startY = event.y
                        isClick = true
                    }

                    MotionEvent.ACTION_MOVE -> {
                        val y = abs(event.y - startY)
                        // A move from y=100 to y=112 (12 > 10) marks the gesture as a swipe, so
                        // the release will not open MainActivity.
                        if (y > 10) {
                            isClick = false // 这个预判到用户是滑动了
                        }
                    }

                    MotionEvent.ACTION_UP -> {
                        if (isClick) {
                            val intent = Intent(this@PopDialogActivity, MainActivity::class.java)
                            intent.putExtra("pop_dialog","pop")
                            startActivity(intent)
                            finish()
                            SensorHelper.trackPush("弹出通知点击","")
                        } else {
                            // A negative delta means the finger ended above where it started,
                            // which is an upward swipe; a downward swipe leaves the popup open.
                            if (event.y - startY < 0) {
                                finish()
                            }
                        }
                    }
                }
                // Consuming every event keeps the later ACTION_MOVE and ACTION_UP events coming to
                // this view.
                return true
            }

        })

        SensorHelper.trackPush("弹出通知展示","")

    }

    override fun onDestroy() {
        super.onDestroy()
        appScope.cancel()
    }

}
