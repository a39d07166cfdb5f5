/*
 * Row holder for a dialog list that caches its single text view, looked up once when the
 * ListHolder constructor calls setupItemView.
 */
package com.ralrirel.igihe.holder;

import android.view.View;
import android.widget.TextView;

import com.ralrirel.igihe.R;

public class ChooserHolder extends ListHolder {
    private TextView appNameTextView;

    public ChooserHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void setupItemView(View itemView) {
        appNameTextView=(TextView) itemView.findViewById(R.id.dialog_list_item_textView);
    }

    public TextView getAppNameTextView(){
        return appNameTextView;
    }
}
