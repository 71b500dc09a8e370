/*
 * Static helpers that let Robolectric tests drive the app. startServer puts the replacement
 * NewsServer in as the network. waitUntil and idleFor run the paused main looper, with real waits
 * so worker threads can progress. nextStarted and launch follow the activities the app starts.
 * clickText finds a text in a view tree and taps the clickable view that holds it.
 */
package com.evrovan.wxhline;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.newsserver.NewsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

// Test support: the replacement server as the app's network, and the main looper run while the
// app's background work finishes, as a device would run it.
public final class AppHost {

    private AppHost() {
    }

    public static NewsServer startServer() {
        try {
            return NewsServer.startAsProxy();
        } catch (IOException e) {
            // Wrapping the IOException in an AssertionError fails the test at once, without every
            // caller declaring the exception.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, with real time for background threads. */
    public static void waitUntil(BooleanSupplier condition) {
        // Fifteen seconds of wall-clock time, not app clock.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // idle runs the main-looper messages that are already due, without moving the clock,
            // so results that background threads posted are delivered before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // A real 10 ms pause lets worker threads move on between polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the app's clock on, running what falls due. */
    public static void idleFor(long millis) {
        // The app clock moves forward by millis, and every delayed message that falls due in that
        // span runs in order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The intent of the next activity the app started, or null. */
    public static Intent nextStarted() {
        // Each call takes the intent off Robolectric's list, so a second call returns the next
        // started activity or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity the app asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            // The intent must name an explicit component; its class name is loaded to build the
            // activity.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup takes the activity through create, start and resume until it is visible.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the view of the dialog that shows this text, as a user would. */
    public static void clickText(Dialog dialog, String text) {
        // The search starts at the decor view, so it covers the dialog's own buttons.
        if (!clickText(dialog.getWindow().getDecorView(), text)) {
            throw new AssertionError("no view shows " + text);
        }
    }

    /** Taps the nearest clickable view that holds this text; false when none shows it. */
    public static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // The walk climbs to the first clickable ancestor, since a label inside a row may not
            // be clickable itself. Without one, the topmost view reached is clicked.
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The search is depth-first, and the first match in child order is the one tapped.
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
