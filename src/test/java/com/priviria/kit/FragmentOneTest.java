/*
 * Drives the first pager page of MainActivity: a path typed into the field and sent with the go
 * button is checked, then a theme file is handed to the theme manager, and a font is first zipped
 * into a font package and then installed. The choose button opens a browser dialog over storage
 * whose picks, or the scan activity's result, fill the field. Each test starts a fresh activity,
 * and its files are written under the emulated external storage.
 */
package com.priviria.kit;

import static com.priviria.kit.TestSupport.app;
import static com.priviria.kit.TestSupport.click;
import static com.priviria.kit.TestSupport.idleUntil;
import static com.priviria.kit.TestSupport.launchIntent;
import static com.priviria.kit.TestSupport.page;
import static com.priviria.kit.TestSupport.startMain;
import static com.priviria.kit.TestSupport.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priviria.kit.activity.MainActivity;
import com.priviria.kit.activity.SearchFileActivity;
import com.priviria.kit.data.FileDir;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FragmentOneTest {

    private MainActivity activity;
    private EditText edittext;
    private File storage;

    @Before
    public void start() {
        // Test files go here, which is also where the browser dialog starts listing.
        storage = Environment.getExternalStorageDirectory();
        activity = startMain(launchIntent());
        edittext = (EditText) page(activity, 0).findViewById(R.id.edittext);
    }

    private void go(String path) {
        edittext.setText(path);
        page(activity, 0).findViewById(R.id.but_go).performClick();
    }

    /**
     * Matches the intent Utils.installTheme builds with apply set, so every install here also asks
     * to apply.
     */
    private static void assertInstalled(Intent intent, String path) {
        assertEquals("com.android.thememanager.ApplyThemeForScreenshot", intent.getComponent().getClassName());
        assertEquals(path, intent.getStringExtra("theme_file_path"));
        assertEquals("com.priviria.kit", intent.getStringExtra("api_called_from"));
        assertEquals("ver2_step_apply", intent.getStringExtra("ver2_step"));
    }

    @Test
    public void installHandsTheMtzToTheThemeManager() throws IOException {
        // An upper-case extension still installs, so the extension check must ignore case.
        File theme = new File(storage, "Blue.MTZ");
        write(theme, 10);

        go(theme.getPath());

        assertInstalled(shadowOf(activity).getNextStartedActivity(), theme.getPath());
    }

    @Test
    public void installRejectsEmptyMissingAndOtherFiles() throws IOException {
        File other = new File(storage, "notes.txt");
        write(other, 10);
        // Paired by index with the errors below: empty text, a theme path that does not exist, and
        // an existing file of another type.
        String[] paths = {"", storage + "/none.mtz", other.getPath()};
        int[] errors = {R.string.please_input_file_path, R.string.file_not_exists, R.string.unsupported_file_format};
        for (int i = 0; i < paths.length; i++) {
            go(paths[i]);
            // String.valueOf turns a missing error into the text null, so the assert fails with
            // the path as its message.
            assertEquals(paths[i], app().getString(errors[i]), String.valueOf(edittext.getError()));
        }
        // None of the three inputs may start any screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fontIsZippedIntoAFontThemeAndInstalled() throws Exception {
        File font = new File(storage, "My.ttf");
        write(font, 300);

        go(font.getPath());

        // The zipping runs off the main thread, so the test polls; peek leaves the intent in place
        // for the read that follows.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        File fontPackage = FileDir.getFontCacheDir();
        assertInstalled(shadowOf(activity).getNextStartedActivity(), fontPackage.getAbsolutePath());
        // The package must hold exactly one entry, fonts/Roboto-Regular.ttf as ZipUtils names it,
        // with the font's bytes unchanged.
        ZipFile zip = new ZipFile(fontPackage);
        assertArrayEquals(Files.readAllBytes(font.toPath()),
                zip.getInputStream(zip.getEntry("fonts/Roboto-Regular.ttf")).readAllBytes());
        assertEquals(1, zip.size());
        zip.close();
    }

    @Test
    public void fontThatCannotBeCopiedGivesAToast() throws Exception {
        // A folder with a font extension passes the type check but cannot be copied, which must
        // give the failure toast and no install.
        File folder = new File(storage, "folder.ttf");
        folder.mkdirs();

        go(folder.getPath());

        idleUntil(() -> "CopyFile Failure".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private AlertDialog choose() {
        page(activity, 0).findViewById(R.id.but_choose).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Builds each adapter row and reads the TextView that is the row's first child.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString());
        }
        return rows;
    }

    @Test
    public void browseListsFoldersThenThemesAndFontsAndFillsTheField() throws Exception {
        // Besides a folder, a theme and a font, a hidden folder and a text file are written; the
        // expected rows show both are left out.
        new File(storage, "Themes").mkdirs();
        new File(storage, ".hidden").mkdirs();
        File theme = new File(storage, "Themes/a.mtz");
        write(theme, 10);
        write(new File(storage, "b.ttf"), 10);
        write(new File(storage, "c.txt"), 10);

        AlertDialog dialog = choose();
        ListView list = dialog.getListView();
        List<String> rows = rows(list);
        // The parent entry comes first, then folders, then theme and font files.
        assertEquals(Arrays.asList("../", "Themes", "b.ttf"), rows);

        // Opening a folder relists the same dialog rather than opening a new one.
        list.performItemClick(null, rows.indexOf("Themes"), 0);
        assertEquals(Arrays.asList("../", "a.mtz"), rows(list));
        // Position 1 is a.mtz, behind the parent entry; picking a theme fills the field and closes
        // the dialog.
        list.performItemClick(null, 1, 1);
        assertEquals(theme.getPath(), edittext.getText().toString());
        assertFalse(dialog.isShowing());

        dialog = choose();
        list = dialog.getListView();
        list.performItemClick(null, rows(list).indexOf("b.ttf"), 0);
        // A font is not taken at once: a preview dialog opens, and only its positive button fills
        // the field.
        AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.font_preview), shadowOf(preview).getTitle().toString());
        click(preview, DialogInterface.BUTTON_POSITIVE);
        assertEquals(new File(storage, "b.ttf").getPath(), edittext.getText().toString());
    }

    @Test
    public void scanListsEveryThemeAndReturnsThePick() throws Exception {
        File deep = new File(storage, "a/b/deep.mtz");
        write(deep, 10);
        write(new File(storage, "top.mtz"), 10);
        // The font package is written too; the expected count of two shows the scan does not list
        // it.
        write(FileDir.getFontCacheDir(), 10);

        Intent scan = scanIntent();
        SearchFileActivity search = Robolectric.buildActivity(SearchFileActivity.class, scan).setup().get();
        ListView list = (ListView) screen(search).getChildAt(0);
        // The scan runs in the background, so the test polls until both themes are listed.
        idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(app().getString(R.string.count_format, 2), search.getActionBar().getSubtitle());

        // The order of the two results is not fixed, so the pick is checked against either path
        // and against the row's shown name.
        String name = rows(list).get(1);
        list.performItemClick(null, 1, 1);
        assertEquals(200, shadowOf(search).getResultCode());
        String path = shadowOf(search).getResultIntent().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(path, path.equals(deep.getPath()) || path.equals(new File(storage, "top.mtz").getPath()));
        assertTrue(path, path.endsWith("/" + name));
        // Handing the result back with the same request fills the field on the first page.
        shadowOf(activity).receiveResult(scan, 200, shadowOf(search).getResultIntent());
        assertEquals(path, edittext.getText().toString());
    }

    /**
     * The neutral button of the browse dialog starts the scan for a result.
     */
    private Intent scanIntent() {
        click(choose(), DialogInterface.BUTTON_NEUTRAL);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static ViewGroup screen(SearchFileActivity search) {
        return (ViewGroup) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void scanWithNoThemeOffersRetryAndUpCloses() throws Exception {
        SearchFileActivity search = Robolectric.buildActivity(SearchFileActivity.class, scanIntent()).setup().get();
        // With no theme on storage, the scan screen's third child must turn visible once the scan
        // ends, and the list stays empty.
        View retry = screen(search).getChildAt(2);
        idleUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) screen(search).getChildAt(0)).getAdapter().getCount());

        // Up closes the screen through BaseActivity's home handling.
        shadowOf(search).clickMenuItem(android.R.id.home);
        assertTrue(search.isFinishing());
    }
}
