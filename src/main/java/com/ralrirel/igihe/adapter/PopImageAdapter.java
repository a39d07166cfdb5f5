/*
 * Shows image Uris followed by one footer cell. Positions below the list size are images that
 * Picasso loads, downscaled to 100dp. The last position is the footer from
 * fragment_settings_pop_footer. Image cells, their floating buttons and the footer all reach the
 * one click listener passed in.
 */
package com.ralrirel.igihe.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrirel.igihe.R;
import com.ralrirel.igihe.holder.ListHolder;
import com.ralrirel.igihe.holder.PopFooterHolder;
import com.ralrirel.igihe.holder.PopImageHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PopImageAdapter extends RecyclerView.Adapter<ListHolder> {
    public static final int ITEM_TYPE_ARTICLE = 1;
    public static final int ITEM_TYPE_FOOTER = 2;

    private Context context;
    private List<Uri> uriList;
    /**
     * One footer cell appended after the images; with an empty list only the footer shows.
     */
    private int footer = 1;
    private View.OnClickListener onClickListener;

    public PopImageAdapter(List<Uri> uriList, View.OnClickListener onClickListener) {
        super();
        this.uriList = uriList;
        this.onClickListener = onClickListener;
    }

    @Override
   public ListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        ListHolder listHolder;

        switch (viewType) {
            case ITEM_TYPE_ARTICLE:
                View view = LayoutInflater.from(context).inflate(R.layout.fragment_settings_pop_item, parent, false);
                view.setOnClickListener(onClickListener);
                PopImageHolder popImageHolder = new PopImageHolder(view);
                // The floating action button takes its own clicks. Forwarding them with
                // performClick makes a tap on it act like a tap on the row, so the shared listener
                // receives the row view.
                popImageHolder.getFloatingActionButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view.performClick();
                    }
                });
                listHolder = popImageHolder;
                break;
            default:
                View footerView = LayoutInflater.from(context).inflate(R.layout.fragment_settings_pop_footer, parent, false);
                footerView.setOnClickListener(onClickListener);
                listHolder = new PopFooterHolder(footerView);
                break;
        }

        return listHolder;
    }

    @Override
    public void onBindViewHolder(ListHolder listHolder, int position) {
        // Footer cells have nothing to bind.
        if(listHolder instanceof PopImageHolder) {
            PopImageHolder popImageHolder = (PopImageHolder) listHolder;
            Uri uri = uriList.get(position);

            Picasso.with(context).
                    load(uri).
                    resizeDimen(R.dimen.size_100dp, R.dimen.size_100dp).
                    placeholder(R.drawable.ic_thumb).
                    error(R.drawable.ic_thumb).
                    into(popImageHolder.getImageView());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? ITEM_TYPE_FOOTER : ITEM_TYPE_ARTICLE;
    }

    @Override
    public int getItemCount() {
        return uriList.size() + footer;
    }

    public boolean isFooter(int position) {
        // With 3 Uris, positions 0 to 2 are images and position 3 is the footer; getItemCount
        // returns 4.
        return position >= uriList.size();
    }
}
