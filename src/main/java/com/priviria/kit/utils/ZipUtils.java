/*
 * Writes a folder tree into one zip archive: zipFile opens the output and hands the folder to zip,
 * which recurses into each listable directory and writes each other file as one entry named by its
 * path from the folder. The output stream is closed in finally, also when a file fails partway.
 */
package com.priviria.kit.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * Zips a folder with entry names that start with the folder's own name, e.g. the folder
     * <cache>/fonts gives the entry fonts/Roboto-Regular.ttf. A failure throws.
     */
    public static boolean zipFile(String folder, String zipFile) throws IOException {
        File dir = new File(folder);
        ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            zip(dir, dir.getName(), zipOutputStream);
        } finally {
            zipOutputStream.close();
        }
        return true;
    }

    private static void zip(File file, String name, ZipOutputStream zipOutputStream) throws IOException {
        File[] files = file.listFiles();
        // listFiles is null for a plain file, so a non-null array marks a directory; an empty
        // directory adds no entry at all.
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                zip(files[i], name + "/" + files[i].getName(), zipOutputStream);
            }
            return;
        }
        zipOutputStream.putNextEntry(new ZipEntry(name));
        FileInputStream inputStream = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                zipOutputStream.write(buffer, 0, len);
            }
        } finally {
            inputStream.close();
        }
        zipOutputStream.closeEntry();
    }
}
