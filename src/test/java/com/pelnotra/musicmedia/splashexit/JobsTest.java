/*
 * Each test starts from the launch screen and walks to the feature it checks with AppCase's
 * helpers. It then asserts on what the screens show, the intents they start and the requests the
 * stub server saw. The expected names, links and counts come from the stub lists under
 * stubs/promo, so editing those files changes these expectations.
 */
package com.pelnotra.musicmedia.splashexit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.pelnotra.musicmedia.fylmusicplayer.R;
import com.pelnotra.musicmedia.fylmusicplayer.activity.ActivityMain;
import com.pelnotra.musicmedia.splashexit.activity.ExitActivity;
import com.pelnotra.musicmedia.splashexit.activity.FirstSplashActivity;
import com.pelnotra.musicmedia.splashexit.activity.SecondSplashActivity;
import com.pelnotra.musicmedia.splashexit.activity.ThirdSplashActivity;
import com.pelnotra.musicmedia.splashexit.activity.TodayAppsActivity;
import com.pelnotra.musicmedia.splashexit.activity.WebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import util.AppConfig;

/** One test a job, each from the launch, as a user goes. */
public class JobsTest extends AppCase {

    /**
     * The store page the rate buttons are expected to open for this app's package.
     */
    private static final String MARKET = "market://details?id=com.pelnotra.musicmedia.fylmusicplayer";

    @Test
    public void startShowsTermsOnceThenMovesOnAfterTheAd() throws Exception {
        FirstSplashActivity first = start(FirstSplashActivity.class, null);
        assertEquals(View.VISIBLE, first.findViewById(R.id.start_layout).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.icon_name_layout).getVisibility());
        tap(first, R.id.ckeckbox);
        assertTrue(open(tap(first, R.id.start)) instanceof SecondSplashActivity);
        assertTrue(AppConfig.getFlag(app, "checkTerms"));

