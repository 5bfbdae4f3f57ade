/*
 * Runs the app under Robolectric as a person would see it and prints its screens. The test starts
 * the API server, sets its URL as a system property, builds the launcher activity from the
 * package's launch intent, and follow keeps building each activity the app starts until it goes
 * quiet. An optional name and password from a system property sign in on the login form. print
 * walks the view tree for visible text, and the last screen is drawn into a PNG before the server
 * stops.
 */
package com.welnelio.vinaresearch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import server.ApiServer;

/**
 * The start (mvn -q test -Dtest=Start): the app in its host. Starts the API server stand-in, points
 * the app at it, launches the manifest's launcher activity under Robolectric, follows the screens
 * that it opens and prints what the last one shows; a picture of it goes to target/screen.png.
 * With -Dsignin=NAME:PASSWORD it signs in on the login form and goes on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        ShadowChoreographer.setPaused(true);
        ApiServer server = ApiServer.start();
        System.setProperty("api.server", server.url());
        // The launcher activity comes from the manifest through the package manager, not from a
        // fixed class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = follow(build(launch));
        String signIn = System.getProperty("signin");
        // Only a screen with a submit button is taken as the login form; otherwise the option is
        // ignored.
        if (signIn != null && screen.findViewById(R.id.submit) != null) {
            ((EditText) screen.findViewById(R.id.txt_email)).setText(signIn.substring(0, signIn.indexOf(':')));
            ((EditText) screen.findViewById(R.id.txt_password)).setText(signIn.substring(signIn.indexOf(':') + 1));
            screen.findViewById(R.id.submit).performClick();
            screen = follow(screen);
        }
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog still on screen is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so it holds exactly what the screen
        // shows.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, normally the project root when run by
        // Maven.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
    }

    private static Activity build(Intent intent) throws ClassNotFoundException {
        // The class is loaded from the intent's component name, so any activity the app starts can
        // be built.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the app for a few seconds at a time, starting each activity that it opens. */
    private static Activity follow(Activity screen) throws ClassNotFoundException {
        // Each pass advances the main looper by 100 ms; a newly started activity resets the count,
        // so the loop ends after 60 quiet passes, about 6 seconds of looper time with nothing
        // opened.
        for (int quiet = 0; quiet < 60; quiet++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                screen = build(next);
                quiet = 0;
            }
            try {
                // A real pause gives work on other threads, such as network replies, time to
                // finish, which advancing the looper clock alone does not.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return screen;
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field shows its hint instead; editable fields are printed in brackets to
            // tell them from labels.
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint() == null ? "" : text.getHint());
            if (!shown.isEmpty()) System.out.println((view instanceof EditText ? "[" + shown + "]" : shown));
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
