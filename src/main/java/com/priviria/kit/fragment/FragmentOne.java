/*
 * Screen for installing a theme from a local file path that is typed in or picked. Choose opens
 * ChooseFile limited to .mtz and .ttf; picking a .ttf first shows a preview in that font, and the
 * chooser's neutral button starts SearchFileActivity, whose result fills the field through
 * onActivityResult. Go checks the path: an .mtz goes straight to Utils.installTheme, while a .ttf
 * is copied into the cache, zipped on an AsyncTask into the fontCache.mtz file, and that package
 * is installed in onPostExecute. Field errors are cleared when the page is hidden or a new choice
 * begins.
 */
package com.priviria.kit.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.priviria.kit.R;
import com.priviria.kit.activity.SearchFileActivity;
import com.priviria.kit.base.BaseFragment;
import com.priviria.kit.data.FileDir;
import com.priviria.kit.data.FileSuffix;
import com.priviria.kit.utils.ChooseFile;
import com.priviria.kit.utils.FileUtils;
import com.priviria.kit.utils.ToastUtils;
import com.priviria.kit.utils.Utils;
import com.priviria.kit.utils.ZipUtils;

import java.io.File;
import java.util.Locale;

public class FragmentOne extends BaseFragment {

	/**
	 * Path field used by every listener; it is null until onViewCreated runs.
	 */
	private EditText edittext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_one, container, false);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This hint can arrive before onViewCreated, so edittext is checked for null; hiding the
		// page drops any stale error.
		if (!isVisibleToUser && edittext != null) {
			edittext.setError(null);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.edittext = view.findViewById(R.id.edittext);
		view.findViewById(R.id.but_choose).setOnClickListener(new ChooseClickListener());
		view.findViewById(R.id.but_go).setOnClickListener(new GoClickListener());
	}

	class ChooseClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			edittext.setError(null);
			chooseFile();
		}

	}

	class GoClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			String externalPath = edittext.getText().toString();
			if (TextUtils.isEmpty(externalPath)) {
				edittext.setError(getString(R.string.please_input_file_path));
				return;
			}
			installTheme(externalPath);
		}

	}

	private void installTheme(String filePath) {
		if (!FileUtils.isFileExists(filePath)) {
			edittext.setError(getString(R.string.file_not_exists));
			return;
		}
		// Suffix tests ignore case, so "Font.TTF" becomes "font.ttf" and takes the font route;
		// Locale.ENGLISH keeps the lowercasing independent of the device locale.
		String filePathLowerCase = filePath.toLowerCase(Locale.ENGLISH);
		if (filePathLowerCase.endsWith(FileSuffix.MTZ)) {
			Utils.installTheme(getActivity(), filePath, true);
		} else if (filePathLowerCase.endsWith(FileSuffix.TTF)) {
			makeFontPackage(filePath);
		} else {
			edittext.setError(getString(R.string.unsupported_file_format));
		}
	}

	private void makeFontPackage(String filePath) {
		// The task keeps this dialog and dismisses it in onPostExecute, whether the task succeeds
		// or fails.
		ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.makeing_theme));
		MakeFontPackageTask task = new MakeFontPackageTask(filePath, progressDialog);
		task.execute();
	}

	class MakeFontPackageTask extends AsyncTask<Void, Void, String> {

		private final String sourceFile;
		private final ProgressDialog progressDialog;
		private String filePath;

		MakeFontPackageTask(String sourceFile, ProgressDialog progressDialog) {
			this.sourceFile = sourceFile;
			this.progressDialog = progressDialog;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Returns null on success or a short message on failure; onPostExecute treats null or
			// empty as success.
			String errorMessage = null;
			filePath = FileDir.getFontCacheDir().getAbsolutePath();
			// The font is always copied under the fixed name Roboto-Regular.ttf into a fonts
			// folder of the internal cache, and that folder, not the file alone, is what gets
			// zipped below.
			File fontFile = new File(getActivity().getCacheDir() + "/fonts/Roboto-Regular.ttf");
			if (!FileUtils.copyFile(sourceFile, fontFile.getAbsolutePath())) {
				errorMessage = "CopyFile Failure";
				return errorMessage;
			}
			try {
				// A false return counts as failure too, and keeps the copied font.
				if (ZipUtils.zipFile(fontFile.getParent(), filePath)) {
					fontFile.delete();
				} else {
					errorMessage = "ZipFile Failure";
				}
			} catch (Exception e) {
				// An exception while zipping reports the same message as a false return.
				errorMessage = "ZipFile Failure";
				return errorMessage;
			}
			return errorMessage;
		}

		@Override
		protected void onPostExecute(String errorMessage) {
			super.onPostExecute(errorMessage);
			if (TextUtils.isEmpty(errorMessage)) {
				Utils.installTheme(getActivity(), filePath, true);
			} else {
				ToastUtils.show(errorMessage);
			}
			progressDialog.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the search started with request code 100 in onNeutralButtonClick is handled, and
		// only with result code 200; the chosen path arrives in EXTRA_TEXT.
		if (requestCode == 100 && resultCode == 200) {
			edittext.setText(data.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	private void chooseFile() {
		ChooseFile chooseFile = new ChooseFile();
		chooseFile.show(getActivity(), new String[]{FileSuffix.MTZ, FileSuffix.TTF}, new ChooseFileListener());
	}

	class ChooseFileListener implements ChooseFile.Listener {

		@Override
		public void onNeutralButtonClick() {
			startActivityForResult(new Intent(getActivity(), SearchFileActivity.class), 100);
		}

		@Override
		public void onChoose(final String path, final AlertDialog dialog) {
			// Only .ttf files get a preview; any other suffix fills the field at once.
			if (path.toLowerCase(Locale.ENGLISH).endsWith(FileSuffix.TTF)) {
				final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.font_preview).setMessage("abcdefghijklmnopqrstuvwxyz\nABCDEFGHIJKLMNOPQRSTUVWXYZ\n01234567890123456789\n.,?!:;~_-'@+-*/%=&$#\u00a5\"")
						.setPositiveButton(R.string.choose, new PreviewChooseListener(path, dialog)).setNegativeButton(android.R.string.cancel, null).create();
				// findViewById is called after show() so that the dialog's message view has been
				// built.
				alertDialog.show();
				TextView message = alertDialog.findViewById(android.R.id.message);
				if (message != null) {
					try {
						Typeface preFont = Typeface.createFromFile(path);
						message.setTypeface(preFont);
						message.setTextIsSelectable(true);
					} catch (Exception e) {
						choose(path, dialog);
					}
				}
			} else {
				choose(path, dialog);
			}
		}
		
		/**
		 * 文件预览选择监听类
		 * */
		class PreviewChooseListener implements DialogInterface.OnClickListener {
			private final String path;
			private final AlertDialog dialog;
			PreviewChooseListener(String path, AlertDialog dialog){
				this.path = path;
				this.dialog = dialog;
			}
			
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				choose(path, dialog);
			}
		}

		/**
		 * Closes the file chooser and puts the path in the field; used for direct picks, confirmed
		 * previews and failed previews.
		 */
		private void choose(String path, AlertDialog dialog) {
			dialog.dismiss();
			edittext.setText(path);
		}
	}
}
