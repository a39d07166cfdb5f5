/*
 * Drives MainActivity's slide header against the feed from Host's server. The first test checks
 * that the header has five pages and five tabs, steps the pager with the forward and back buttons,
 * and follows a slide tap to its article. The other two check that the header container hides when
 * the feed request fails or when the feed comes back with no nodes. Each test builds a fresh
 * activity and calls settle() before it reads the screen.
 */
package com.ralrirel.igihe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralrirel.igihe.fragment.SlidePaginationFragment;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The slide header (SlidePaginationFragment, SlideFragment) over the startup section.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideTest extends Host {

    /**
     * The back button is gone on page 0 and appears once the pager reaches page 1. Going back from
     * page 1 returns the pager to 0, so the later tap is on the first slide.
     */
    @Test
    public void slidesMoveAndOpenTheirArticle() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.fragment_slide_pagination_viewPager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, ((TabLayout) activity.findViewById(R.id.fragment_slide_pagination_tabLayout)).getTabCount());
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_slide_pagination_back).getVisibility());

        activity.findViewById(R.id.fragment_slide_pagination_forward).performClick();
        settle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_slide_pagination_back).getVisibility());
        activity.findViewById(R.id.fragment_slide_pagination_back).performClick();
        settle();
        assertEquals(0, pager.getCurrentItem());

        ((View) activity.findViewById(R.id.fragment_slide_textView).getParent()).performClick();
        // The click is not run through to the new activity; its intent is only read back. 101 is
        // the id that the first served slide carries, and the url extra is the slide feed's own
        // address string.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("101", intent.getStringExtra("id"));
        assertEquals(activity.getString(R.string.web_service_rubrique_slide), intent.getStringExtra("url"));
    }

    @Test
    public void hiddenWhenTheFeedFails() throws Exception {
        // Storage is granted and the server is stopped before launch, so the feed request fails.
        // It is the pager's parent container that must end up gone, not just the pager.
        grantStorage();
        server.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.fragment_slide_pagination_viewPager).getParent()).getVisibility());
    }

    @Test
    public void hiddenWhenTheFeedComesBackEmpty() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        SlidePaginationFragment slides = (SlidePaginationFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_slide);
        assertEquals(View.VISIBLE, slides.getView().getVisibility());
        // The fragment's success callback is called directly with an empty nodes array after the
        // real feed has shown the header. The test thus sees the header switch from visible to
        // gone without a second request.
        slides.onHttpUrlConnectionSucceeded(new JSONObject("{\"nodes\":[]}"));
        assertEquals(View.GONE, slides.getView().getVisibility());
    }
}
