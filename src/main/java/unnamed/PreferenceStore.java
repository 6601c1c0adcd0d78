/*
 * Wraps one private SharedPreferences file with typed getters and setters. Each getter without a
 * default falls through to its overload with the type's zero value. Every put opens its own editor
 * and calls apply(), which updates memory at once and writes the file in the background, so
 * several puts never form one atomic change.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file. Missing numbers read as 0, missing text as null.
 */
public class PreferenceStore {

    private final SharedPreferences preferences;

    public PreferenceStore(Context context, String fileName) {
        // MODE_PRIVATE keeps the file to this app; within a process, the same file name gives back
        // the same SharedPreferences instance.
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * As with SharedPreferences, reading a key that was stored as another type throws
     * ClassCastException.
     */
    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    /**
     * A flag is a boolean that is false until set.
     */
    public boolean getFlag(String key) {
        // Same as getBoolean with a false default; the name only marks one-way set-once values.
        return getBoolean(key);
    }

    public boolean contains(String key) {
        // contains tells a stored 0, false or empty value apart from a missing key, which the
        // getters cannot do.
        return preferences.contains(key);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        // As with SharedPreferences.Editor, a null value removes the key instead of storing
        // anything.
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
