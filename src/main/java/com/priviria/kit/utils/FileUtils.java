/*
 * Static file helpers: copyFile copies one file through FileChannel.transferTo and creates the
 * destination's parent directories. The closeIO overloads close streams and channels while
 * swallowing IOException. toFile and isFileExists turn paths into File objects or existence
 * checks, answering null or false instead of throwing.
 */
package com.priviria.kit.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils {
    /**
     * Returns true only if every byte was transferred without an exception. An existing desc is
     * overwritten.
     */
    public static boolean copyFile(File src, File desc) {
        boolean success = false;

        // A missing source or a null destination returns false without touching the disk.
        if (src != null
                && src.exists()
                && desc != null) {
            // getParentFile is null for a bare name like "out.txt", so desc needs a parent
            // component here.
            if (!desc.getParentFile().exists()) {
                desc.getParentFile().mkdirs();
            }

            FileChannel srcChannel = null;
            FileChannel descChannel = null;
            FileInputStream inputStream = null;
            FileOutputStream outputStream = null;

            try {
                inputStream = new FileInputStream(src);
                outputStream = new FileOutputStream(desc);
                srcChannel = inputStream.getChannel();
                descChannel = outputStream.getChannel();
                // One transfer may move fewer bytes than asked, so it goes on from where it stopped.
                long size = srcChannel.size();
                long position = 0;
                long count;
                // For example, a 10 MB source copied as an 8 MB transfer and then a 2 MB transfer
                // ends with position equal to size; a transfer that moves 0 bytes stops the loop
                // and leaves success false.
                while (position < size && (count = srcChannel.transferTo(position,
                        size - position, descChannel)) > 0) {
                    position += count;
                }
                success = position == size;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Streams are closed before their channels; closing a stream also closes its
                // channel, and closing an already closed channel has no effect.
                closeIO(inputStream);
                closeIO(outputStream);
                closeIO(srcChannel, descChannel);
            }
        }

        return success;
    }

    public static boolean copyFile(String src, String desc) {
        return copyFile(toFile(src), toFile(desc));
    }

    /**
     * Returns null instead of throwing when file is null.
     */
    public static File toFile(String file) {
        File f;

        try {
            f = new File(file);
        } catch (Exception e) {
            f = null;
        }

        return f;
    }

    public static void closeIO(FileOutputStream... streams) {
        // Each non-null stream is tried even when an earlier close fails.
        for (int i = 0; i < streams.length; i++) {
            FileOutputStream o = streams[i];

            if (o != null) {
                try {
                    o.close();
                } catch (IOException e) {
                }

                try {
                    o.flush();
                } catch (IOException e) {
                }
            }
        }
    }

    public static void closeIO(FileInputStream... streams) {
        for (int i = 0; i < streams.length; i++) {
            FileInputStream o = streams[i];

            if (o != null) {
                try {
                    o.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static void closeIO(FileChannel... channels) {
        for (int i = 0; i < channels.length; i++) {
            FileChannel o = channels[i];

            if (o != null) {
                try {
                    o.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns false instead of throwing for a null path.
     */
    public static boolean isFileExists(String path) {
        boolean exists = false;

        try {
            exists = new File(path).exists();
        } catch (Exception e) {
        }

        return exists;
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }
}
