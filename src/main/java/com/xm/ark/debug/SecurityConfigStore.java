/*
 * Stores debug-mode security settings and an overriding Android ID in two text files, one line per
 * product in the form productId#_#value. writeConfig is the shared writer for both: it replaces
 * the current product's line if one exists, appends one otherwise, and skips empty values. Every
 * public method writes nothing, or returns null, outside debug mode.
 */
package com.xm.ark.debug;

import android.text.TextUtils;

import com.xm.ark.adcore.core.AdConfigSwitch;
import com.xm.ark.base.utils.FileTextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SecurityConfigStore {
    private static final String KEY_SEPARATOR = "#_#";
    public static final String SPLIT_SEPARATOR = "#########";
    public static final String CONFIG_FILE = "security_config.txt";
    public static final String ANDROID_ID_FILE = "android_id.txt";

    /**
     * 存储风控相关配置内容
     */
    public static void saveConfig(String key, String value) {
        if (AdConfigSwitch.isDebugMode()) {
            writeConfig(key + SPLIT_SEPARATOR + value, CONFIG_FILE);
        }
    }

    /**
     * 存储AndroidID
     */
    public static void saveAndroidId(String value) {
        if (AdConfigSwitch.isDebugMode()) {
            // The whole value follows productId#_#, with no key part.
            writeConfig(value, ANDROID_ID_FILE);
        }
    }

    /**
     * 获取存储的AndroidID: null when debug mode is off or none is stored for this product
     */
    public static String getAndroidId() {
        if (!AdConfigSwitch.isDebugMode()) {
            return null;
        }
        String text = FileTextUtils.readText(AdConfigSwitch.getContext(), ANDROID_ID_FILE);
        Matcher m = Pattern.compile("(" + AdConfigSwitch.getPrdId() + KEY_SEPARATOR + ")(.*?)" + "(\\n)").matcher(text);
        return m.find() ? m.group(2) : null;
    }

    private static void writeConfig(String value, String fileName) {
        // An empty value writes nothing and leaves any existing line as it was.
        if (!TextUtils.isEmpty(value)) {
            // Lines are keyed only by product id, so a file holds one entry per product. A second
            // saveConfig with a different key for the same product overwrites the first.
            String idKey = AdConfigSwitch.getPrdId() + KEY_SEPARATOR;

            String text = FileTextUtils.readText(AdConfigSwitch.getContext(), fileName);
            //存储格式： key#_#value\n
            //包含key
            if (!TextUtils.isEmpty(text) && text.contains(idKey)) {
                // The lazy group stops at the first newline, replacing only the rest of that line.
                // The replacement is quoted, so '$' and '\' in the value are stored as given.
                String regExp = "(" + idKey + ")(.*?)" + "(\\n)";
                String replacement = idKey + value + "\n";
                text = text.replaceAll(regExp, Matcher.quoteReplacement(replacement));
                FileTextUtils.writeText(AdConfigSwitch.getContext(), fileName, text);
            } else {
                // Lookups need a trailing newline after the entry, so the appended line must end
                // with one.
                FileTextUtils.appendText(AdConfigSwitch.getContext(), fileName, idKey + value, "\n");
            }
        }
    }

    /**
     * 获取风控配置内容
     */
    public static String[] getConfigValues(String key) {
        if (AdConfigSwitch.isDebugMode()) {
            key = key + KEY_SEPARATOR;
            String text = FileTextUtils.readText(AdConfigSwitch.getContext(), CONFIG_FILE);
            //存储格式： key#_#value\n
            Matcher m = Pattern.compile("(" + key + ")(.*?)" + "(\\n)").matcher(text);
            if (m.find()) {
                String content = m.group();
                if (!TextUtils.isEmpty(content)) {
                    content = content.replace("\n", "");
                    String[] split = content.split(KEY_SEPARATOR);
                    // Any further #_# inside the value splits off extra pieces, which are dropped.
                    if (split.length >= 2) {
                        return split[1].split(SPLIT_SEPARATOR);
                    }
                }
            }
        }
        return null;
    }
}
