/*
 * Deletes a set of files or directory trees one after another on AsyncTask background threads and
 * reports the total bytes of deleted files. start runs a DeleteTask for index 0, and each task's
 * onPostExecute starts the task for the next index, so one path is handled at a time. After the
 * last path, totalSize goes to the listener. totalSize adds each file's length read just before
 * its delete attempt, whether or not that delete succeeds.
 */
package com.priviria.kit.utils;

import android.os.AsyncTask;

import java.io.File;

public class FileDeleteUtils {
    private long totalSize;
    private File[] deleteDir;
    private Listener listener;

    public FileDeleteUtils(File... deleteDir) {
        this.deleteDir = deleteDir;
    }

    public FileDeleteUtils(String... deleteDir) {
        File[] files = new File[deleteDir.length];

        for (int i = 0; i < deleteDir.length; ++i) {
            files[i] = new File(deleteDir[i]);
        }

        this.deleteDir = files;
    }

    /**
     * Returns this for chaining; set it before the last task finishes, because it is read only
     * then.
     */
    public FileDeleteUtils setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        next(0);
    }

    private void next(int index) {
        new DeleteTask(index).execute();
    }

    private void deleteFile(File file) {
        // The length is read before deleting, because a deleted file reports 0.
        totalSize += file.length();
        file.delete();
    }

    /**
     * Recurses depth-first so children go before their directory; a directory whose listing is
     * null is left in place, and an exception stops only the current call.
     */
    private void delete(File file) {
        try {
            if (file.isDirectory()) {
                File[] files = file.listFiles();

                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        delete(files[i]);
                    }

                    file.delete();
                }
            } else if (file.isFile()) {
                deleteFile(file);
            }
        } catch (Exception e) {
        }
    }

    private class DeleteTask extends AsyncTask<Void, Void, Void> {
        private int index;

        public DeleteTask(int index) {
            this.index = index;
        }

        @Override
        protected Void doInBackground(Void... params) {
            delete(deleteDir[index]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // This runs on the main thread after doInBackground, so the chain to the next index
            // starts from there.
            ++index;

            if (index >= deleteDir.length) {
                if (listener != null) {
                    listener.onResult(totalSize);
                }
            } else {
                next(index);
            }
        }
    }

    public static interface Listener {
        void onResult(long totalSize);
    }
}
