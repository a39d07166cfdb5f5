/*
 * A template for the app's fragments that fixes the order of their setup steps. First,
 * onCreateView calls setupRootView, which must call setRootViewId, and then inflates that layout
 * as the root view. Next, onViewCreated calls onInitiate to wire up the views. Last,
 * onActivityCreated calls onUpdateUI to fill them with data. The protected helpers give subclasses
 * the root view, the host activity as an AppCompatActivity, its action bar, and the collapsing
 * toolbar found in the activity's layout.
 */
package com.ralrirel.igihe.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrirel.igihe.R;

public abstract class BaseFragment extends Fragment {

    // Root view for fragment view
    private View rootView;

    // Resource identifier for root view
    private int mRootViewId;

    /**
     * Method for associating the resource layout with the root view id
     */
    protected abstract void setupRootView();

    /**
     * Method for update user interface with data (Database, Web service, ...)
     */
    protected abstract void onUpdateUI();

    /**
     * Method for initialise user interface elements
     */
    protected abstract void onInitiate();

    /**
     * setupRootView runs first, so the subclass can store its layout id through setRootViewId
     * before inflation reads it; if it does not, mRootViewId keeps its default of 0.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Associate resource layout with current fragment
        setupRootView();

        // Inflate root view resource layout to the root view
        this.rootView = inflater.inflate(getRootViewId(), container, false);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; the container is passed only so the root's layout parameters are
        // resolved.
        return this.rootView;
    }

    /**
     * onInitiate is called only after onCreateView has stored rootView, so subclasses may look up
     * their views through getRootView here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initiate user interface elements
        onInitiate();
    }

    /**
     * onUpdateUI runs after onInitiate, so data loading can rely on the listeners, adapters and
     * lists that onInitiate created.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Update user interface with data
        onUpdateUI();
    }

    /**
     * Returns associated resource layout
     * @return layout ressource id
     */
    private int getRootViewId() {
        return this.mRootViewId;
    }

    /**
     * Associate resource layout with the root view id
     * @param mRootViewId layout ressource id
     */
    protected void setRootViewId(int mRootViewId) {
        this.mRootViewId = mRootViewId;
    }

    /**
     * Returns root view of the screen
     * @return root view
     */
    protected ViewGroup getRootView() {
        // Null before onCreateView has run; the cast throws ClassCastException if the layout's
        // root element is not a ViewGroup.
        return (ViewGroup) this.rootView;
    }

    /**
     * Returns activity's action bar
     * @return action bar
     */
    protected ActionBar getActionBar() {
        return getAppCompatActivity().getSupportActionBar();
    }

    /**
     * Returns App Compat Activity
     * @return An instance of AppCompatActivity
     */
    protected AppCompatActivity getAppCompatActivity() {
        // Throws ClassCastException when the fragment is hosted by an activity that is not an
        // AppCompatActivity.
        return (AppCompatActivity) super.getActivity();
    }

    /**
     * Returns collapsing tool bar layout
     * @return collapsing tool bar layout
     */
    protected CollapsingToolbarLayout getCollapsingToolbarLayout() {
        // Searches the whole activity's view hierarchy rather than this fragment's root, and
        // yields null when the activity layout has no view with this id.
        return (CollapsingToolbarLayout) this.getActivity().findViewById(R.id.toolbar_layout);
    }

}
