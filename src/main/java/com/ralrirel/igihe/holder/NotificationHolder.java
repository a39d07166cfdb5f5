/*
 * Holder whose whole row view is a SwitchCompat toggle; any other row type makes the constructor
 * throw ClassCastException.
 */
package com.ralrirel.igihe.holder;

import android.support.v7.widget.SwitchCompat;
import android.view.View;

public class NotificationHolder extends ListHolder {
    private SwitchCompat switchCompat;

    public NotificationHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void setupItemView(View itemView) {
        switchCompat=(SwitchCompat) itemView;
    }

    public SwitchCompat getSwitchCompat(){
        return switchCompat;
    }
}
