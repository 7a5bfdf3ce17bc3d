/*
 * Launches StartActivity, takes the intent it starts next and builds SlidesActivity from that
 * intent as a visible activity. It then waits for the first-start guid, draws the window's decor
 * view into a bitmap and writes that bitmap as a PNG. NATIVE graphics mode makes the drawing
 * produce real pixels.
 */
package com.jalrenex.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jalrenex.activities.login.StartActivity;
import com.jalrenex.activities.slides.SlidesActivity;
import com.jalrenex.activities.utils.PAUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, as README.md runs it: Robolectric plays the device, and the backend replacement
 * runs on a free loopback port that backend.url points the app at. PAApplication and then the
 * launcher activity run as on a device; at the first start it hands on to the tour. Once the first
 * start's guid has arrived, the tour's screen is written to target/screens/start.png. Not part of
 * the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void backend() {
        Network.backend();
    }

    @Test
    public void start() throws Exception {
        StartActivity launcher = Robolectric.buildActivity(StartActivity.class).setup().get();
        // getNextStartedActivity returns the intent the launcher fired, so the tour is built with
        // the same extras a device would give it.
        Activity activity = Robolectric.buildActivity(SlidesActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().visible().get();
        // The screen is captured only after the guid arrives, so it shows the state after the
        // first-start request.
        Network.await(() -> !PAUtils.getStringFromSP(activity, "user_guid").isEmpty());
        View screen = activity.getWindow().getDecorView();
        // ARGB_8888 keeps full colour and alpha for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screens/start.png");
        // The path is relative to the working directory, and mkdirs creates target/screens when it
        // is missing.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The start screen: " + png.getAbsolutePath());
    }
}
