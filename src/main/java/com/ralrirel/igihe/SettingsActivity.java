/*
 * Runs the settings screens. onCreate sets the window format and language, installs the toolbar
 * with an up arrow and places SettingsFragment in R.id.content_main as the root, off the back
 * stack. Each onX(View) handler adds one sub-screen into the same container and pushes it on the
 * back stack. Back and the up arrow pop that stack first; when it is empty they start MainActivity
 * with a fade and finish this activity.
 */
package com.ralrirel.igihe;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.ralrirel.igihe.fragment.SettingsFragment;
import com.ralrirel.igihe.fragment.SettingsLanguageFragment;
import com.ralrirel.igihe.fragment.SettingsMemoryFragment;
import com.ralrirel.igihe.fragment.SettingsNotificationFragment;
import com.ralrirel.igihe.fragment.SettingsPopFragment;
import com.ralrirel.igihe.fragment.SettingsStartupFragment;
import com.ralrirel.igihe.util.IgihePreferences;
import com.ralrirel.igihe.util.IgiheUtil;
import com.ralrirel.igihe.webservice.MainService;

import rw.ralrirel.mobitlanguagelibrary.RalrirelLanguage;

public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        RalrirelLanguage.changeLanguage(this, RalrirelLanguage.getDefaultLanguage(this));
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the open screens, so adding the root again
        // would replace them.
        if (savedInstanceState == null)
            IgiheUtil.addFragment(this, new SettingsFragment(), R.id.content_main, false);
    }

    /**
     * The up arrow is routed through onBackPressed so it follows the same back-stack rules as the
     * hardware back key; other items get the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean opt = true;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        } else {
            opt = super.onOptionsItemSelected(item);
        }

        return opt;
    }

    @Override
    public void onBackPressed() {
        // Sub-screens are added with the back-stack flag set and the root without it, so a count
        // of 0 means the root settings screen is showing.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            // Leaving the root screen starts MainActivity explicitly rather than only finishing,
            // then finish removes this activity.
            startActivity(new Intent(this, MainActivity.class));
            // Must come right after startActivity so the fade applies to this transition.
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            finish();
        }
    }

    public void onLanguage(View view) {
        IgiheUtil.addFragment(this, new SettingsLanguageFragment(), R.id.content_main, true);
    }

    public void onStartup(View view) {
        IgiheUtil.addFragment(this, new SettingsStartupFragment(), R.id.content_main, true);
    }

    public void onNotification(View view) {
        // The notification screen opens only while notifications are enabled in preferences;
        // otherwise the tap does nothing.
        if(IgihePreferences.isNotificationEnabled(this))
            IgiheUtil.addFragment(this, new SettingsNotificationFragment(), R.id.content_main, true);
    }

    /**
     * The app's settings open while the storage permission is still needed; otherwise, or when
     * no settings screen exists, the memory screen is added.
     */
    public void onMemory(View view) {
        if(!IgiheUtil.requirePermission(this, MainService.READ_EXTERNAL_STORAGE_PERMISSION)
                || !IgiheUtil.openPermissionPreference(this))
            IgiheUtil.addFragment(this, new SettingsMemoryFragment(), R.id.content_main, true);
    }

    public void onPop(View view) {
        IgiheUtil.addFragment(this, new SettingsPopFragment(), R.id.content_main, true);
    }
}
