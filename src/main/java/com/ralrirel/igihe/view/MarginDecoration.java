/*
 * Converts 4dp to pixels once and returns that margin for every side of every item.
 */
package com.ralrirel.igihe.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the items of a list by 4dp on every side.
 */
public class MarginDecoration extends RecyclerView.ItemDecoration {
    private int margin;

    public MarginDecoration(Context context) {
        // At density 2.0 this rounds to 8 pixels, at 1.5 to 6; neighbouring items each add theirs,
        // so the gap between items is twice the edge margin.
        margin = Math.round(4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(margin, margin, margin, margin);
    }
}
