/*
 * Copies a bundled asset into the app's cache directory so that code needing a real file path can
 * open it.
 */
package com.bralerix.watemark.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /** Copies the asset to the cache dir under the same name, once; false when that fails. */
    public static boolean copyAssetAndWrite(Context context, String fileName) {
        File outFile = new File(context.getCacheDir(), fileName);
        // A non-empty file counts as already copied, so later calls skip the copy; a zero-length
        // file is copied over again.
        if (outFile.exists() && outFile.length() > 0) {
            return true;
        }
        try (InputStream in = context.getAssets().open(fileName); OutputStream out = new FileOutputStream(outFile)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream; this loop also stops on 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
