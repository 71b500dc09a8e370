/*
 * Walks the app from the launcher activity through each screen it starts, as a user would. Each
 * pass lets about 5 s pass, prints the visible texts, writes a PNG, then takes the next started
 * intent and launches it. The loop ends when a screen starts nothing. The introduction is the one
 * screen that waits for input, so the test pages it and taps its start button.
 */
package com.evrovan.wxhline;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.evrovan.wxhline.app.IntroductionActivity;
import com.evrovan.wxhline.app.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

// The start: the replacement server, then the launcher activity, following each activity the app
// starts; each screen's texts are printed and its picture written under target/screens.
// Run with: mvn test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppHost.startServer();
        Activity activity = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The screen number also prefixes each file name, so the pictures sort in the order they
        // were shown.
        for (int screen = 1; activity != null; screen++) {
            // The screen's timers and its requests to the server: about 5 s, as a user waits.
            for (int i = 0; i < 50; i++) {
                // 50 steps of 100 ms give the app clock 5 s, while the 50 ms sleeps add 2.5 s of
                // real time for requests to the server.
                AppHost.idleFor(100);
                Thread.sleep(50);
            }
            show(activity, screen);
            Intent next = AppHost.nextStarted();
            if (next == null && activity instanceof IntroductionActivity) {
                // The first run's introduction waits for the user: page to its end and start.
                ((ViewPager) activity.findViewById(R.id.pagger)).setCurrentItem(2);
                AppHost.idleFor(500);
                show(activity, ++screen);
                activity.findViewById(R.id.btn_experience).performClick();
                next = AppHost.nextStarted();
            }
            // The previous activity is left as it is; only the newly started one is built and set
            // up.
            activity = next == null ? null : AppHost.launch(next);
        }
    }

    private static void show(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("=== screen " + screen + ": " + activity.getClass().getSimpleName());
        printTexts(root);
        // With the w360dp-h640dp-xhdpi config, the decor view measures 720 x 1280 pixels, since
        // xhdpi is 2 pixels per dp.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // If the directory already exists, mkdirs returns false, and the result isn't checked.
        dir.mkdirs();
        File file = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
        // The stream is closed even when compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("    picture: " + file.getPath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE hides its whole subtree, so none of its texts are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("    " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
