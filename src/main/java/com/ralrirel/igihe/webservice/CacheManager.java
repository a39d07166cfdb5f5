/*
 * Stores string responses as files in a per-app cache directory, one file per key, so results can
 * be read back later. Each public method first resolves the directory with
 * getCacheDirectoryInstance, which creates it if it is missing. It then names the entry file by
 * passing the key through IgiheUtil.sha1, so the same key, such as a URL, maps to the same file on
 * put and on find. Read and write errors are caught here and logged, and the caller gets null,
 * nothing or zero. The count and size helpers look only at the directory's direct children.
 */
package com.ralrirel.igihe.webservice;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.ralrirel.igihe.util.IgiheUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

public class CacheManager {

    /**
     * Picks <external root>/Android/data/<package>/cache when external storage is mounted, and
     * <app files dir>/<package>/cache otherwise. The choice is made again on each call, so entries
     * written while storage was mounted are looked for elsewhere once it is unmounted.
     */
    private static File getCacheDirectoryInstance(Context context) {

        File mCacheDirectory;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            mCacheDirectory =
                    new File(Environment.getExternalStorageDirectory() + File.separator
                            + "Android" + File.separator + "data", getCacheSubDirectoryInstance(context));
        }
        else {

            mCacheDirectory = new File(context.getFilesDir(), getCacheSubDirectoryInstance(context));
        }

        if (!mCacheDirectory.exists()) {

            mCacheDirectory.mkdirs();
        }

        return mCacheDirectory;
    }

    private static String getCacheSubDirectoryInstance(Context context) {

        return context.getPackageName() + File.separator + "cache";
    }

    public static String findCacheEntry(Context context, String key) {

        File mCacheEntry = new File(getCacheDirectoryInstance(context), IgiheUtil.sha1(key));

        // null means there is no entry. readFile also gives null when the file exists but can't be
        // read.
        if (mCacheEntry.exists()) {

            return readFile(mCacheEntry);
        }
        else {

            return null;
        }
    }

    public static void putCacheEntry(Context context, String key, String value) {

        try {

            File mCacheEntry = new File(getCacheDirectoryInstance(context), IgiheUtil.sha1(key));

            if (!mCacheEntry.exists()) {

                mCacheEntry.createNewFile();
            }

            // FileWriter replaces any earlier content, so putting an existing key overwrites its
            // entry.
            writeFile(mCacheEntry, value);
        }
        catch (Exception error) {

            // Failures are only logged, so callers can't tell whether the entry was stored.
            Log.e(CacheManager.class.getSimpleName(), "Error while writing into cache: " + key, error);
        }
    }

    private static void writeFile(final File file, String buffer) throws IOException {

        FileWriter mFileWriter = new FileWriter(file);

        try {
            mFileWriter.write(buffer);
            mFileWriter.flush();
        }
        finally {
            // Closing in finally releases the file even when write or flush throws; the exception
            // still reaches putCacheEntry.
            mFileWriter.close();
        }
    }

    private static String readFile(final File file) {

        String mBuffer;

        try {

            FileInputStream mFileInputStream = new FileInputStream(file);

            mBuffer = IgiheUtil.readStreamToString(mFileInputStream);

            mFileInputStream.close();
        }
        catch (Exception error) {

            Log.e(CacheManager.class.getSimpleName(), "Error while reading from cache", error);

            mBuffer = null;
        }

        return mBuffer;
    }

    /**
     * Returns true only if every file was deleted. The &= keeps looping after a failed delete, so
     * the remaining files are still removed. An empty directory gives true, one that can't be
     * listed false.
     */
    public static boolean clearCache(Context context) {

        // Resolving the directory also creates it, so clearing a cache that never existed sees an
        // empty listing and returns true.
        File mCacheDirectory = getCacheDirectoryInstance(context);
        File[] mCacheFiles = mCacheDirectory.listFiles();

        if (mCacheFiles == null) {
            return false;
        }

        boolean mSuccess = true;
        for (File cacheFile : mCacheFiles) {
            mSuccess &= cacheFile.delete();
        }

        return mSuccess;
    }

    public static int fileNumber(Context context) {

        try {

            File mCacheDirectory = getCacheDirectoryInstance(context);
            File[] mCacheFiles = mCacheDirectory.listFiles();

            // listFiles returns null when the directory can't be listed; the NullPointerException
            // is caught below and reported as 0 files.
            return mCacheFiles.length;
        }
        catch (Exception error) {

            return 0;
        }
    }

    public static long fileAmount(Context context) {

        try {

            long mSize = 0;
            File mCacheDirectory = getCacheDirectoryInstance(context);
            File[] mCacheFiles = mCacheDirectory.listFiles();

            for (File cacheFile : mCacheFiles) {

                // Sums the byte lengths of the direct entries, e.g. files of 1200 and 800 bytes
                // give 2000. A null listing ends in the catch and gives 0.
                mSize += cacheFile.length();
            }

            return mSize;
        }
        catch (Exception error) {

            return 0;
        }
    }
}
