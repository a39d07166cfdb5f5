/*
 * Binds every stacked widget instance to StackWidgetService and gives it a click template that
 * opens DetailsActivity. The rows' fill-in intents supply the extras for each article.
 */
package com.ralrirel.igihe.widget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.ralrirel.igihe.DetailsActivity;
import com.ralrirel.igihe.R;

import rw.ralrirel.mobitlanguagelibrary.RalrirelLanguage;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class StackWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RalrirelLanguage.changeLanguage(context, RalrirelLanguage.getDefaultLanguage(context));
        for (int appWidgetId : appWidgetIds) {
            Intent intent = new Intent(context, StackWidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Extras are ignored when intents are compared, so putting the intent's own URI form
            // into its data keeps each widget id's intent distinct and gives each widget its own
            // factory.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.remote_view_stack_widget);
            // The single-argument setRemoteAdapter exists from Ice Cream Sandwich on; Honeycomb
            // needs the form that also takes the widget id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                remoteViews.setRemoteAdapter(R.id.remote_view_stack_widget_stackView, intent);
            } else {
                remoteViews.setRemoteAdapter(appWidgetId, R.id.remote_view_stack_widget_stackView, intent);
            }
            // This view is shown whenever the factory's getCount returns zero.
            remoteViews.setEmptyView(R.id.remote_view_stack_widget_stackView, R.id.remote_view_stack_widget_emptyView);


            //Template for clicking
            Intent clickIntent = new Intent(context, DetailsActivity.class);
            clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The request code is 0 for every widget, so this data URI is what makes the
            // PendingIntent differ per widget.
            clickIntent.setData(Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME)));

            final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, clickIntent, 0);
            remoteViews.setPendingIntentTemplate(R.id.remote_view_stack_widget_stackView, pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
