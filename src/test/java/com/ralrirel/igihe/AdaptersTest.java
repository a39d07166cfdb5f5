/*
 * Checks on one shared list that MainAdapter adds one footer row after the data and ForexAdapter
 * one header row before it, both when the list is empty and after items are added.
 */
package com.ralrirel.igihe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrirel.igihe.adapter.ForexAdapter;
import com.ralrirel.igihe.adapter.MainAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Where the lists put their footer and header rows around the data.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    @Test
    public void footerAfterTheArticlesAndHeaderBeforeTheRates() {
        List<JSONObject> list = new ArrayList<>();
        // Both adapters wrap the same list object, so adding to it changes both counts without
        // notifying either adapter.
        MainAdapter articles = new MainAdapter(list, null);
        ForexAdapter rates = new ForexAdapter(list);
        assertEquals(1, articles.getItemCount());
        assertTrue(articles.isFooter(0));
        assertEquals(1, rates.getItemCount());
        assertTrue(rates.isHeader(0));

        list.add(new JSONObject());
        list.add(new JSONObject());
        // Two items plus the footer make three rows: positions 0 and 1 are articles, and 2 is the
        // footer.
        assertEquals(3, articles.getItemCount());
        assertFalse(articles.isFooter(1));
        assertTrue(articles.isFooter(2));
        assertEquals(MainAdapter.ITEM_TYPE_FOOTER, articles.getItemViewType(2));
        // For the rates, position 0 is the header and positions 1 and 2 are the two items.
        assertEquals(3, rates.getItemCount());
        assertFalse(rates.isHeader(1));
        assertEquals(ForexAdapter.ITEM_TYPE_ARTICLE, rates.getItemViewType(2));
    }
}
