/*
 * DebugModel calls createView on each open, so it should return a new view.
 */
package com.xm.ark.debugtools.model.subitem;

import android.content.Context;
import android.view.View;

/**
 * One row of a debug page.
 */
public abstract class DebugModelItem {

    public abstract View createView(Context context);
}
