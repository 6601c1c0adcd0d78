/*
 * Reads and writes whole text files at the root of external storage, with each path resolved from
 * the file name alone. Reading returns the whole file as UTF-8, and a missing file or a read error
 * gives an empty result. Writes create missing parent folders, either replace or append, and drop
 * IO errors silently.
 */
package com.xm.ark.base.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Text files on shared storage, which outlive a reinstall (the debug tools' override files).
 * A missing file reads as "".
 */
public final class FileTextUtils {

    private FileTextUtils() {
    }

    /**
     * A name with slashes, such as "dir/a.txt", lands in a subfolder, which write creates first.
     */
    private static File file(Context context, String fileName) {
        return new File(Environment.getExternalStorageDirectory(), fileName);
    }

    public static String readText(Context context, String fileName) {
        File file = file(context, fileName);
        if (!file.exists()) {
            return "";
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static void writeText(Context context, String fileName, String text) {
        // Overwrites any previous content.
        write(file(context, fileName), text, false);
    }

    /**
     * Appends the text followed by the separator, so a line separator ends each entry.
     */
    public static void appendText(Context context, String fileName, String text, String separator) {
        write(file(context, fileName), text + separator, true);
    }

    private static void write(File file, String text, boolean append) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // FileWriter uses the platform default charset, which on Android is UTF-8, matching
        // readText.
        try (FileWriter writer = new FileWriter(file, append)) {
            writer.write(text);
        } catch (IOException ignored) {
            // The override files are a debug aid; a failed write leaves the old text.
        }
    }
}
