/*
 * Row holder for the pop image list, caching an image view and a floating action button from the
 * settings layout. ListHolder's constructor looks both up once, so an adapter can set the picture
 * and attach button handlers from the getters.
 */
package com.ralrirel.igihe.holder;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageView;

import com.ralrirel.igihe.R;

public class PopImageHolder extends ListHolder {
    private ImageView imageView;
    private FloatingActionButton floatingActionButton;

    public PopImageHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void setupItemView(View itemView) {
        imageView=(ImageView) itemView.findViewById(R.id.fragment_settings_pop_item_imageView);
        floatingActionButton=(FloatingActionButton) itemView.findViewById(R.id.fragment_settings_pop_item_floatingActionButton);
    }

    public ImageView getImageView(){
        return imageView;
    }

    public FloatingActionButton getFloatingActionButton(){
        return floatingActionButton;
    }
}
