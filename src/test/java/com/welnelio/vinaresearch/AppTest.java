package com.welnelio.vinaresearch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/** Runs the app under Robolectric against the API server stand-in, as the start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Frames come as the clock goes on, so that endless spinners don't hold the main thread.
        ShadowChoreographer.setPaused(true);
        server = ApiServer.start();
        System.setProperty("api.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, its clock going on, until the condition holds (answers come from the server's thread). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Waits for the app to start an activity, and checks that it is of this type. */
    public static Intent nextIntent(Class<? extends Activity> type) {
        waitFor(() -> peekNext() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("started " + intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for the activity that the app starts next, and starts it as the system would. */
    public static <T extends Activity> T next(Class<T> type) {
        return Robolectric.buildActivity(type, nextIntent(type)).setup().get();
    }

    private static Intent peekNext() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }
}
