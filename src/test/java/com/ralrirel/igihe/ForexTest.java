/*
 * Opens MainActivity, fires the exchange-rate item of the drawer menu, and checks the rate list it
 * shows: a header row and one row per currency, a refresh that keeps the count, and, with the
 * server stopped, an error view with a Retry button on which a pull leaves no spinner running.
 */
package com.ralrirel.igihe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ralrirel.igihe.fragment.ForexFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Exchange rates, opened from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class ForexTest extends Host {

    private static MainActivity openRates() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.main_drawer_forex, 0);
        settle();
        return activity;
    }

    @Test
    public void headerThenOneRowACurrencyAndRefresh() throws Exception {
        MainActivity activity = openRates();
        RecyclerView rates = (RecyclerView) activity.findViewById(R.id.fragment_forex_recyclerView);
        // Seven rows: the header at 0 and six currencies at 1 to 6.
        assertEquals(7, rates.getAdapter().getItemCount());
        assertEquals("Code | Currency | Buying | Selling", text(row(rates, 0)));
        assertEquals("USD | US dollar | 1425.10 | 1446.50", text(row(rates, 1)));
        assertEquals("TZS | Tanzanian shilling | 0.55 | 0.56", text(row(rates, 6)));

        ((ForexFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_main)).onRefresh();
        settle();
        assertEquals(7, rates.getAdapter().getItemCount());
    }

    @Test
    public void errorViewWhileTheServerIsDown() throws Exception {
        grantStorage();
        // Stopping the server before the screen opens makes the first load fail.
        server.stop();
        MainActivity activity = openRates();
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.fragment_forex_content);
        // Child 1 of the content view holds the error text and its Retry button.
        assertEquals(activity.getString(R.string.error_view_network_failed) + " | Retry", text(content.getChildAt(1)));

        // A pull on the error view starts nothing and stops its spinner.
        ForexFragment rates = (ForexFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
        ((SwipeRefreshLayout) rates.getView()).setRefreshing(true);
        rates.onRefresh();
        assertFalse(((SwipeRefreshLayout) rates.getView()).isRefreshing());
    }
}
