/*
 * Shows a text report passed in the launching intent's EXTRA_TEXT in a selectable view that
 * scrolls both ways, and returns to the main screen on Back. The whole view tree is built in code,
 * with no layout resource.
 */
package com.priviria.kit.activity;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priviria.kit.utils.Utils;

public class CrashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_DeviceDefault_NoActionBar);
		setContentView(getView());
	}

	private View getView() {
		ScrollView vScrollView = new ScrollView(this);
		HorizontalScrollView vHorizontalScrollView = new HorizontalScrollView(this);
		TextView vTextView = new TextView(this);

		vHorizontalScrollView.addView(vTextView);
		vScrollView.addView(vHorizontalScrollView);

		String stringExtra = getIntent().getStringExtra(Intent.EXTRA_TEXT);
		vTextView.setText(stringExtra);
		vTextView.setTextIsSelectable(true);

		// Padding is 16 dp converted to pixels and applied equally on all four sides.
		int padding = Utils.dp2px(16.0F);
		vTextView.setPadding(padding, padding, padding, padding);

		return vScrollView;
	}

	/**
	 * Starts MainActivity in a new task before the default Back handling finishes this screen, so
	 * leaving the report lands on the main screen.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Utils.startActivity(this, intent);
		super.onBackPressed();
	}

}
