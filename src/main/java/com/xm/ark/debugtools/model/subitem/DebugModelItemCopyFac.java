/*
 * Copy rows read their title and value from an ISettingCopy; the value is read when the row is
 * built and again on each click.
 */
package com.xm.ark.debugtools.model.subitem;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.ToastUtils;

/**
 * Makes rows that show a value and copy it when clicked.
 */
public class DebugModelItemCopyFac {

    public DebugModelItem create(DebugModelItemCopy.ISettingCopy setting) {
        return new DebugModelItemCopy(setting);
    }

    public static class DebugModelItemCopy extends DebugModelItem {

        private final ISettingCopy setting;

        DebugModelItemCopy(ISettingCopy setting) {
            this.setting = setting;
        }

        @Override
        public View createView(Context context) {
            TextView row = new TextView(context);
            // Twelve density-independent pixels converted to pixels and truncated: at density 2.75
            // that is 33, at 1.5 it is 18.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setText(setting.showTitle() + "：" + setting.defaultValue());
            row.setOnClickListener(v -> {
                // Copies what defaultValue() returns at click time, which can differ from the
                // shown text if the value has changed since.
                ClipboardUtils.copyText(setting.defaultValue());
                ToastUtils.showShort("已复制" + setting.showTitle());
            });
            return row;
        }

        public interface ISettingCopy {
            String defaultValue();

            String showTitle();
        }
    }
}
