/*
 * Screen that turns text containing a theme link into a direct download link. The text comes from
 * the Go button, or from a plain-text share intent that launched the activity, which also asks the
 * listener to switch to page 1. Utils.matchUrlThemeID runs on a new thread, and the first match is
 * posted back to the UI thread. A second thread then fetches the store's JSON for that id, and its
 * downloadUrl and fileSize are shown in a dialog that offers download through DownloadManager,
 * copy or cancel. Every failure after the request is shown via ExDialog on the UI thread.
 */
package com.priviria.kit.fragment;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.priviria.kit.R;
import com.priviria.kit.base.BaseFragment;
import com.priviria.kit.data.MyType;
import com.priviria.kit.utils.ExDialog;
import com.priviria.kit.utils.HttpUtils;
import com.priviria.kit.utils.ToastUtils;
import com.priviria.kit.utils.Utils;

import java.util.List;

import org.json.JSONObject;

public class FragmentTwo extends BaseFragment {

	private Listener listener;
	private EditText edittext;

	/**
	 * The system recreates fragments through this constructor, and then listener stays null. The
	 * null check before onSetCurrentItem relies on this.
	 */
	public FragmentTwo() {
	}

	public FragmentTwo(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Implemented by the host to change the visible page; this fragment only ever passes 1, and
	 * only when shared text arrives.
	 */
	public interface Listener {
		public void onSetCurrentItem(int item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_two, container, false);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint may come before onViewCreated, so edittext is null-checked before its error is
		// cleared.
		if (!isVisibleToUser && edittext != null) {
			edittext.setError(null);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.edittext = view.findViewById(R.id.edittext);
		// The activity's launch intent is read each time the view is created, so a recreated view
		// repeats the share handling and the lookup.
		Intent intent = getActivity().getIntent();
		String action = intent.getAction();
		// Only ACTION_SEND with a type of exactly text/plain and non-empty text is handled; equals
		// is only called on values already checked for null.
		if (action != null && action.equals(Intent.ACTION_SEND)) {
			String type = intent.getType();
			if (type != null && type.equals(MyType.TEXT_PLAIN)) {
				String extraText = intent.getStringExtra(Intent.EXTRA_TEXT);
				if (!TextUtils.isEmpty(extraText)) {
					this.edittext.setText(extraText);
					if (this.listener != null) {
						this.listener.onSetCurrentItem(1);
					}
					this.matchThemeID(extraText);
				}
			}
		}
		view.findViewById(R.id.but_go).setOnClickListener(new GoClickListener());
	}

	class GoClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			String text = edittext.getText().toString();
			if (TextUtils.isEmpty(text)) {
				edittext.setError(getString(R.string.please_input_content));
				return;
			}
			matchThemeID(text);
		}

	}

	private void matchThemeID(String text) {
		MatchThemeRunnable task = new MatchThemeRunnable(text);
		// Matching runs off the UI thread; its result is posted back through Utils.runOnUiThread.
		new Thread(task).start();
	}

	class MatchThemeRunnable implements Runnable {

		private final String text;

		MatchThemeRunnable(String text) {
			this.text = text;
		}

		@Override
		public void run() {
			List<String> list = Utils.matchUrlThemeID(this.text);
			Utils.runOnUiThread(getActivity(), new ApplyMatchRunnable(list));
		}

		class ApplyMatchRunnable implements Runnable {

			private final List<String> themeIds;

			ApplyMatchRunnable(List<String> list) {
				this.themeIds = list;
			}

			@Override
			public void run() {
				// With no match, the field shows an error and no request is made; with several
				// matches, only the first, trimmed, is used.
				if (themeIds.size() == 0) {
					edittext.setError("区配不到链接");
					return;
				}
				String themeId = themeIds.get(0).trim();
				getThemeDownurl(themeId);

			}

		}

	}

