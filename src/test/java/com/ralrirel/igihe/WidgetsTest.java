/*
 * Tests both home-screen widgets over the slide feed that cacheSlides stores by launching
 * MainActivity with storage granted. The one-story WidgetProvider widget steps through the items
 * with back and forward buttons, keeping the index in IgihePreferences, and its text tap opens
 * DetailsActivity. The StackWidgetProvider widget's StackWidgetService factory lists the five
 * cached slides. Each stack item carries a fill-in intent that opens the same article. Article
 * titles are read from the view of what article() returns for an intent. fillInIntent and field
 * read RemoteViews internals by reflection.
 */
package com.ralrirel.igihe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.ralrirel.igihe.util.IgihePreferences;
import com.ralrirel.igihe.widget.StackWidgetProvider;
import com.ralrirel.igihe.widget.StackWidgetService;
import com.ralrirel.igihe.widget.WidgetProvider;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

/**
 * The two home-screen widgets over the cached slide feed; Robolectric's AppWidgetManager is the
 * launcher that hosts them.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest extends Host {
    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * The shadow of the app's AppWidgetManager acts as the launcher: it creates widgets and hands
     * out their current views.
     */
    private ShadowAppWidgetManager launcher() {
        return shadowOf(AppWidgetManager.getInstance(application));
    }

    /**
     * Reads the slide feed once with storage allowed, so that it is cached.
     */
    private static void cacheSlides() throws InterruptedException {
        // Storage is granted first so that the launch writes the slide feed to the cache the
        // widgets read from.
        grantStorage();
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
    }

    private static String title(View widget) {
        return ((TextView) widget.findViewById(R.id.remote_view_stack_widget_textView)).getText().toString();
    }

    /**
     * The fill-in intent that an item sets on a view, which the host merges into the stack's
     * click template when the view is tapped.
     */
    private static Intent fillInIntent(RemoteViews item, int viewId) throws ReflectiveOperationException {
        // RemoteViews keeps its actions in the private list mActions. The action sought is a
        // SetOnClickResponse for the given view id, whose response holds the fill-in intent.
        // Returns null when that view has no such action.
        for (Object action : (List<?>) field(item, "mActions")) {
            if (action.getClass().getSimpleName().equals("SetOnClickResponse") && (int) field(action, "mViewId") == viewId) {
                return (Intent) field(field(action, "mResponse"), "mFillIntent");
            }
        }
        return null;
    }

    private static Object field(Object object, String name) throws ReflectiveOperationException {
        // Checks the object's class and then each superclass, because getDeclaredField does not
        // see inherited fields. Throws NoSuchFieldException when no class in the chain declares
        // the name.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException next) {
                // declared higher up
            }
        }
        throw new NoSuchFieldException(name);
    }

    @Test
    public void oneStoryWidgetMovesWithinFiveAndOpensItsArticle() throws Exception {
        cacheSlides();
        // The phone delivers this widget's explicit broadcasts to its provider alone; Robolectric
        // matches them by action too, so the other widget's provider steps aside.
        for (ShadowApplication.Wrapper receiver : shadowOf(application).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver instanceof StackWidgetProvider) {
                application.unregisterReceiver(receiver.broadcastReceiver);
            }
        }
        // A new widget shows the first cached slide, index 0.
        int widget = launcher().createWidget(WidgetProvider.class, R.layout.remote_view_widget);
        assertEquals("Heavy rain closes the northern road", title(launcher().getViewFor(widget)));

        // Back from index 0 wraps to 4, the last of five, and forward from 4 wraps to 0. One more
        // forward shows index 1. The widget's view is fetched again after each click rather than
        // kept, so every check sees that update's view.
        launcher().getViewFor(widget).findViewById(R.id.remote_view_stack_widget_item_back).performClick();
        settle();
        assertEquals(4, IgihePreferences.getWidgetItemId(application));
        assertEquals("City council opens a new market", title(launcher().getViewFor(widget)));
        launcher().getViewFor(widget).findViewById(R.id.remote_view_stack_widget_item_forward).performClick();
        settle();
        assertEquals(0, IgihePreferences.getWidgetItemId(application));
        launcher().getViewFor(widget).findViewById(R.id.remote_view_stack_widget_item_forward).performClick();
        settle();
        assertEquals("Parliament passes the budget", title(launcher().getViewFor(widget)));

        // Tapping the text opens the item now shown, index 1, whose id in the served feed is 201.
        launcher().getViewFor(widget).findViewById(R.id.remote_view_stack_widget_textView).performClick();
        Intent tap = shadowOf(application).getNextStartedActivity();
        assertEquals("201", tap.getStringExtra("id"));
        assertEquals("Parliament passes the budget",
                ((TextView) article(tap).getView().findViewById(R.id.fragment_details_title)).getText().toString());
    }

    @Test
    public void eachOfTwoOneStoryWidgetsOpensItsArticle() throws Exception {
        cacheSlides();
        // Two widgets of the same provider: each tap must open the item its own widget shows. That
        // is the first slide for both, since neither widget has been stepped.
        int[] widgets = {launcher().createWidget(WidgetProvider.class, R.layout.remote_view_widget),
                launcher().createWidget(WidgetProvider.class, R.layout.remote_view_widget)};
        for (int widget : widgets) {
            launcher().getViewFor(widget).findViewById(R.id.remote_view_stack_widget_textView).performClick();
            Intent tap = shadowOf(application).getNextStartedActivity();
            assertEquals(DetailsActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals("Heavy rain closes the northern road",
                    ((TextView) article(tap).getView().findViewById(R.id.fragment_details_title)).getText().toString());
        }
    }

    @Test
    public void stackWidgetListsTheCachedSlidesWithTheirArticle() throws Exception {
        // Before anything is cached, a factory from a service started with a plain intent and no
        // widget id loads zero items.
        RemoteViewsService.RemoteViewsFactory empty = Robolectric.buildService(StackWidgetService.class).create().get()
                .onGetViewFactory(new Intent());
        empty.onDataSetChanged();
        assertEquals(0, empty.getCount());

        cacheSlides();
        int widget = launcher().createWidget(StackWidgetProvider.class, R.layout.remote_view_stack_widget);
        // The stack's click template is read from the stack view's tag, and its saved intent must
        // target DetailsActivity.
        PendingIntent template = (PendingIntent) launcher().getViewFor(widget).findViewById(R.id.remote_view_stack_widget_stackView).getTag();
        assertEquals(DetailsActivity.class.getName(), shadowOf(template).getSavedIntent().getComponent().getClassName());
        // The widget id travels as EXTRA_APPWIDGET_ID on both the service's start intent and
        // onGetViewFactory. The factory is driven through onCreate and then onDataSetChanged
        // before getCount.
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
        final RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(StackWidgetService.class, intent)
                .create().get().onGetViewFactory(intent);
        factory.onCreate();
        factory.onDataSetChanged();
        assertEquals(5, factory.getCount());

        // The launcher asks for the items off the main thread, while the main thread goes on.
        Future<RemoteViews> asked = Executors.newSingleThreadExecutor().submit(() -> factory.getViewAt(1));
        // The loop calls settle() until the future is done instead of blocking in get(), so the
        // main thread keeps turning while getViewAt runs.
        while (!asked.isDone()) {
            settle();
        }
        RemoteViews item = asked.get();
        // Applying the item inflates it into a real view, so its title can be read the same way as
        // the one-story widget's.
        View view = item.apply(application, new FrameLayout(application));
        assertEquals("Parliament passes the budget", title(view));
        // The image view's fill-in intent carries the article id and the slide feed url. Put as
        // extras on a DetailsActivity intent, it must show the same title that a real tap would
        // open after merging with the template.
        Intent fillIn = fillInIntent(item, R.id.remote_view_stack_widget_item_imageView);
        assertEquals("201", fillIn.getStringExtra("id"));
        assertEquals(application.getString(R.string.web_service_rubrique_slide), fillIn.getStringExtra("url"));
        assertEquals("Parliament passes the budget",
                ((TextView) article(new Intent(application, DetailsActivity.class).putExtras(fillIn))
                        .getView().findViewById(R.id.fragment_details_title)).getText().toString());
    }
}
