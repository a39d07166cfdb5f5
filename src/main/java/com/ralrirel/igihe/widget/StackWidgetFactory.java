/*
 * Supplies the rows of a stacked collection widget from the cached slide feed. onDataSetChanged
 * parses the cache entry for the slide web-service URL into objectList, and getCount and getViewAt
 * read that list by position. Each row shows the article title in a Raleway italic span with its
 * image, and carries a fill-in intent that the host merges into the click template set by the
 * provider.
 */
package com.ralrirel.igihe.widget;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ralrirel.igihe.R;
import com.ralrirel.igihe.view.RalewayTypefaceSpan;
import com.ralrirel.igihe.webservice.CacheManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class StackWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context;
    /**
     * Holds one article object per feed entry, in feed order; it is cleared and refilled on every
     * onDataSetChanged and emptied in onDestroy.
     */
    private List<JSONObject> objectList;
    /**
     * Read from the service intent and copied into each row's click extras; it stays
     * AppWidgetManager.INVALID_APPWIDGET_ID when the extra is absent.
     */
    private int appWidgetId;
    private Handler handler;

    public StackWidgetFactory(Context context, Intent intent) {
        this.context = context;
        objectList = new ArrayList<>();
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        handler = new Handler();
    }


    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {
        // Clearing first means a failed read leaves only the nodes parsed before the failure. If
        // the cache entry is not valid JSON, no nodes are added, getCount returns zero and the
        // empty view shows.
        objectList.clear();
        String url = context.getString(R.string.web_service_rubrique_slide);
        String objectString = CacheManager.findCacheEntry(context, url);
        try {
            JSONObject object = new JSONObject(objectString);
            JSONArray nodes = object.getJSONArray("nodes");
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject nodeObject = nodes.getJSONObject(i);
                // Each element of "nodes" must wrap its article under a "node" key; an element
                // without one throws and ends the loop at that index.
                objectList.add(nodeObject.getJSONObject("node"));
            }
        } catch (Exception e) {
            Log.e(getClass().getCanonicalName(), "Error while parsing json object", e);
        }
    }

    @Override
    public void onDestroy() {
        objectList.clear();
    }

    @Override
    public int getCount() {
        return objectList.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.remote_view_stack_widget_item);

        // A position at or beyond the list size yields the bare item layout with no text, image or
        // click intent.
        if (position < objectList.size()) {
            try {
                JSONObject object = objectList.get(position);

                Spanned spanned = Html.fromHtml(object.getString(context.getString(R.string.field_article_title)));

                String imageUrl = object.getString(context.getString(R.string.field_article_image));
                // get() loads the bitmap synchronously on this thread, before any view is set, so
                // an exception here or in the field lookups above leaves the whole row blank.
                Bitmap bitmap = Picasso.with(context).load(imageUrl).error(R.drawable.ic_thumb_slide).placeholder(R.drawable.ic_thumb_slide).get();

                SpannableString spannable = new SpannableString(spanned);
                Typeface ralewayTypeface = Typeface.createFromAsset(context.getAssets(), "Raleway-Italic.ttf");
                // Wraps the whole title, from 0 to its length, in a single span built on the
                // italic font asset; an empty title gives a zero-length span.
                spannable.setSpan(new RalewayTypefaceSpan("", ralewayTypeface), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                remoteViews.setTextViewText(R.id.remote_view_stack_widget_textView, spannable);
                remoteViews.setImageViewBitmap(R.id.remote_view_stack_widget_item_imageView, bitmap);

                String url = context.getString(R.string.web_service_rubrique_slide);
                Bundle bundle = new Bundle();
                bundle.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                bundle.putString("url", url);
                // The article id is stored under the same resource string that names its JSON
                // field.
                bundle.putString(context.getString(R.string.field_article_id), object.getString(context.getString(R.string.field_article_id)));

                final Intent fillInIntent = new Intent();
                fillInIntent.putExtras(bundle);
                fillInIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // The title and the image share one fill-in intent, so tapping either opens the
                // same article.
                remoteViews.setOnClickFillInIntent(R.id.remote_view_stack_widget_textView, fillInIntent);
                remoteViews.setOnClickFillInIntent(R.id.remote_view_stack_widget_item_imageView, fillInIntent);
            } catch (Exception e) {
                Log.d(getClass().getName(), "Error while parsing Json object", e);
            }
        }
        return remoteViews;
    }

    @Override
    public RemoteViews getLoadingView() {
        return new RemoteViews(context.getPackageName(), R.layout.remote_view_widget_preview);
    }

    @Override
    public int getViewTypeCount() {
        // getViewAt only ever returns the one item layout.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so an article's id changes whenever the feed order changes: they
        // are not stable.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
