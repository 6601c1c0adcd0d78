/*
 * Abstract fragment base that inflates its constructor layout and drives subclass setup via
 * initView and initData. On view creation initView runs first, then initData only if delay is
 * exactly false, so null also defers it; initData reruns whenever the fragment becomes unhidden.
 * An Activity-scoped ViewModelProvider is cached lazily so subclasses share ViewModels with the
 * host Activity. Lifecycle callbacks reach the Sensors Analytics FragmentTrackHelper after the
 * framework's own handling.
 */
package com.obraren.game.commongamenew.drama.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper

/**
 * 基类
 */
abstract class BaseFragment(layoutId: Int, val delay: Boolean? = false) : Fragment(layoutId) {
    private var activityViewModelProvider: ViewModelProvider? = null

    abstract fun initView()

    abstract fun initData()

    open fun handleIntent() { }

    /**
     * 获取Activity作用域的ViewModel
     */
    protected open fun <T : ViewModel> getActivityScopeViewModel(clazz: Class<T>): T {
        // Built on first call; requireActivity throws if the fragment is unattached.
        if (activityViewModelProvider == null) {
            activityViewModelProvider = ViewModelProvider(requireActivity())
        }
        return activityViewModelProvider!!.get(clazz)
    }

    protected open fun isRunning(): Boolean {
        // False with no Activity, or when detached, finishing or destroyed.
        return activity?.let {
            !isDetached && !it.isFinishing && !it.isDestroyed
        } ?: false
    }

    @SensorsDataInstrumented
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            initData()
        }
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    @SensorsDataInstrumented
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        if (delay == false) {
            initData()
        }
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    @SensorsDataInstrumented
    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    @SensorsDataInstrumented
    override fun onResume() {
        super.onResume()
        FragmentTrackHelper.trackFragmentResume(this)
    }

    @SensorsDataInstrumented
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }
}
