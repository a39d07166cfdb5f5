package com.ralrirel.igihe;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The phone's part in tests and the start command: runs the app's AsyncTasks on a counted pool so
 * that settle() can wait for the network work and the main looper to finish.
 */
public class Host {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final AtomicInteger RUNNING = new AtomicInteger();

    public static void install() {
        ShadowPausedAsyncTask.overrideExecutor(command -> {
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

    /**
     * Idles the main looper in 250 ms steps (Picasso's deliveries need the clock to move) until no
     * AsyncTask runs and nothing is left to do on the main thread.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (RUNNING.get() == 0 && i > 2 && shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(10);
        }
    }
}
