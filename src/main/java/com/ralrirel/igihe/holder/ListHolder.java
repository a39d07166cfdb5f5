/*
 * Base holder whose constructor calls setupItemView so each subclass caches its child views once.
 */
package com.ralrirel.igihe.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ListHolder extends RecyclerView.ViewHolder {
    public ListHolder(View itemView){
        super(itemView);
        // This runs inside the superclass constructor, before subclass field initializers run, so
        // a subclass field given an initializer would overwrite the value set here.
        setupItemView(itemView);
    }
    protected abstract void setupItemView(View itemView);
}
