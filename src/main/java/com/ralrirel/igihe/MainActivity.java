/*
 * Builds the main screen: a toolbar with a drawer toggle, the navigation drawer, and two content
 * areas, with the slide header in content_slide and the chosen section in content_main. onCreate
 * fills both areas only on a fresh start. It opens the saved startup item by calling
 * onNavigationItemSelected directly, which also sets the toolbar title and closes the drawer.
 * Every later drawer choice goes through that same method, which builds a fragment with the item's
 * title as its category argument and a feed address taken from string resources. Settings is the
 * one item that leaves the activity instead of swapping the content.
 */
package com.ralrirel.igihe;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.ralrirel.igihe.fragment.ForexFragment;
import com.ralrirel.igihe.fragment.MainFragment;
import com.ralrirel.igihe.fragment.SlidePaginationFragment;
import com.ralrirel.igihe.messaging.RegistrationIntentService;
import com.ralrirel.igihe.util.IgihePreferences;
import com.ralrirel.igihe.util.IgiheUtil;

import rw.ralrirel.mobitlanguagelibrary.RalrirelLanguage;

/**
 * Launcher: the slide header over the section chosen in the navigation drawer, opening on the
 * startup section saved in the settings.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests a 32-bit RGBA surface for the window before any content is set.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // The saved language is applied before setContentView, so the layout and the drawer menu
        // are inflated with that language's strings.
        RalrirelLanguage.changeLanguage(this, RalrirelLanguage.getDefaultLanguage(this));
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The sections write their title into toolbar_title instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's home button to the drawer; as a drawer listener it follows
        // the slide, and syncState draws the icon for the current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // On recreation the fragment manager restores the fragments already added.
        if (savedInstanceState == null) {
            IgiheUtil.addFragment(this, new SlidePaginationFragment(), R.id.content_slide, false);
            // The saved startup value must be the id of an item in this drawer menu, because the
            // found item is used without a null check.
            MenuItem startup = navigationView.getMenu().findItem(IgihePreferences.getStartup(this));
            startup.setChecked(true);
            // Calling the listener directly opens the section exactly as a tap would, toolbar
            // title and drawer included.
            onNavigationItemSelected(startup);
            // Started once per fresh launch, never on recreation.
            startService(new Intent(this, RegistrationIntentService.class));
        }
    }

    /**
     * A section opens its MainFragment, exchange rates the ForexFragment, each titled with the
     * item's title; settings replaces this activity, whose back starts it again.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.main_drawer_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            // The fade replaces the default transition of the activity switch.
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            finish();
            return true;
        }

        Bundle arguments = new Bundle();
        // Both fragment kinds receive the menu title under the key named by field_category_name.
        arguments.putString(getString(R.string.field_category_name), item.getTitle().toString());
        if (id == R.id.main_drawer_forex) {
            ForexFragment forexFragment = new ForexFragment();
            forexFragment.setArguments(arguments);
            forexFragment.setUrl(getString(R.string.web_service_forex));
            IgiheUtil.addFragment(this, forexFragment, R.id.content_main, false);
        } else {
            // A section's feed is the string named web_service_rubrique_ + the part of its menu id
            // after main_drawer_, such as web_service_rubrique_breaking_news.
            String name = getResources().getResourceEntryName(id).replace("main_drawer_", "web_service_rubrique_");
            MainFragment mainFragment = new MainFragment();
            mainFragment.setArguments(arguments);
            // getIdentifier returns 0 when no string has the derived name, and getString(0) then
            // throws Resources.NotFoundException, so every section item needs its matching
            // web_service_rubrique_ string.
            mainFragment.setUrl(getString(getResources().getIdentifier(name, "string", getPackageName())));
            IgiheUtil.addFragment(this, mainFragment, R.id.content_main, false);
        }
        ((TextView) findViewById(R.id.toolbar_title)).setText(item.getTitle());
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // Returning true shows the item as the selected one in the drawer.
        return true;
    }
}
