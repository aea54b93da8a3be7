/*
 * Checks MainActivity's frame around its pages: the two action-bar tabs and the pager, the
 * permission request at start, and the menu's dark mode, cache clearing and about entries.
 */
package com.priviria.kit;

import static com.priviria.kit.TestSupport.app;
import static com.priviria.kit.TestSupport.idleUntil;
import static com.priviria.kit.TestSupport.launchIntent;
import static com.priviria.kit.TestSupport.startMain;
import static com.priviria.kit.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priviria.kit.activity.AboutActivity;
import com.priviria.kit.activity.MainActivity;
import com.priviria.kit.data.FileDir;
import com.priviria.kit.data.SPKey;
import com.priviria.kit.fragment.FragmentOne;
import com.priviria.kit.fragment.FragmentTwo;
import com.priviria.kit.utils.SPUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTwoTabsInStepWithThePages() {
        Intent launch = launchIntent();
        // The launcher's intent must name MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = startMain(launch);

        ActionBar actionBar = activity.getActionBar();
        String[] titles = activity.getResources().getStringArray(R.array.tab_item);
        // The tab titles come from the tab_item array, one per page.
        assertEquals(2, actionBar.getTabCount());
        assertEquals(titles[0], actionBar.getTabAt(0).getText());
        assertEquals(titles[1], actionBar.getTabAt(1).getText());
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertTrue(pager.getAdapter().instantiateItem(pager, 0) instanceof FragmentOne);
        assertTrue(pager.getAdapter().instantiateItem(pager, 1) instanceof FragmentTwo);

        // Selection is kept in step both ways: a tab moves the pager, and a pager move selects the
        // tab.
        actionBar.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(0, actionBar.getSelectedNavigationIndex());
        // The start must request permissions with request code 888.
        assertEquals(888, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void darkModeFlipsTheFlagAndRestartsDark() {
        // A fresh activity starts in a light theme.
        MainActivity activity = startMain(launchIntent());
        assertTrue(isLightTheme(activity));

        // The menu item flips the stored flag and finishes; the intent it starts builds an
        // activity that BaseActivity sets to the dark theme, with the item checked.
        shadowOf(activity).clickMenuItem(R.id.menu_dark_mod);

        assertTrue(SPUtils.sp().getBoolean(SPKey.IS_DARK_THEME, false));
        assertTrue(activity.isFinishing());
        MainActivity restarted = startMain(shadowOf(activity).getNextStartedActivity());
        assertFalse(isLightTheme(restarted));
        assertTrue(shadowOf(restarted).getOptionsMenu().findItem(R.id.menu_dark_mod).isChecked());
    }

    /**
     * Resolves android:isLightTheme from the activity's theme; an unresolved attribute leaves data
     * at 0 and reads as dark.
     */
    private static boolean isLightTheme(MainActivity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.isLightTheme, value, true);
        return value.data != 0;
    }

    @Test
    public void clearCacheDeletesTheFontPackageAndCacheAndToastsTheSize() throws Exception {
        MainActivity activity = startMain(launchIntent());
        File fontPackage = FileDir.getFontCacheDir();
        // 1000 bytes of font package plus 24 cached bytes make the 1024 bytes the toast must
        // report.
        write(fontPackage, 1000);
        File cached = new File(activity.getCacheDir(), "fonts/Roboto-Regular.ttf");
        write(cached, 24);

        shadowOf(activity).clickMenuItem(R.id.menu_clear_cache);

        String expected = app().getString(R.string.clear_cache_finish, Formatter.formatFileSize(activity, 1024));
        // Clearing finishes in the background, so the test polls for the toast, then checks the
        // package and the cached fonts folder are gone.
        idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(fontPackage.exists());
        assertFalse(cached.getParentFile().exists());
    }

    @Test
    public void aboutOpensTheAboutScreen() {
        MainActivity activity = startMain(launchIntent());

        // The about item starts AboutActivity, whose content's first child shows the about text.
        shadowOf(activity).clickMenuItem(R.id.menu_about);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        TextView text = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app().getString(R.string.about), text.getText().toString());
    }
}
