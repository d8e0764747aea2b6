/*
 * A static helper that copies a file's bytes into a stream the caller owns.
 */
package com.ts.lib.common.util;

import androidx.annotation.NonNull;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AppUtil {

    private AppUtil() {
    }

    /**
     * Writes the bytes of the file at path into out; out stays open.
     */
    public static void copyFile(@NonNull String path, @NonNull OutputStream out) throws IOException {
        // Only the input is closed, even on failure; a missing path throws FileNotFoundException.
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Writing only the count just read keeps stale buffer bytes out after a short last
                // chunk.
                out.write(buffer, 0, read);
            }
        }
    }
}
