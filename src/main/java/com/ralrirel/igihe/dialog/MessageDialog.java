/*
 * Shows an optional text message in the base dialog's body, set through the chainable setMessage
 * before the view is created.
 */
package com.ralrirel.igihe.dialog;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrirel.igihe.R;

public class MessageDialog extends BaseDialog {

    private String message;

    @Override
    protected void onInitiate() {
        super.onInitiate();
        final ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_message, null);
        // The layout is inflated without a parent, so its layout params are set by hand to fill
        // the width.
        viewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // With no message the body is left untouched.
        if (getMessage() != null) {
            setContentView(viewGroup);
            // The message TextView is found through the root view, so it exists only after
            // setContentView has added the inflated layout.
            getMessageTextView().setText(getMessage());
        }
    }

    private String getMessage() {
        return message;
    }

    public MessageDialog setMessage(String message) {
        this.message = message;
        return MessageDialog.this;
    }

    private TextView getMessageTextView() {
        return (TextView) getRootView().findViewById(R.id.dialog_message_body);
    }
}
