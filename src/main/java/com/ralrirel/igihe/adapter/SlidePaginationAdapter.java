/*
 * Feeds a pager of SlideFragments. Each fragment gets a Bundle holding its position and its JSON
 * object serialized as text, and the page count is the list size.
 */
package com.ralrirel.igihe.adapter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralrirel.igihe.fragment.SlideFragment;

import java.util.List;

import org.json.JSONObject;

public class SlidePaginationAdapter extends FragmentStatePagerAdapter {
    private List<JSONObject> objectList;

    public SlidePaginationAdapter(FragmentManager fm, List<JSONObject> objectList) {
        super(fm);
        this.objectList = objectList;
    }

    @Override
    public SlideFragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        // The object goes in as JSON text, so the fragment receives a string copy rather than the
        // list's object.
        bundle.putString("data", objectList.get(position).toString());

        SlideFragment slideFragment = new SlideFragment();
        slideFragment.setBundle(bundle);

        return slideFragment;
    }

    @Override
    public int getCount() {
        return objectList.size();
    }

    /**
     * Returning POSITION_NONE makes notifyDataSetChanged discard and rebuild every page, so list
     * changes show on pages that already exist.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
