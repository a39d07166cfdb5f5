/*
 * Builds a currency rate table. Position 0 is a header row from fragment_forex_header. Each later
 * position shows one JSON rate object (code, currency, buying, selling) in fragment_forex_item.
 * getItemViewType picks the type through isHeader, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder moves the position back by one to skip the header.
 */
package com.ralrirel.igihe.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrirel.igihe.R;
import com.ralrirel.igihe.holder.ForexHeaderHolder;
import com.ralrirel.igihe.holder.ForexHolder;
import com.ralrirel.igihe.holder.ListHolder;

import java.util.List;

import org.json.JSONObject;

public class ForexAdapter extends ListAdapter {
    public static final int ITEM_TYPE_HEADER = 1;
    public static final int ITEM_TYPE_ARTICLE = 2;

    private Context context;
    /**
     * Number of header rows ahead of the data. getItemCount adds it, and the fixed position - 1 in
     * binding assumes it is 1.
     */
    private int header = 1;

    public ForexAdapter(List<JSONObject> objectList) {
        super(objectList);
    }

    @Override
    public ListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        ListHolder listHolder;

        switch (viewType) {
            case ITEM_TYPE_ARTICLE:
                View itemView = LayoutInflater.from(context).inflate(R.layout.fragment_forex_item, parent, false);
                listHolder = new ForexHolder(itemView);
                break;
            // Any type other than ITEM_TYPE_ARTICLE, which here means ITEM_TYPE_HEADER, gets the
            // header layout.
            default:
                View headerView = LayoutInflater.from(context).inflate(R.layout.fragment_forex_header, parent, false);
                listHolder = new ForexHeaderHolder(headerView);
                break;
        }

        return listHolder;
    }

    @Override
    public void onBindViewHolder(ListHolder holder, int position) {
        // Header holders carry no data and are left as inflated.
        if(holder instanceof ForexHolder) {
            ForexHolder currencyHolder = (ForexHolder) holder;

            try {
                // Position 0 is the header, so adapter position 3 shows list element 2.
                JSONObject jsonObject = getObjectList().get(position - 1);
                currencyHolder.getCodeView().setText(jsonObject.getString(context.getString(R.string.field_forex_code)));
                currencyHolder.getCurrencyView().setText(jsonObject.getString(context.getString(R.string.field_forex_currency)));
                currencyHolder.getBuyingView().setText(jsonObject.getString(context.getString(R.string.field_forex_buying)));
                currencyHolder.getSellingView().setText(jsonObject.getString(context.getString(R.string.field_forex_selling)));
            } catch (Exception e) {
                Log.d(getClass().getName(), "Error while parsing JSON object", e);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? ITEM_TYPE_HEADER : ITEM_TYPE_ARTICLE;
    }

    @Override
    public int getItemCount() {
        // With an empty list the count is 1, so the header still appears.
        return header + super.getItemCount();
    }

    public boolean isHeader(int position) {
        return position == 0;
    }
}
