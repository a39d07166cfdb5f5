package rw.ralrirel.mobitlanguagelibrary;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class RalrirelLanguage {



    /**
     * Change local language
     *
     * @param context The context whose resources are updated.
     * @param local   The language code of the new locale.
     */
    public static void changeLanguage(Context context, String local) {
        Locale locale = new Locale(local);
        // Sets the process-wide default locale, so locale-sensitive formatting elsewhere in the
        // app changes too.
        Locale.setDefault(locale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = locale;
        // Text already shown keeps the old language until its screen is recreated.
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * Gets default language of the App.
     *
     * @param ctx The context.
     *
     * @return The default language of the app.
     */
    public static String getDefaultLanguage(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getString(R.string.mobile_language_app_name), Context.MODE_PRIVATE);
        // Falls back to the language_rw_iso string when no language has been saved.
        return prefs.getString(ctx.getString(R.string.language_key), ctx.getString(R.string.language_rw_iso));
    }


    /**
     * Sets the app default language.
     *
     * @param ctx The context.
     * @param key The language to be set.
     */
    public static void setDefaultLanguage(Context ctx, String key) {
        // Must use the same file name and key as getDefaultLanguage, or the saved value is never
        // read back.
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getString(R.string.mobile_language_app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(ctx.getString(R.string.language_key), key);
        // Writes synchronously, blocking the caller until saved.
        editor.commit();
    }
}
