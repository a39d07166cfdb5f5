/*
 * Shows a swipeable slider of items fetched from a web service, with a tab strip as its page
 * indicator and back and forward buttons around it. onUpdateUI starts a SlideService with this
 * fragment as its callback. On success the response is stored and loadNodes fills a shared list,
 * the pager adapter and one tab per item. On failure, or when the list is empty, the whole root
 * view is hidden. The pager and tabs drive each other, tab selection sets the arrow visibility,
 * and onStop cancels the pending request.
 */
package com.ralrirel.igihe.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.ralrirel.igihe.R;
import com.ralrirel.igihe.adapter.SlidePaginationAdapter;
import com.ralrirel.igihe.callback.HttpSlideUrlConnectionCallback;
import com.ralrirel.igihe.webservice.SlideService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlidePaginationFragment extends BaseFragment implements TabLayout.OnTabSelectedListener,HttpSlideUrlConnectionCallback,View.OnClickListener {
    private SlidePaginationAdapter slidePaginationAdapter;
    /**
     * Backs the pager adapter and is read by onTabSelected to find the last position; loadNodes
     * replaces it on every load.
     */
    private List<JSONObject> objectList;
    /**
     * Holds the latest request so that onStop can cancel it.
     */
    private SlideService httpSlideUrlConnection;
    private String url;
    private JSONObject response;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is not kept across configuration changes, so a recreated fragment runs its
        // own request.
        setRetainInstance(false);
    }

    @Override
    public void onStop() {
        if (httpSlideUrlConnection != null) {
            // Cancels the request from onUpdateUI, if one was started, when the fragment stops.
            httpSlideUrlConnection.cancel(true);
        }
        super.onStop();
    }

    @Override
    protected void onInitiate() {
        // A swipe selects the matching tab, which runs onTabSelected and so updates the arrows as
        // well.
        getViewPager().addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(getTabLayout()));
        getTabLayout().setOnTabSelectedListener(this);
        getBackView().setOnClickListener(this);
        getForwardView().setOnClickListener(this);
    }

    @Override
    protected void onUpdateUI() {
        // A new service object is made for each update; the field is overwritten so that only the
        // newest request can be cancelled in onStop.
        httpSlideUrlConnection=new SlideService(getContext(),this);
        httpSlideUrlConnection.execute();

    }

    @Override
    protected void setupRootView() {
        setRootViewId(R.layout.fragment_slide_pagination);
    }

    @Override
    public void onHttpUrlConnectionSucceeded(JSONObject response) {
        // A callback can arrive after the fragment was detached; the UI is only touched while it
        // is attached.
        if(!isDetached()) {
            setResponse(response);
            loadNodes();
        }
    }

    @Override
    public void onHttpUrlConnectionFailed() {
        if(!isDetached()){
            getRootView().setVisibility(View.GONE);
        }
    }

    protected void loadNodes(){
        try {
            // Expects a top-level "nodes" array; if it is missing, an exception is thrown and
            // logged below, and visibility is left as it was.
            JSONArray nodes=getResponse().getJSONArray("nodes");
            objectList = new ArrayList<>();
            // With zero nodes the adapter and tabs from an earlier load stay as they were, and
            // only the root visibility changes below.
            if(nodes.length() > 0) {
                // The adapter gets the still-empty list and sees each item as the loop adds it;
                // notifyDataSetChanged after each add keeps the pager's count equal to the list
                // size.
                slidePaginationAdapter = new SlidePaginationAdapter(getChildFragmentManager(), objectList);
                getViewPager().setAdapter(slidePaginationAdapter);
                // Clears old tabs so the loop adds exactly one untitled tab per node, for example
                // three nodes give tabs at positions 0, 1 and 2.
                getTabLayout().removeAllTabs();
                for (int i = 0; i < nodes.length(); i++) {
                    // Each array element wraps its data under "node"; a missing key throws midway
                    // and leaves the earlier items in place.
                    JSONObject node=nodes.getJSONObject(i).getJSONObject("node");
                    objectList.add(node);
                    slidePaginationAdapter.notifyDataSetChanged();
                    TabLayout.Tab tab = getTabLayout().newTab();
                    getTabLayout().addTab(tab);
                }
            }
            // Hidden only when attached and nothing was parsed; every other case makes the root
            // visible.
            if(!isDetached() && objectList.isEmpty()){
                getRootView().setVisibility(View.GONE);
            }
            else {
                getRootView().setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            // Parse errors are only logged, so the slider keeps whatever state it had reached.
            Log.d(getClass().getName(), "Error while parsing JSON object", e);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The pager follows the tab. With three items, position 0 hides back, position 2 hides
        // forward, and position 1 shows both.
        int position = tab.getPosition();
        getViewPager().setCurrentItem(position);
        if (position == 0) {
            getBackView().setVisibility(View.GONE);
            getForwardView().setVisibility(View.VISIBLE);
        } else if (position == objectList.size() - 1) {
            getBackView().setVisibility(View.VISIBLE);
            getForwardView().setVisibility(View.GONE);
        } else {
            getBackView().setVisibility(View.VISIBLE);
            getForwardView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // not implemented
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // not implemented
    }

    @Override
    public void onClick(View v) {
        // Steps one page with smooth scrolling; the page listener then selects the tab, which
        // updates the arrows.
        switch (v.getId()) {
            case R.id.fragment_slide_pagination_back:
                getViewPager().setCurrentItem(getViewPager().getCurrentItem() - 1, true);
                break;
            case R.id.fragment_slide_pagination_forward:
                getViewPager().setCurrentItem(getViewPager().getCurrentItem() + 1, true);
                break;
        }
    }

    /**
     * loadNodes reads the stored response through this getter.
     */
    public JSONObject getResponse(){
        return response;
    }

    public void setResponse(JSONObject response){
        this.response=response;
    }

    /**
     * The view is looked up on the root each time instead of being cached; the same holds for the
     * three lookups below.
     */
    private View getBackView(){
        return getRootView().findViewById(R.id.fragment_slide_pagination_back);
    }

    private View getForwardView(){
        return getRootView().findViewById(R.id.fragment_slide_pagination_forward);
    }

    private ViewPager getViewPager(){
        return (ViewPager) getRootView().findViewById(R.id.fragment_slide_pagination_viewPager);
    }

    private TabLayout getTabLayout(){
        return (TabLayout) getRootView().findViewById(R.id.fragment_slide_pagination_tabLayout);
    }
}