        // A second launch, with the terms flag now stored, skips the terms and shows the icon and
        // progress instead.
        FirstSplashActivity again = start(FirstSplashActivity.class, null);
        assertEquals(View.VISIBLE, again.findViewById(R.id.icon_name_layout).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.progress_layout).getVisibility());
        // Nothing starts at once; the next screen follows only after 3000 ms of looper time.
        assertNull(shadowOf(again).getNextStartedActivity());
        later(3000);
        assertTrue(open(shadowOf(again).getNextStartedActivity()) instanceof SecondSplashActivity);
    }

    @Test
    public void termsLinkOpensThePrivacyPage() throws Exception {
        FirstSplashActivity first = start(FirstSplashActivity.class, null);
        tap(first, R.id.ckeckbox);
        WebActivity web = (WebActivity) open(tap(first, R.id.terms_text));
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // The page checked is the WebView that WebActivity set as its content, the first child of
        // android.R.id.content.
        assertEquals("http://localhost:8080/privacy.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void installPingGoesOutOnceOnline() {
        // Offline first, so the ping cannot go out and gm reads 0.
        offline();
        start(FirstSplashActivity.class, null);
        assertEquals("0", AppConfig.getPreference(app, "gm"));
        online();
        // Two more launches after reconnecting; gm turns to 1 and only one /gm request reaches the
        // server in total.
        start(FirstSplashActivity.class, null);
        start(FirstSplashActivity.class, null);
        assertEquals("1", AppConfig.getPreference(app, "gm"));
        assertEquals(1, requests.stream().filter(r -> r.startsWith("/gm")).count());
        // URLEncoder turns the space in the app name into a plus sign.
        assertTrue(requests.contains("/gm?app_name=Music+Player&package=com.pelnotra.musicmedia.fylmusicplayer"));
    }

    @Test
    public void promoListsAreCachedWithTheirLinks() throws Exception {
        toSecondSplash();
        // The cache holds exactly the body served, since fetchApps stores it before parsing.
        assertEquals(answers.get("/splash.json"), AppConfig.getPreference(app, "splash_json"));
        assertEquals(answers.get("/exit.json"), AppConfig.getPreference(app, "exit_json"));
        assertEquals("https://example.com/developer", AppConfig.accountLink);
        assertEquals("http://localhost:8080/privacy.html", AppConfig.privacyLink);
        assertEquals(3, AppConfig.exitApps.size());
    }

    @Test
    public void secondSplashGridAndButtons() throws Exception {
        SecondSplashActivity second = toSecondSplash();
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE",
                shadowOf(second).getLastRequestedPermission().requestedPermissions[0]);
        RecyclerView grid = second.findViewById(R.id.rvApplist);
        // Three columns, and the names read in the stub list's order.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Photo Frames\nVideo Cutter\nVoice Recorder\n", texts(grid));
        // The second child is the second stub entry; tapping it starts a view intent on that
        // entry's link.
        assertEquals(Uri.parse("market://details?id=com.example.videocutter"), tap(second, grid.getChildAt(1)).getData());

        assertTrue(open(tap(second, R.id.iv_start)) instanceof ThirdSplashActivity);
        assertEquals(Uri.parse(MARKET), tap(second, R.id.iv_rate).getData());
        // The share button starts a chooser that wraps the send intent, whose stream is an image
        // from the app's FileProvider that must be readable.
        Intent share = tap(second, R.id.iv_share).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.pelnotra.musicmedia.fylmusicplayer.provider", image.getAuthority());
        assertTrue(app.getContentResolver().openInputStream(image).read() >= 0);
        assertEquals(Uri.parse("https://example.com/developer"), tap(second, R.id.iv_more).getData());
        assertTrue(open(tap(second, R.id.iv_privacy)) instanceof WebActivity);
        assertTrue(open(tap(second, R.id.app_of_day)) instanceof TodayAppsActivity);
    }

    @Test
    public void todayAppsGridOpensTheTappedApp() throws Exception {
        TodayAppsActivity today = (TodayAppsActivity) open(tap(toSecondSplash(), R.id.app_of_day));
        // The progress view is gone once the list has loaded.
        assertEquals(View.GONE, today.findViewById(R.id.ll_Ad_Progress).getVisibility());
        GridView grid = today.findViewById(R.id.rvApplist);
        assertEquals("Photo Frames\nVideo Cutter\nVoice Recorder\n", texts(grid));
        // Position 2 stands for a tap on the third cell, which opens that entry's link.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals(Uri.parse("market://details?id=com.example.voicerecorder"), shadowOf(today).getNextStartedActivity().getData());
    }

    @Test
    public void thirdSplashShowsTheAdAndItsButtons() throws Exception {
        ThirdSplashActivity third = toThirdSplash();
        assertEquals("Music Player\n", texts(third.findViewById(R.id.txt_app_name)));
        // Exactly one child, because the ad layout replaced the container's content instead of
        // adding to it.
        assertEquals(1, ((ViewGroup) third.findViewById(R.id.native_ad_container)).getChildCount());
        assertEquals(Uri.parse(MARKET), tap(third, R.id.iv_rate).getData());
        assertEquals(Intent.ACTION_CHOOSER, tap(third, R.id.iv_share).getAction());
        assertEquals(Uri.parse("https://example.com/developer"), tap(third, R.id.iv_more).getData());
        assertTrue(open(tap(third, R.id.iv_privacy)) instanceof WebActivity);
        // Cleared so the intent checked next is the one back starts, not one left from an earlier
        // tap.
        shadowOf(third).clearNextStartedActivities();
        third.onBackPressed();
        assertTrue(open(shadowOf(third).getNextStartedActivity()) instanceof ExitActivity);
    }

    @Test
    public void exitScreenRatesListsAndThanks() throws Exception {
        ThirdSplashActivity third = toThirdSplash();
        third.onBackPressed();
        ExitActivity exit = (ExitActivity) open(shadowOf(third).getNextStartedActivity());
        // The rating dialog shows only after looper time passes, so a second is run off first.
        later(1000);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.dismiss();
        // The exit grid shows the exit stub's names, not the splash list's.
        assertEquals("QR Scanner\nFlashlight\nSticker Maker\n", texts(exit.findViewById(R.id.gvAppList)));
        assertEquals(3, ((RecyclerView) exit.findViewById(R.id.rv_splash_apps)).getAdapter().getItemCount());
        assertTrue(open(tap(exit, R.id.txtPrivacyPolicy)) instanceof WebActivity);

        tap(exit, R.id.btnYes);
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        // The thanks dialog holds its own native ad container, filled with a single ad layout.
        assertEquals(1, ((ViewGroup) thanks.findViewById(R.id.native_ad_container)).getChildCount());
        assertEquals(Uri.parse(MARKET), tap(exit, thanks.findViewById(R.id.send_feedback)).getData());
        tap(exit, thanks.findViewById(R.id.exit_dialog));
        // Closing from the dialog finishes the exit screen with RESULT_OK for its caller.
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
    }

    @Test
    public void connectivityChangeReloadsListsAndAd() throws Exception {
        // Offline before launch, so both screens come up empty: the grid with no text and the ad
        // container with no child.
        offline();
        SecondSplashActivity second = toSecondSplash();
        ThirdSplashActivity third = (ThirdSplashActivity) open(tap(second, R.id.iv_start));
        RecyclerView grid = second.findViewById(R.id.rvApplist);
        ViewGroup ad = third.findViewById(R.id.native_ad_container);
        assertEquals("", texts(grid));
        assertEquals(0, ad.getChildCount());
        // online sends one connectivity broadcast, and each screen's receiver reloads its own
        // part, so both fill without being reopened.
        online();
        assertEquals("Photo Frames\nVideo Cutter\nVoice Recorder\n", texts(grid));
        assertEquals(1, ad.getChildCount());
    }

    @Test
    public void startOnThirdSplashOpensTheMainScreen() throws Exception {
        ThirdSplashActivity third = toThirdSplash();
        ActivityMain main = (ActivityMain) open(tap(third, R.id.iv_start));
        assertTrue(texts(main.getWindow().getDecorView()).contains("Music Player"));
        assertFalse(third.isFinishing());
    }
}
