/*
 * Shows one article slide from a JSON string stored under "data" in the bundle given to setBundle.
 * It puts the HTML-parsed title in a text view and loads the image with Picasso; tapping anywhere
 * on the slide opens DetailsActivity for that article. setBundle must be called before the view
 * updates. A missing bundle or an unparseable string is only logged and leaves the views as the
 * layout defines them.
 */
package com.ralrirel.igihe.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrirel.igihe.DetailsActivity;
import com.ralrirel.igihe.R;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class SlideFragment extends BaseFragment implements View.OnClickListener {

    /**
     * A plain field rather than the fragment's arguments, so it holds only what setBundle gave
     * this instance.
     */
    private Bundle bundle;


    /* Override */
    @Override
    protected void setupRootView() {
        setRootViewId(R.layout.fragment_slide);
    }

    @Override
    protected void onInitiate() {
        getRootView().setOnClickListener(this);
    }

    @Override
    protected void onUpdateUI() {
        try {
            String data = getBundle().getString("data");
            JSONObject jsonObject = new JSONObject(data);
            getTextView().setText(Html.fromHtml(jsonObject.getString(getString(R.string.field_article_title))));
            // The same drawable is shown while loading and when the image fails to load.
            Picasso.with(getContext())
                    .load(jsonObject.getString(getString(R.string.field_article_image)))
                    .placeholder(R.drawable.ic_thumb_slide)
                    .error(R.drawable.ic_thumb_slide)
                    .into(getImageView());
        } catch (Exception exception) {
            Log.d(getClass().getName(), "Error while parsing JSON object", exception);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The JSON is parsed again on each tap rather than kept from onUpdateUI.
            String data = getBundle().getString("data");
            JSONObject jsonObject = new JSONObject(data);
            Intent intent = new Intent(getContext(), DetailsActivity.class);
            intent.putExtra(getString(R.string.field_article_id), jsonObject.getString(getString(R.string.field_article_id)));
            // Along with the article id, DetailsActivity receives the slide service URL under the
            // key "url".
            intent.putExtra("url", getString(R.string.web_service_rubrique_slide));
            startActivity(intent);
            getActivity()
                    .overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        } catch (Exception e) {
            Log.d(getClass().getName(), "Error while parsing JSON object", e);
        }
    }

    /* Getter & Setter */
    private ImageView getImageView() {
        return (ImageView) getRootView().findViewById(R.id.fragment_slide_imageView);
    }

    private TextView getTextView() {
        return (TextView) getRootView().findViewById(R.id.fragment_slide_textView);
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
