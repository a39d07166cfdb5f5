/*
 * Cache screen that shows how many files the cache holds and their total size, with a button that
 * clears it. The summary is filled on creation and filled again after a clear, which runs on a
 * background task.
 */
package com.ralrirel.igihe.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.ralrirel.igihe.R;
import com.ralrirel.igihe.view.RalewayTypefaceSpan;
import com.ralrirel.igihe.webservice.CacheManager;

import java.text.MessageFormat;

/**
 * A simple {@link Fragment} subclass.
 */
public class SettingsMemoryFragment extends BaseFragment implements View.OnClickListener {

    @Override
    protected void setupRootView() {
        setRootViewId(R.layout.fragment_settings_memory);

    }

    @Override
    protected void onInitiate() {

        initNews();
        getClearButton().setOnClickListener(this);
    }

    @Override
    protected void onUpdateUI() {

        String title = getString(R.string.settings_memory_label);
        SpannableString spannableString = new SpannableString(title);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "Raleway-Bold.ttf");
        spannableString.setSpan(new RalewayTypefaceSpan("", typeface), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        getActionBar().setTitle(spannableString);
    }

    private void initNews()
    {
        getNewsNumberTextView().setText(MessageFormat.format(getString(R.string.settings_memory_x_file), CacheManager.fileNumber(getContext())));
        // The size is shown in units of 1000 bytes, rounded to the nearest whole number: 2500
        // bytes gives 2.5, shown as 3.
        getNewsQuantityTextView().setText(getString(R.string.settings_memory_x_kilo, Math.round(CacheManager.fileAmount(getContext())/1000.0)));
    }

    private View getClearButton() {
    return getRootView().findViewById(R.id.fragment_settings_memory_news_delete);
    }

    private TextView getNewsNumberTextView() {
        return (TextView) getRootView().findViewById(R.id.fragment_settings_memory_news_number);
    }    private TextView getNewsQuantityTextView() {
        return (TextView) getRootView().findViewById(R.id.fragment_settings_memory_news_quantity);
    }

    @Override
    public void onClick(View view) {
        // Only the delete button's id is handled; any other view does nothing.
        switch (view.getId()) {
            case R.id.fragment_settings_memory_news_delete:
                // Clearing runs off the main thread; the summary is updated on the main thread
                // once it finishes, if the screen is still there.
                final Context context = getContext();
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        CacheManager.clearCache(context);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // initNews calls getString, which throws once the fragment is no longer
                        // attached, so the refresh is skipped then.
                        if (isAdded()) {
                            initNews();
                        }
                        super.onPostExecute(aVoid);
                    }
                }.execute();
                break;
        }
    }
}
