package com.welnelio.vinaresearch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.material.navigation.NavigationView;
import com.welnelio.vinaresearch.activities.MainActivity;
import com.welnelio.vinaresearch.network.VolleySingleton;
import com.welnelio.vinaresearch.requestors.LoadImage;
import com.welnelio.vinaresearch.requestors.LoginRequest;
import com.welnelio.vinaresearch.requestors.MultipartRequest;
import com.welnelio.vinaresearch.requestors.Requestor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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
        newVolley();
        server = ApiServer.start();
        System.setProperty("api.server", server.url());
    }

    /**
     * Robolectric keeps the app's statics from one test to the next, but drops the main looper's messages when a test
     * ends, Volley's deliveries and the image loader's batch among them. So, as in a new process, each test starts with
     * a new queue and image loader, and what an earlier test asked for is cancelled.
     */
    private static void newVolley() throws Exception {
        RequestQueue old = VolleySingleton.getInstance().getRequestQueue();
        old.cancelAll(request -> true);
        old.stop();
        Constructor<VolleySingleton> make = VolleySingleton.class.getDeclaredConstructor();
        make.setAccessible(true);
        VolleySingleton volley = make.newInstance();
        for (Class<?> type : new Class<?>[]{VolleySingleton.class, Requestor.class, LoginRequest.class, MultipartRequest.class, LoadImage.class})
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                if (field.getType() == VolleySingleton.class) field.set(null, volley);
                if (field.getType() == RequestQueue.class) field.set(null, volley.getRequestQueue());
                if (field.getType() == ImageLoader.class) field.set(null, volley.getImageLoader());
            }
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

    /** As waitFor, but a frame at a time, so that a test can act (leave the screen) before an answer on its way comes. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        }
    }

    /** The fragment shown over the screen, in R.id.fragment_outer. */
    public static Fragment outer(FragmentActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.fragment_outer);
    }

    /** The first member of the server's data, thanhmai. */
    public static JSONObject member() throws Exception {
        return server.data().getJSONArray("members").getJSONObject(0);
    }

    /** The URL last loaded by the WebView inside this view. */
    public static String lastUrl(View view) {
        if (view instanceof WebView) return shadowOf((WebView) view).getLastLoadedUrl();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String url = lastUrl(((ViewGroup) view).getChildAt(i));
                if (url != null) return url;
            }
        return null;
    }

    /** Lets the app and the server go on for a second, before a check that nothing more happened. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            waitFor(() -> true);
            Thread.sleep(50);
        }
    }

    /** Waits for the app to start an activity, and checks that it is of this type. */
    public static Intent nextIntent(Class<? extends Activity> type) {
        waitFor(() -> peekNext() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("started " + intent.getComponent().getClassName());
        return intent;
    }

    /** Home of this member, signed in, showing the page of this drawer item once it is there. */
    public static MainActivity home(String user, int drawerItem) throws Exception {
        return open(homeScreen(user).get(), drawerItem);
    }

    /** Home of this member, signed in, as the system builds it (the survey list). */
    public static ActivityController<MainActivity> homeScreen(String user) throws Exception {
        MyApplication.saveToPreferences("Token", server.signIn(user));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static MainActivity open(MainActivity home, int drawerItem) {
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(drawerItem));
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container).getView() != null);
        return home;
    }

    /** Waits for the activity that the app starts next, and starts it as the system would. */
    public static <T extends Activity> T next(Class<T> type) {
        return Robolectric.buildActivity(type, nextIntent(type)).setup().get();
    }

    private static Intent peekNext() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** The texts of the list's rows. */
    public static List<String> texts(RecyclerView list) {
        waitFor(() -> list.isLaidOut() && !list.isLayoutRequested() && !list.hasPendingAdapterUpdates());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // A load that lands meanwhile leaves no row in place until the list's next layout.
            waitFor(() -> !list.isLayoutRequested() && !list.hasPendingAdapterUpdates());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) collect(holder.itemView, texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** Taps the row at this position, as a finger would. */
    public static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }
}
