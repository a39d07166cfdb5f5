/*
 * Opens DetailsActivity the three ways the app starts it and checks which article the pager shows:
 * from a tapped row of the main list, from an intent with an id and a feed url, and from an intent
 * with a single article node. It also reads the HTML loaded into the article's WebView, checks
 * that the page survives recreation, and that an article without an id can still be paused.
 */
package com.ralrirel.igihe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralrirel.igihe.fragment.DetailsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import rw.ralrirel.mobitlanguagelibrary.RalrirelLanguage;

/**
 * Article details, opened from the list, from a slide or widget (cached feed) and from a
 * notification (one article).
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest extends Host {

    private static String title(DetailsFragment article) {
        return ((TextView) article.getView().findViewById(R.id.fragment_details_title)).getText().toString();
    }

    @Test
    public void tappedListRowOpensItsArticleWithTheTemplate() throws Exception {
        // The lead shows in Kinyarwanda only.
        RalrirelLanguage.setDefaultLanguage(RuntimeEnvironment.getApplication(), "rw");
        grantStorage();
        // setup runs the activity up to resumed, which opens its startup section; settle waits for
        // that feed to load.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // Tapping row 2, the third article, starts DetailsActivity, which Robolectric records
        // instead of launching.
        row((RecyclerView) main.findViewById(R.id.fragment_main_recyclerView), 2).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());

        // article builds and starts the recorded intent as the system would.
        DetailsFragment article = article(intent);
        // The pager opens on the tapped position and holds all ten articles of the feed, not just
        // the tapped one.
        assertEquals(2, ((ViewPager) article.getView().getParent()).getCurrentItem());
        assertEquals(10, ((ViewPager) article.getView().getParent()).getAdapter().getCount());
        assertEquals("Power returns to three districts", title(article));
        assertEquals("2026-12-03 10:14, na A. Mugisha",
                ((TextView) article.getView().findViewById(R.id.fragment_details_date)).getText().toString());
        // The body is loaded as data with a base URL, and the test reads the last such load from
        // the WebView's shadow.
        String html = shadowOf((WebView) article.getView().findViewById(R.id.fragment_details_webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h2>Power returns to three districts</h2>"));
        assertTrue(html, html.contains("<b>Power returns to three districts: what happened and what comes next.</b>"));
        // Body images get an onError handler that calls hideImage, whose script is in the same
        // page.
        assertTrue(html, html.contains("<img onError=\"hideImage();\" src=\"http://localhost:18080/images/103-body.png\" alt=\"300\" usemap=\"200\" />"));
        assertTrue(html, html.contains("function hideImage() {"));
    }

    @Test
    public void slideOpensItsArticleFromTheCachedFeed() throws Exception {
        grantStorage();
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();

        // An id and a feed url, as a slide or widget sends; the article is taken from the feed
        // cached by the main activity opened above.
        Intent intent = new Intent().putExtra("id", "201").putExtra("url", "http://localhost:18080/rubrique/slide");
        ActivityController<DetailsActivity> details = Robolectric.buildActivity(DetailsActivity.class, intent).setup();
        DetailsFragment article = article(details);
        // Article 201 is second in that feed, so the pager starts at position 1.
        assertEquals(1, ((ViewPager) article.getView().getParent()).getCurrentItem());
        assertEquals("Parliament passes the budget", title(article));

        // Turned, the screen still shows the article, and it can be left.
        assertEquals("Parliament passes the budget", title(article(details.recreate())));
        // Driving the controller through pause, stop and destroy checks that the activity can be
        // torn down.
        details.pause().stop().destroy();
    }

    @Test
    public void notificationOpensItsOneArticle() throws Exception {
        JSONObject node = new JSONObject().put("id", "7").put("title", "One story").put("lead", "Lead")
                .put("body", "<p>Body</p>").put("date", "2026-12-15").put("author", "Desk").put("image", "x");
        DetailsFragment article = article(new Intent().putExtra("node", node.toString()));
        // A node gives a pager of exactly one page.
        assertEquals(1, ((ViewPager) article.getView().getParent()).getAdapter().getCount());
        assertEquals("One story", title(article));

        // An article without an id has no comments to listen for, and can be left all the same.
        node.remove("id");
        // Only the pause is checked, and the test passes as long as it does not throw.
        Robolectric.buildActivity(DetailsActivity.class, new Intent().putExtra("node", node.toString())).setup().pause();
    }
}
