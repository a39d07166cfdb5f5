/*
 * Reads and writes app settings in one private SharedPreferences file named by the app_name
 * string. Each public getter and setter maps to a fixed key through private typed helpers, and
 * each helper opens the file afresh. Writes use commit, so the value is stored before the setter
 * returns. The startup screen and push device id keys end with the current default language from
 * RalrirelLanguage, so each language keeps its own value.
 */
package com.ralrirel.igihe.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrirel.igihe.R;

import rw.ralrirel.mobitlanguagelibrary.RalrirelLanguage;

public class IgihePreferences {

    /**
     * The file name comes from a resource string, so changing app_name would point every helper at
     * a different, empty file.
     */
    private static SharedPreferences getSettingsSharedPreferences(Context context) {

        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getSettingsSharedPreferencesEditor(Context context) {

        return getSettingsSharedPreferences(context).edit();
    }

    private static boolean getSharedBoolean(Context context, String name, boolean defValue) {

        return getSettingsSharedPreferences(context).getBoolean(name, defValue);
    }

    private static int getSharedInt(Context context, String name, int defValue) {

        return getSettingsSharedPreferences(context).getInt(name, defValue);
    }

    private static String getSharedString(Context context, String name, String defValue) {

        return getSettingsSharedPreferences(context).getString(name, defValue);
    }

    private static void setSharedBoolean(Context context, String name, boolean value) {

        // commit writes synchronously on the calling thread, unlike apply.
        SharedPreferences.Editor editor = getSettingsSharedPreferencesEditor(context);
        editor.putBoolean(name, value);
        editor.commit();
    }

    private static void setSharedInt(Context context, String name, int value) {

        SharedPreferences.Editor editor = getSettingsSharedPreferencesEditor(context);
        editor.putInt(name, value);
        editor.commit();
    }

    private static void setSharedString(Context context, String name, String value) {

        SharedPreferences.Editor editor = getSettingsSharedPreferencesEditor(context);
        editor.putString(name, value);
        editor.commit();
    }

    /*
     * Preferences
	 */
    public static boolean isNotificationEnabled(Context mContext) {

        // Defaults to true, so notifications stay on until turned off; sound and vibration use the
        // same default.
        return getSharedBoolean(mContext, "Notification", true);
    }

    public static void setNotificationEnabled(Context mContext, boolean notificationEnabled) {

        setSharedBoolean(mContext, "Notification", notificationEnabled);
    }

    public static boolean isNotificationSoundEnabled(Context mContext) {

        return getSharedBoolean(mContext, "NotificationSound", true);
    }

    public static void setNotificationSoundEnabled(Context mContext, boolean notificationSoundEnabled) {

        setSharedBoolean(mContext, "NotificationSound", notificationSoundEnabled);
    }

    public static boolean isNotificationVibrateEnabled(Context mContext) {

        return getSharedBoolean(mContext, "NotificationVibrate", true);
    }

    public static void setNotificationVibrateEnabled(Context mContext, boolean notificationVibrateEnabled) {

        setSharedBoolean(mContext, "NotificationVibrate", notificationVibrateEnabled);
    }

    public static int getStartup(Context mContext) {

        // The key is "Startup" followed by the language, so a language of "en" would give
        // "Startupen". With nothing stored, the breaking-news drawer item id is returned.
        return getSharedInt(mContext, "Startup" + RalrirelLanguage.getDefaultLanguage(mContext), R.id.main_drawer_breaking_news);
    }

    public static void setStartup(Context mContext, int id) {

        setSharedInt(mContext, "Startup" + RalrirelLanguage.getDefaultLanguage(mContext), id);
    }

    public static int getDeviceId(Context context) {

        // The key is the field_push_device_id string plus the language, so switching language
        // reads a separate id. 0 means no id has been stored.
        return getSharedInt(context, context.getString(R.string.field_push_device_id) + RalrirelLanguage.getDefaultLanguage(context), 0);
    }

    public static void setDeviceId(Context context, int id) {

        setSharedInt(context, context.getString(R.string.field_push_device_id) + RalrirelLanguage.getDefaultLanguage(context), id);
    }

    public static void storeGcmRegistrationToken(Context mContext, String regid) {

        setSharedString(mContext, "storeGcmRegistrationToken", regid);
    }

    public static String getGcmRegistrationToken(Context mContext) {

        // Returns null until a token is stored. This key has no language suffix, unlike the device
        // id.
        return getSharedString(mContext, "storeGcmRegistrationToken", null);
    }

    public static int getWidgetItemId(Context context) {

        // Returns 0 when no widget item has been saved.
        return getSharedInt(context, "WidgetItemId", 0);
    }

    public static void setWidgetItemId(Context context, int id) {

        setSharedInt(context, "WidgetItemId", id);
    }

}
