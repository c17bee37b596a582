/*
 * Runs the exit screen: a three-column grid and a one-row horizontal list of promoted apps, Yes
 * and No buttons, a privacy link, a thank-you dialog and a delayed rate prompt. Each list has its
 * own AppDataLoader. Online, fetch results come back through onAppsLoaded, whose isExitUrl flag
 * picks the list. They are stored in the static AppConfig.exitApps or AppConfig.splashApps and
 * drawn by showAppGrid or showSplashApps. Offline, the same drawing methods are fed from JSON
 * cached in preferences, and the parsers may also overwrite the account and privacy links held in
 * AppConfig. onCreate binds the views and builds the thank-you dialog before any load starts,
 * because the drawing code and the Yes button use them.
 */
package com.pelnotra.musicmedia.splashexit.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.musicmedia.fylmusicplayer.R;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.MoreAppsAdapter;
import adapter.SplashAppsAdapter;
import util.AppConfig;
import loader.AppDataLoader;
import model.AppInfo;
import receiver.ConnectivityReceiver;

public class ExitActivity extends BaseActivity implements AppDataLoader.AppListListener {

    private RecyclerView splashAppsRecycler;
    private SplashAppsAdapter splashAppsAdapter;
    private GridLayoutManager splashLayoutManager;
    private CardView myCreationAppsLayout;
    private LinearLayout horizontalRecyclerLayout;
    RecyclerView appGrid;
    private ImageView privacyPolicyView;
    /**
     * Backing list for the grid adapter. showAppGrid clears it and refills it from its argument,
     * so the adapter never holds the shared AppConfig.exitApps list itself.
     */
    ArrayList<AppInfo> appList;

    private TextView yesButton, noButton;
    BroadcastReceiver connectivityReceiver;

    /**
     * There is one loader per list, so each fetch reports through onAppsLoaded with its own
     * isExitUrl flag.
     */
    AppDataLoader exitAppLoader, splashAppLoader;
    private Dialog thankYouDialog, rateDialog;
    /**
     * Copy of the stored "Rate_Dialog" flag, read only in the delayed check in onCreate.
     */
    private boolean rated = false;

