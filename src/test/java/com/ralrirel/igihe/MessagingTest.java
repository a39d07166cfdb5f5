/*
 * Drives the push-message path from start to end. The main activity queues the registration
 * service, which stores a token and queues device registration, which stores the device id the
 * server returns. A token refresh clears the token and queues registration again. Incoming
 * messages go to the listener service, which sets the default language and posts a notification
 * whose tap opens the article. Services run one at a time from the application's started-service
 * queue, so each test depends on the order they are queued in, and preferences are the shared
 * state read after every step.
 */
package com.ralrirel.igihe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.ralrirel.igihe.messaging.DeviceRegistrationService;
import com.ralrirel.igihe.messaging.IgiheGcmListenerService;
import com.ralrirel.igihe.messaging.IgiheInstanceIDListenerService;
import com.ralrirel.igihe.messaging.RegistrationIntentService;
import com.ralrirel.igihe.util.IgihePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import rw.ralrirel.mobitlanguagelibrary.RalrirelLanguage;

/**
 * Device registration with the push server, and push messages turned into notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest extends Host {
    /**
     * One application for the whole test, so the started-service queue, the preferences and the
     * notification manager the helpers read are the ones the services write to.
     */
    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * Runs the service that the app started last, as the phone would, until its work is done.
     */
    private void runStartedService(Class<? extends Service> type) throws InterruptedException {
        // getNextStartedService removes the intent from the queue, so each call consumes one
        // start, and the assertion fails if a different service was queued ahead of the expected
        // one.
        Intent intent = shadowOf(application).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1, as a first start
        // would.
        ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        Service service = controller.get();
        // Done once it stops itself or, working on a thread of its own, starts the next service.
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf() && shadowOf(application).peekNextStartedService() == null; i++) {
            // At most 100 rounds, so a service that never finishes lets the test go on and fail on
            // the following assertions instead of hanging; peekNextStartedService leaves the
            // queued start for the next runStartedService call.
            settle();
        }
        // Ends this instance's lifecycle before the next service of any type is built.
        controller.destroy();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Builds the message the listener service receives, with sender "1000", the language and the
     * article id as extras, and hands it straight to a new service instance; settle() lets the
     * work it starts finish before notifications are inspected.
     */
    private void push(String language, String article) throws InterruptedException {
        Intent message = new Intent(application, IgiheGcmListenerService.class)
                .putExtra("from", "1000").putExtra("lang", language).putExtra("article_id", article);
        Robolectric.buildService(IgiheGcmListenerService.class, message).create().startCommand(0, 1);
        settle();
    }

    @Test
    public void startRegistersTheDeviceWithAFreshToken() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Launch queued only the registration service; running it leaves a token in preferences
        // and queues device registration.
        runStartedService(RegistrationIntentService.class);
        String token = IgihePreferences.getGcmRegistrationToken(application);
        assertNotNull(token);
        runStartedService(DeviceRegistrationService.class);
        // The first registration of this device gets id 1 from the server.
        assertEquals(1, IgihePreferences.getDeviceId(application));

        // A stored token is sent again, and the same serial and token keep their device id.
        application.startService(new Intent(application, RegistrationIntentService.class));
        // Running registration again with a stored token keeps that token and still queues device
        // registration.
        runStartedService(RegistrationIntentService.class);
        assertEquals(token, IgihePreferences.getGcmRegistrationToken(application));
        runStartedService(DeviceRegistrationService.class);
        assertEquals(1, IgihePreferences.getDeviceId(application));

        // With the server stopped, the same registration fails and the stored device id falls to
        // 0.
        server.stop();
        application.startService(new Intent(application, DeviceRegistrationService.class));
        runStartedService(DeviceRegistrationService.class);
        assertEquals(0, IgihePreferences.getDeviceId(application));
    }

    @Test
    public void tokenRefreshClearsTheTokenAndRegistersAnew() throws Exception {
        IgihePreferences.storeGcmRegistrationToken(application, "old");
        // The refresh listener clears the stored token before any service runs and queues
        // registration, so the token read next is null.
        Robolectric.buildService(IgiheInstanceIDListenerService.class).create().startCommand(0, 1);
        assertNull(IgihePreferences.getGcmRegistrationToken(application));
        runStartedService(RegistrationIntentService.class);
        // Registration fetches a new token rather than restoring the cleared "old" one.
        assertNotEquals("old", IgihePreferences.getGcmRegistrationToken(application));
        assertNotNull(IgihePreferences.getGcmRegistrationToken(application));
    }

    @Test
    public void pushShowsTheArticleAndItsTapOpensIt() throws Exception {
        // The message's language becomes the app's default, so "fr" switches it from English
        // before the notification is built.
        push("fr", "301");
        assertEquals("fr", RalrirelLanguage.getDefaultLanguage(application));
        // The notification id is the article id, so 301 and 302 below are told apart.
        Notification notification = notifications().getNotification(301);
        assertEquals("Coffee exports rise by a tenth", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Masking keeps only the sound and vibrate bits, so other default flags don't affect the
        // check; with both preferences on, both bits are set.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE,
                notification.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));

        // The saved intent is the one the pending intent starts when the notification is tapped;
        // article() opens it and the details title matches the notification text.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DetailsActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Coffee exports rise by a tenth",
                ((TextView) article(tap).getView().findViewById(R.id.fragment_details_title)).getText().toString());

        // Sound off, vibrate on: the mask leaves only DEFAULT_VIBRATE on the next notification.
        IgihePreferences.setNotificationSoundEnabled(application, false);
        push("fr", "302");
        assertEquals(Notification.DEFAULT_VIBRATE, notifications().getNotification(302).defaults
                & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
    }

    @Test
    public void nothingWhileNotificationsAreOffOrForAnUnknownArticle() throws Exception {
        // With notifications off the message is dropped before anything else happens, so the
        // default language stays "en" and nothing is posted.
        IgihePreferences.setNotificationEnabled(application, false);
        push("fr", "301");
        assertEquals("en", RalrirelLanguage.getDefaultLanguage(application));
        assertTrue(notifications().getAllNotifications().isEmpty());

        IgihePreferences.setNotificationEnabled(application, true);
        // An article id the server doesn't know yields no notification either.
        push("en", "none");
        assertTrue(notifications().getAllNotifications().isEmpty());
    }
}
