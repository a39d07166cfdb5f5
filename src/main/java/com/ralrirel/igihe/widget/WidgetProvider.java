/*
 * Drives a single-article widget that pages through feed positions 0 to 4 of the cached slide
 * feed. onUpdate parses the cache entry for the slide URL, picks the entry at the index held in
 * IgihePreferences, and renders its title, image and open-article click into every widget
 * instance. The back and forward buttons broadcast ACTION_BACK and ACTION_FORWARD to this same
 * provider. onReceive shifts the stored index, wrapping within 0 to 4, and updateWidget then sends
 * an update broadcast that reruns onUpdate with the new index.
 */
package com.ralrirel.igihe.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.widget.RemoteViews;

import com.ralrirel.igihe.DetailsActivity;
import com.ralrirel.igihe.R;
import com.ralrirel.igihe.util.IgihePreferences;
import com.ralrirel.igihe.view.RalewayTypefaceSpan;
import com.ralrirel.igihe.webservice.CacheManager;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import rw.ralrirel.mobitlanguagelibrary.RalrirelLanguage;

public class WidgetProvider extends AppWidgetProvider {
    private final String ACTION_BACK = "ACTION_BACK";
    private final String ACTION_FORWARD = "ACTION_FORWARD";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        try {
            String url = context.getString(R.string.web_service_rubrique_slide);
            String objectString = CacheManager.findCacheEntry(context, url);

            // A failure before the matching entry is reached is logged below and leaves every
            // widget unchanged.
            JSONObject object = new JSONObject(objectString);
            JSONArray nodes = object.getJSONArray("nodes");
            for (int nodeIndex = 0; nodeIndex < nodes.length(); nodeIndex++) {
                JSONObject nodeObject = nodes.getJSONObject(nodeIndex);
                JSONObject node = nodeObject.getJSONObject("node");

                // If the stored index is not below the number of entries, nothing matches and no
                // widget is redrawn. For example, index 4 with a three-entry feed leaves the
                // widgets as they were.
                if (IgihePreferences.getWidgetItemId(context) == nodeIndex) {
                    RalrirelLanguage.changeLanguage(context, RalrirelLanguage.getDefaultLanguage(context));
                    // Every instance gets the same view, so all copies of the widget show the same
                    // article.
                    for (int appWidgetId : appWidgetIds) {
                        Spanned spanned = Html.fromHtml(node.getString(context.getString(R.string.field_article_title)));
                        String image = node.getString(context.getString(R.string.field_article_image));

                        SpannableString spannable = new SpannableString(spanned);
                        Typeface ralewayTypeface = Typeface.createFromAsset(context.getAssets(), "Raleway-Italic.ttf");
                        spannable.setSpan(new RalewayTypefaceSpan("", ralewayTypeface), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.remote_view_widget);
                        remoteViews.setTextViewText(R.id.remote_view_stack_widget_textView, spannable);
                        // Picasso loads asynchronously and applies the bitmap to the image view of
                        // all the given widget ids. With ids {3, 8}, this line runs twice and each
                        // load targets both widgets.
                        Picasso.with(context).load(image).error(R.drawable.ic_thumb_slide).placeholder(R.drawable.ic_thumb_slide).into(remoteViews, R.id.remote_view_stack_widget_item_imageView, appWidgetIds);

                        Intent intent = new Intent(context, DetailsActivity.class);
                        // Using the article URL as the action makes this intent differ from those
                        // of other articles. FLAG_UPDATE_CURRENT then keeps the extras current
                        // without cancelling the PendingIntent that another widget was given.
                        intent.setAction(node.getString(context.getString(R.string.field_article_url)));
                        intent.putExtra("url", url);
                        intent.putExtra(context.getString(R.string.field_article_id), node.getString(context.getString(R.string.field_article_id)));
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        remoteViews.setOnClickPendingIntent(R.id.remote_view_stack_widget_textView, pendingIntent);
                        remoteViews.setOnClickPendingIntent(R.id.remote_view_stack_widget_item_imageView, pendingIntent);

                        remoteViews.setOnClickPendingIntent(R.id.remote_view_stack_widget_item_back, getPendingSelfIntent(context, ACTION_BACK));
                        remoteViews.setOnClickPendingIntent(R.id.remote_view_stack_widget_item_forward, getPendingSelfIntent(context, ACTION_FORWARD));

                        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getCanonicalName(), "Error while parsing json object", e);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Builds a broadcast back to this provider class. The two actions differ, so even with request
     * code 0 and no flags they yield separate PendingIntents.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive routes the standard widget broadcasts, including the update sent by
        // updateWidget, to onUpdate. The custom actions pass through it to the switch.
        super.onReceive(context, intent);

        switch (intent.getAction()) {
            case ACTION_BACK:
                if (IgihePreferences.getWidgetItemId(context) > 0) {
                    IgihePreferences.setWidgetItemId(context, (IgihePreferences.getWidgetItemId(context) - 1));
                } else {
                    // wrap around to the last item reachable by forward navigation
                    IgihePreferences.setWidgetItemId(context, 4);
                }
                // The new index is saved before the broadcast, so the onUpdate that the broadcast
                // triggers reads the updated value.
                updateWidget(context);
                break;
            case ACTION_FORWARD:
                // Forward stops at index 4 and wraps to 0, as in 3 → 4 → 0, so the buttons never
                // reach positions past 4.
                if (IgihePreferences.getWidgetItemId(context) < 4) {
                    IgihePreferences.setWidgetItemId(context, (IgihePreferences.getWidgetItemId(context) + 1));
                } else {
                    IgihePreferences.setWidgetItemId(context, 0);
                }
                updateWidget(context);
                break;
            default:
                break;
        }
    }

    private void updateWidget(Context context) {
        ComponentName componentName = new ComponentName(context, getClass());
        // Collects every placed instance of this provider, so the update covers all of them and
        // not only the one whose button was tapped.
        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(componentName);
        Intent intentUpdate = new Intent(context, getClass());
        intentUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        context.sendBroadcast(intentUpdate);
    }
}