	private void getThemeDownurl(String themeId) {
		ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, "正在获取主题直链..");
		// The theme id is appended to the store's endpoint, e.g. "abc" gives
		// ".../thm/download/v2/abc". The system property kit.store.url points it elsewhere.
		String lookupUrl = System.getProperty("kit.store.url", "https://thm.market.xiaomi.com/thm/download/v2/") + themeId;
		FetchUrlRunnable task = new FetchUrlRunnable(lookupUrl, progressDialog);
		new Thread(task).start();
	}

	class FetchUrlRunnable implements Runnable {

		private final String url;
		private final ProgressDialog progressDialog;

		FetchUrlRunnable(String url, ProgressDialog progressDialog) {
			this.url = url;
			this.progressDialog = progressDialog;
		}

		@Override
		public void run() {
			try {
				// Expects a JSON object whose apiData holds downloadUrl, decoded with
				// Utils.URLDecoder, and fileSize as a long; a missing key throws and ends in the
				// catch below.
				String response = HttpUtils.get(this.url);
				JSONObject jsonObject = new JSONObject(response);
				JSONObject apiData = jsonObject.getJSONObject("apiData");
				String downloadUrl = Utils.URLDecoder(apiData.getString("downloadUrl"));
				long fileSize = apiData.getLong("fileSize");
				// On both paths, success and failure, the progress dialog is dismissed on the UI
				// thread.
				Utils.runOnUiThread(getActivity(), new ShowDownloadDialogRunnable(progressDialog, downloadUrl, response, fileSize));
			} catch (final Throwable e) {
				// This is a worker thread: the dialog is shown on the UI thread.
				Utils.runOnUiThread(getActivity(), new Runnable() {
					@Override
					public void run() {
						ExDialog.show(getActivity(), e);
						progressDialog.dismiss();
					}
				});
			}
		}

		class ShowDownloadDialogRunnable implements Runnable {

			private final ProgressDialog progressDialog;
			private final String downloadUrl;
			private final String response;
			private final long fileSize;

			ShowDownloadDialogRunnable(ProgressDialog progressDialog, String downloadUrl, String response, long fileSize) {
				this.progressDialog = progressDialog;
				this.downloadUrl = downloadUrl;
				this.response = response;
				this.fileSize = fileSize;
			}

			@Override
			public void run() {
				this.progressDialog.dismiss();
				// If the decoded URL is empty, the raw response is shown as a toast instead of a
				// dialog.
				if (TextUtils.isEmpty(this.downloadUrl)) {
					ToastUtils.show(this.response);
				} else {
					String formatSize = Formatter.formatFileSize(getActivity(), this.fileSize);
					// The resource's first placeholder receives the readable size from Formatter,
					// the second the URL.
					String message = String.format(getString(R.string.dialog_getdownurl_result_message), formatSize, this.downloadUrl);
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					alertDialogBuilder.setTitle(R.string.dialog_getdownurl_title).setMessage(message).setPositiveButton(R.string.download, new DownloadClickListener(this.downloadUrl)).setNegativeButton(android.R.string.cancel, null).setNeutralButton(android.R.string.copy, new CopyClickListener(this.downloadUrl)).create().show();
				}
			}
			
			class DownloadClickListener implements DialogInterface.OnClickListener {
				
				private final String downloadUrl;

				DownloadClickListener(String downloadUrl) {
					this.downloadUrl = downloadUrl;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Starts the download through the enclosing fragment's download method.
					FragmentTwo.this.download(this.downloadUrl);
				}
				
			}
			
			class CopyClickListener implements DialogInterface.OnClickListener {
				
				private final String downloadUrl;

				CopyClickListener(String downloadUrl) {
					this.downloadUrl = downloadUrl;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Copies the link through Utils.copyText without closing anything else.
					Utils.copyText(this.downloadUrl);
				}
				
			}

		}

	}

	
	/**
	 * 下载主题文件
	 * @param downloadUrl 下载链接
	 * */
	public void download(String downloadUrl) {
		// Queues the file with the system DownloadManager, over Wi-Fi or mobile data, into the
		// public Documents folder under the name from Utils.matchUrlFileName, with a notification
		// that stays after completion; any exception while building or queueing the request is
		// shown via ExDialog.
		try {
			DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOCUMENTS, Utils.matchUrlFileName(downloadUrl));
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			downloadManager.enqueue(request);
		} catch (Exception e) {
			ExDialog.show(getActivity(), e);
		}
	}
}
