/*
 * Builds an email to a fixed address from a title, a message and a list of attached images. Images
 * come from a gallery or camera app picked in ImageChooserDialog and arrive in onActivityResult
 * under REQUEST_PICK_IMAGE, where they are appended to uriList. The adapter shows uriList plus a
 * footer cell: tapping the footer opens the chooser, and tapping an image removes it. pop checks
 * the text fields, then SendEmailChooserDialog calls onEmailChooser, which starts
 * ACTION_SEND_MULTIPLE; a RESULT_OK return clears the form and the list. The instance is retained,
 * so uriList and the pending camera uri survive activity recreation.
 */
package com.ralrirel.igihe.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.ralrirel.igihe.R;
import com.ralrirel.igihe.adapter.PopImageAdapter;
import com.ralrirel.igihe.callback.OnEmailChooserClicked;
import com.ralrirel.igihe.callback.OnImageChooserClicked;
import com.ralrirel.igihe.dialog.ImageChooserDialog;
import com.ralrirel.igihe.dialog.SendEmailChooserDialog;
import com.ralrirel.igihe.dialog.ShareChooserDialog;
import com.ralrirel.igihe.util.IgiheUtil;
import com.ralrirel.igihe.view.MarginDecoration;
import com.ralrirel.igihe.view.RalewayTypefaceSpan;

import java.util.ArrayList;

