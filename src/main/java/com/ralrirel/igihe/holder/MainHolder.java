/*
 * Row holder for the main article list, caching the image, title and body views of one item. The
 * lookups run once through the ListHolder constructor, so an adapter can fill the image and text
 * for each bind from the getters.
 */
package com.ralrirel.igihe.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrirel.igihe.R;

public class MainHolder extends ListHolder {
    private ImageView imageView;
    private TextView titleView,bodyView;

    public MainHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void setupItemView(View itemView) {
        imageView=(ImageView)itemView.findViewById(R.id.fragment_main_item_imageView);
        titleView=(TextView)itemView.findViewById(R.id.fragment_main_item_title);
        bodyView=(TextView)itemView.findViewById(R.id.fragment_main_item_body);
    }

    public ImageView getImageView(){
        return imageView;
    }

    public TextView getTitleView(){
        return titleView;
    }

    public TextView getBodyView(){
        return bodyView;
    }
}
