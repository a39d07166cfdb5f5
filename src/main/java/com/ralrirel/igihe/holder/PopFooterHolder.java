/*
 * Holder for a footer row in the pop list that keeps no child views.
 */
package com.ralrirel.igihe.holder;

import android.view.View;

public class PopFooterHolder extends ListHolder {
    public PopFooterHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void setupItemView(View itemView) {
        // not implemented
    }
}
