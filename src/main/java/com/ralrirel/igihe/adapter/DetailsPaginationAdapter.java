/*
 * Feeds the details pager one DetailsFragment per JSON article, handing each fragment the object
 * at its position. The page count is the list size.
 */
package com.ralrirel.igihe.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralrirel.igihe.fragment.DetailsFragment;

import java.util.List;

import org.json.JSONObject;

public class DetailsPaginationAdapter extends FragmentPagerAdapter {
    private List<JSONObject> objectList;

    public DetailsPaginationAdapter(FragmentManager fm, List<JSONObject> objectList) {
        super(fm);
        this.objectList = objectList;
    }

    /**
     * FragmentPagerAdapter calls getItem only when the manager holds no fragment for that position
     * yet, so later list edits don't reach pages already created.
     */
    @Override
    public DetailsFragment getItem(int position) {
        DetailsFragment detailsFragment = new DetailsFragment();
        detailsFragment.setObject(objectList.get(position));
        return detailsFragment;
    }

    @Override
    public int getCount() {
        return objectList.size();
    }
}
