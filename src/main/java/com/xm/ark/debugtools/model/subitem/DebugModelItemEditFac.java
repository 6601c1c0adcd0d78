/*
 * Builds debug rows for editable settings: each row shows a title and the current value, and its
 * button opens an edit dialog. On save the typed text goes to the setting's onChangeValue, and
 * only when that accepts it is the row's text read again from the setting. The ISettingEdit
 * supplies every text, so the row holds no value of its own; SimpleSettingEdit fixes the texts and
 * leaves onChangeValue to subclasses.
 */
package com.xm.ark.debugtools.model.subitem;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Makes rows that show a value and a button; the button opens an edit dialog whose saved text goes
 * to onChangeValue.
 */
public class DebugModelItemEditFac {

    public DebugModelItem create(DebugModelItemEdit.ISettingEdit setting) {
        return new DebugModelItemEdit(setting);
    }

    /**
     * Static shortcut for a SimpleSettingEdit; each call makes a new factory, which holds no
     * state.
     */
    public static DebugModelItem createSimple(DebugModelItemEdit.SimpleSettingEdit setting) {
        return new DebugModelItemEditFac().create(setting);
    }

    public static class DebugModelItemEdit extends DebugModelItem {

        private final ISettingEdit setting;

        DebugModelItemEdit(ISettingEdit setting) {
            this.setting = setting;
        }

        @Override
        public View createView(Context context) {
            // A LinearLayout defaults to horizontal, so the text and the button sit side by side.
            LinearLayout row = new LinearLayout(context);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            TextView valueView = new TextView(context);
            valueView.setText(setting.showTitle() + "：" + setting.defaultValue());
            // Width 0 with weight 1 gives the text all the width the button leaves, which pushes
            // the button to the right end.
            row.addView(valueView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            Button button = new Button(context);
            button.setText(setting.rightButtonShow());
            // The value view is passed along so that a save can refresh this row's text.
            button.setOnClickListener(v -> showEditDialog(context, valueView));
            row.addView(button);
            return row;
        }

        /**
         * The field starts empty, with the current value as its hint.
         */
        private void showEditDialog(Context context, TextView valueView) {
            EditText input = new EditText(context);
            input.setHint(setting.defaultValue());
            new AlertDialog.Builder(context)
                    .setTitle(setting.editDialogTitleShow())
                    .setView(input)
                    .setPositiveButton("保存", (dialog, which) -> {
                        // The text goes as typed, possibly empty; on false the row keeps its old
                        // text, and the dialog still closes because a positive button dismisses
                        // it.
                        if (setting.onChangeValue(context, input.getText().toString())) {
                            valueView.setText(setting.showTitle() + "：" + setting.defaultValue());
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }

        public interface ISettingEdit {
            String showTitle();

            /**
             * The value shown now and used as the edit hint, not a fallback.
             */
            String defaultValue();

            String rightButtonShow();

            String editDialogTitleShow();

            /**
             * @return true when the value was taken
             */
            boolean onChangeValue(Context context, String value);
        }

        /**
         * An edit setting whose texts are given at construction.
         */
        public abstract static class SimpleSettingEdit implements ISettingEdit {
            private final String defaultValue;
            private final String rightButtonShow;
            private final String editDialogTitleShow;
            private final String showTitle;

            /**
             * Arguments come in the order value, button text, dialog title, row title, which is
             * not the order of the interface's getters.
             */
            public SimpleSettingEdit(String defaultValue, String rightButtonShow, String editDialogTitleShow,
                                        String showTitle) {
                this.defaultValue = defaultValue;
                this.rightButtonShow = rightButtonShow;
                this.editDialogTitleShow = editDialogTitleShow;
                this.showTitle = showTitle;
            }

            @Override
            public String showTitle() {
                return showTitle;
            }

            @Override
            public String defaultValue() {
                // Fixed at construction, so the refresh after a save shows this same value unless
                // a subclass overrides it.
                return defaultValue;
            }

            @Override
            public String rightButtonShow() {
                return rightButtonShow;
            }

            @Override
            public String editDialogTitleShow() {
                return editDialogTitleShow;
            }
        }
    }
}
