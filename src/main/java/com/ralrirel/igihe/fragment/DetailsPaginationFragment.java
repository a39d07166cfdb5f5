/*
 * Pages through one or more articles, each shown by the adapter in its own tab of a ViewPager.
 * onInitiate creates a list that the adapter also holds and links the pager and tab layout in both
 * directions. onUpdateUI fills that list from the activity intent, using a cached "url" entry, a
 * single "node", or a "nodes" JSON, and then starts DetailsService over the same list. onStop
 * cancels that task. The shown article's id is saved in the instance state and copied back into
 * the intent, where loadNodes uses it to select the starting page.
 */
package com.ralrirel.igihe.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.ralrirel.igihe.R;
import com.ralrirel.igihe.adapter.DetailsPaginationAdapter;
import com.ralrirel.igihe.webservice.CacheManager;
import com.ralrirel.igihe.webservice.DetailsService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailsPaginationFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {

    // List of json objects {@link JSONObject}
    private List<JSONObject> objectList;

    // Pagination adapter
    private DetailsPaginationAdapter detailsPaginationAdapter;

    // Keep track of current tasks executing in the AsyncTask
    private DetailsService httpDetailsUrlConnection;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so the list, the adapter and the running task survive a configuration change.
        this.setRetainInstance(true);
    }

    @Override
    public void onStop() {
        // Null until onUpdateUI creates the task; cancel(true) also interrupts the task's thread
        // if it is running.
        if (this.httpDetailsUrlConnection != null) {
            this.httpDetailsUrlConnection.cancel(true);
        }
        super.onStop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onInitiate() {
        // Create new list of JSON object
        this.objectList = new ArrayList<>();
        // Initiate object view pager adapter
        this.detailsPaginationAdapter = new DetailsPaginationAdapter(this.getChildFragmentManager(), this.objectList);
        // Set view pager adapter
        this.getViewPager().setAdapter(this.detailsPaginationAdapter);
        // Set view pager page change listener
        this.getViewPager().addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.getTabLayout()));
        // Set tab selected listener
        this.getTabLayout().setOnTabSelectedListener(this);
    }

    @Override
    protected void setupRootView() {
        this.setRootViewId(R.layout.fragment_details_pagination);
    }

    /**
     * The adapter reads objectList directly, so every change to the list here is followed by
     * notifyDataSetChanged.
     */
    @Override
    protected void onUpdateUI() {
        try {
            Intent intent = this.getActivity().getIntent();
            // Extras are checked in a fixed order: url, then node, then nodes. Only the first one
            // present is used.
            if (intent.hasExtra("url")) {
                String url = intent.getStringExtra("url");
                // The cache entry under this URL holds the same "nodes" JSON that the "nodes"
                // extra carries.
                String data = CacheManager.findCacheEntry(this.getContext(), url);
                this.loadNodes(data);
            } else if (intent.hasExtra("node")) {
                String node = intent.getStringExtra("node");
                JSONObject object = new JSONObject(node);
                // Add json objects to the list
                this.objectList.add(object);
                // Notify that adapter has been changed
                this.detailsPaginationAdapter.notifyDataSetChanged();
            } else if (intent.hasExtra("nodes")) {
                String nodes = intent.getStringExtra("nodes");
                this.loadNodes(nodes);
            } else {
                this.getActivity().onBackPressed();
            }

            // Initiate http url connections
            this.httpDetailsUrlConnection = new DetailsService(this.getContext());
            // Execute async task with list of objects
            this.httpDetailsUrlConnection.execute(this.objectList);
        } catch (Exception e) {
            Log.d(this.getClass().getName(), "Error while parsing JSON object", e);
            this.getActivity().onBackPressed();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab taps move the pager; the reverse direction comes from the page change listener added
        // in onInitiate.
        this.getViewPager().setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            outState = new Bundle();
        }
        try {
            // An empty list throws here; the exception is logged and the state is saved without an
            // article id.
            JSONObject object = this.objectList.get(this.getViewPager().getCurrentItem());
            outState.putString(this.getString(R.string.field_article_id), object.getString(this.getString(R.string.field_article_id)));
        } catch (Exception e) {
            Log.d(this.getClass().getName(), "Error while parsing JSON object", e);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(this.getString(R.string.field_article_id))) {
            // Copying the saved id into the intent lets the next loadNodes pick the page the user
            // was on, as it compares each node's id with this extra.
            this.getActivity().getIntent().putExtra(this.getString(R.string.field_article_id), savedInstanceState.getString(this.getString(R.string.field_article_id)));
        }
        super.onViewStateRestored(savedInstanceState);
    }

    private void loadNodes(String data) {
        try {
            JSONObject object = new JSONObject(data);
            JSONArray nodesArray = object.getJSONArray("nodes");

            // Clear objects
            this.objectList.clear();
            // Notify data changed
            this.detailsPaginationAdapter.notifyDataSetChanged();
            // Clear current tabs
            this.getTabLayout().removeAllTabs();

            // Adds one page and one tab per node, so the two counts match. Example: nodes with ids
            // 5, 8 and 9 and an intent id of 8 make page 1 current.
            for (int i = 0; i < nodesArray.length(); i++) {
                // Get node object
                JSONObject node = nodesArray.getJSONObject(i).getJSONObject("node");
                // Add objects to the list
                this.objectList.add(node);
                // Notify data changed
                this.detailsPaginationAdapter.notifyDataSetChanged();
                // Update tab layout
                TabLayout.Tab tab = this.getTabLayout().newTab();
                this.getTabLayout().addTab(tab);
                if (node.getString(this.getString(R.string.field_article_id)).equals(this.getActivity().getIntent().getStringExtra(this.getString(R.string.field_article_id)))) {
                    this.getViewPager().setCurrentItem(objectList.indexOf(node));
                }
            }
            // Leave the screen if there is nothing to show
            if (this.objectList.isEmpty()) {
                // The screen is left when the "nodes" array was empty.
                this.getActivity().onBackPressed();
            }
        } catch (Exception e) {
            Log.d(this.getClass().getName(), "Error while parsing JSON object", e);
        }
    }

    private ViewPager getViewPager() {
        return (ViewPager) this.getRootView().findViewById(R.id.fragment_details_pagination_viewPager);
    }

    private TabLayout getTabLayout() {
        return (TabLayout) this.getRootView().findViewById(R.id.fragment_details_pagination_tabLayout);
    }

}