    /**
     * The loaders are created before loadAppLists because it and the offline parsers call them.
     * bindViews and both recycler setups run before loadAppLists, which may draw a list at once.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ad_activity_exit);

        splashAppLoader = new AppDataLoader();
        exitAppLoader = new AppDataLoader();

        bindViews();
        setupSplashRecycler();
        setupAppGrid();
        loadAppLists();

        // The saved flag is checked 1000 ms after creation. The rate dialog appears only while
        // "Rate_Dialog" is unset and this screen has not been closed. Closing the dialog with the X
        // leaves the flag unset, so it appears again next time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rated = AppConfig.getFlag(ExitActivity.this, "Rate_Dialog");
                if (!rated && !isFinishing()) showRateDialog();
            }
        }, 1000);
    }

    private void setupAppGrid() {
        appGrid.setHasFixedSize(true);
        // Three columns that scroll vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,3,GridLayoutManager.VERTICAL,false);
        appGrid.setLayoutManager(gridLayoutManager);
    }

    private void bindViews() {
        appList = new ArrayList<>();
        appGrid = findViewById(R.id.gvAppList);
        noButton = findViewById(R.id.btnNo);
        yesButton = findViewById(R.id.btnYes);
        myCreationAppsLayout = findViewById(R.id.my_creation_apps_layout);
        horizontalRecyclerLayout = findViewById(R.id.horizontal_recycler);
        // Both sections start hidden and become visible only when a non-empty list reaches
        // showAppGrid or showSplashApps.
        myCreationAppsLayout.setVisibility(View.GONE);
        horizontalRecyclerLayout.setVisibility(View.GONE);

        // thankYouDialog is created by setupThankYouDialog at the end of this method. Clicks can
        // only arrive after onCreate returns, so it is set by then.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                thankYouDialog.show();
            }
        });

        privacyPolicyView = findViewById(R.id.txtPrivacyPolicy);
        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the page needs both a connection and a non-null AppConfig.privacyLink.
                // If either is missing, the same no-connection toast is shown, including when the
                // device is online but no link has been set.
                if (AppConfig.isNetworkAvailable(ExitActivity.this) && AppConfig.privacyLink != null) {
                    Intent intent = new Intent(ExitActivity.this, WebActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(ExitActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Finishing without setResult leaves the default RESULT_CANCELED, while leaving
                // through the thank-you dialog returns RESULT_OK, so the caller can tell the two
                // apart.
                finish();
            }
        });
        setupThankYouDialog();
    }

    private void setupSplashRecycler() {
        splashAppsRecycler = findViewById(R.id.rv_splash_apps);
        splashAppsRecycler.setHasFixedSize(true);
        // A span count of 1 with horizontal orientation gives a single row that scrolls sideways.
        splashLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        splashAppsRecycler.setLayoutManager(splashLayoutManager);
    }

    private void showAppGrid(final ArrayList<AppInfo> appmaster) {
        // A null list would throw here. The callers in this class never pass null, because
        // onAppsLoaded swaps null for an empty list.
        if (appmaster.size() == 0) {
            myCreationAppsLayout.setVisibility(View.GONE);
        } else {
            myCreationAppsLayout.setVisibility(View.VISIBLE);
            // Because the entries are copied into appList rather than the argument being kept, a
            // later clear never empties AppConfig.exitApps, which loadAppLists and onAppsLoaded
            // pass in.
            appList.clear();
            for (int j = 0; j < appmaster.size(); j++) {
                appList.add(appmaster.get(j));
            }
            final MoreAppsAdapter adapter = new MoreAppsAdapter(this, appList);
            // runOnUiThread runs setAdapter immediately when already on the main thread and posts
            // it otherwise.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    appGrid.setAdapter(adapter);
                }
            });
            appGrid.setVisibility(View.VISIBLE);
        }
    }

    private void showSplashApps(ArrayList<AppInfo> appList) {
        if (appList.size() == 0) {
            horizontalRecyclerLayout.setVisibility(View.GONE);
        } else {
            horizontalRecyclerLayout.setVisibility(View.VISIBLE);
            // Shuffles the caller's list in place. When that list is AppConfig.splashApps, the
            // shared order changes on every call, so the row is reordered each time it is drawn.
            Collections.shuffle(appList);
            splashAppsRecycler.setVisibility(View.VISIBLE);
            splashAppsAdapter = new SplashAppsAdapter(this, appList);
            splashAppsRecycler.setAdapter(splashAppsAdapter);
        }
    }

    /**
     * super is not called, so back never closes this screen; it only dismisses a rate dialog that
     * is showing. The screen is left through No or through the thank-you dialog's exit.
     */
    @Override
    public void onBackPressed() {
        if (rateDialog != null && rateDialog.isShowing()) {
            rateDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is built on each resume, and that same instance is unregistered in
        // onPause, so registrations stay paired across pause and resume cycles.
        connectivityReceiver = new ConnectivityReceiver(this);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(connectivityReceiver);
    }

    /**
     * When online, both loaders are started first. A non-empty static list is also shown right
     * away. An empty one triggers a second load, and its results arrive through onAppsLoaded.
     * When offline, the JSON strings stored under "exit_json" and "splash_json" are parsed
     * instead.
     */
    @SuppressLint("LongLogTag")
    public void loadAppLists() {
        if (AppConfig.isNetworkAvailable(ExitActivity.this)) {
            fetchExitApps();
            fetchSplashApps();
            // size() is called directly, so the static list must not be null here; onAppsLoaded
            // only ever stores non-null lists.
            if (AppConfig.exitApps.size() > 0) {
                showAppGrid(AppConfig.exitApps);
            } else {
                fetchExitApps();
            }
            if (AppConfig.splashApps.size() > 0) {
                showSplashApps(AppConfig.splashApps);
            } else {
                fetchSplashApps();
            }
        } else {
            parseExitJson();
            // The splash JSON is parsed second, so when both cached objects carry ac_link or
            // privacy_link, the splash values are the ones left in AppConfig.
            parseSplashJson();
        }
    }

    @SuppressLint("LongLogTag")
    private void parseExitJson() {
        String exitJson = AppConfig.getPreference(this, "exit_json");
        if (!TextUtils.isEmpty(exitJson)) {
            try {
                JSONObject jsonObject = new JSONObject(exitJson);
                if (jsonObject.getBoolean("status")) {
                    // optString gives an empty string for a missing key, which the isEmpty check
                    // rejects, so an earlier link in AppConfig is kept.
                    if (jsonObject.optString("ac_link") != null && !TextUtils.isEmpty(jsonObject.optString("ac_link"))) {
                        AppConfig.accountLink = jsonObject.optString("ac_link");
                    }
                    if (jsonObject.optString("privacy_link") != null && !TextUtils.isEmpty(jsonObject.optString("privacy_link"))) {
                        AppConfig.privacyLink = jsonObject.optString("privacy_link");
                    }
                    JSONArray dataArr = jsonObject.getJSONArray("data");
                    // For example, {"status":true,"data":[]} leaves the links as they were and
                    // skips showAppGrid, so the section stays hidden from bindViews.
                    if (dataArr.length() != 0) {
                        ArrayList<AppInfo> appList = exitAppLoader.parseApps(dataArr);
                        Log.e("setRecyclerView Moreapps", ":====" + appList.size());
                        showAppGrid(appList);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same format and error handling as parseExitJson, but parses with the splash loader
     * and draws into the horizontal row.
     */
    private void parseSplashJson() {
        String splashJson = AppConfig.getPreference(this, "splash_json");
        if (!TextUtils.isEmpty(splashJson)) {
            try {
                JSONObject jsonObject = new JSONObject(splashJson);
                if (jsonObject.getBoolean("status")) {
                    if (jsonObject.optString("ac_link") != null && !TextUtils.isEmpty(jsonObject.optString("ac_link"))) {
                        AppConfig.accountLink = jsonObject.optString("ac_link");
                    }
                    if (jsonObject.optString("privacy_link") != null && !TextUtils.isEmpty(jsonObject.optString("privacy_link"))) {
                        AppConfig.privacyLink = jsonObject.optString("privacy_link");
                    }
                    JSONArray dataArr = jsonObject.getJSONArray("data");
                    if (dataArr.length() != 0) {
                        ArrayList<AppInfo> appList = splashAppLoader.parseApps(dataArr);
                        showSplashApps(appList);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void fetchSplashApps() {
        splashAppLoader.fetchApps(ExitActivity.this, AppConfig.splashUrl, false);
    }

    private void fetchExitApps() {
        // The third argument must match the branch onAppsLoaded takes on isExitUrl. true is
        // for the exit grid and false is for the splash row.
        exitAppLoader.fetchApps(ExitActivity.this, AppConfig.exitUrl, true);
    }

    @Override
    @SuppressLint("LongLogTag")
    public void onAppsLoaded(ArrayList<AppInfo> appMaster, boolean isExitUrl) {
        if (isExitUrl) {
            if (appMaster != null && appMaster.size() > 0) {
                AppConfig.exitApps = appMaster;
                Log.e("setRecyclerView OnAppListReceived appmastresize > 0", ":====" + appList.size());
                showAppGrid(appMaster);
            } else {
                Log.e("setRecyclerView OnAppListReceived appmastresize < 0", ":====" + appList.size());
                AppConfig.exitApps = new ArrayList<>();
                showAppGrid(AppConfig.exitApps);
            }
        }
        if (!isExitUrl) {
            if (appMaster != null && appMaster.size() > 0) {
                AppConfig.splashApps = appMaster;
                showSplashApps(appMaster);
            } else {
                AppConfig.splashApps = new ArrayList<AppInfo>();
                showSplashApps(AppConfig.splashApps);
            }
        }
    }

    /**
     * Built once per activity from bindViews and reused by every Yes click. The window is
     * stretched to fill the screen over a translucent theme.
     */
    private void setupThankYouDialog() {
        thankYouDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        thankYouDialog.setContentView(R.layout.ad_dailog_thank_you);
        thankYouDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Returns false only when the back key is released, which leaves that event to the
        // dialog's own handling. Every other key event, including the back key press, is consumed
        // here.
        thankYouDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK &&
                        event.getAction() == KeyEvent.ACTION_UP) {
                    return false;
                } else {
                    return true;
                }
            }
        });
        Typeface simpleTypeface = Typeface.createFromAsset(getAssets(), "teen.ttf");
        LinearLayout adContainer = thankYouDialog.findViewById(R.id.native_ad_container);
        TextView thankYouTextView = thankYouDialog.findViewById(R.id.exit_msg);
        TextView exitTextView = thankYouDialog.findViewById(R.id.txt1);
        thankYouTextView.setTypeface(Typeface.createFromAsset(getAssets(), "BreeSerif-Regular.ttf"));
        exitTextView.setTypeface(Typeface.createFromAsset(getAssets(), "BreeSerif-Regular.ttf"));
        thankYouTextView.setText("\u2665 For using " + getString(com.wang.avi.R.string.app_name) + " \u2665");
        TextView exitDialogText = thankYouDialog.findViewById(R.id.exit_dialog);
        exitDialogText.setTypeface(simpleTypeface);
        // Dismissing before finish keeps the dialog window from outliving the activity, and
        // RESULT_OK tells the caller the user chose to exit.
        exitDialogText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                thankYouDialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });

        TextView feedback = thankYouDialog.findViewById(R.id.send_feedback);
        feedback.setTypeface(simpleTypeface);
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMarketPage();
            }
        });

        populateNativeAd(this, adContainer);
    }

    public void openMarketPage() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this,
                    "You don't have Google Play installed",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a new dialog on each call, and onCreate calls it at most once. Back cancels the
     * dialog, but touches outside it do not.
     */
    private void showRateDialog() {
        rateDialog = new Dialog(this, android.R.style.Theme_Translucent);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.setContentView(R.layout.ad_layout_rate);
        rateDialog.setCancelable(true);
        rateDialog.setCanceledOnTouchOutside(false);

        ImageView ivClose = rateDialog.findViewById(R.id.ic_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateDialog.dismiss();
            }
        });
        ImageView ivRate = rateDialog.findViewById(R.id.ic_rate);
        ivRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is stored before startActivity, so even when the store cannot be opened
                // the prompt will not come back on later visits. In that case the dialog stays
                // open, because dismiss runs only after a successful start.
                AppConfig.putFlag(ExitActivity.this, "Rate_Dialog", true);
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goMarket);
                    rateDialog.dismiss();
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(),
                            "You don't have Google Play installed",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        rateDialog.show();

    }
}
