/*
 * Shows a full-screen grid of promoted apps, where a tap opens that app's link. A progress overlay
 * covers the grid for up to 5 seconds while an h_2 object created in onCreate loads. The list
 * comes first from AppConfig.splashApps, then from AppDataLoader through onAppsLoaded, or offline
 * from the JSON under "splash_json". Unlike the splash screens it extends AppCompatActivity
 * directly, and back simply finishes it. Each onResume sets the app name in AppConfig and
 * registers a connectivity receiver, which onPause removes.
 */
package com.pelnotra.musicmedia.splashexit.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.a_2;
import com.facebook.ads.c_2;
import com.facebook.ads.h_2;
import com.facebook.ads.j_2;
import com.pelnotra.musicmedia.fylmusicplayer.R;
import com.pelnotra.musicmedia.splashexit.view.MyGridView;

import adapter.AppGridAdapter;
import util.AppConfig;
import model.AppInfo;
import loader.AppDataLoader;
import receiver.ConnectivityReceiver;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayAppsActivity extends AppCompatActivity implements AppDataLoader.AppListListener {


    /**
     * Set to an empty list in initViews; the grid shows the lists passed to showApps, not this
     * field.
     */
    ArrayList<AppInfo> apps;
    AppDataLoader appLoader;
    private AppGridAdapter adapter;
    private RelativeLayout progressLayout;
    private MyGridView gridView;
    private h_2 interstitialAd;

    /**
     * Typed as BroadcastReceiver. A new ConnectivityReceiver is stored here on each onResume, and
     * that same one is unregistered in onPause.
     */
    BroadcastReceiver connectivityReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ad_activity_today_apps);

        progressLayout = findViewById(R.id.ll_Ad_Progress);
        // Hidden by the timer after 5000 ms, or earlier by the listener in loadInterstitialAd.
        progressLayout.setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {// after time finish loading
            @Override
            public void run() {
                progressLayout.setVisibility(View.GONE);
            }
        }, 5000);

        loadInterstitialAd();
        // The loader and gridView must be ready before loadApps, since fetching, cache parsing and
        // showApps use them.
        appLoader = new AppDataLoader();
        initViews();

        loadApps();
    }

    private void initViews() {
        apps = new ArrayList<>();
        gridView = findViewById(R.id.rvApplist);
    }

    /**
     * Same as SecondSplashActivity.loadApps but without the exit list prefetch: the last list is
     * shown first and then refreshed. Offline, it reads "splash_json".
     */
    public void loadApps() {
        if (AppConfig.isNetworkAvailable(this)) {
            // For example, 6 apps kept from an earlier fetch show at once, and the fetch below
            // replaces them through onAppsLoaded.
            if (AppConfig.splashApps.size() > 0) {
                showApps(AppConfig.splashApps);
            }
            fetchRemoteApps();
        } else {
            loadCachedApps();
        }
    }

    /**
     * Each call replaces both the adapter and the click listener. The listener captures the same
     * list the adapter shows, so position indexes into it; a tap on the third cell opens
     * appsList.get(2).getLink().
     */
    private void showApps(final ArrayList<AppInfo> appsList) {
        gridView.setVisibility(View.VISIBLE);
        adapter = new AppGridAdapter(TodayAppsActivity.this, appsList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    AppInfo app = appsList.get(position);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getLink())));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(TodayAppsActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen without setting a result.
        finish();
    }

    private void fetchRemoteApps() {
        // false routes the result into AppConfig.splashApps and the grid in onAppsLoaded.
        appLoader.fetchApps(this, AppConfig.splashUrl, false);
    }

    private void loadCachedApps() {
        String response = AppConfig.getPreference(this, "splash_json");
        // A missing or empty preference leaves the grid as it is.
        if (!TextUtils.isEmpty(response)) {
            JSONArray listArray = null;
            try {
                JSONObject mainObj = new JSONObject(response);
                // A missing "status" makes getBoolean throw JSONException, which the catch below
                // only prints. A false status ignores the cache.
                if (mainObj.getBoolean("status")) {
                    // Links are replaced only by non-empty values, so earlier AppConfig values
                    // survive a cache without them.
                    if (!(mainObj.optString("ac_link") == null || TextUtils.isEmpty(mainObj.optString("ac_link")))) {
                        AppConfig.accountLink = mainObj.optString("ac_link");
                    }
                    if (!(mainObj.optString("privacy_link") == null || TextUtils.isEmpty(mainObj.optString("privacy_link")))) {
                        AppConfig.privacyLink = mainObj.optString("privacy_link");
                    }
                    listArray = mainObj.getJSONArray("data");
                    // An empty "data" array keeps the grid unchanged.
                    if (listArray.length() != 0) {
                        showApps(this.appLoader.parseApps(listArray));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAppsLoaded(ArrayList<AppInfo> appInfoList, boolean isExit) {
        // This class fetches only with false, but exit results are still stored in
        // AppConfig.exitApps without being shown.
        if (isExit) {
            if (appInfoList == null || appInfoList.size() <= 0) {
                AppConfig.exitApps = new ArrayList<>();
            } else {
                AppConfig.exitApps = appInfoList;
            }
        } else if (appInfoList == null || appInfoList.size() <= 0) {
            AppConfig.splashApps = new ArrayList<>();
            showApps(AppConfig.splashApps);
        } else {
            AppConfig.splashApps = appInfoList;
            showApps(appInfoList);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The app name is set again on every resume.
        setupAppName();
        this.connectivityReceiver = new ConnectivityReceiver(this);
        registerReceiver(this.connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the instance registered in onResume; without that registration this call
        // would throw IllegalArgumentException.
        unregisterReceiver(this.connectivityReceiver);
    }

    private void setupAppName() {
        AppConfig.setAppName(getResources().getString(com.wang.avi.R.string.app_name));
    }


    private void loadInterstitialAd() {
        interstitialAd = new h_2(this, getString(R.string.fb_inter));
        interstitialAd.a(new j_2() {
            @Override
            public void b(a_2 ad) {

            }

            @Override
            public void a(a_2 ad) {
                // When callback a(a_2) runs and b() returns true, the overlay is hidden and then
                // c() is called.
                if (interstitialAd != null && interstitialAd.b()) {
                    progressLayout.setVisibility(View.GONE);
                    interstitialAd.c();
                }
            }

            @Override
            public void a(a_2 ad, c_2 error) {
                // The error callback logs both values from c_2 and hides the overlay 2000 ms
                // later. The 5000 ms timer from onCreate still runs, which does no harm.
                Log.e("hr", "onError:n " + error.a() + " " + error.b());
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {// after time finish loading
                    @Override
                    public void run() {
                        progressLayout.setVisibility(View.GONE);
                    }
                }, 2000);
            }

            @Override
            public void d(a_2 ad) {

            }

            @Override
            public void e(a_2 ad) {

            }

            @Override
            public void c(a_2 ad) {

            }
        });
        interstitialAd.a();
    }
}
