/*
 * Robolectric tests that drive the splash, today-apps and exit screens through taps, back presses,
 * permission answers and hand-delivered activity results, then check the toasts, preferences,
 * lists and dialogs the app leaves behind. The helpers come from AppCase: tap's result is used as
 * the Intent a click started (null when none), open turns such an Intent into a running activity,
 * later moves the clock on, and answers maps request paths to the bodies the app's fetches
 * receive. AppConfig holds static lists, links and preferences, and each test sets or reads them.
 */
package com.pelnotra.musicmedia.splashexit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnotra.musicmedia.fylmusicplayer.R;
import com.pelnotra.musicmedia.splashexit.activity.ExitActivity;
import com.pelnotra.musicmedia.splashexit.activity.FirstSplashActivity;
import com.pelnotra.musicmedia.splashexit.activity.SecondSplashActivity;
import com.pelnotra.musicmedia.splashexit.activity.ThirdSplashActivity;
import com.pelnotra.musicmedia.splashexit.activity.TodayAppsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import util.AppConfig;

/** The rules, branches and error paths that the jobs rest on. */
public class RulesTest extends AppCase {

    @Test
    public void startAndTermsLinkNeedTheTickedBox() {
        // With the terms box left unticked, neither the start button nor the terms link may start
        // anything; each only raises the same toast.
        FirstSplashActivity first = start(FirstSplashActivity.class, null);
        assertNull(tap(first, R.id.start));
        assertEquals("Please Check Teams Service", ShadowToast.getTextOfLatestToast());
        // The toast is cleared so the next assertion proves the terms link raised its own toast,
        // rather than finding the one left by the start tap.
        ShadowToast.reset();
        assertNull(tap(first, R.id.terms_text));
        assertEquals("Please Check Teams Service", ShadowToast.getTextOfLatestToast());
        assertFalse(AppConfig.getFlag(app, "checkTerms"));
        assertFalse(first.isFinishing());
    }

    @Test
    public void offlineScreensShowTheCachedLists() throws Exception {
        // The preferences are seeded with exactly the bodies the server would send, and the app
        // then goes offline, so every list below can only come from this cached JSON.
        AppConfig.putPreference(app, "splash_json", answers.get("/splash.json"));
        AppConfig.putPreference(app, "exit_json", answers.get("/exit.json"));
        offline();
        SecondSplashActivity second = toSecondSplash();
        // The three names from the cached splash list, in order, each followed by a newline.
        assertEquals("Photo Frames\nVideo Cutter\nVoice Recorder\n", texts(second.findViewById(R.id.rvApplist)));
        // Even offline, the privacy link must still be set to the page the answers point at.
        assertEquals("http://localhost:8080/privacy.html", AppConfig.privacyLink);
        TodayAppsActivity today = (TodayAppsActivity) open(tap(second, R.id.app_of_day));
        assertEquals("Photo Frames\nVideo Cutter\nVoice Recorder\n", texts(today.findViewById(R.id.rvApplist)));
        ExitActivity exit = start(ExitActivity.class, null);
        // The exit grid shows the exit list, while the horizontal row below it holds the three
        // splash apps.
        assertEquals("QR Scanner\nFlashlight\nSticker Maker\n", texts(exit.findViewById(R.id.gvAppList)));
        assertEquals(3, ((RecyclerView) exit.findViewById(R.id.rv_splash_apps)).getAdapter().getItemCount());
    }

    @Test
    public void failedOrRefusedFetchLeavesEmptyLists() {
        // The splash fetch gets no answer, and the exit fetch gets an answer whose status is
        // false.
        answers.remove("/splash.json");
        answers.put("/exit.json", "{\"status\":false,\"data\":[{\"name\":\"Hidden\",\"link\":\"market://x\"}]}");
        ExitActivity exit = start(ExitActivity.class, null);
        // Both sections are hidden and both static lists stay empty, so a refused body is never
        // shown.
        assertEquals(View.GONE, exit.findViewById(R.id.my_creation_apps_layout).getVisibility());
        assertEquals(View.GONE, exit.findViewById(R.id.horizontal_recycler).getVisibility());
        assertTrue(AppConfig.exitApps.isEmpty());
        assertTrue(AppConfig.splashApps.isEmpty());
        // The refused exit body is still stored word for word, while the failed splash fetch
        // leaves its preference empty.
        assertEquals(answers.get("/exit.json"), AppConfig.getPreference(app, "exit_json"));
        assertEquals("", AppConfig.getPreference(app, "splash_json"));
    }

