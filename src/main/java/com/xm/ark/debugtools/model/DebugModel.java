/*
 * A debug page either runs a given action or lists appended items; DebugPanel shows its title and
 * uses its activity as the dialog host. The two factories differ only in the action, and a null
 * action makes the page a list.
 */
package com.xm.ark.debugtools.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.xm.ark.debugtools.model.subitem.DebugModelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the debug panel: a page that runs its own action, or a list of items.
 */
public class DebugModel {

    private final Activity activity;
    private final String title;
    private final Runnable action;
    private final List<DebugModelItem> items = new ArrayList<>();

    private DebugModel(Activity activity, String title, Runnable action) {
        this.activity = activity;
        this.title = title;
        this.action = action;
    }

    public static DebugModel newDebugModel(Activity activity, String title) {
        return new DebugModel(activity, title, null);
    }

    public static DebugModel newDebugModel(Activity activity, String title, Runnable action) {
        return new DebugModel(activity, title, action);
    }

    public DebugModel appendItem(DebugModelItem item) {
        items.add(item);
        return this;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Runs the action, or shows the items as a list in a dialog.
     */
    public void open() {
        // The action takes precedence: items appended to a model that has an action are never
        // shown.
        if (action != null) {
            action.run();
            return;
        }
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        // Views are built afresh on each open, so rows show values as they stand at that moment;
        // with no items the dialog shows only its title.
        for (DebugModelItem item : items) {
            list.addView(item.createView(activity));
        }
        // The rows go into one LinearLayout because a ScrollView takes a single child.
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(list);
        new AlertDialog.Builder(activity).setTitle(title).setView(scrollView).show();
    }
}
