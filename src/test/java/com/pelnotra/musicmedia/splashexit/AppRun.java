/*
 * Runs the launcher activity under Robolectric by hand: after a sticky connectivity broadcast it
 * launches the app, then performs each tap from the taps property and settles after every step.
 * screens is a stack of open activities with the newest on top. settle opens explicit activities
 * the top one started, drops finished ones and hands results back to callers that asked for one.
 * It then prints the top screen's visible texts, image ids and page URLs.
 */
package com.pelnotra.musicmedia.splashexit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * The start: launches the app's launcher activity as a user would and prints each screen. Run with
 * `mvn -q test -Dtest=AppRun`; -Dtaps=a,b,... taps views by id name in turn ("back" presses back,
 * "launch" starts the app again), following the screens they open.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    /**
     * Stack of live activities; peek gives the one that taps go to.
     */
    private final Deque<Activity> screens = new ArrayDeque<>();
    /**
     * Maps an activity opened for a result to the one that opened it, so the result can be
     * delivered when it finishes.
     */
    private final Map<Activity, Activity> callers = new HashMap<>();

    @Test
    public void run() throws Exception {
        // Android keeps the connectivity broadcast sticky, so each receiver gets it at registration.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        launch();
        // A missing or empty property splits into one empty string, which is skipped, so a plain
        // run only launches and prints.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty()) {
                continue;
            }
            System.out.println("> " + tap);
            Activity top = screens.peek();
            // Read before the tap: a showing dialog that holds a view with the id takes the tap,
            // otherwise the top screen's view does.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (tap.equals("launch")) {
                launch();
                // launch settles on its own, so the settle at the end of the loop is skipped.
                continue;
            } else if (tap.equals("back")) {
                top.onBackPressed();
            } else {
                int id = top.getResources().getIdentifier(tap, "id", top.getPackageName());
                View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
                (view != null ? view : top.findViewById(id)).performClick();
            }
            settle();
        }
    }

    private void launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        screens.push(start(intent));
        settle();
    }

    private Activity start(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** Lets about four seconds pass, follows started screens and finished ones, and prints the top one. */
    private void settle() throws Exception {
        // Forty rounds of 100 ms of looper time make the four seconds, and the 20 ms real sleeps
        // give background loads time to reply between rounds.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Activity top = screens.peek();
            // One started intent is taken per round, so several starts in a row are followed over
            // several rounds.
            ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) {
                Activity opened = start(next.intent);
                // Robolectric records a plain startActivity with a negative request code, so only
                // startActivityForResult callers are kept.
                if (next.requestCode >= 0) {
                    callers.put(opened, top);
                }
                screens.push(opened);
                System.out.println("opens " + opened.getLocalClassName());
            } else if (next != null) {
                // An intent with no component, such as a chooser or a link to view, is only
                // printed.
                System.out.println("sends " + next.intent);
            }
            // Iterates over a copy, so removing finished screens does not disturb the loop.
            for (Activity screen : new ArrayList<>(screens)) {
                if (screen.isFinishing() && screens.remove(screen)) {
                    System.out.println("closes " + screen.getLocalClassName());
                    Activity caller = callers.remove(screen);
                    if (caller != null) {
                        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                    }
                }
            }
            // Every screen has closed, so the app has ended and nothing is left to print.
            if (screens.isEmpty()) {
                return;
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[dialog]");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        System.out.println("[" + screens.peek().getLocalClassName() + "]");
        print(screens.peek().getWindow().getDecorView(), "  ");
    }

    /**
     * Prints a visible TextView's text, an ImageView's id name or a WebView's URL, then recurses;
     * a hidden view cuts off its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.getId() != View.NO_ID) {
            System.out.println(indent + "(" + view.getResources().getResourceEntryName(view.getId()) + ")");
        } else if (view instanceof WebView) {
            System.out.println(indent + "page " + ((WebView) view).getUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
