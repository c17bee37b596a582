/*
 * Runs a full-screen start screen that lists promoted apps in a three-column grid and offers
 * start, rate, share, more, privacy and app-of-the-day buttons. The list is shown first from the
 * shared AppConfig.splashApps when it is filled, then from AppDataLoader, which reports back
 * through onAppsLoaded. Offline, it comes from the JSON kept under "splash_json". Tapping start
 * opens ThirdSplashActivity for result 1020, and an OK result from it finishes this screen too,
 * since back presses here are ignored. Storage permission is asked for on API 23 and up, and a
 * connectivity receiver is registered in onResume and removed in onPause.
 */
package com.pelnotra.musicmedia.splashexit.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelnotra.musicmedia.fylmusicplayer.R;

import adapter.AppListAdapter;
import util.AppConfig;
import model.AppInfo;
import loader.AppDataLoader;
import receiver.ConnectivityReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondSplashActivity extends BaseActivity implements View.OnClickListener, AppDataLoader.AppListListener {

    /**
     * Each image view is bound in initViews and sends its taps to onClick, which switches on the
     * view id.
     */
    private ImageView startView, rateView, shareView, moreView, privacyView, appOfDayView;
    /**
     * Created in onCreate; loadRemoteApps, loadFeaturedApps and loadCachedApps all go through it,
     * so it must exist before loadApps runs.
     */
    private AppDataLoader appLoader;
    /**
     * Holds the URI of the last shared banner and is rewritten on every share.
     */
    private Uri shareUri;
    private RecyclerView appList;
    /**
     * A new instance is made in each onResume and that same instance is unregistered in onPause,
     * so the two calls must stay paired.
     */
    private ConnectivityReceiver connectivityReceiver;

    private AppListAdapter appAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ad_activity_second_splash);
        appLoader = new AppDataLoader();
        // Order matters: setupRecyclerView uses appList, which initViews binds.
        initViews();
        setupRecyclerView();
        // Runtime permissions exist only from API 23; below that the install-time grant applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        }

    }

    private void checkPermissions() {
        // The dialog is shown only while the permission is missing; when it is already held,
        // setupAppName still runs from onResume.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
        }
    }

    private void requestStoragePermission() {
        // Request code 1 is the value onRequestPermissionsResult switches on.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1020 is the code used for ThirdSplashActivity, which returns RESULT_OK after its exit
        // screen returns OK. For example, ExitActivity returns OK, ThirdSplashActivity finishes
        // with OK, and then this screen finishes. Any other result keeps it open.
        if (requestCode == 1020) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == 1023) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grantResults means the request was cancelled, so nothing happens and
                // nothing is asked again.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // A grant stores the app name at once instead of waiting for the next
                        // onResume.
                        setupAppName();
                        return;
                    }
                    // keep asking until storage access is granted, unless the user chose not to
                    // be asked again
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        requestStoragePermission();
                    }
                }
                return;
        }
    }

    private void setupAppName() {
        // The string is read through the R class of the com.wang.avi package, not this app's R.
        AppConfig.setAppName(getResources().getString(com.wang.avi.R.string.app_name));
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.e("Low_Memory", "SecondSplashActivity low memory alex");
    }

    private void initViews() {
        // Every id here must exist in ad_activity_second_splash, or findViewById returns null and
        // the next setOnClickListener throws.
        appList = findViewById(R.id.rvApplist);
        appOfDayView = findViewById(R.id.app_of_day);
        appOfDayView.setOnClickListener(this);
        startView = findViewById(R.id.iv_start);
        startView.setOnClickListener(this);
        rateView = findViewById(R.id.iv_rate);
        rateView.setOnClickListener(this);
        shareView = findViewById(R.id.iv_share);
        shareView.setOnClickListener(this);
        moreView = findViewById(R.id.iv_more);
        moreView.setOnClickListener(this);
        privacyView = findViewById(R.id.iv_privacy);
        privacyView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_start:
               startActivityForResult(new Intent(this, ThirdSplashActivity.class), 1020);
                return;
            case R.id.iv_rate:
                // openUrl shows a toast when no app handles the market scheme.
                openUrl("market://details?id=" + getPackageName());
                return;
            case R.id.iv_share:
                shareBannerImage();
                return;
            case R.id.iv_more:
                try {
                    // AppConfig.accountLink is read at tap time, so a value set later, for example
                    // by loadCachedApps, is picked up.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.accountLink)));
                    return;
                } catch (Exception e) {
                    // The broad catch covers any failure to start the VIEW intent, not only a
                    // missing handler.
                    Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_SHORT).show();
                    return;
                }
            case R.id.iv_privacy:
                startActivity(new Intent(this, WebActivity.class));
                return;

            case R.id.app_of_day:
                startActivity(new Intent(this, TodayAppsActivity.class));
                return;
            default:
                return;
        }
    }


    @Override
    public void onBackPressed() {
    }

    private void shareBannerImage() {
        // The banner is written as PNG, where quality 100 has no effect because PNG is lossless.
        // The file name is fixed, so each share overwrites the previous image in the external
        // cache.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.banner);
        File imageFile = new File(getExternalCacheDir() + "/image.png");
        try {
            FileOutputStream out = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            // A failed write (no external storage, say) ends the share with a toast instead of
            // sending a missing or partial file.
            Toast.makeText(this, "Unable to share the image", Toast.LENGTH_LONG).show();
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        // From API 23 a FileProvider content URI is sent, and its authority, the package name plus
        // ".provider", must match a provider declared in the manifest. Below that a plain file URI
        // is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.shareUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", imageFile);
        } else {
            this.shareUri = Uri.fromFile(imageFile);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, this.shareUri);
        startActivity(Intent.createChooser(shareIntent, "Share Image using"));
    }


    private void setupRecyclerView() {
        // With a fixed size, changes to the items do not resize the RecyclerView itself.
        appList.setHasFixedSize(true);
        // Three columns, scrolling vertically, not reversed.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
        appList.setLayoutManager(mLayoutManager);
    }

    /**
     * Shows the list from the last fetch at once, then refreshes it. The exit list is fetched for
     * ExitActivity only while it is still empty. Offline, this falls back to the JSON stored under
     * "splash_json".
     */
    public void loadApps() {
        if (AppConfig.isNetworkAvailable(this)) {
            // For example, with 6 apps kept from an earlier fetch, those 6 show at once, and the
            // fetch below later replaces them through onAppsLoaded.
            if (AppConfig.splashApps.size() > 0) {
                showApps(AppConfig.splashApps);
            }
            // Both fetches are started without waiting. Their results arrive separately in
            // onAppsLoaded, told apart by the isExit flag.
            loadRemoteApps();
            if (AppConfig.exitApps.size() <= 0) {
                loadFeaturedApps();
                return;
            }
            return;
        }
        loadCachedApps();
    }

    private void showApps(ArrayList<AppInfo> appsList) {
        // Each call builds a new adapter around the given list, replacing the previous one.
        appList.setVisibility(View.VISIBLE);
        appAdapter = new AppListAdapter(SecondSplashActivity.this, appsList);
        appList.setAdapter(appAdapter);

    }

    private void loadRemoteApps() {
        // false makes onAppsLoaded treat the result as the splash list.
        appLoader.fetchApps(this, AppConfig.splashUrl, false);
    }

    private void loadFeaturedApps() {
        // true makes onAppsLoaded store the result in AppConfig.exitApps without showing it.
        appLoader.fetchApps(this, AppConfig.exitUrl, true);
    }

    private void loadCachedApps() {
        String response = AppConfig.getPreference(this, "splash_json");
        // A missing or empty preference leaves the grid as it is.
        if (!TextUtils.isEmpty(response)) {
            JSONArray listArray = null;
            try {
                JSONObject mainObj = new JSONObject(response);
                // getBoolean throws JSONException when "status" is absent or not a boolean, and
                // the catch below only prints it. A false status ignores the whole cache.
                if (mainObj.getBoolean("status")) {
                    // Links are replaced only by non-empty values, so a cache without them keeps
                    // whatever AppConfig already holds.
                    if (!(mainObj.optString("ac_link") == null || TextUtils.isEmpty(mainObj.optString("ac_link")))) {
                        AppConfig.accountLink = mainObj.optString("ac_link");
                    }
                    if (!(mainObj.optString("privacy_link") == null || TextUtils.isEmpty(mainObj.optString("privacy_link")))) {
                        AppConfig.privacyLink = mainObj.optString("privacy_link");
                    }
                    listArray = mainObj.getJSONArray("data");
                    // An empty "data" array leaves the grid untouched instead of showing zero
                    // items.
                    if (listArray.length() != 0) {
                        showApps(this.appLoader.parseApps(listArray));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // Only a missing handler is caught here; other exceptions from startActivity
            // propagate.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAppsLoaded(ArrayList<AppInfo> appInfoList, boolean isExit) {
        // Exit results only update AppConfig.exitApps and never touch this screen's grid.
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
        setupAppName();
        // Registered only while the screen is in the foreground, for the system's network-change
        // broadcast.
        this.connectivityReceiver = new ConnectivityReceiver(this);
        registerReceiver(this.connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that was not registered throws IllegalArgumentException, so
        // this relies on the registration in onResume.
        unregisterReceiver(this.connectivityReceiver);
    }
}
