/*
 * Single method, so Java and Kotlin lambdas can implement it.
 */
package com.xm.ark.statistics.support;

import com.xm.ark.base.common.ad.SceneAdPath;

/**
 * A tab page told that its tab was selected, with the path it was opened from.
 */
public interface TabSelectListener {
    void onTabSelect(SceneAdPath path, boolean isPageChanged);
}
