/*
 * Holder for a forex list header row that keeps no child views, since nothing is looked up.
 */
package com.ralrirel.igihe.holder;

import android.view.View;

public class ForexHeaderHolder extends ListHolder {
    public ForexHeaderHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void setupItemView(View itemView) {
        //not implemented
    }
}
