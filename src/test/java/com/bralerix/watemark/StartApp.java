/*
 * Runs the app the way the launcher does. It asks the package manager for the launch intent,
 * builds that activity and lets four seconds of main-looper time pass so the splash can move on.
 * It then builds MainActivity from the intent the splash started and renders its window into a
 * PNG. Printed lines name the application class, the launcher activity and the output path.
 */
package com.bralerix.watemark;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: starts the app in Robolectric as Android would (the application
 * object, then the launcher activity), goes on from the splash to the home screen and writes a
 * picture of it to target/home-screen.png (or -Dstart.out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-ins: Pangle ad SDK and GDT ad SDK (plain ads, no network), VideoHandle editor "
                + "(Debian's ffmpeg), pay server (stubs/payserver, not started here); WeChat's SDK is the real "
                + "one, with no WeChat app installed.");
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is loaded by name, so the test follows whatever activity the manifest marks as
        // the launcher.
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch).setup();
        System.out.println("launcher: " + launch.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The splash's start is only recorded in the application shadow, so the test builds
        // MainActivity itself from that intent.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = main.getWindow().getDecorView();
        // The w360dp-h640dp-xhdpi qualifiers (density 2) lay the window out for 720 by 1280
        // pixels, and NATIVE graphics mode makes draw() produce real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The start.out system property overrides the output path.
        File out = new File(System.getProperty("start.out", "target/home-screen.png"));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("home screen: " + out.getAbsolutePath());
    }
}
