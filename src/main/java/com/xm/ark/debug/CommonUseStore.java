/*
 * Keeps debug-only key/value overrides in a text file with one entry per line. Each key is
 * suffixed with the product id and the separator, so products that share the file stay apart.
 * saveValue rewrites an existing entry or appends a new one, and getValue reads it back or falls
 * back to the caller's default. Both are synchronized on the single instance, so a read cannot
 * interleave with a rewrite, and both need debug mode plus the matching storage permission.
 */
package com.xm.ark.debug;

import android.Manifest;
import android.text.TextUtils;

import com.blankj.utilcode.util.PermissionUtils;
import com.xm.ark.adcore.core.AdConfigSwitch;
import com.xm.ark.base.utils.FileTextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUseStore {
    private static volatile CommonUseStore instance;

    private CommonUseStore() {

    }

    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to threads that skip it.
     */
    public static CommonUseStore getInstance() {
        if (instance == null) {
            synchronized (CommonUseStore.class) {
                if (instance == null) {
                    instance = new CommonUseStore();
                }
            }
        }
        return instance;
    }

    /**
     * getValue returns the piece after the first separator and before any second one, so a value
     * that itself contains the separator comes back cut short.
     */
    public static final String SPLIT_SEPARATOR = "#########";
    private static final String COMMON_USE_FILE = "common_use.txt";

    public synchronized void saveValue(String key, String value) {
        if (!AdConfigSwitch.isDebugMode()) {
            return;
        }
        if (!PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        // For example, key temp_channel with product id 123 becomes temp_channel123#########.
        key = key + AdConfigSwitch.getPrdId() + SPLIT_SEPARATOR;

        String text = FileTextUtils.readText(AdConfigSwitch.getContext(), COMMON_USE_FILE);
        // The lazy group ends at the first newline, so only the old value on that line is
        // replaced; every line carrying the same key is rewritten.
        if (!TextUtils.isEmpty(text) && text.contains(key)) {
            String regExp = "(" + key + ")(.*?)" + "(\\n)";
            String replacement = key + value + "\n";
            text = text.replaceAll(regExp, replacement);
            FileTextUtils.writeText(AdConfigSwitch.getContext(), COMMON_USE_FILE, text);
        } else {
            // Lookups only match an entry followed by a newline, so the appended line has to be
            // terminated for getValue to find it.
            FileTextUtils.appendText(AdConfigSwitch.getContext(), COMMON_USE_FILE, key + value, "\n");
        }
    }

    public synchronized String getValue(String key, String defaultValue) {
        // 未开启调试或没有权限时返回defaultValue
        if (!AdConfigSwitch.isDebugMode()) {
            return defaultValue;
        }
        // Reading checks the read permission, while saveValue checks the write permission.
        if (!PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return defaultValue;
        }
        // 取值
        key = key + AdConfigSwitch.getPrdId() + SPLIT_SEPARATOR;
        String text = FileTextUtils.readText(AdConfigSwitch.getContext(), COMMON_USE_FILE);
        Matcher m = Pattern.compile("(" + key + ")(.*?)" + "(\\n)").matcher(text);
        if (m.find()) {
            String content = m.group();
            if (!TextUtils.isEmpty(content)) {
                content = content.replace("\n", "");
                // For example, temp_channel123#########5 splits into [temp_channel123, 5] and
                // returns 5. A stored empty value leaves a single piece after trailing empties are
                // dropped, so the default is returned.
                String[] split = content.split(SPLIT_SEPARATOR);
                if (split.length > 1) {
                    return split[1];
                }
            }
        }
        return defaultValue;
    }

    // 临时修改key
    public interface TempKeys {
        String CHANNEL_KEY = "temp_channel";
        String APP_VERSION_CODE_KEY = "temp_appversioncode";
    }
}