    @Test
    public void rateDialogShowsUntilRatedAndBackOnlyClosesIt() {
        ExitActivity exit = start(ExitActivity.class, null);
        // The rate dialog appears only after one second on the exit screen.
        later(1000);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // Back closes only the dialog; the exit screen must not finish with it.
        exit.onBackPressed();
        assertFalse(rate.isShowing());
        assertFalse(exit.isFinishing());

        // A fresh exit screen shows the dialog again, because nothing has been rated yet.
        ExitActivity again = start(ExitActivity.class, null);
        later(1000);
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        // Tapping rate opens this app's store page and closes the dialog.
        assertEquals(Uri.parse("market://details?id=com.pelnotra.musicmedia.fylmusicplayer"),
                tap(again, second.findViewById(R.id.ic_rate)).getData());
        assertFalse(second.isShowing());

        start(ExitActivity.class, null);
        later(1000);
        // Once rated, a later exit screen opens no new dialog, so the latest dialog is still the
        // one that was rated.
        assertSame(second, ShadowDialog.getLatestDialog());
    }

    @Test
    public void onlyTheExitTextClosesThirdAndSecondSplash() throws Exception {
        SecondSplashActivity second = toSecondSplash();
        // Each screen is opened from the Intent of the previous tap, so the chain second, third,
        // exit matches what a user would go through.
        Intent toThird = tap(second, R.id.iv_start);
        ThirdSplashActivity third = (ThirdSplashActivity) open(toThird);
        third.onBackPressed();
        Intent toExit = shadowOf(third).getNextStartedActivity();
        ExitActivity no = (ExitActivity) open(toExit);
        tap(no, R.id.btnNo);
        // Choosing No finishes the exit screen, and the rate dialog must not show afterwards.
        assertTrue(no.isFinishing());
        later(1000);
        assertNull(ShadowDialog.getLatestDialog());
        // The result is handed back with receiveResult, so the third screen reacts to the exit
        // screen's result code the way it would on a device; after No it stays open.
        shadowOf(third).receiveResult(toExit, shadowOf(no).getResultCode(), null);
        assertFalse(third.isFinishing());

        third.onBackPressed();
        toExit = shadowOf(third).getNextStartedActivity();
        ExitActivity yes = (ExitActivity) open(toExit);
        tap(yes, R.id.btnYes);
        // Yes opens a dialog, and only tapping its exit view sets the result that closes the
        // screens.
        tap(yes, ShadowDialog.getLatestDialog().findViewById(R.id.exit_dialog));
        shadowOf(third).receiveResult(toExit, shadowOf(yes).getResultCode(), null);
        assertTrue(third.isFinishing());
        // The third screen's own result then closes the second screen, so one exit closes both.
        shadowOf(second).receiveResult(toThird, shadowOf(third).getResultCode(), null);
        assertTrue(second.isFinishing());
    }

    @Test
    public void moreAndPrivacyNeedAConnectionAndALink() throws Exception {
        ThirdSplashActivity third = toThirdSplash();
        // An empty account link makes the more button toast even while online, with the same
        // message that is shown for no connection.
        AppConfig.accountLink = "";
        assertNull(tap(third, R.id.iv_more));
        assertEquals("Please Check Internet Connenction", ShadowToast.getTextOfLatestToast());
        offline();
        // Offline, the privacy buttons on the third and exit screens each show their own message,
        // and both are matched exactly.
        assertNull(tap(third, R.id.iv_privacy));
        assertEquals("Please Check Internet Connection", ShadowToast.getTextOfLatestToast());
        ExitActivity exit = start(ExitActivity.class, null);
        assertNull(tap(exit, R.id.txtPrivacyPolicy));
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedStorageIsAskedAgainUnlessNotToBeAsked() throws Exception {
        SecondSplashActivity second = toSecondSplash();
        ShadowActivity.PermissionsRequest asked = shadowOf(second).getLastRequestedPermission();
        // Storage is denied while the rationale flag is unset, so the request object must stay the
        // same: no new request is made.
        second.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(second).getLastRequestedPermission());
        // Turning on the rationale means the user may be asked again, so the next denial must
        // produce a new request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(asked.requestedPermissions[0], true);
        second.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNotSame(asked, shadowOf(second).getLastRequestedPermission());
    }

    @Test
    public void shareWithoutExternalStorageToasts() throws Exception {
        File cache = app.getExternalCacheDir();
        // The external cache directory is replaced by a plain file, so the image to share can't be
        // written there; both steps must succeed or the test setup is void.
        assertTrue(cache.delete() && cache.createNewFile());
        SecondSplashActivity second = toSecondSplash();
        assertNull(tap(second, R.id.iv_share));
        assertEquals("Unable to share the image", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // The third screen, reached through the start button, must fail the same way.
        assertNull(tap(open(tap(second, R.id.iv_start)), R.id.iv_share));
        assertEquals("Unable to share the image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkWithNoHandlerToasts() throws Exception {
        SecondSplashActivity second = toSecondSplash();
        // With activity checking on, Robolectric throws ActivityNotFoundException when no activity
        // resolves the Intent, so the first app's store link has no handler here.
        shadowOf(app).checkActivities(true);
        RecyclerView grid = second.findViewById(R.id.rvApplist);
        // The tap must catch that failure and show a toast instead of starting anything.
        assertNull(tap(second, grid.getChildAt(0)));
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }
}
