/*
 * Lets the user pick a file found by scanning external storage, listing each match as it arrives
 * and returning the chosen path to the caller. The scan begins only once the options menu exists,
 * because start() and the scan callbacks toggle its progress item. The scan runs on a background
 * thread, and its callbacks post work to the UI thread, where the shared list and the adapter are
 * changed. A progress view covers the list until the first match, and a retry view appears when a
 * scan finds nothing.
 */
package com.priviria.kit.activity;

import adrt.ADRTLogCatReader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priviria.kit.R;
import com.priviria.kit.base.BaseActivity;
import com.priviria.kit.data.FileDir;
import com.priviria.kit.utils.SearchFile;
import com.priviria.kit.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchFileActivity extends BaseActivity {

	private ListView mListView;
	private FileAdapter adapter;

	private MenuItem menuItem;

	private String myCacheDir;
	private LinearLayout progressView, retryView;
	private TextView retryViewText;
	private List<FileData> list = new ArrayList<FileData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);

		// Parent of the font cache directory; matches sitting directly in it are skipped by
		// ScanListener.onAdd.
		myCacheDir = FileDir.getFontCacheDir().getParent();

		mListView = new ListView(this);
		ProgressBar progressBar = new ProgressBar(this);
		mListView.setFastScrollEnabled(true);

		ViewGroup.LayoutParams vLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		RelativeLayout rl = new RelativeLayout(this);
		rl.setLayoutParams(vLayoutParams);

		progressView = new LinearLayout(this);
		progressView.setOrientation(LinearLayout.VERTICAL);
		progressView.setGravity(Gravity.CENTER);
		progressView.setLayoutParams(vLayoutParams);
		progressView.addView(progressBar);
		// The list, progress and retry views all fill the same RelativeLayout and overlap, so
		// visibility alone decides which one is seen.
		rl.addView(mListView, vLayoutParams);
		rl.addView(progressView);

		retryView = new LinearLayout(this);
		retryView.setGravity(Gravity.CENTER);
		retryViewText = new TextView(this);
		retryViewText.setTextSize(16);
		retryViewText.setText("没有找到主题，点击屏幕重试");
		retryView.setOnClickListener(new RetryClickListener());
		retryView.addView(retryViewText);
		rl.addView(retryView, vLayoutParams);

		setContentView(rl);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.choose_theme);

		adapter = new FileAdapter();
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new ItemClickListener());

	}

	class RetryClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			start();
		}

	}

	/**
	 * Needs menuItem, so it can run only after onCreateOptionsMenu; each call starts a new scan
	 * thread and leaves earlier entries in list.
	 */
	private void start() {
		menuItem.setVisible(false);
		retryView.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
		new Thread(new ScanRunnable()).start();
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Returns result code 200 with the file's path in EXTRA_TEXT; position indexes list
			// directly because the adapter serves list as its data.
			setResult(200, new Intent().putExtra(Intent.EXTRA_TEXT, list.get(position).file.getPath()));
			finish();
		}

	}

	private class FileAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup container) {
			FileData model = list.get(position);
			// Every row is an ItemView created here, so the cast on a recycled view holds and init
			// rebinds it to the new item.
			if (convertView == null) {
				convertView = new ItemView(getActivity()).init(model);
			} else {
				((ItemView) convertView).init(model);
			}
			return convertView;
		}

		private class ItemView extends LinearLayout {

			private TextView mTitle;
			private TextView mSubtitle;

			public ItemView(Context context) {
				super(context);
				setOrientation(LinearLayout.VERTICAL);
				initPadding();
				mTitle = new TextView(context);
				mSubtitle = new TextView(context);
				mTitle.setTextAppearance(android.R.style.TextAppearance_Large);
				mTitle.setTextSize(16);
				LinearLayout.LayoutParams vLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				addView(mTitle, vLayoutParams);
				addView(mSubtitle, vLayoutParams);
			}

			private void initPadding() {
				int padding16 = Utils.dp2px(16);
				int paddingHorizontal = Utils.dp2px(16);
				setPadding(paddingHorizontal, padding16, paddingHorizontal, padding16);
			}

			public ItemView init(FileData model) {
				// Hidden first so a recycled row that showed a file's size doesn't keep it for a
				// directory; a null file leaves the previous title in place.
				mSubtitle.setVisibility(View.GONE);
				File file = model.file;
				if (file != null) {
					mTitle.setText(file.getName());
					if (file.isFile()) {
						mSubtitle.setVisibility(View.VISIBLE);
						// Example: a 2048-byte file shows a subtitle of about 2 KB.
						mSubtitle.setText(Formatter.formatFileSize(getActivity(), (file.length())));
					}
				}
				return this;
			}

			public void setSubTitleVisibility(int t) {
				mSubtitle.setVisibility(t);
			}
		}

	}

	private class FileData implements Comparable<FileData> {

		public File file;

		@Override
		public int compareTo(FileData other) {
			// Orders by file name; when either side has no file, the pair compares equal.
			if (file != null && other.file != null)
				return file.getName().compareTo(other.file.getName());
			return 0;
		}

	}

	class ScanRunnable implements Runnable {
		@Override
		public void run() {
			final File sdcard = Environment.getExternalStorageDirectory();
			// Results reach the screen only through the listener callbacks; the SearchFile object
			// itself is not kept.
			new SearchFile(sdcard, new ScanListener());
		}

		class ScanListener implements SearchFile.Listener {

			@Override
			public void onAdd(File file) {
				// Each accepted file is handed to the UI thread before list or the adapter is
				// touched.
				if (file != null && !file.getParent().equals(myCacheDir))
					Utils.runOnUiThread(getActivity(), new AddFileRunnable(file));
			}

			@Override
			public void onResult(List<File> files) {
				Utils.runOnUiThread(getActivity(), new ResultRunnable(files));
			}

			class AddFileRunnable implements Runnable {

				private final File file;

				@Override
				public void run() {

					// The first match swaps the progress overlay for the list and shows the
					// action-bar spinner; the subtitle then shows the running count through
					// count_format.
					menuItem.setVisible(true);
					progressView.setVisibility(View.GONE);

					FileData data = new FileData();
					data.file = file;
					list.add(data);
					adapter.notifyDataSetChanged();
					getActionBar().setSubtitle(String.format(getString(R.string.count_format), list.size()));
				}

				public AddFileRunnable(File file) {
					this.file = file;
				}

			}

			class ResultRunnable implements Runnable {

				private final List fileList;

				@Override
				public void run() {

					// On completion the spinner is hidden; an empty result shows the retry view
					// and empties the list, while a non-empty result keeps the rows already added
					// by onAdd.
					menuItem.setVisible(false);
					progressView.setVisibility(View.GONE);

					if (fileList.size() == 0) {
						retryView.setVisibility(View.VISIBLE);

						list.clear();
						adapter.notifyDataSetChanged();
					}
				}

				public ResultRunnable(List fileList) {
					this.fileList = fileList;
				}

			}

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Spinner height is half the action bar's current height plus 5 px, and its width is 16 dp
		// more; a 112 px bar gives 61 px. Before layout getHeight returns 0, which gives a 5 px
		// height.
		int ab_h = getActionBar().getHeight() / 2;
		int h = ab_h + 5;

		ProgressBar progressBar = new ProgressBar(this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(h + Utils.dp2px(16), h);
		progressBar.setLayoutParams(layoutParams);

		menuItem = menu.add(R.string.auto_scanning);
		menuItem.setActionView(progressBar);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		// Scanning starts here, once menuItem exists for start() to hide and for the result
		// runnables to toggle.
		start();

		return true;
	}

}
