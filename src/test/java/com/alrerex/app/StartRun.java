/*
 * Launches MainActivity from the launcher intent against the stub server and waits for it to
 * settle. For each of the five tabs it prints the shown texts and writes a PNG of the window into
 * target/start. settle gives background work real time between steps, and texts walks the view
 * tree. The fixed qualifiers and native graphics mode give a real render at a repeatable size.
 */
package com.alrerex.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start run (README): the host opens the app from the launcher with stubs/server up, lets it
 * settle, and for each tab prints the visible texts and saves target/start/tab-N.png.
 * Run with: mvn test -Dtest=StartRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartRun {

    /**
     * Five rounds per second. Each round advances the main looper's clock by 200 ms, then sleeps
     * 40 ms of real time so background threads can finish and post back. settle(3) is 15 rounds: 3
     * s simulated, about 0.6 s real.
     */
    private static void settle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(40);
        }
    }

    /**
     * Views that are not shown are skipped together with their subtrees, and newlines are
     * flattened so each text prints on one line.
     */
    private static void texts(View v, StringBuilder out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("  ").append(((TextView) v).getText().toString().replace('\n', ' ')).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void start() throws Exception {
        // The stub server must be running before launch so that the app's first requests reach it.
        stubserver.StubServer.start();
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity a = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        settle(3);
        File dir = new File("target/start");
        dir.mkdirs();
        for (int tab = 0; tab < 5; tab++) {
            a.selectTab(tab);
            settle(3);
            View root = a.getWindow().getDecorView();
            StringBuilder out = new StringBuilder("tab " + tab + ":\n");
            texts(root, out);
            System.out.print(out);
            // The bitmap takes the decor view's laid-out size; PNG is lossless, so the quality
            // argument has no effect.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            try (FileOutputStream f = new FileOutputStream(new File(dir, "tab-" + tab + ".png"))) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, f);
            }
        }
    }
}
