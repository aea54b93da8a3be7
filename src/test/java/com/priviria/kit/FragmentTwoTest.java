/*
 * Drives the second pager page of MainActivity against a local ThemeStoreServer serving a
 * temporary folder: text holding a theme detail link is looked up and answered with a dialog
 * giving the file's size and direct link, whose buttons copy the link or queue a download. Setup
 * points the app at the server through the kit.store.url property, and teardown stops the server
 * and clears the property. Tests also cover input errors, a lookup whose screen is left, and text
 * shared in from another app.
 */
package com.priviria.kit;

import static com.priviria.kit.TestSupport.app;
import static com.priviria.kit.TestSupport.click;
import static com.priviria.kit.TestSupport.idleUntil;
import static com.priviria.kit.TestSupport.launchIntent;
import static com.priviria.kit.TestSupport.page;
import static com.priviria.kit.TestSupport.startMain;
import static com.priviria.kit.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.widget.EditText;

import com.priviria.kit.activity.MainActivity;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import themestore.ThemeStoreServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentTwoTest {

    /**
     * The link's id matches the detail-link pattern in Utils and names the file the server serves.
     */
    private static final String SHARE = "我在主题商店发现了「蓝色」 http://zhuti.xiaomi.com/detail/ab12-cd34 快来看看";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ThemeStoreServer store;
    private String link;

    @Before
    public void startStore() throws Exception {
        // 2048 bytes, so the dialog's size reads as Formatter renders 2048.
        write(new File(folder.getRoot(), "ab12-cd34.mtz"), 2048);
        // Port 0 lets the system pick a free port, read back with getPort.
        use(new ThemeStoreServer(folder.getRoot(), 0));
    }

    /**
     * Swaps in a server and points both the store URL and the expected direct link at its port; it
     * must run before any lookup.
     */
    private void use(ThemeStoreServer server) {
        store = server;
        System.setProperty("kit.store.url", "http://127.0.0.1:" + store.getPort() + "/thm/download/v2/");
        link = "http://127.0.0.1:" + store.getPort() + "/files/ab12-cd34.mtz";
    }

    @After
    public void stopStore() {
        store.stop();
        System.clearProperty("kit.store.url");
    }

    /**
     * A lookup first shows a ProgressDialog, so this waits for a showing dialog of any other kind.
     */
    private static AlertDialog awaitDialog() throws InterruptedException {
        idleUntil(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private EditText go(MainActivity activity, String text) {
        EditText edittext = (EditText) page(activity, 1).findViewById(R.id.edittext);
        edittext.setText(text);
        page(activity, 1).findViewById(R.id.but_go).performClick();
        return edittext;
    }

    private void assertLinkDialog(AlertDialog dialog) {
        String size = Formatter.formatFileSize(app(), 2048);
        assertEquals(app().getString(R.string.dialog_getdownurl_result_message, size, link),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void sharedLinkGivesTheSizeAndDirectLink() throws Exception {
        go(startMain(launchIntent()), SHARE);

        assertLinkDialog(awaitDialog());
    }

    @Test
    public void emptyTextNoLinkAndUnknownThemeAreErrors() throws Exception {
        MainActivity activity = startMain(launchIntent());
        EditText edittext = go(activity, "");
        // An empty field is refused at once, with no lookup.
        assertEquals(app().getString(R.string.please_input_content), edittext.getError().toString());

        go(activity, "no theme link here http://example.com/detail/1");
        // Text without a detail link gets a fixed error on the field; the test polls for it.
        idleUntil(() -> edittext.getError() != null && "区配不到链接".equals(edittext.getError().toString()));

        // An id the server does not know gives an answer that fails as JSON; the error dialog's
        // negative button opens the detail with the exception.
        go(activity, "http://zhuti.xiaomi.com/detail/unknown");
        AlertDialog error = awaitDialog();
        assertEquals(app().getString(R.string.occur_error), shadowOf(error).getTitle().toString());
        click(error, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.error_detail), shadowOf(detail).getTitle().toString());
        assertTrue(shadowOf(detail).getMessage().toString().contains("org.json.JSONException"));
    }

    @Test
    public void leavingWhileTheLookupRunsShowsNoDialog() throws Exception {
        CountDownLatch left = new CountDownLatch(1);
        CountDownLatch answered = new CountDownLatch(1);
        // The setup server is stopped before a blocking one replaces it; teardown then stops the
        // replacement.
        store.stop();
        use(new ThemeStoreServer(folder.getRoot(), 0) {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    // Holds the answer until the activity has been left.
                    left.await();
                } catch (InterruptedException e) {
                    // handle may only throw IOException, so the interrupt is wrapped.
                    throw new IOException(e);
                }
                super.handle(exchange);
                answered.countDown();
            }
        });
        MainActivity activity = startMain(launchIntent());
        go(activity, SHARE);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

        activity.onBackPressed();
        left.countDown();
        // answered confirms the response went out; the sleep gives the lookup thread time to post
        // its result, and idle runs whatever it posted.
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // The progress dialog is still the latest, so no result dialog came up for the left
        // screen.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    @Test
    public void linkIsCopiedOrDownloadedIntoDocuments() throws Exception {
        MainActivity activity = startMain(launchIntent());
        go(activity, SHARE);
        AlertDialog dialog = awaitDialog();

        // Neutral copies the direct link and shows the copied toast.
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app().getString(R.string.toast_copied), ShadowToast.getTextOfLatestToast());

        // Positive queues one download of the link into the public Documents folder, named by the
        // link's last path segment.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        DownloadManager downloadManager = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor queued = downloadManager.query(new DownloadManager.Query());
        assertEquals(1, queued.getCount());
        queued.moveToFirst();
        DownloadManager.Request request = shadowOf(downloadManager)
                .getRequest(queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID)));
        assertEquals(link, shadowOf(request).getUri().toString());
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "ab12-cd34.mtz");
        assertEquals(target.getPath(), shadowOf(request).getDestination().getPath());
    }

    @Test
    public void sharedTextOpensThePageAndLooksItUp() throws Exception {
        // The send intent must resolve to MainActivity, which then opens the second page, fills
        // its field and runs the lookup without the go button.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, SHARE);
        assertEquals(MainActivity.class.getName(),
                app().getPackageManager().resolveActivity(send, 0).activityInfo.name);
        MainActivity activity = startMain(send);

        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(SHARE, ((EditText) page(activity, 1).findViewById(R.id.edittext)).getText().toString());
        assertLinkDialog(awaitDialog());
    }
}
