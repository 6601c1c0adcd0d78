/*
 * Splits a fragment's start into three steps: inflating the layout, binding the views, and a
 * one-time data load. initData runs from whichever comes last, the view being created or the
 * user-visible hint turning true.
 */
package com.xm.ark.adcore.base.views.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * The SDK's tab fragment: inflates its layout, binds its views, and loads its data once, the first
 * time the fragment is visible to the user with its view created.
 */
public abstract class BaseFragment extends Fragment {

    /** True once initData has run. */
    protected boolean mIsInitData;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs before initData, so the views are bound when the data load starts.
        initView();
        if (getUserVisibleHint()) {
            tryInitData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists; in that case onViewCreated does the load
        // instead.
        if (isVisibleToUser && getView() != null) {
            tryInitData();
        }
    }

    private void tryInitData() {
        // The flag is set after initData returns and is never reset, so a recreated view gets
        // initView again but not initData.
        if (!mIsInitData) {
            initData();
            mIsInitData = true;
        }
    }

    protected View findViewById(int id) {
        // Returns null before the view is created or after it is gone.
        return getView() == null ? null : getView().findViewById(id);
    }

    /**
     * @return true when the fragment handled the back press
     */
    public boolean onBackPressed() {
        return false;
    }
}
