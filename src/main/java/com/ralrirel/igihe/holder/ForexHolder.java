/*
 * Row holder for one currency line of the forex list, caching four text views: code, currency
 * name, buying rate and selling rate. ListHolder's constructor looks them up once through
 * setupItemView, so binding code can set rates directly through the getters.
 */
package com.ralrirel.igihe.holder;

import android.view.View;
import android.widget.TextView;

import com.ralrirel.igihe.R;

public class ForexHolder extends ListHolder {
    /**
     * Left without initializers because setupItemView assigns them before this class's own field
     * setup would run.
     */
    private TextView codeView,currencyView,buyingView,sellingView;

    public ForexHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void setupItemView(View itemView) {
        codeView=(TextView) itemView.findViewById(R.id.fragment_forex_item_code);
        currencyView=(TextView) itemView.findViewById(R.id.fragment_forex_item_currency);
        buyingView=(TextView) itemView.findViewById(R.id.fragment_forex_item_buying);
        sellingView=(TextView) itemView.findViewById(R.id.fragment_forex_item_selling);
    }

    public TextView getCodeView(){
        return codeView;
    }

    public TextView getCurrencyView(){
        return currencyView;
    }

    public TextView getBuyingView(){
        return buyingView;
    }

    public TextView getSellingView(){
        return sellingView;
    }
}
