/*
 * Returns its argument unchanged, null included, so callers store exactly the server text.
 */
package unnamed;

/**
 * Prepares a config text from the server for storage. The app source config arrives as the JSON
 * list that CacheConfigStore.getAdSourceIdConfigs parses, so it is kept as it came.
 */
public final class TextConverter {

    private TextConverter() {
    }

    public static String convert(String text) {
        return text;
    }
}
