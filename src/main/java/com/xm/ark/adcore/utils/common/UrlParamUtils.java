/*
 * Sets query parameters on a URL string, replacing values already present in the text and
 * appending the rest through Uri.Builder.
 */
package com.xm.ark.adcore.utils.common;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用于加上或者替换url中的参数的工具类
 */
public class UrlParamUtils {
    private static String replaceQueryParam(String url, String name, String value) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(name)) {
            // Pattern.quote makes the name literal, and quoteReplacement keeps any $ or backslash
            // in the value literal. Every name=... occurrence up to the next & is rewritten, with
            // the new value inserted unencoded.
            String regex = "(" + Pattern.quote(name) + "=[^&]*)";
            String newValue = name + "=" + value;
            return url.replaceAll(regex, Matcher.quoteReplacement(newValue));
        }
        return url;
    }

    public static String appendOrReplaceParams(String url, Map<String, String> params) {
        Uri uri = Uri.parse(url);
        Map<String, String> toAppendParams = new HashMap<>();
        Set<String> keySet = params.keySet();
        String name;
        String value;
        Iterator<String> keyIterator = keySet.iterator();

        while (keyIterator.hasNext()) {
            name = keyIterator.next();
            // Lookups use the original URL. A parameter that is absent or has an empty value goes
            // to the append set, so an empty x= stays and a second x is added.
            value = uri.getQueryParameter(name);
            if (TextUtils.isEmpty(value)) {
                toAppendParams.put(name, params.get(name));
            } else {
                url = replaceQueryParam(url, name, params.get(name));
            }
        }

        // The builder encodes appended values. Example: "a?x=1" with {x:2, y:3} becomes
        // "a?x=2&y=3".
        if (toAppendParams.size() > 0) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            Iterator<Entry<String, String>> entryIterator = toAppendParams.entrySet().iterator();

            while (entryIterator.hasNext()) {
                Entry<String, String> entry = entryIterator.next();
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }

            url = builder.toString();
        }

        return url;
    }
}
