/*
 * Opens the settings activity and walks through each of its screens. These are the main list with
 * its notification, startup and memory summaries, the language and startup choices, notification
 * options and per-section subscriptions, the cache screen and its clearing, and a story form that
 * sends a title, message and pictures to a chosen email app. Sub-screens are opened through the
 * activity's onLanguage, onNotification, onStartup, onMemory and onPop handlers and replace the
 * fragment in the main container, so screen() returns the one on top. Back pops a sub-screen, or
 * from the main list starts the main activity and finishes. Preferences and the cache outlive each
 * activity a test opens.
 */
package com.ralrirel.igihe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralrirel.igihe.fragment.SettingsLanguageFragment;
import com.ralrirel.igihe.fragment.SettingsMemoryFragment;
import com.ralrirel.igihe.fragment.SettingsNotificationFragment;
import com.ralrirel.igihe.fragment.SettingsPopFragment;
import com.ralrirel.igihe.util.IgihePreferences;
import com.ralrirel.igihe.webservice.CacheManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import rw.ralrirel.mobitlanguagelibrary.RalrirelLanguage;

/**
 * The settings screen and its sub-screens, opened from their rows as SettingsActivity joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends Host {

    /**
     * settle() after setup lets summaries filled in the background, such as the cache size, arrive
     * before they are read.
     */
    private static SettingsActivity open() throws InterruptedException {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * The main list and every sub-screen share this one container.
     */
    private static Fragment screen(SettingsActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /**
     * Reads a single TextView by id; the summaries and counts asserted below are read this way.
     */
    private static String text(SettingsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(SettingsActivity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    @Test
    public void settingsRowsOpenTheirScreensAndBackReturnsToMain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SettingsActivity activity = open();
        CompoundButton notifications = (CompoundButton) activity.findViewById(R.id.fragment_settings_notification_summary);
        // Fresh state: notifications on, breaking news as the startup section and an empty cache.
        assertTrue(notifications.isChecked());
        assertEquals("Breaking news", text(activity, R.id.fragment_settings_startup_summary));
        assertEquals("0 saved news ( ~ 0 KB )", text(activity, R.id.fragment_settings_memory_summary));

        // The language screen goes on the back stack, so one back press pops it and leaves zero
        // entries.
        activity.onLanguage(null);
        settle();
        assertTrue(screen(activity) instanceof SettingsLanguageFragment);
        activity.onBackPressed();
        settle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        // The switch on the main list writes the preference as soon as it flips.
        notifications.setChecked(false);
        assertFalse(IgihePreferences.isNotificationEnabled(context));
        // With notifications off the notification row opens no sub-screen, and a newly opened
        // settings activity reads the switch back unchecked.
        activity.onNotification(null);
        settle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(((CompoundButton) open().findViewById(R.id.fragment_settings_notification_summary)).isChecked());

        // Without the storage permission the memory row opens the app's settings to grant it.
        activity.onMemory(null);
        settle();
        // No fragment is pushed; the activity starts the system app-details screen instead.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        // Back from the main list opens the main activity and finishes settings.
        activity.onBackPressed();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void languageChoiceIsSavedAndTheScreensShowIt() throws Exception {
        SettingsActivity activity = open();
        activity.onLanguage(null);
        settle();
        RadioGroup languages = (RadioGroup) activity.findViewById(R.id.fragment_settings_languages_check);
        // English is the checked language before any choice is made.
        assertEquals(R.id.fragment_settings_language_en, languages.getCheckedRadioButtonId());

        ((RadioButton) activity.findViewById(R.id.fragment_settings_language_fr)).setChecked(true);
        // Checking French saves the language at once and restarts the settings activity, so its
        // own texts are rebuilt in French.
        assertEquals("fr", RalrirelLanguage.getDefaultLanguage(activity));
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Both a reopened settings activity and a new main activity show their titles from the
        // French strings.
        assertEquals("Paramètres", open().getSupportActionBar().getTitle().toString());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("À la une", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void startupChoiceOpensAtTheNextStartInItsLanguage() throws Exception {
        SettingsActivity activity = open();
        activity.onStartup(null);
        settle();
        RadioGroup sections = (RadioGroup) activity.findViewById(R.id.fragment_settings_startup_radioGroup);
        // One radio button per section, each using the drawer's menu id, so the checked id can be
        // stored and matched to the drawer item.
        assertEquals(4, sections.getChildCount());
        assertEquals(R.id.main_drawer_breaking_news, sections.getCheckedRadioButtonId());
        assertEquals("Politics", ((RadioButton) sections.getChildAt(1)).getText().toString());

        ((RadioButton) sections.findViewById(R.id.main_drawer_politics)).setChecked(true);
        // The choice takes effect at the next start of the main activity, whose toolbar then shows
        // that section.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Politics", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());

        RalrirelLanguage.setDefaultLanguage(activity, "fr");
        // The startup choice is kept per language: in French it is still the default breaking
        // news, and back in English the politics choice returns.
        assertEquals(R.id.main_drawer_breaking_news, IgihePreferences.getStartup(activity));
        RalrirelLanguage.setDefaultLanguage(activity, "en");
        assertEquals(R.id.main_drawer_politics, IgihePreferences.getStartup(activity));
    }

    @Test
    public void notificationSettingsSaveAndRegisterSections() throws Exception {
        // Stores device id 7 before the screen opens, so the subscription screen finds this device
        // already registered.
        IgihePreferences.setDeviceId(RuntimeEnvironment.getApplication(), 7);
        SettingsActivity activity = open();
        activity.onNotification(null);
        settle();
        assertTrue(screen(activity) instanceof SettingsNotificationFragment);
        ((CompoundButton) activity.findViewById(R.id.fragment_settings_notification_vibrate)).setChecked(false);
        // Vibrate and sound are separate preferences: turning vibrate off leaves sound on.
        assertFalse(IgihePreferences.isNotificationVibrateEnabled(activity));
        assertTrue(IgihePreferences.isNotificationSoundEnabled(activity));

        RecyclerView sections = list(activity, R.id.fragment_settings_notification_recyclerView);
        assertEquals(4, sections.getAdapter().getItemCount());
        // Each row is the checkable view itself, labelled with the section name; politics is the
        // second row and starts unchecked.
        CompoundButton politics = (CompoundButton) row(sections, 1);
        assertEquals("Politics", politics.getText().toString());
        assertFalse(politics.isChecked());
        politics.setChecked(true);
        settle();
        // After settling, politics is checked and breaking news is not, so the change reaches only
        // that section's row.
        assertTrue(((CompoundButton) row(sections, 1)).isChecked());
        assertFalse(((CompoundButton) row(sections, 0)).isChecked());

        server.stop();
        ((SettingsNotificationFragment) screen(activity)).onRefresh();
        settle();
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.fragment_settings_notification_mainContent);
        assertEquals(4, sections.getAdapter().getItemCount());
        // A refresh with the server down keeps the four rows already shown and adds no overlay,
        // leaving one child.
        assertEquals(1, content.getChildCount());
        activity.onBackPressed();
        // Reopened with the server down, the screen has no rows to keep, so the error view appears
        // as the second child.
        activity.onNotification(null);
        settle();
        content = (ViewGroup) activity.findViewById(R.id.fragment_settings_notification_mainContent);
        assertEquals(activity.getString(R.string.error_view_network_failed) + " | Retry", text(content.getChildAt(1)));
    }

    @Test
    public void memoryShowsTheCacheAndClearsIt() throws Exception {
        // Entries of 2000 and 500 characters: 2500 / 1024 gives 2 on the settings row, while 2500
        // rounded to thousands gives 3 on the memory screen.
        CacheManager.putCacheEntry(RuntimeEnvironment.getApplication(), "a", new String(new char[2000]).replace('\0', 'x'));
        CacheManager.putCacheEntry(RuntimeEnvironment.getApplication(), "b", new String(new char[500]).replace('\0', 'y'));
        // Without the grant the memory row would open the app settings, as the first test shows,
        // instead of the memory screen.
        grantStorage();
        SettingsActivity activity = open();
        // The settings row divides by 1024 and drops the rest; the memory screen rounds thousands.
        assertEquals("2 saved news ( ~ 2 KB )", text(activity, R.id.fragment_settings_memory_summary));
        activity.onMemory(null);
        settle();
        assertTrue(screen(activity) instanceof SettingsMemoryFragment);
        assertEquals("2 saved news", text(activity, R.id.fragment_settings_memory_news_number));
        assertEquals("3 KB", text(activity, R.id.fragment_settings_memory_news_quantity));

        // Delete clears in the background; settle() waits for both counts to drop to zero.
        activity.findViewById(R.id.fragment_settings_memory_news_delete).performClick();
        settle();
        assertEquals("0 saved news", text(activity, R.id.fragment_settings_memory_news_number));
        assertEquals("0 KB", text(activity, R.id.fragment_settings_memory_news_quantity));

        // Cleared, then the screen is left before the clearing ends: the cache still empties.
        CacheManager.putCacheEntry(activity, "c", "z");
        List<Runnable> clearing = new ArrayList<>();
        // Clearing tasks are captured instead of run, so back can be pressed while the clearing is
        // still pending.
        ShadowPausedAsyncTask.overrideExecutor(clearing::add);
        activity.findViewById(R.id.fragment_settings_memory_news_delete).performClick();
        activity.onBackPressed();
        // The captured tasks run only after the memory screen is gone, and the file count still
        // reaches zero.
        clearing.forEach(Runnable::run);
        settle();
        assertEquals(0, CacheManager.fileNumber(activity));
    }

    @Test
    public void storySentWithItsPicturesThroughTheChosenEmailApp() throws Exception {
        IntentFilter email = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        email.addDataType("message/rfc822");
        // Three apps are installed: one that sends mail with several attachments, a gallery that
        // picks images and a camera; the camera feature is switched on so capture is offered too.
        installApp("org.example.mail", "Mail", email);
        IntentFilter gallery = new IntentFilter(Intent.ACTION_PICK);
        gallery.addDataType("image/*");
        installApp("org.example.gallery", "Gallery", gallery);
        installApp("org.example.camera", "Camera", new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // The controller is kept so the activity can be recreated later, as on a configuration
        // change.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        settle();
        SettingsActivity activity = settings.get();
        activity.onPop(null);
        settle();
        SettingsPopFragment pop = (SettingsPopFragment) screen(activity);
        TextView title = (TextView) activity.findViewById(R.id.fragment_settings_pop_title);
        TextView message = (TextView) activity.findViewById(R.id.fragment_settings_pop_message);

        // Submit checks the title first, then the message, putting an error on the first empty
        // field only.
        activity.findViewById(R.id.fragment_settings_pop_submit).performClick();
        assertEquals(activity.getString(R.string.settings_pop_error), title.getError().toString());
        title.setText("Flood in town");
        activity.findViewById(R.id.fragment_settings_pop_submit).performClick();
        assertEquals(activity.getString(R.string.settings_pop_error), message.getError().toString());

        RecyclerView pictures = list(activity, R.id.fragment_settings_pop_recyclerView);
        // The pictures list starts with a single row, the add button, whose tap opens the chooser
        // of picture sources.
        row(pictures, 0).performClick();
        settle();
        RecyclerView apps = chooser(activity);
        // The gallery is listed before the camera.
        assertEquals("Gallery", text(row(apps, 0)));
        assertEquals("Camera", text(row(apps, 1)));
        row(apps, 0).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/5");
        // The picked Uri is added, making two rows: the picture and the add button.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        settle();
        assertEquals(2, pictures.getAdapter().getItemCount());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/x/6")));
        settle();
        row(pictures, 1).performClick();
        // Still two rows, and the Uri from the second result is not among the attachments sent
        // below.
        assertEquals(2, pictures.getAdapter().getItemCount());

        // The camera writes its picture to a content Uri of the app's own file provider.
        row(pictures, 1).performClick();
        settle();
        row(chooser(activity), 1).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture intent carries the output Uri in EXTRA_OUTPUT and the photo is taken from
        // there, so the empty result intent still adds a row.
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(photo.toString(), photo.toString().startsWith("content://com.ralrirel.igihe.fileprovider/"));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
        settle();
        assertEquals(3, pictures.getAdapter().getItemCount());

        // Turned, the form stays on the screen with its pictures.
        activity = settings.recreate().get();
        settle();
        assertTrue(screen(activity) instanceof SettingsPopFragment);
        pictures = list(activity, R.id.fragment_settings_pop_recyclerView);
        title = (TextView) activity.findViewById(R.id.fragment_settings_pop_title);
        message = (TextView) activity.findViewById(R.id.fragment_settings_pop_message);
        assertEquals(3, pictures.getAdapter().getItemCount());

        message.setText("The river rose overnight.");
        activity.findViewById(R.id.fragment_settings_pop_submit).performClick();
        settle();
        apps = chooser(activity);
        // Only the mail app accepts a multiple send of that mail type, so the chooser has one
        // entry.
        assertEquals(1, apps.getAdapter().getItemCount());
        row(apps, 0).performClick();
        // Started for a result: the form waits for the mail app's answer to reset itself.
        Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals("org.example.mail", sent.getComponent().getPackageName());
        assertEquals("Flood in town", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("The river rose overnight.", sent.getStringExtra(Intent.EXTRA_TEXT));
        // The recipient is the address from the app's strings.
        assertEquals(activity.getString(R.string.settings_pop_email), sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        ArrayList<Uri> streams = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The attachments are the picked picture and the camera photo in the order they were
        // added; the add row is not among them.
        assertEquals(2, streams.size());
        assertEquals(picture, streams.get(0));
        assertEquals(photo, streams.get(1));

        // A RESULT_OK from the mail app clears the title and message and drops the pictures,
        // leaving only the add row.
        shadowOf(activity).receiveResult(sent, Activity.RESULT_OK, null);
        settle();
        assertEquals("", title.getText().toString());
        assertEquals("", message.getText().toString());
        assertEquals(1, pictures.getAdapter().getItemCount());
    }

    /**
     * The list of apps in the chooser dialog on the screen.
     */
    private static RecyclerView chooser(SettingsActivity activity) {
        // The chooser dialog is found by its tag; its body holds the app list as its first child.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("ShareChooserDialog");
        return (RecyclerView) ((ViewGroup) dialog.getView().findViewById(R.id.fragment_dialog_base_body)).getChildAt(0);
    }
}
