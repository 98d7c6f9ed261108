/*
 * Copies every entry of a zip stored in the app's assets onto disk below a given folder. It
 * creates that folder and any missing parent folders as it goes. The zip is read once as a stream,
 * entry by entry, and each file is written through one shared 8 KB buffer. The stream is closed
 * even when an entry fails, and the IOException reaches the caller.
 */
package com.dradetor.mobile.library.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file from the app's assets into a folder.
 */
public class UnzipAssets {

    /**
     * Entries keep their paths below outputDirectory. An existing file is replaced only when
     * isReWrite is true.
     */
    public static void unZip(Context context, String assetName, String outputDirectory,
                             boolean isReWrite) throws IOException {
        File outDir = new File(outputDirectory);
        if (!outDir.exists()) {
            outDir.mkdirs();
        }
        // Throws IOException when there is no asset of this name; by then only the output folder
        // may have been created.
        InputStream inputStream = context.getAssets().open(assetName);
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        byte[] buffer = new byte[8192];
        try {
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                // Entry names may hold slashes and are resolved relative to outDir.
                File file = new File(outDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else if (isReWrite || !file.exists()) {
                    // Made here as well because a zip may list a file without, or before, its
                    // folder entry.
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    OutputStream out = new FileOutputStream(file);
                    int count;
                    // read returns -1 at the end of the current entry rather than the whole zip,
                    // so this copies just this entry.
                    while ((count = zipInputStream.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                    out.close();
                }
                // Moves past any unread part of the entry, such as a file that was skipped.
                zipInputStream.closeEntry();
            }
        } finally {
            zipInputStream.close();
        }
    }
}
