/*
 * Tests the reading layer without the UI. HttpUrlParameter is checked for how it encodes and joins
 * values. MainService is checked for the order of its callbacks on cached and uncached reads, with
 * and without storage permission and with the server up or stopped. CacheManager is checked for
 * storing, finding, counting, sizing and clearing entries. fetch builds every request with pg=10,
 * runs it and returns the recorded callback names, so each assertion compares one whole callback
 * sequence.
 */
package com.ralrirel.igihe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralrirel.igihe.callback.HttpGetUrlConnectionCallback;
import com.ralrirel.igihe.webservice.CacheManager;
import com.ralrirel.igihe.webservice.HttpUrlParameter;
import com.ralrirel.igihe.webservice.MainService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the reading jobs rest on: the request's parameters, MainService's cache-first and
 * fallback branches, and the cache itself.
 */
@RunWith(RobolectricTestRunner.class)
public class WebserviceTest extends Host {
    private static final String URL = "http://localhost:18080/rubrique/politics";

    /**
     * Records MainService's callbacks in order.
     */
    private static class Calls implements HttpGetUrlConnectionCallback {
        /**
         * Callback names in arrival order. A success records its node count; a permission request
         * records the permission's last dotted segment and the file name it was asked for.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onHttpUrlConnectionStarted() {
            calls.add("started");
        }

        @Override
        public void onHttpUrlConnectionSucceeded(JSONObject result) {
            calls.add("succeeded " + result.optJSONArray("nodes").length());
        }

        @Override
        public void onHttpUrlConnectionFailed() {
            calls.add("failed");
        }

        @Override
        public void onPermissionRequired(String permission, String fileName) {
            // For android.permission.READ_EXTERNAL_STORAGE this keeps READ_EXTERNAL_STORAGE.
            calls.add(permission.substring(permission.lastIndexOf('.') + 1) + " " + fileName);
        }
    }

    private static List<String> fetch(String url, boolean fromCache) throws InterruptedException {
        HttpUrlParameter parameter = new HttpUrlParameter();
        parameter.put("pg", 10);
        Calls calls = new Calls();
        // A new Calls object for each fetch keeps one run's sequence apart from the next.
        new MainService(RuntimeEnvironment.getApplication(), calls, url, parameter, fromCache).execute();
        settle();
        return calls.calls;
    }

    @Test
    public void parametersEncodeValuesAndJoinWithAmpersands() {
        HttpUrlParameter parameter = new HttpUrlParameter();
        // An empty parameter set encodes to "". Either order is accepted, so insertion order is
        // not required. Spaces become +, and & and = inside values are percent-encoded, with é
        // encoded as its UTF-8 bytes.
        assertEquals("", parameter.toString());
        parameter.put("name", "Ann & Bob");
        parameter.put("comment", "é=1");
        String encoded = parameter.toString();
        assertTrue(encoded, encoded.equals("name=Ann+%26+Bob&comment=%C3%A9%3D1") || encoded.equals("comment=%C3%A9%3D1&name=Ann+%26+Bob"));
    }

    @Test
    public void mainServiceAsksForStorageThenCachesAndFallsBack() throws Exception {
        // Without storage permission, a cached read asks to read the cache file named by the url
        // plus ?pg=10. It still succeeds from the server and then asks to write that file. An
        // uncached read asks for nothing.
        assertEquals("[started, READ_EXTERNAL_STORAGE " + URL + "?pg=10, succeeded 1, WRITE_EXTERNAL_STORAGE " + URL + "?pg=10]",
                fetch(URL, true).toString());
        assertEquals("[started, succeeded 1]", fetch(URL, false).toString());

        // Once storage is granted and a copy is stored, a cached read reports success twice, and
        // still twice after the server stops. An uncached read then fails, and so does a cached
        // read of a url that was never stored.
        grantStorage();
        assertEquals("[started, succeeded 1]", fetch(URL, true).toString());
        assertEquals("[started, succeeded 1, succeeded 1]", fetch(URL, true).toString());
        server.stop();
        assertEquals("[started, succeeded 1, succeeded 1]", fetch(URL, true).toString());
        assertEquals("[started, failed]", fetch(URL, false).toString());
        assertEquals("[started, failed]", fetch(URL + "/none", true).toString());
    }

    @Test
    public void cacheStoresFindsCountsAndClears() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(CacheManager.findCacheEntry(context, "a"));
        CacheManager.putCacheEntry(context, "a", "first");
        CacheManager.putCacheEntry(context, "b", "second");
        CacheManager.putCacheEntry(context, "a", "again");
        assertEquals("again", CacheManager.findCacheEntry(context, "a"));
        assertEquals(2, CacheManager.fileNumber(context));
        // 11 is "again" (5) plus "second" (6). Writing "a" again replaced "first" instead of
        // adding a third file, which is also why the count is 2.
        assertEquals(11, CacheManager.fileAmount(context));

        assertTrue(CacheManager.clearCache(context));
        assertEquals(0, CacheManager.fileNumber(context));
        assertEquals(0, CacheManager.fileAmount(context));
        assertNull(CacheManager.findCacheEntry(context, "b"));

        // A cache folder that can't be listed (a file stands in its place) is not cleared.
        File folder = new File(context.getFilesDir(), context.getPackageName() + "/cache");
        // The emptied cache folder is deleted and a plain file is created at its path; clearCache
        // must then return false.
        assertTrue(folder.delete() && folder.createNewFile());
        assertFalse(CacheManager.clearCache(context));
    }
}
