/*
 * Caches downloaded images in the cache directory under a name derived from the URL's hash code.
 * An existing file is returned without any network access.
 */
package com.galbevio.ykt.util;

import com.galbevio.ykt.BootstrapApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads images into the app's cache folder, once per URL.
 */
public class CachedImageUtils {

    /**
     * Returns the path of the cached copy of the image, downloading it first if needed.
     */
    public static String saveImageFile(String imageUrl) throws IOException {
        // The name is "img_" plus the hex of String.hashCode, so the same URL always maps to the
        // same file.
        File file = new File(BootstrapApplication.getInstance().getCacheDir(), "img_" + Integer.toHexString(imageUrl.hashCode()));
        if (!file.exists()) {
            // The download is written to a .part file and renamed afterwards, so an interrupted
            // transfer never leaves a partial file at the name the exists check accepts.
            File partial = new File(file.getPath() + ".part");
            HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // Any status other than 200 throws before the .part file is created.
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + imageUrl);
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                    byte[] buffer = new byte[8192];
                    for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                        out.write(buffer, 0, n);
                    }
                }
            } finally {
                // Disconnects in finally, on both success and failure.
                connection.disconnect();
            }
            if (!partial.renameTo(file)) {
                // A failed rename is reported as an IOException, so the caller never receives a
                // path to a missing file.
                throw new IOException("cannot store " + file);
            }
        }
        return file.getAbsolutePath();
    }
}
