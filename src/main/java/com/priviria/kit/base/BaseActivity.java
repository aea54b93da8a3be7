package com.priviria.kit.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.priviria.kit.R;
import com.priviria.kit.data.SPKey;
import com.priviria.kit.utils.SPUtils;

/**
 * Screens extend this. The dark theme, when stored as on, is applied before super.onCreate, and
 * the Up button closes the screen.
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (isDarkMod()) {
			setTheme(R.style.AppTheme_Dark);
		}
		super.onCreate(savedInstanceState);
	}

	public FragmentActivity getActivity() {
		return this;
	}

	public boolean isDarkMod() {
		return SPUtils.sp().getBoolean(SPKey.IS_DARK_THEME, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
