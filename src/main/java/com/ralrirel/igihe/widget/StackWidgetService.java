/*
 * Hands each bind request a StackWidgetFactory built on the application context and the requesting
 * intent, from which the factory reads the widget id.
 */
package com.ralrirel.igihe.widget;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class StackWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new StackWidgetFactory(getApplicationContext(), intent);
    }
}
