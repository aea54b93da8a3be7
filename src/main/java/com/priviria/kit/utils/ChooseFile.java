/*
 * Shows a directory browser inside an AlertDialog, starting at external storage, and reports the
 * chosen file through Listener. show builds the dialog and hands its ListView to loadDir, which
 * rebuilds the shared list of FileData rows and sets a new FileAdapter for each directory.
 * ItemClickListener reads that same list to either report a file or call loadDir again. show must
 * run first, because loadDir and the click handler use the activity, suffix, dialog and mListView
 * fields it sets.
 */
package com.priviria.kit.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priviria.kit.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ChooseFile {
    private Activity activity;
    private AlertDialog dialog;
    private ListView mListView;
    /**
     * Rows for the current directory; loadDir replaces this list, and both the adapter and the
     * click handler index into whichever list is current.
     */
    private List<FileData> list = new ArrayList<>();
    /**
     * File-name endings, compared case-insensitively, that decide which files are listed;
     * directories are listed regardless of them.
     */
    private String[] suffix;
    /**
     * Directory currently shown; the back row navigates to its parent.
     */
    private File dirIndex;

    public void show(Activity activity, String[] suffix, Listener listener) {
        this.activity = activity;
        this.suffix = suffix;

        File externalStorage = Environment.getExternalStorageDirectory();

        // The empty item array gives the dialog a ListView to take the adapter, and the
        // cancel-labelled positive button only dismisses.
        dialog = new AlertDialog.Builder(activity).setTitle(R.string.app_name)
                .setItems(new CharSequence[]{}, null)
                .setPositiveButton(android.R.string.cancel, null)
                .setNeutralButton(R.string.auto_scanning,
                        new NeutralClickListener(listener)).create();
        dialog.show();

        mListView = dialog.getListView();
        mListView.setOnItemClickListener(new ItemClickListener(listener));

        // loadDir also replaces the app_name title with the directory path.
        loadDir(externalStorage);
    }

    class NeutralClickListener implements DialogInterface.OnClickListener {
        private final Listener listener;

        NeutralClickListener(Listener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            listener.onNeutralButtonClick();
        }
    }

    /**
     * A tapped file goes to Listener.onChoose along with the dialog, which stays open here, so
     * dismissing it is left to the listener.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        private final Listener listener;

        ItemClickListener(Listener listener) {
            this.listener = listener;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // position indexes the same list that the current adapter reads, because loadDir
            // replaces both together.
            FileData fd = list.get(position);
            File file = fd.file;
            // Directories and the back row, whose file is null, fall to the else branch.
            if (file != null && file.isFile()) {
                listener.onChoose(file.getPath(), dialog);
            } else {
                if (fd.isBack) {
                    // From /storage/emulated/0 this loads /storage/emulated itself, because the
                    // redirect below applies only to tapped directory rows.
                    file = dirIndex.getParentFile();
                } else if (file.getPath().equals(
                        "/storage/emulated")) {
                    file = new File("/storage/emulated/0");
                }

                // getParentFile can return null, and then the dialog stays on the current
                // directory.
                if (file != null) {
                    loadDir(file);
                }
            }
        }
    }

    /**
     * Rebuilds the rows in this order: an optional back row, then visible subdirectories sorted by
     * name, then matching files sorted by name.
     */
    private void loadDir(File dir) {
        list = new ArrayList<>();
        List<FileData> list2 = new ArrayList<>();
        dirIndex = dir;

        // The back row appears only when dir has a grandparent: /storage/emulated/0 gets one, but
        // /storage (parent /, no grandparent) does not, so browsing stops one level below the
        // root.
        if (!(dir.getParentFile() == null || dir.getParentFile()
                .getParentFile() == null)) {
            FileData fd = new FileData();
            fd.isBack = true;
            fd.file = null;
            list.add(fd);
        }

        // listFiles returns null for an unreadable directory, and then only the back row, if any,
        // is shown.
        File[] files = dir.listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File item = files[i];

                // Hidden directories are skipped, and files are added in a second pass so they
                // come after every directory.
                if (!item.isHidden() && item.isDirectory()) {
                    FileData fd = new FileData();
                    fd.file = item;
                    fd.isBack = false;
                    list.add(fd);
                }
            }

            // Names are compared with String.compareTo, so case matters: "Music" (M is 77) sorts
            // before "alarms" (a is 97).
            Collections.sort(list);

            for (int i = 0; i < files.length; i++) {
                File file = files[i];

                if (file.isFile()) {
                    // suffix must not be null once the directory holds any file; a name like
                    // Theme.MTZ matches .mtz because both sides are lowercased.
                    for (int j = 0; j < suffix.length; ++j) {
                        String suf = suffix[j];

                        if (file.getName().toLowerCase(Locale.ENGLISH)
                                .endsWith(suf.toLowerCase(Locale.ENGLISH))) {
                            FileData fd2 = new FileData();
                            fd2.file = file;
                            fd2.isBack = false;
                            list2.add(fd2);
                        }
                    }
                }
            }

            Collections.sort(list2);

            for (int i = 0; i < list2.size(); i++) {
                list.add(list2.get(i));
            }
        }

        // Setting a new adapter makes the ListView redraw from the rebuilt list.
        FileAdapter fileAdapter = new FileAdapter();
        mListView.setAdapter(fileAdapter);

        dialog.setTitle(dirIndex.getPath());
    }

    /**
     * One row: a file or directory, or the back row when isBack is true and file is null.
     */
    private class FileData implements Comparable<FileData> {
        public File file;
        public boolean isBack;

        @Override
        public int compareTo(FileData other) {
            // Orders rows by file name; a row without a file compares equal to every row.
            return this.file != null && other.file != null ?
                    this.file.getName().compareTo(other.file.getName()) :
                    0;
        }
    }

    /**
     * Reads the enclosing list field directly, so it shows whatever loadDir built last.
     */
    private class FileAdapter extends BaseAdapter {
        public int getCount() {
            return list.size();
        }

        public Object getItem(int pos) {
            return list.get(pos);
        }

        public long getItemId(int pos) {
            return pos;
        }

        public View getView(int pos, View convertView, ViewGroup parent) {
            FileData fd = list.get(pos);
            ItemView item;

            if (convertView == null) {
                item = new ItemView(activity);
                item.init(fd);
            } else {
                // Recycled views can be cast because this adapter creates no view other than
                // ItemView, and init rebinds them to the new row.
                item = (ItemView) convertView;
                item.init(fd);
            }

            return item;
        }

        /**
         * Two-line row with the name on top and, for files only, the size below.
         */
        private class ItemView extends LinearLayout {
            private TextView mTitle;
            private TextView mSubtitle;

            public ItemView(Context context) {
                super(context);
                this.setOrientation(LinearLayout.VERTICAL);
                this.initPadding();
                this.mTitle = new TextView(context);
                this.mSubtitle = new TextView(context);
                this.mTitle
                        .setTextAppearance(android.R.style.TextAppearance_Large);
                // This size overrides the one from the Large appearance, leaving the title at
                // 16sp.
                this.mTitle.setTextSize(16.0F);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                this.addView(this.mTitle, lp);
                this.addView(this.mSubtitle, lp);
            }

            private void initPadding() {
                // Vertical padding is 16dp and horizontal padding is 24dp, converted to pixels for
                // setPadding.
                int pt = Utils.dp2px(16);
                int pe = Utils.dp2px(24);
                this.setPadding(pe, pt, pe, pt);
            }

            public ItemView init(FileData fd) {
                File file = fd.file;
                // Hiding the subtitle first stops a recycled file row from showing a size on a
                // directory row.
                this.mSubtitle.setVisibility(View.GONE);

                if (fd.isBack) {
                    this.mTitle.setText("../");
                } else if (file != null) {
                    this.mTitle.setText(file.getName());

                    if (file.isFile()) {
                        this.mSubtitle.setVisibility(View.VISIBLE);
                        // formatFileSize turns the byte count into a unit-scaled string for the
                        // current locale.
                        this.mSubtitle.setText(Formatter.formatFileSize(
                                activity,
                                file.length()));
                    }
                }

                return this;
            }

            public void setSubTitleVisibility(int visibility) {
                this.mSubtitle.setVisibility(visibility);
            }
        }
    }

    /**
     * onChoose gets the dialog so the listener can dismiss it; onNeutralButtonClick runs when the
     * auto-scanning button is pressed, and AlertDialog's own button handling closes the dialog.
     */
    public interface Listener {
        void onChoose(String path, AlertDialog dialog);

        void onNeutralButtonClick();
    }
}
