/*
 * A reusable DialogFragment shell that shows a full-width, frameless, untitled window built from
 * the dialog_base layout, with an optional title header, a swappable body and up to three footer
 * buttons. Callers configure it through chainable setters that only store values. onViewCreated
 * then calls onInitiate once, which reads those values and shows the matching header, button and
 * label views. Subclasses override onInitiate, call super first, and place their own view in the
 * body with setContentView. The stored values are only read during onInitiate, so setters called
 * after the view exists do not change what is displayed.
 */
package com.ralrirel.igihe.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ralrirel.igihe.R;

import java.io.Serializable;

public class BaseDialog extends DialogFragment implements Serializable {

    /**
     * A null title or action leaves the matching header or button views untouched.
     */
    private String title, negativeAction, neutralAction, positiveAction;
    private View.OnClickListener onClickListenerNegative, onClickListenerNeutral, onClickListenerPositive;
    private ViewGroup rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with the platform dialog theme drops the framework's own frame, so only
        // the inflated layout is drawn.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before content is added, which is why this happens
        // here on the freshly created dialog rather than later in onStart.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Done in onStart, after the dialog and its window exist, so the window fills the width
        // while its height follows the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // It is inflated without being attached to the container. It is kept in rootView because
        // every private finder searches from it, so none of them work before this runs.
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_base, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after the view hierarchy exists, so onInitiate and subclass overrides can find
        // child views.
        onInitiate();
    }

    /**
     * Each non-null value makes its views visible and fills them. The footer appears as soon as
     * any one action is set; for example, setting only a positive action shows the footer with
     * just the positive button. Nothing is hidden here, so a view is never switched back off.
     */
    protected void onInitiate() {
        if (getTitle() != null) {
            getHeaderView().setVisibility(View.VISIBLE);
            getTitleLabel().setText(title);
        }

        if (getNegativeAction() != null) {
            getFooterView().setVisibility(View.VISIBLE);
            getNegativeButton().setVisibility(View.VISIBLE);
            getNegativeLabel().setText(getNegativeAction());
            getNegativeButton().setOnClickListener(getOnClickListenerNegative());
        }

        if (getNeutralAction() != null) {
            getFooterView().setVisibility(View.VISIBLE);
            getNeutralButton().setVisibility(View.VISIBLE);
            getNeutralLabel().setText(getNeutralAction());
            getNeutralButton().setOnClickListener(getOnClickListenerNeutral());
        }

        if (getPositiveAction() != null) {
            getFooterView().setVisibility(View.VISIBLE);
            getPositiveButton().setVisibility(View.VISIBLE);
            getPositiveLabel().setText(getPositiveAction());
            getPositiveButton().setOnClickListener(getOnClickListenerPositive());
        }
    }

    /**
     * Replaces whatever is in the body with the single given view and reveals the body. It needs
     * rootView, so call it only from onInitiate or later.
     */
    protected BaseDialog setContentView(View view) {
        getBodyView().setVisibility(View.VISIBLE);
        getBodyView().removeAllViews();
        getBodyView().addView(view);
        return this;
    }

    /**
     * This only stores the title, which onInitiate reads, so call it before the dialog's view is
     * created.
     */
    public BaseDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * The label and listener are stored together. A null label leaves the button as it is even if
     * a listener is given.
     */
    public BaseDialog setNegativeButton(String action, View.OnClickListener listener) {
        setNegativeAction(action);
        setOnClickListenerNegative(listener);
        return this;
    }

    public BaseDialog setNeutralButton(String action, View.OnClickListener listener) {
        setNeutralAction(action);
        setOnClickListenerNeutral(listener);
        return this;
    }

    public BaseDialog setPositiveButton(String action, View.OnClickListener listener) {
        setPositiveAction(action);
        setOnClickListenerPositive(listener);
        return this;
    }

    /**
     * Null until onCreateView has run.
     */
    protected ViewGroup getRootView() {
        return rootView;
    }

    /**
     * Each finder looks its child up from rootView on every call rather than caching it.
     */
    private View getHeaderView() {
        return getRootView().findViewById(R.id.fragment_dialog_base_header);
    }

    private ViewGroup getBodyView() {
        return (ViewGroup) getRootView().findViewById(R.id.fragment_dialog_base_body);
    }

    private View getFooterView() {
        return getRootView().findViewById(R.id.fragment_dialog_base_footer);
    }

    private View getNegativeButton() {
        return getRootView().findViewById(R.id.fragment_dialog_base_negative_button);
    }

    private View getNeutralButton() {
        return getRootView().findViewById(R.id.fragment_dialog_base_neutral_button);
    }

    private View getPositiveButton() {
        return getRootView().findViewById(R.id.fragment_dialog_base_positive_button);
    }

    private TextView getTitleLabel() {
        return (TextView) getRootView().findViewById(R.id.fragment_dialog_base_title);
    }

    private TextView getNegativeLabel() {
        return (TextView) getRootView().findViewById(R.id.fragment_dialog_base_negative_label);
    }

    private TextView getNeutralLabel() {
        return (TextView) getRootView().findViewById(R.id.fragment_dialog_base_neutral_label);
    }

    private TextView getPositiveLabel() {
        return (TextView) getRootView().findViewById(R.id.fragment_dialog_base_positive_label);
    }

    private String getNegativeAction() {
        return negativeAction;
    }

    private void setNegativeAction(String negativeAction) {
        this.negativeAction = negativeAction;
    }

    private String getNeutralAction() {
        return neutralAction;
    }

    private void setNeutralAction(String neutralAction) {
        this.neutralAction = neutralAction;
    }

    private String getPositiveAction() {
        return positiveAction;
    }

    private void setPositiveAction(String positiveAction) {
        this.positiveAction = positiveAction;
    }

    private View.OnClickListener getOnClickListenerNegative() {
        return onClickListenerNegative;
    }

    private void setOnClickListenerNegative(View.OnClickListener onClickListenerNegative) {
        this.onClickListenerNegative = onClickListenerNegative;
    }

    private View.OnClickListener getOnClickListenerNeutral() {
        return onClickListenerNeutral;
    }

    private void setOnClickListenerNeutral(View.OnClickListener onClickListenerNeutral) {
        this.onClickListenerNeutral = onClickListenerNeutral;
    }

    private View.OnClickListener getOnClickListenerPositive() {
        return onClickListenerPositive;
    }

    private void setOnClickListenerPositive(View.OnClickListener onClickListenerPositive) {
        this.onClickListenerPositive = onClickListenerPositive;
    }

    private String getTitle() {
        return title;
    }

}
