/*
 * Checks the section list fragment on the main screen against the news server held in the
 * inherited server field. It covers the first page of ten rows with a More row after them, paging
 * by offsets of ten, pull-to-refresh back to offset zero, the error view and its Retry, the cached
 * copy read from storage when offline, and the storage-permission prompt with its denial dialog.
 * Each test starts the main activity through start(), which waits for the first load. Tests stop
 * the server and assign a fresh one to the same field, so later steps reach the new instance.
 */
package com.ralrirel.igihe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ralrirel.igihe.adapter.MainAdapter;
import com.ralrirel.igihe.dialog.MessageDialog;
import com.ralrirel.igihe.fragment.MainFragment;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The section news list (MainFragment) against the news web service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionTest extends Host {

    /**
     * settle() after setup lets the first page request come back before any assertion reads the
     * list or the overlay.
     */
    private MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    private static MainFragment section(MainActivity activity) {
        return (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /**
     * The adapter is read from the RecyclerView on screen, so it is the one actually bound to the
     * rows.
     */
    private static MainAdapter adapter(MainActivity activity) {
        return (MainAdapter) list(activity).getAdapter();
    }

    private static RecyclerView list(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.fragment_main_recyclerView);
    }

    /**
     * What lies over the list: the error, empty or loading view, or nothing.
     */
    private static String overlay(MainActivity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.fragment_main_content);
        // The list is the content group's first child; a second child, when present, is the
        // overlay, read as one string such as "Nothing to show yet | Retry". An empty string means
        // nothing covers the list.
        return content.getChildCount() > 1 ? text(content.getChildAt(1)) : "";
    }

    @Test
    public void firstPageThenMoreThenPullToRefresh() throws Exception {
        grantStorage();
        MainActivity activity = start();
        // Ten news rows come back on the first page, and row 10, just past them, is the More row
        // clicked below.
        assertEquals(10, adapter(activity).getObjectList().size());
        assertEquals("Heavy rain closes the northern road", adapter(activity).getItem(0).getString("title"));
        assertTrue(text(row(list(activity), 0)).startsWith("Heavy rain closes the northern road | "));

        // More advances the offset from 0 to 10 and replaces the rows with that page, which holds
        // two items starting at id 111.
        row(list(activity), 10).performClick();
        settle();
        assertEquals(10, section(activity).getPagination());
        assertEquals("111", adapter(activity).getItem(0).getString("id"));
        assertEquals(2, adapter(activity).getObjectList().size());

        // A refresh keeps the rows in sight: no loading view over them.
        section(activity).onRefresh();
        // One child only, the list; a loading view would have made it two.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment_main_content)).getChildCount());
        settle();
        // Refresh resets the offset to 0, so the first row is again id 101.
        assertEquals(0, section(activity).getPagination());
        assertEquals("101", adapter(activity).getItem(0).getString("id"));

        // Row 10 goes to offset 10, whose page has two items, so row 2 is then its More row and
        // moves the offset to 20, a page with no items that shows the empty view with Retry.
        row(list(activity), 10).performClick();
        settle();
        row(list(activity), 2).performClick();
        settle();
        assertEquals(20, section(activity).getPagination());
        assertTrue(adapter(activity).getObjectList().isEmpty());
        assertEquals("Nothing to show yet | Retry", overlay(activity));
    }

    @Test
    public void errorViewWhileTheServerIsDownAndRetry() throws Exception {
        grantStorage();
        // Stopped before start(), so the very first load fails.
        server.stop();
        MainActivity activity = start();
        assertEquals(activity.getString(R.string.error_view_network_failed) + " | Retry", overlay(activity));
        // A pull on the error view starts nothing and stops its spinner.
        SwipeRefreshLayout pull = (SwipeRefreshLayout) section(activity).getView();
        pull.setRefreshing(true);
        section(activity).onRefresh();
        // With the error view up, the refresh handler starts no load and clears the spinner
        // itself.
        assertFalse(pull.isRefreshing());

        server = NewsServer.start();
        // Retry with the server back reloads the first page, removing the overlay.
        activity.findViewById(R.id.error_view_retry).performClick();
        settle();
        assertEquals("", overlay(activity));
        assertEquals(10, adapter(activity).getObjectList().size());
    }

    @Test
    public void cachedCopyShownOffline() throws Exception {
        grantStorage();
        start();
        // The first start ran online and left page 0 in the cache; every start after this line
        // runs with the server stopped.
        server.stop();

        MainActivity offline = start();
        assertEquals("", overlay(offline));
        // The cached first page is shown in full with no error overlay.
        assertEquals(10, adapter(offline).getObjectList().size());

        // More, with the next page neither online nor cached, shows the error view; its Retry,
        // with the server back, asks the same page again.
        row(list(offline), 10).performClick();
        settle();
        assertEquals(offline.getString(R.string.error_view_network_failed) + " | Retry", overlay(offline));
        server = NewsServer.start();
        offline.findViewById(R.id.error_view_retry).performClick();
        settle();
        assertEquals("", overlay(offline));
        // Retry after the failed More keeps offset 10, so the page shown is the second, starting
        // at id 111.
        assertEquals(10, section(offline).getPagination());
        assertEquals("111", adapter(offline).getItem(0).getString("id"));
    }

    @Test
    public void storagePromptsThenCachedCopyOrDeniedDialog() throws Exception {
        grantStorage();
        start();
        server.stop();
        // Permissions are revoked after a page was cached, so the offline start has to ask for
        // them before it can read that cache.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MainActivity activity = start();
        // The fragment asks for read access first and shows no rows until an answer comes.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(adapter(activity).getObjectList().isEmpty());

        // The answer is fed straight to the fragment with request code 100, as the system would
        // after the prompt; a denial opens the MessageDialog that points to the app settings.
        section(activity).onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        settle();
        MessageDialog dialog = (MessageDialog) activity.getSupportFragmentManager().findFragmentByTag(MessageDialog.class.getSimpleName());
        assertNotNull(dialog);
        assertTrue(text(dialog.getView()).startsWith(activity.getString(R.string.permission_app_settings)));

        grantStorage();
        section(activity).onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A grant loads the cached page at once: the ten rows are there without a settle() in
        // between.
        assertEquals(10, adapter(activity).getObjectList().size());
    }
}
