/*
 * Hosts two fragment pages in a ViewPager with matching action-bar tabs, plus an options menu for
 * dark theme, cache clearing and an about screen. onCreate builds the pager and then adds one tab
 * per entry of the tab_item string array, so tabs and pages line up by position. Selecting a tab
 * moves the pager and selecting a page moves the tab, keeping both in step; the second fragment
 * can also move the pager through its listener.
 */
package com.priviria.kit.activity;

import adrt.ADRTLogCatReader;

import android.Manifest;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.priviria.kit.R;
import com.priviria.kit.base.BaseActivity;
import com.priviria.kit.base.BaseFragment;
import com.priviria.kit.data.FileDir;
import com.priviria.kit.data.SPKey;
import com.priviria.kit.fragment.FragmentOne;
import com.priviria.kit.fragment.FragmentTwo;
import com.priviria.kit.utils.FileDeleteUtils;
import com.priviria.kit.utils.SPUtils;
import com.priviria.kit.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements ActionBar.TabListener, ViewPager.OnPageChangeListener {

	private ViewPager view_pager;
	private MyFragmentPagerAdapter fragmentAdapter;

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

		view_pager.setCurrentItem(tab.getPosition());

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);

		// When the system only brings an existing task to the front, this new instance finishes at
		// once instead of building a second copy of the UI.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			initView();
			initActionBar();
			requestPermission();
		}
	}

	private void requestPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Runtime permission requests exist only from Android M on; 888 is the request code
			// that comes back with the result.
			requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 888);
		}
	}

	private void initView() {

		setContentView(R.layout.activity_main);
		view_pager = findViewById(R.id.view_pager);
		view_pager.setOnPageChangeListener(this);
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentAdapter = new MyFragmentPagerAdapter(fragmentManager);
		// The order of addFragment calls sets page indexes: FragmentOne is page 0 and FragmentTwo
		// is page 1.
		fragmentAdapter.addFragment(new FragmentOne());
		fragmentAdapter.addFragment(new FragmentTwo(new FragmentTwoListener()));
		view_pager.setAdapter(fragmentAdapter);
	}

	private void initActionBar() {
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		String[] array = getResources().getStringArray(R.array.tab_item);
		for (int i = 0; i < array.length; i++) {
			getActionBar().addTab(getActionBar().newTab().setText(array[i]).setTabListener(this));
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Mirrors a swipe onto the tabs, the reverse of onTabSelected.
		getActionBar().setSelectedNavigationItem(position);
	}

	/**
	 * Holds fragments in insertion order; getItem returns the stored instance for a position
	 * instead of creating one, and a position outside the list throws from List.get.
	 */
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();

		public MyFragmentPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		public void addFragment(BaseFragment baseFragment) {
			fragmentList.add(baseFragment);
		}

		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		public int getCount() {
			return fragmentList.size();
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	class FragmentTwoListener implements FragmentTwo.Listener {
		@Override
		public void onSetCurrentItem(int position) {
			view_pager.setCurrentItem(position);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem findItem = menu.findItem(R.id.menu_dark_mod);

		// The dark-mode item is offered only from Lollipop on, and its checkmark is refreshed from
		// the stored state each time the menu is prepared.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			findItem.setChecked(isDarkMod());
		} else {
			findItem.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.menu_dark_mod:
				// commit writes synchronously, so the flipped value is stored before
				// restartActivity starts the new instance.
				SPUtils.edit().putBoolean(SPKey.IS_DARK_THEME, !isDarkMod()).commit();
				restartActivity();
				break;

			case R.id.menu_clear_cache:
				
				// Both the font cache directory and the app's own cache directory are deleted; the
				// listener receives the total size reported by FileDeleteUtils.
				File[] files = new File[] {FileDir.getFontCacheDir(), getCacheDir()};
				new FileDeleteUtils(files).setListener(new CacheDeleteListener()).start();
				break;

			case R.id.menu_about:
				Intent intent = new Intent(this, AboutActivity.class);
				startActivity(intent);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	class CacheDeleteListener implements FileDeleteUtils.Listener {

		@Override
		public void onResult(long totalSize) {
			// The byte total becomes a readable size, for example 1536 bytes gives about 1.5 KB,
			// which is then put into the clear_cache_finish pattern.
			String size = Formatter.formatFileSize(getActivity(), totalSize);
			String message = String.format(getString(R.string.clear_cache_finish), size);
			ToastUtils.show(message);
		}

	}

	/**
	 * Starts a fresh MainActivity and finishes this one so a theme change takes effect; on
	 * Lollipop and later the swap fades instead of using the default transition.
	 */
	private void restartActivity() {
		FragmentActivity activity = getActivity();
		Intent intent = new Intent(activity, MainActivity.class);
		startActivity(intent);
		finish();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}
	
	
}
