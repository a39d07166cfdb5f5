/*
 * Starts the main activity once and checks what a fresh launch sets up. The section fragment sits
 * in the main container, loaded with the breaking-news URL and title, and the slide fragment sits
 * in its own container. The drawer's first group holds four sections with breaking news checked,
 * and the registration service is the first service queued.
 */
package com.ralrirel.igihe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.TextView;

import com.ralrirel.igihe.fragment.MainFragment;
import com.ralrirel.igihe.fragment.SlidePaginationFragment;
import com.ralrirel.igihe.messaging.RegistrationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Host {

    @Test
    public void startOpensTheStartupSectionUnderTheSlideHeader() {
        // setup() drives the activity through create, start and resume, so both fragments are
        // attached before they are looked up by container id.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        MainFragment section = (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
        assertEquals(activity.getString(R.string.web_service_rubrique_breaking_news), section.getUrl());
        assertEquals("Breaking news", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_slide) instanceof SlidePaginationFragment);

        // The section items are not top-level drawer items; they sit in the submenu under the
        // first item, hence getItem(0).getSubMenu().
        Menu sections = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().getItem(0).getSubMenu();
        assertEquals(4, sections.size());
        assertTrue(sections.findItem(R.id.main_drawer_breaking_news).isChecked());
        // getNextStartedService takes the earliest queued start, so this proves registration is
        // requested during launch and before any other service.
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }
}
