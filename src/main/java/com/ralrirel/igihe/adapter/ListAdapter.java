/*
 * Holds the data list that the list adapters bind to their ListHolder rows, and hands its items
 * out by data position.
 */
package com.ralrirel.igihe.adapter;

import android.support.v7.widget.RecyclerView;

import com.ralrirel.igihe.holder.ListHolder;

import java.util.List;

import org.json.JSONObject;

/**
 * Base adapter over a list of JSON objects. The list is shared with the caller, which changes it in
 * place and then notifies the adapter.
 */
public abstract class ListAdapter extends RecyclerView.Adapter<ListHolder> {
    private List<JSONObject> objectList;

    public ListAdapter(List<JSONObject> objectList) {
        this.objectList = objectList;
    }

    public List<JSONObject> getObjectList() {
        return objectList;
    }

    public JSONObject getItem(int position) {
        // Takes a data position, so an adapter with a header row must shift a row position before
        // calling this; an out-of-range index throws.
        return objectList.get(position);
    }

    /**
     * Counts the data only; subclasses add their header or footer rows to it.
     */
    @Override
    public int getItemCount() {
        return objectList.size();
    }
}
