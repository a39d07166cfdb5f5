/*
 * Static helpers used across the app. They cover fragment swapping, SHA-1 hex hashing, reading
 * streams and raw resources into strings, permission checks and opening the app's system settings
 * page. getOutputMediaFileUri wraps getOutputMediaFile, which builds on getOutputMediaDirectory,
 * so the camera file's folder, name and content URI come from one chain. No method keeps state;
 * each takes the Context it needs.
 */
package com.ralrirel.igihe.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Menu;

import com.ralrirel.igihe.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IgiheUtil {

    /**
     * Add Fragment to Activity
     *
     * @param activity
     * @param fragment
     * @param container_id
     * @param addToBackStack
     */
    public static void addFragment(FragmentActivity activity, Fragment fragment, int container_id, boolean addToBackStack) {

        // Add the fragment to the given container
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // setCustomAnimations applies only to operations added after it, so it must come before
        // replace.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout);

        // With the back stack, Back undoes the replace; without it, the replaced fragment is
        // removed for good.
        if (addToBackStack) {
            transaction.addToBackStack(null);
        } else {
            transaction.disallowAddToBackStack();
        }

        //Replace the fragment
        transaction.replace(container_id, fragment);

        // commit runs asynchronously and throws if the activity has already saved its state.
        transaction.commit();
    }

    public static String sha1(String base) {

        StringBuffer stringBuffer = new StringBuffer();

        try {

            // Hashes the bytes of base in the platform default charset. If the algorithm is
            // unavailable, the error is logged and an empty string is returned.
            MessageDigest messageDigest = MessageDigest.getInstance("sha-1");
            messageDigest.update(base.getBytes());

            byte[] byteData = messageDigest.digest();
            for (byte aByteData : byteData) {
                // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1,
                // which leaves two zero-padded digits. For example, byte 0x0a becomes 0x10a, then
                // "10a", then "0a". The 20-byte digest gives 40 characters.
                stringBuffer.append(Integer.toString((aByteData & 0xff) + 0x100, 16).substring(1));
            }

        } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            Log.e(IgiheUtil.class.getSimpleName(), "Error while hashing with SHA1", noSuchAlgorithmException);
        }

        return stringBuffer.toString();
    }

    public static String readStreamToString(InputStream mInputStream) throws Exception {

        BufferedInputStream mBufferedInputStream = new BufferedInputStream(mInputStream);
        InputStreamReader mInputStreamReader = new InputStreamReader(mBufferedInputStream);
        BufferedReader mBufferedReader = new BufferedReader(mInputStreamReader);

        StringBuilder mStringBuilder = new StringBuilder();

        String inputLine;
        try {
            // Lines are appended without separators, so "a\nb" reads as "ab". The joined text is
            // trimmed before it is returned.
            while ((inputLine = mBufferedReader.readLine()) != null) {
                mStringBuilder.append(inputLine);
            }
        } finally {
            // Closing the outer reader also closes the wrapped streams, including the caller's
            // InputStream.
            mBufferedReader.close();
        }

        return mStringBuilder.toString().trim();
    }

    /**
     * Returns the device's Android id
     *
     * @param mContext
     * @return
     */
    public static String getAndroidId(Context mContext) {

        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Opens Setting Permission
     * so that user can grant permissions
     *
     * @param context
     * @return
     */
    public static boolean openPermissionPreference(Context context) {

        try {
            // The package: URI opens this app's details page, where the user can grant
            // permissions.
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // NEW_TASK lets a non-activity Context start the screen. NO_HISTORY and
            // EXCLUDE_FROM_RECENTS keep it off the back stack and out of the recents list.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            context.startActivity(intent);

            return true;

        } catch (ActivityNotFoundException mActivityNotFoundException) {

            // No activity handles the intent, so false is returned below.
            Log.d(IgiheUtil.class.getSimpleName(), "Error While opening settings", mActivityNotFoundException);
        }

        return false;
    }

    /**
     * Checks the Build Version and require Permission if
     * device version is 23 or higher
     *
     * @param context
     * @param permission {@link android.Manifest.permission}
     * @return
     */
    public static boolean requirePermission(Context context, String permission) {

        // True only on API 23 or later when the permission is not granted. Earlier versions grant
        // permissions at install, so they return false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int result = ContextCompat.checkSelfPermission(context, permission);

            return (result != PackageManager.PERMISSION_GRANTED);
        }

        return false;
    }

    public static String openRawFile(Context context, int resource) throws Exception {

        // Decodes as UTF-8 with 16000-character buffers. Lines are joined without separators, and
        // unlike readStreamToString the result is not trimmed.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(resource), "UTF-8"), 16000);
        StringBuilder stringBuilder = new StringBuilder(16000);

        String inputStr;
        try {
            while ((inputStr = bufferedReader.readLine()) != null) {
                stringBuilder.append(inputStr);
            }
        } finally {
            bufferedReader.close();
        }

        return stringBuilder.toString();
    }

    public static boolean isLandscape(Context context) {

        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static String buildCommentUrl(Context context, String id) {

        return context.getString(R.string.web_service_comments_page) + id;
    }

    public static Uri getOutputMediaFileUri(Context context) {

        // The authority is the package name plus ".fileprovider", and getUriForFile throws unless
        // a provider with that authority is declared.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", getOutputMediaFile(context));
    }

    /**
     * Gets the complete image file for capturing
     * of image using the camera.
     *
     * @param context
     * @return
     */
    public static File getOutputMediaFile(Context context) {

        File mediaStorageDir = getOutputMediaDirectory(context);

        File mediaFile;

        // Create a media file name
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {

            Log.d(context.getString(R.string.app_name), "failed to create directory");

            mediaFile = null;

        } else {

            // Names resolve to the second, so two calls within the same second produce the same
            // path.
            String timeStamp = new SimpleDateFormat(
                    "yyyyMMdd_HHmmss").format(new Date());

            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        }

        return mediaFile;
    }

    /**
     * Public Directory {@link Environment#DIRECTORY_PICTURES}
     * is used if {@link Environment#MEDIA_MOUNTED}
     * is available,
     * if not the internal storage is used.
     *
     * @param context
     * @return
     */
    public static File getOutputMediaDirectory(Context context) {

        // External sdcard location. Both branches use a folder named after app_name.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ?
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name)) :
                new File(context.getFilesDir(), context.getString(R.string.app_name));
    }

    public static Menu newMenuInstance(Context context) throws Exception {

        // Builds a menu by reflection on an internal platform class; any lookup or construction
        // failure is thrown to the caller.
        Class<?> menuBuilderClass = Class.forName("com.android.internal.view.menu.MenuBuilder");
        Constructor<?> constructor = menuBuilderClass.getDeclaredConstructor(Context.class);

        return (Menu) constructor.newInstance(context);
    }
}