public class SettingsPopFragment
        extends BaseFragment
        implements View.OnClickListener, OnImageChooserClicked, OnEmailChooserClicked {

    /**
     * These codes tell the two kinds of activity result apart in onActivityResult.
     */
    private final int REQUEST_PICK_IMAGE = 100;
    private final int REQUEST_SEND_EMAIL = 101;
    private ArrayList<Uri> uriList;
    private PopImageAdapter popImageAdapter;
    /**
     * The camera output location. It is set just before a capture starts and read when the result
     * returns.
     */
    private Uri uri;


    /* Override */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields, including uri, when the activity is recreated
        // during a pending capture.
        setRetainInstance(true);
    }

    @Override
    protected void setupRootView() {
        setRootViewId(R.layout.fragment_settings_pop);
    }

    @Override
    protected void onInitiate() {
        // A retained instance keeps its list when its view is made again.
        if (uriList == null) {
            uriList = new ArrayList<Uri>();
        }
        // A new adapter is created for each new view, but it shares the same uriList object.
        popImageAdapter = new PopImageAdapter(uriList, this);
        getRecyclerView().addItemDecoration(new MarginDecoration(getContext()));
        getRecyclerView().setHasFixedSize(true);
        getRecyclerView().setAdapter(popImageAdapter);
        getSubmitButton().setOnClickListener(this);
    }

    @Override
    protected void onUpdateUI() {

        String title = getString(R.string.settings_pop_label);
        SpannableString spannableString = new SpannableString(title);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "Raleway-Bold.ttf");
        spannableString.setSpan(new RalewayTypefaceSpan("", typeface), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getActionBar().setTitle(spannableString);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_settings_pop_submit:
                pop();
                break;
            default:
                // Any click other than submit comes from a list cell. Image positions are used
                // directly as uriList indexes, and the footer sits after them.
                int position = getRecyclerView().getChildAdapterPosition(v);
                if (popImageAdapter.isFooter(position)) {
                    openGallery();
                } else {
                    uriList.remove(position);
                    popImageAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the form is cleared only after the email app
        // returns RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_IMAGE:
                    // A gallery pick returns the image in data. A camera capture given
                    // EXTRA_OUTPUT may return no data or an intent without it, so the uri
                    // prepared in onImageChooser is used.
                    if (data != null && data.getData() != null) {
                        addPhoto(data.getData());
                    } else if (uri != null) {
                        addPhoto(uri);
                    }
                    break;
                case REQUEST_SEND_EMAIL:
                    // After a send, the title, message and attachments are reset together.
                    getTitleEditText().setText("");
                    getMessageEditText().setText("");
                    uriList.clear();
                    popImageAdapter.notifyDataSetChanged();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onImageChooser(String action, ResolveInfo info) {

        Intent mIntent = new Intent(action);
        // The action string comes from the chosen entry and is matched with contains. An action
        // matching neither check is launched with no type and no output extra.
        if (action.contains(Intent.ACTION_PICK)) {
            mIntent.setType("image/*");
        } else if (action.contains(MediaStore.ACTION_IMAGE_CAPTURE)) {
            // A fresh output uri is stored before launch, because the capture result may not carry
            // it.
            uri = IgiheUtil.getOutputMediaFileUri(getContext());
            mIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }

        // An explicit component sends the intent straight to the app the user chose, with no
        // system chooser.
        String packageName = info.activityInfo.applicationInfo.packageName;
        ComponentName mComponentName = new ComponentName(packageName, info.activityInfo.name);
        mIntent.setComponent(mComponentName);
        // Gallery and camera share one request code; onActivityResult separates them by whether
        // data carries a uri.
        startActivityForResult(mIntent, REQUEST_PICK_IMAGE);

    }

    @Override
    public void onEmailChooser(ResolveInfo info) {

        try {
            Intent emailSenderIntent = new Intent();
            emailSenderIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            // Every collected uri is attached; an empty list is still put as the extra.
            emailSenderIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            emailSenderIntent.setType("message/rfc822");
            emailSenderIntent.putExtra(Intent.EXTRA_SUBJECT, getTitle());
            emailSenderIntent.putExtra(Intent.EXTRA_TEXT, getMessage());
            // The single recipient comes from a string resource.
            emailSenderIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.settings_pop_email)});

            String packageName = info.activityInfo.applicationInfo.packageName;
            ComponentName mComponentName = new ComponentName(packageName, info.activityInfo.name);
            emailSenderIntent.setComponent(mComponentName);
            startActivityForResult(emailSenderIntent, REQUEST_SEND_EMAIL);

        } catch (ActivityNotFoundException activityNotFoundException) {
            Log.d(getClass().getSimpleName(), "Error While sending email", activityNotFoundException);
        }

    }

    private void openGallery() {

        final ImageChooserDialog imageChooserDialog = new ImageChooserDialog();
        imageChooserDialog
                .setOnImageChooserClicked(this)
                .setTitle(getString(R.string.dialog_chooser_title))
                .setNegativeButton(getString(R.string.dialog_button_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageChooserDialog.dismiss();
                    }
                })
                .show(getFragmentManager(), ShareChooserDialog.class.getSimpleName());

    }

    private void pop() {
        // Title is checked before message, so only one error shows at a time. Both getters trim,
        // so text made only of whitespace counts as empty.
        if (getTitle().isEmpty()) {
            getTitleEditText().setError(getString(R.string.settings_pop_error));
            getTitleEditText().startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake));
        } else if (getMessage().isEmpty()) {
            getMessageEditText().setError(getString(R.string.settings_pop_error));
            getMessageEditText().startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake));
        } else {
            final SendEmailChooserDialog sendEmailChooserDialog = new SendEmailChooserDialog();
            sendEmailChooserDialog
                    .setOnEmailChooserClicked(this)
                    .setTitle(getString(R.string.dialog_chooser_title))
                    .setNegativeButton(getString(R.string.dialog_button_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendEmailChooserDialog.dismiss();
                        }
                    })
                    .show(getFragmentManager(), ShareChooserDialog.class.getSimpleName());
        }
    }

    /* Private */
    private void addPhoto(Uri data) {
        // There is no duplicate check, so the same uri can be attached twice.
        uriList.add(data);
        popImageAdapter.notifyDataSetChanged();
    }

    private String getTitle() {
        return getTitleEditText().getText().toString().trim();
    }

    private String getMessage() {
        return getMessageEditText().getText().toString().trim();
    }

    private EditText getTitleEditText() {
        return (EditText) getRootView().findViewById(R.id.fragment_settings_pop_title);
    }

    private EditText getMessageEditText() {
        return (EditText) getRootView().findViewById(R.id.fragment_settings_pop_message);
    }

    private View getSubmitButton() {
        return getRootView().findViewById(R.id.fragment_settings_pop_submit);
    }

    private RecyclerView getRecyclerView() {
        return (RecyclerView) getRootView().findViewById(R.id.fragment_settings_pop_recyclerView);
    }
}
