/*
 * Subclasses pass a layout and a full-screen flag. onCreate sets the layout, stretches the window
 * to match its parent when full-screen, and only then calls initView, so findViewById works there.
 * mDialogListener is an optional hook that a subclass runs from its own button.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import com.obraren.game.commongamenew.R

/**
 * Sets the layout, then calls initView. A full-screen dialog fills the window; the others wrap
 * their content in the middle.
 */
abstract class BaseDialog(activity: Activity, private val layoutId: Int, private val fullScreen: Boolean) :
    Dialog(activity, R.style.BaseDialog) {

    protected var mDialogListener: (() -> Unit)? = null

    abstract fun initView()

    /**
     * What the dialog's main button hands on to.
     */
    fun setDialogListener(listener: () -> Unit) {
        mDialogListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        if (fullScreen) {
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        initView()
    }
}
