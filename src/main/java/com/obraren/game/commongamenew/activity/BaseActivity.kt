/*
 * Base activity that takes its layout id in the constructor, hands out view models scoped to the
 * activity through one lazily created ViewModelProvider, and reports whether the activity is still
 * alive.
 */
package com.obraren.game.commongamenew.activity

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

abstract class BaseActivity(layoutId: Int) : AppCompatActivity(layoutId) {

    private var activityViewModelProvider: ViewModelProvider? = null


    /**
     * The provider is created on the first call and reused afterwards, so repeated calls with the
     * same class return the same activity-scoped instance.
     */
    protected fun <T : ViewModel> getActivityScopeViewModel(clazz: Class<T>): T {
        if (activityViewModelProvider == null) {
            activityViewModelProvider = ViewModelProvider(this)
        }
        return activityViewModelProvider!!.get(clazz)
    }

    fun isRunning(): Boolean {
        if (this.isDestroyed || this.isFinishing) {
            return false
        }
        return true
    }

}
