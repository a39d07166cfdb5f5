/*
 * Fills the base dialog's body with the dialog_progress layout, stretched to full width; the title
 * and buttons still come from BaseDialog's setters.
 */
package com.ralrirel.igihe.dialog;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ralrirel.igihe.R;

public class ProgressDialog extends BaseDialog {

    @Override
    protected void onInitiate() {
        super.onInitiate();
        final ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_progress, null);
        viewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(viewGroup);
    }
}
