/*
 * Launches the login screen against the stub backend and waits until it either finishes or starts
 * another screen. If another screen was started, it follows to it. It then prints that activity's
 * class, title and texts and renders its decor view into a 480x800 PNG.
 */
package com.obbedor.onlineshop;

import static com.obbedor.onlineshop.AppTestSupport.follow;
import static com.obbedor.onlineshop.AppTestSupport.launch;
import static com.obbedor.onlineshop.AppTestSupport.screen;
import static com.obbedor.onlineshop.AppTestSupport.settle;
import static com.obbedor.onlineshop.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.obbedor.onlineshop.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not part of the default test run (see the README): starts the stub backend, launches
 * the launcher activity, lets its network tasks finish, prints the title and visible texts of the
 * screen it reaches and saves a screenshot as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubBackend.start();
        Activity activity = launch(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // The lambda below needs an effectively final variable, and activity is reassigned on the
        // next line.
        final Activity login = activity;
        // Waits for either outcome: the screen closing itself, as for an inactive store, or
        // handing over to a next screen.
        waitFor(() -> login.isFinishing() || shadowOf(login).peekNextStartedActivity() != null);
        // When the screen only finished, the login activity itself is the one reported and drawn.
        if (shadowOf(login).peekNextStartedActivity() != null) activity = follow(login);
        settle();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        // For AppCompat activities the support action bar's title is what the toolbar shows;
        // Activity.getTitle() is the fallback when there is no such bar.
        CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        System.out.println("Title: " + title);
        System.out.println("Texts: " + screen(activity));

        View root = activity.getWindow().getDecorView();
        // The view is measured and laid out at exactly the bitmap's size before drawing, since a
        // view that was never laid out has zero size and would draw nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; if target does not exist,
        // FileOutputStream throws FileNotFoundException.
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
