/*
 * Runs the first launch screen, which gates entry to SecondSplashActivity on a terms checkbox and
 * a stored "checkTerms" flag. On a first visit only the start button navigates: it stores the
 * flag, opens the next screen and calls b() on the h_2 object. On later visits the flag is already
 * true, so the start area is hidden and the two a_2 listener callbacks can navigate after 3000 ms.
 * canNavigate is cleared by each navigation and is checked by both callbacks. onCreate also starts
 * a splash-list fetch whose results this screen ignores, and starts a GmRequestTask at most once
 * per stored preference.
 */
package com.pelnotra.musicmedia.splashexit.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.h_2;
import com.pelnotra.musicmedia.fylmusicplayer.R;

import java.util.ArrayList;

import util.AppConfig;
import loader.AppDataLoader;
import model.AppInfo;
import task.GmRequestTask;

public class FirstSplashActivity extends AppCompatActivity implements AppDataLoader.AppListListener {
    private PercentRelativeLayout iconNameLayout, startLayout;
    private TextView termsText;
    private LinearLayout startButton;
    private CheckBox termsCheckBox;

    private boolean termsChecked = false;
    /**
     * These fields are static and therefore shared across instances; sendGmRequest reassigns them
     * on each call.
     */
    static SharedPreferences appPrefs;
    static SharedPreferences.Editor prefsEditor;
    /**
     * Cleared by each navigation, and checked by the listener callbacks before they navigate or
     * schedule navigation.
     */
    private boolean canNavigate;
    private RelativeLayout progressLayout;
    private h_2 interstitialAd;
    private AppDataLoader appListLoader;
    private int launchState;

    String gmFlag;

    /**
     * bindViews must run before setupTermsView, which uses the views. The start button's listener
     * uses interstitialAd, which is assigned later in setupInterstitialAd; clicks only arrive
     * after onCreate returns, so it is set by then.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ad_firstsplash_main);
        bindViews();
        setupTermsView();
        setupInterstitialAd();
        loadSplashApps();
        sendGmRequest(getResources().getString(com.wang.avi.R.string.app_name));
    }

    // Runs the "gm" request only once, while the stored flag is still "0".
    private void sendGmRequest(String appName) {
        appPrefs = getSharedPreferences(this.getPackageName(),
                MODE_PRIVATE);
        gmFlag = appPrefs.getString("gm", "");
        if (launchState == 0) {
            if (gmFlag.equals("")) {
                SharedPreferences.Editor editor = appPrefs.edit();
                editor.putString("gm", "0");
                editor.commit();
                gmFlag = appPrefs.getString("gm", "");
            }
        }
        // The stored value moves from "" to "0" on first launch and to "1" once the task is
        // started. For example, a first launch while offline leaves "0", so the task runs on the
        // next launch that has a connection. If execute throws, "1" is never written and the task
        // is tried again on a later launch.
        if (AppConfig.isNetworkAvailable(this)) {
            try{
            if (gmFlag.equals("0")) {
                new GmRequestTask(getApplicationContext()).execute(appName);
                prefsEditor = appPrefs.edit();
                prefsEditor.putString("gm", "1");
                prefsEditor.commit();
            }
        }catch (Exception ignored){

            }
        }
    }

    /**
     * Results arrive in onAppsLoaded, which leaves them unused on this screen.
     */
    private void loadSplashApps() {
        appListLoader = new AppDataLoader();
        appListLoader.fetchApps(FirstSplashActivity.this, AppConfig.splashUrl, false);
    }

    /**
     * Left empty, so the splash list fetched in loadSplashApps is not drawn here.
     */
    @Override
    public void onAppsLoaded(ArrayList<AppInfo> appMaster, boolean isExitUrl) {

    }

    private void setupTermsView() {
        termsText.setText(Html.fromHtml("<u>" + "Terms of the Service" + "</u>"));
        termsText.setTypeface(AppConfig.getTypeface(this));
        termsText.setTextColor(Color.parseColor("#00AEEC"));

        // termsChecked comes only from the stored flag. The start button writes the flag but not
        // this field, so during a first visit termsChecked stays false and the delayed callbacks
        // never navigate.
        termsChecked = AppConfig.getFlag(FirstSplashActivity.this, "checkTerms");
        if (termsChecked) {
            iconNameLayout.setVisibility(View.VISIBLE);
            startLayout.setVisibility(View.GONE);
        } else {
            iconNameLayout.setVisibility(View.GONE);
            startLayout.setVisibility(View.VISIBLE);
        }

        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The terms page opens only when the checkbox is ticked; otherwise a toast asks
                // for it.
                if (termsCheckBox.isChecked()) {
                    Intent i = new Intent(FirstSplashActivity.this, WebActivity.class);
                    startActivity(i);
                } else {
                    Toast.makeText(FirstSplashActivity.this, "Please Check Teams Service", Toast.LENGTH_SHORT).show();
                }
            }
        });
        if (termsChecked) {
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            progressLayout.setVisibility(View.GONE);
        }
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (termsCheckBox.isChecked()) {
                    // isChecked is always true inside this branch, so true is what gets stored.
                    AppConfig.putFlag(FirstSplashActivity.this, "checkTerms", termsCheckBox.isChecked());
                    openSecondSplash();
                    // openSecondSplash has already cleared canNavigate when b() is called.
                    interstitialAd.b();
                } else {
                    Toast.makeText(FirstSplashActivity.this, "Please Check Teams Service", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void bindViews() {
        termsText = findViewById(R.id.terms_text);
        startButton = findViewById(R.id.start);
        termsCheckBox = findViewById(R.id.ckeckbox);
        progressLayout = findViewById(R.id.progress_layout);
        iconNameLayout = findViewById(R.id.icon_name_layout);
        startLayout = findViewById(R.id.start_layout);
    }

    /**
     * Back is ignored, so this screen is left only by navigating to SecondSplashActivity.
     */
    @Override
    public void onBackPressed() {
        /* Do nothing */
    }

    /**
     * canNavigate is set to true before the listener is registered, so the callbacks can act.
     */
    private void setupInterstitialAd() {
        interstitialAd = new h_2(this);
        interstitialAd.a(getResources().getString(R.string.admob_inter));
        interstitialAd.a(new c_2.a_2().a());
        canNavigate = true;
        interstitialAd.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void a() {
                // Navigation is scheduled only when interstitialAd.a() returns true and
                // canNavigate is still set. After 3000 ms the Runnable navigates and calls b(),
                // but only for a returning visitor with termsChecked true.
                if (interstitialAd.a() && canNavigate) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (termsChecked) {
                                openSecondSplashAfterAd();
                                canNavigate = false;
                                interstitialAd.b();
                            }
                        }
                    }, 3000);
                }
            }

            @Override
            public void a(int i) {
                // After 3000 ms this callback navigates, without calling b(), and only if
                // termsChecked is true and canNavigate has not been cleared in the meantime.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (termsChecked && canNavigate) {
                            openSecondSplash();
                        }
                    }
                }, 3000);
            }

            @Override
            public void b() {
                super.b();
            }

            @Override
            public void c() {
            }

            @Override
            public void d() {
                super.d();
            }
        });
    }

    /**
     * Identical to openSecondSplash. Both clear canNavigate and finish this activity, so back from
     * the next screen does not return here.
     */
    private void openSecondSplashAfterAd() {
        canNavigate = false;
        startActivity(new Intent(FirstSplashActivity.this, SecondSplashActivity.class));
        this.finish();
    }

    private void openSecondSplash() {
        canNavigate = false;
        startActivity(new Intent(FirstSplashActivity.this, SecondSplashActivity.class));
        this.finish();
    }

}
