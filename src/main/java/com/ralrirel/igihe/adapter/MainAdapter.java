/*
 * Shows the article list followed by one footer. Positions below the list size bind a JSON article
 * into fragment_main_item: a Picasso thumbnail, plus the title and lead rendered from HTML. The
 * one position after the articles is the footer. getItemViewType decides through isFooter, and
 * onCreateViewHolder attaches the shared click listener to both article rows and the footer view.
 * The footer is hidden while the list is empty.
 */
package com.ralrirel.igihe.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrirel.igihe.R;
import com.ralrirel.igihe.holder.FooterHolder;
import com.ralrirel.igihe.holder.ListHolder;
import com.ralrirel.igihe.holder.MainHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONObject;

public class MainAdapter extends ListAdapter {
    public static final int ITEM_TYPE_ARTICLE = 1;
    public static final int ITEM_TYPE_FOOTER = 2;

    private Context context;
    /**
     * Number of footer rows appended after the articles; getItemCount adds it to the article
     * count.
     */
    private int footer = 1;
    private View.OnClickListener onClickListener;

    public MainAdapter(List<JSONObject> objectList, View.OnClickListener onClickListener) {
        super(objectList);
        this.onClickListener = onClickListener;
    }

    @Override
    public ListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        ListHolder listHolder;

        switch (viewType) {
            case ITEM_TYPE_ARTICLE:
                View itemView = LayoutInflater.from(context).inflate(R.layout.fragment_main_item, parent, false);
                // The same listener goes on article rows and on the footer view. Nothing else is
                // set here to tell them apart.
                itemView.setOnClickListener(onClickListener);
                listHolder = new MainHolder(itemView);
                break;
            default:
                View footerView = LayoutInflater.from(context).inflate(R.layout.footer_view, parent, false);
                FooterHolder footerHolder = new FooterHolder(footerView);
                footerHolder.getFooterView().setOnClickListener(onClickListener);
                listHolder = footerHolder;
                break;
        }

        return listHolder;
    }

    @Override
    public void onBindViewHolder(ListHolder holder, int position) {
        if(holder instanceof MainHolder) {
            MainHolder articleHolder = (MainHolder) holder;

            try {
                JSONObject jsonObject = getObjectList().get(position);

                // Picasso loads the image URL asynchronously. ic_thumb shows while it loads and
                // stays if the load fails.
                Picasso.with(context).
                        load(jsonObject.getString(context.getString(R.string.field_article_image))).
                        error(R.drawable.ic_thumb).
                        placeholder(R.drawable.ic_thumb).
                        into(articleHolder.getImageView());
                articleHolder.getTitleView().setText(Html.fromHtml(jsonObject.getString(context.
                        getString(R.string.field_article_title))));
                articleHolder.getBodyView().setText(Html.fromHtml(jsonObject.getString(context.
                        getString(R.string.field_article_lead))));
            } catch (Exception e) {
                Log.d(getClass().getName(), "Error while parsing JSON object", e);
            }
        } else {
            FooterHolder footerHolder = (FooterHolder) holder;

            // super.getItemCount() is the article count without the footer. With no articles the
            // footer is GONE, so an empty list shows nothing.
            if(super.getItemCount() > 0)
                footerHolder.getFooterView().setVisibility(View.VISIBLE);
            else footerHolder.getFooterView().setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? ITEM_TYPE_FOOTER : ITEM_TYPE_ARTICLE;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + footer;
    }

    public boolean isFooter(int position) {
        // With 5 articles, positions 0 to 4 are articles and position 5 is the footer;
        // getItemCount returns 6.
        return position >= super.getItemCount();
    }
}
