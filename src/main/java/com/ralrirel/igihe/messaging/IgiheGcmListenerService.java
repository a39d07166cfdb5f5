/*
 * Turns incoming GCM push messages into article notifications. When notifications are enabled, the
 * message's language is applied and the article id it carries is sent to NotificationService. The
 * success callback takes the first returned node and showNotification builds a custom
 * notification: a bold Raleway title, a Picasso-loaded image, and a tap action that opens
 * DetailsActivity with the article JSON. Sound and vibration follow preferences, and the article
 * id is used as the notification id, so a later push for the same article replaces the earlier
 * notification.
 */
package com.ralrirel.igihe.messaging;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GcmListenerService;
import com.ralrirel.igihe.DetailsActivity;
import com.ralrirel.igihe.R;
import com.ralrirel.igihe.callback.NotificationServiceCallback;
import com.ralrirel.igihe.util.IgihePreferences;
import com.ralrirel.igihe.view.RalewayTypefaceSpan;
import com.ralrirel.igihe.webservice.HttpUrlParameter;
import com.ralrirel.igihe.webservice.NotificationService;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import rw.ralrirel.mobitlanguagelibrary.RalrirelLanguage;

public class IgiheGcmListenerService extends GcmListenerService implements NotificationServiceCallback {
    public IgiheGcmListenerService() {
        //not implemented
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // With notifications off, the message is dropped before any language change or network
        // call.
        if(IgihePreferences.isNotificationEnabled(getApplicationContext())) {
            String language = data.getString(getString(R.string.field_push_lang));
            // The push language is first stored as the default and then read back and applied, so
            // the notification text uses the message's language.
            RalrirelLanguage.setDefaultLanguage(getApplicationContext(), language);
            RalrirelLanguage.changeLanguage(getApplicationContext(), RalrirelLanguage.getDefaultLanguage(getApplicationContext()));
            loadRemoteData(data);
        }
    }

    // fetches the full article using the id carried by the push message
    private void loadRemoteData(Bundle data){
        HttpUrlParameter parameter=new HttpUrlParameter();
        // The push's article id is sent under the request's own field name, as a string.
        parameter.put(getString(R.string.field_id_article),data.getString(getString(R.string.field_push_article_id)));
        new NotificationService(getApplicationContext(),this,parameter).execute();
    }

    private void showNotification(JSONObject object){
        try {
            Intent targetIntent = new Intent(getApplicationContext(), DetailsActivity.class);
            // The article URL as action makes each article's Intent distinct, so
            // PendingIntent.getActivity with the shared request code 0 does not hand back an
            // earlier article's PendingIntent and extras.
            targetIntent.setAction(object.getString(getString(R.string.field_article_url)));
            // DetailsActivity gets the whole article JSON as a string under "node".
            targetIntent.putExtra("node",object.toString());
            // FLAG_ONE_SHOT lets the PendingIntent be sent only once.
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),0, targetIntent, PendingIntent.FLAG_ONE_SHOT);
            // Html.fromHtml turns entities and tags in the title into plain text before styling.
            String title = Html.fromHtml(object.getString(getString(R.string.field_article_title))).toString();
            SpannableString spannableString=new SpannableString(title);
            Typeface typeface=Typeface.createFromAsset(getApplicationContext().getAssets(),"Raleway-Bold.ttf");
            // The span covers the whole title, from 0 to its length.
            spannableString.setSpan(new RalewayTypefaceSpan("",typeface),0,spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            RemoteViews remoteViews=new RemoteViews(getPackageName(),R.layout.remote_view_notification);
            remoteViews.setTextViewText(R.id.remote_view_notification_textView,spannableString);
            // The custom RemoteViews layout carries the styled title; the standard title and text
            // are also set on the builder.
            NotificationCompat.Builder builder = new NotificationCompat.Builder
                    (getApplicationContext())
                    .setSmallIcon(R.drawable.ic_stat)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(spannableString)
                    .setContent(remoteViews)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent)
                    .setTicker(spannableString)
                    .setPriority(Notification.PRIORITY_HIGH);
            Notification notification = builder.build();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // bigContentView exists from Jelly Bean on, so the expanded notification uses the
                // same layout as the collapsed one.
                notification.bigContentView=remoteViews;
            }
            // Tapping the notification dismisses it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            if(IgihePreferences.isNotificationSoundEnabled(getApplicationContext())) {
                // Sound and vibration are ORed into defaults separately, so either, both or
                // neither can be enabled.
                notification.defaults |= Notification.DEFAULT_SOUND;
            }

            if(IgihePreferences.isNotificationVibrateEnabled(getApplicationContext())) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }

            // The article id must parse as an int; otherwise NumberFormatException is caught below
            // and no notification is shown.
            int notificationId=Integer.valueOf(object.getString(getString(R.string.field_article_id)));
            // Picasso uses the notification id and object to post the notification again once the
            // image is loaded into the remote view, with the status icon as placeholder and on
            // error.
            Picasso.with(getApplicationContext()).load(object.getString(getString(R.string.field_article_image))).error(R.drawable.ic_stat).placeholder(R.drawable.ic_stat).into(remoteViews,R.id.remote_view_notification_imageView,notificationId,notification);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Posted right away with the placeholder image, before the image download finishes.
            notificationManager.notify(notificationId, notification);
        }catch (Exception e){
            // Any JSON, parse or build error is logged and no notification is shown.
            Log.d(getClass().getName()," Error while parsing json object ",e);
        }
    }

    @Override
    public void onNotificationSucceeded(JSONObject data) {
        // Only the first element of "nodes" is used; a missing "nodes" or "node" key, or an empty
        // array, silently shows nothing.
        if(data.has("nodes")){
            try {
                JSONArray nodes=data.getJSONArray("nodes");
                if(nodes.length()>0){
                    JSONObject node=nodes.getJSONObject(0);
                    if(node.has("node")){
                        JSONObject object=node.getJSONObject("node");
                        showNotification(object);
                    }
                }
            }catch (Exception e){
                Log.d(getClass().getName()," Error while parsing json object ",e);
            }
        }
    }
}
