/*
 * Holder whose whole row view is a ViewFlipper; any other view type makes the constructor throw
 * ClassCastException.
 */
package com.ralrirel.igihe.holder;

import android.view.View;
import android.widget.ViewFlipper;

public class FooterHolder extends ListHolder {
    private ViewFlipper footerView;

    public FooterHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void setupItemView(View itemView) {
        footerView=(ViewFlipper) itemView;
    }

    public ViewFlipper getFooterView(){
        return footerView;
    }
}
