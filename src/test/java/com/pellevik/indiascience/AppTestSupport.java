package com.pellevik.indiascience;

import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the host's part (Picasso's manifest provider, which Robolectric does not
 * create) and waiting for work that runs on real threads and reports through the main looper.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the API server stand-in and registers Picasso's provider; stop the server after the test. */
    public static StubServer startHost() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.pellevik.indiascience.com.squareup.picasso");
        return StubServer.start();
    }

    /** Runs the main looper (10 ms of clock per step, with a short real sleep) until the condition holds, at most 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(10);
        }
    }

    /** Advances the main looper's clock by the given milliseconds in 10 ms steps, sleeping 2 ms each step. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
