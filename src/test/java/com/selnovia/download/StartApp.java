/*
 * Walks one new user through the launch sequence and saves a PNG of each screen. Every screen is
 * built from the Intent that the previous screen started, read with getNextStartedActivity, so the
 * test follows the app's own navigation rather than choosing the order itself. NATIVE graphics
 * mode makes drawing onto a Canvas produce real pixels.
 */
package com.selnovia.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.telnolin.android.gdm.firstscreen.Firsttime_permission;
import com.telnolin.android.gdm.firstscreen.Splashscreen;
import com.telnolin.android.gdm.residingmenu.MainActivity_Residing_Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start run (see README): starts the app as Android does, with the backend stand-in up,
 * follows a new user from the launcher through the intro and registration (Skip) to the main
 * screen, and writes a screenshot of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Only starts the backend; the returned instance is not needed here.
        TestHost.backend();
        TestHost.host(RuntimeEnvironment.getApplication());
        Activity splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        screenshot(splash, "1-splash");

        // Fails here if the splash screen started nothing.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity intro = Robolectric.buildActivity(Firsttime_permission.class, next).setup().get();
        screenshot(intro, "2-intro");
        // The finish button of the AppIntro library's intro screen.
        intro.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();

        next = shadowOf(intro).getNextStartedActivity();
        Activity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        screenshot(register, "3-register");
        register.findViewById(R.id.btn_skip).performClick();
        // Skip opens a confirmation dialog; the intent for the main screen is read only after its
        // OK button is clicked.
        Dialog skip = ShadowDialog.getLatestDialog();
        skip.findViewById(R.id.dilog_forgot_ok_button).performClick();

        next = shadowOf(register).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity_Residing_Menu.class, next).setup().get();
        // Advances the main looper by 500 ms so delayed work on the main screen can run before the
        // screenshot.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(500));
        screenshot(main, "4-main");
        System.out.println("screenshots in " + new File("target/screens").getAbsolutePath());
    }

    /**
     * Idles the looper first so pending layout and drawing have run. Math.max(1, …) keeps both
     * sizes at least 1, because Bitmap.createBitmap rejects a zero width or height.
     */
    static void screenshot(Activity activity, String name) throws Exception {
        shadowOf(activity.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
