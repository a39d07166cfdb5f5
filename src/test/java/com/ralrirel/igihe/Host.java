/*
 * Prepares each test: clears Picasso's singleton, sets English as the app language, starts
 * NewsServer, and routes every AsyncTask into a cached thread pool while counting the tasks still
 * running. settle joins the two kinds of asynchronous work, tasks on that pool and messages on the
 * main looper, and the tests call it after each action. The other helpers open DetailsActivity and
 * return the DetailsFragment on the pager's current page, lay out a list row, install share target
 * apps, and flatten a view to text.
 */
package com.ralrirel.igihe;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrirel.igihe.fragment.DetailsFragment;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import newsserver.NewsServer;

import rw.ralrirel.mobitlanguagelibrary.RalrirelLanguage;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The phone's and the network's part in tests and the start command: the news web service
 * stand-in runs for each test, and the app's AsyncTasks run on a counted pool so that settle() can
 * wait for the network work and the main looper to finish.
 */
public abstract class Host {
    /**
     * Shared by all tests, so idle cached threads are reused from one test to the next.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    /**
     * Raised when a task is handed over and lowered in a finally block, so a task that throws
     * still counts as finished.
     */
    private static final AtomicInteger RUNNING = new AtomicInteger();

    protected NewsServer server;

    @Before
    public void startHost() throws IOException, ReflectiveOperationException {
        // Each test is a fresh start of the app: Picasso's instance from an earlier one is gone.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        // With the static field cleared, Picasso builds a new instance bound to this test's
        // application the next time one is asked for.
        picasso.set(null, null);
        // The reader has chosen English, the texts these tests read.
        RalrirelLanguage.setDefaultLanguage(RuntimeEnvironment.getApplication(), "en");
        server = NewsServer.start();
        ShadowPausedAsyncTask.overrideExecutor(command -> {
            // Counted before the pool runs the command, so settle cannot see zero between the
            // hand-off and the start.
            RUNNING.incrementAndGet();
            POOL.execute(() -> {
                try {
                    command.run();
                } finally {
                    RUNNING.decrementAndGet();
                }
            });
        });
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /**
     * The reader allows storage when the app asks, so feeds are also kept for offline reading.
     */
    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Idles the main looper in 250 ms steps (Picasso's deliveries need the clock to move) until no
     * AsyncTask runs and nothing is left to do on the main thread.
     */
    static void settle() throws InterruptedException {
        // At most 400 rounds of 250 ms looper time, 100 seconds of simulated time, after which it
        // returns whether or not work remains.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // i > 2 forces at least three rounds, so work posted just after an action gets a
            // chance to start; the final idle runs anything already due.
            if (RUNNING.get() == 0 && i > 2 && shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            // The real sleep gives pool threads time to post their results to the looper.
            Thread.sleep(10);
        }
    }

    /**
     * The row at a list position, scrolled into view and laid out as the screen shows it.
     */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // A list that was never laid out has no view holders, so it is measured and laid out at
        // 480 by 800 pixels to bind the rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Gives null, and so a NullPointerException, if the position is still not laid out after
        // scrolling.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Opens DetailsActivity as an intent starts it, and gives the article page it shows.
     */
    static DetailsFragment article(Intent intent) throws InterruptedException {
        return article(Robolectric.buildActivity(DetailsActivity.class, intent).setup());
    }

    /**
     * The article page that a started DetailsActivity shows.
     */
    static DetailsFragment article(ActivityController<DetailsActivity> controller) throws InterruptedException {
        DetailsActivity activity = controller.get();
        // setup has started the activity; settle waits for the articles to load before the pager
        // is read.
        settle();
        Fragment pagination = activity.getSupportFragmentManager().findFragmentById(R.id.content_details);
        ViewPager pager = (ViewPager) pagination.getView().findViewById(R.id.fragment_details_pagination_viewPager);
        // Pages are found by the tag FragmentPagerAdapter gives them, the pager id and the page
        // position.
        return (DetailsFragment) pagination.getChildFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.fragment_details_pagination_viewPager + ":" + pager.getCurrentItem());
    }

    /**
     * Installs an app whose activity takes the intents of the filter, as a phone would have one.
     */
    static ComponentName installApp(String packageName, String label, IntentFilter filter) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        // getApplicationLabel returns nonLocalizedLabel when set, and ShareChooserDialog sorts by
        // that label.
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        packageManager.installPackage(packageInfo);
        packageManager.setApplicationIcon(packageName, new ColorDrawable(Color.GRAY));
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        // The activity's applicationInfo must be the installed app's, so its label and icon
        // resolve.
        packageManager.addActivityIfNotPresent(component).applicationInfo = packageInfo.applicationInfo;
        // DEFAULT is added because queries with MATCH_DEFAULT_ONLY skip filters without it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(component, filter);
        return component;
    }

    /**
     * The texts of a view and its shown children, joined with " | ".
     */
    static String text(View view) {
        // A TextView counts even when hidden, because only groups are checked for visibility;
        // buttons are TextViews too, which is why Cancel and Retry appear in the joined text.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder builder = new StringBuilder();
        // A hidden group adds nothing, and a view that is neither a group nor a TextView gives an
        // empty string.
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = text(((ViewGroup) view).getChildAt(i));
                // Empty texts are skipped, so no separator is ever doubled.
                if (!text.isEmpty()) {
                    builder.append(builder.length() > 0 ? " | " : "").append(text);
                }
            }
        }
        return builder.toString();
    }
}
