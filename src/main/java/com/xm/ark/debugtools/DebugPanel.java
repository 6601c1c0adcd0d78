/*
 * Collects debug models in the order they are added and shows their titles as a dialog list; the
 * clicked index selects the same model, whose open() then runs. The constructor is
 * package-private, so panels come from DebugTools.create.
 */
package com.xm.ark.debugtools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.xm.ark.debugtools.model.DebugModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists its models by title in a dialog; picking one opens it.
 */
public class DebugPanel {

    private final Context context;
    private final List<DebugModel> models = new ArrayList<>();

    DebugPanel(Context context) {
        this.context = context;
    }

    /**
     * Returns the panel so that adds can be chained before show().
     */
    public DebugPanel addModel(DebugModel model) {
        models.add(model);
        return this;
    }

    /**
     * A dialog needs an activity's window, so an application context hands over to the activity
     * the first model was built for.
     */
    public void show() {
        // An activity context is used as it is; with no models the context is used whatever it is.
        Context host = context instanceof Activity || models.isEmpty() ? context : models.get(0).getActivity();
        String[] titles = new String[models.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = models.get(i).getTitle();
        }
        new AlertDialog.Builder(host)
                .setTitle("调试工具")
                .setItems(titles, (dialog, which) -> models.get(which).open())
                .show();
    }
}
