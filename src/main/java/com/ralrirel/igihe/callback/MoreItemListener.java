/*
 * A View click listener that also gets a callback carrying a ViewFlipper.
 */
package com.ralrirel.igihe.callback;

import android.view.View;
import android.widget.ViewFlipper;

public interface MoreItemListener extends View.OnClickListener {

    void onMoreItemClicked(ViewFlipper view);
}
