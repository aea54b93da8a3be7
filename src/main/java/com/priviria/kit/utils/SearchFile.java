/*
 * Recursively collects files whose lowercased names end with FileSuffix.MTZ under a directory, all
 * within the constructor. find lists each directory through MtzFilter, which passes directories
 * and matching files. It reports each match to onAdd as it is found and recurses into
 * subdirectories, and onResult then gets the full list. The whole walk runs synchronously on the
 * caller's thread.
 */
package com.priviria.kit.utils;

import com.priviria.kit.data.FileSuffix;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchFile {
    private List<File> filelist = new ArrayList<File>();
    private SearchFile.Listener listener;

    public SearchFile(File path, SearchFile.Listener listener) {
        this.listener = listener;
        // listener must not be null, since find calls it for each match before onResult.
        find(path);
        listener.onResult(filelist);
    }

    /**
     * A null path or an unreadable directory (listFiles returns null) adds nothing.
     */
    private void find(File path) {
        if (path != null) {
            File[] fileArr = path.listFiles(new MtzFilter());

            if (fileArr != null) {
                for (int i = 0; i < fileArr.length; ++i) {
                    File f = fileArr[i];

                    if (f.isFile()) {
                        listener.onAdd(f);
                        filelist.add(f);
                    } else {
                        find(f);
                    }
                }
            }
        }
    }

    class MtzFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            String name = pathname.getName()
                    .toLowerCase(Locale.ENGLISH);
            // Directories pass so the walk can descend into them, hidden ones included.
            return pathname.isDirectory() ? true :
                    pathname.isFile() && name
                            .endsWith(FileSuffix.MTZ);
        }
    }

    public static interface Listener {
        void onAdd(File file);

        void onResult(List<File> list);
    }
}
