/*
 * Shows the about layout in the theme BaseActivity picks; ADRTLogCatReader.onContext is called
 * first, before super.onCreate applies that theme.
 */
package com.priviria.kit.activity;

import adrt.ADRTLogCatReader;

import android.os.Bundle;

import com.priviria.kit.R;
import com.priviria.kit.base.BaseActivity;

public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}
}
