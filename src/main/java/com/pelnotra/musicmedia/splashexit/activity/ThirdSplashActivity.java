/*
 * Shows a full-screen screen with a progress overlay, a native ad container that is filled only
 * when online, and an h_2 object created and started in onCreate. The overlay is hidden after 5
 * seconds at the latest; the listener given to h_2 can hide it earlier, or 2 seconds after its
 * error callback. Buttons open ActivityMain, rate the app, share the banner, open the account link
 * and open the privacy page, with network checks on the last two. Back opens ExitActivity for
 * result 3, and an OK result from it makes this screen finish with RESULT_OK, which lets
 * SecondSplashActivity close as well.
 */
package com.pelnotra.musicmedia.splashexit.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.a_2;
import com.facebook.ads.c_2;
import com.facebook.ads.h_2;
import com.facebook.ads.j_2;
import com.pelnotra.musicmedia.fylmusicplayer.R;
import com.pelnotra.musicmedia.fylmusicplayer.activity.ActivityMain;

import util.AppConfig;
import receiver.ConnectivityReceiver;

import java.io.File;
import java.io.FileOutputStream;

public class ThirdSplashActivity extends BaseActivity implements View.OnClickListener {

    /**
     * URI of the last shared banner, overwritten on each share.
     */
    private Uri shareUri;
    /**
     * Set in loadInterstitialAd; the listener checks it for null before using it.
     */
    private h_2 interstitialAd;
    private SharedPreferences prefs;
    private TextView appNameView;
    private RelativeLayout progressLayout;
    /**
     * A new instance each onResume; the same instance is unregistered in onPause.
     */
    private ConnectivityReceiver connectivityReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_third_splash_without_creation);
        prefs = getSharedPreferences("com.pelnotra.musicmedia.fylmusicplayer", MODE_PRIVATE);

        progressLayout = findViewById(R.id.ll_Ad_Progress);
        // The overlay shows from the start. The 5000 ms timer below or a listener callback hides
        // it, whichever comes first, and hiding it twice is harmless.
        progressLayout.setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {// after time finish loading
            @Override
            public void run() {
                progressLayout.setVisibility(View.GONE);
            }
        }, 5000);

        loadInterstitialAd();

        appNameView = findViewById(R.id.txt_app_name);
        appNameView.setTypeface(AppConfig.getTypeface(this));
        loadNativeAds();
    }

    public void loadNativeAds() {
        // Offline, populateNativeAd is not called and the container keeps what the layout gives
        // it.
        if (AppConfig.isNetworkAvailable(this)) {
            populateNativeAd(this, findViewById(R.id.native_ad_container));
        }
    }

    private void loadInterstitialAd() {
        // The id comes from the fb_inter string resource.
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
                // later. The onCreate timer still fires too, which changes nothing.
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


    @Override
    protected void onResume() {
        super.onResume();
        this.connectivityReceiver = new ConnectivityReceiver(this);
        registerReceiver(this.connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(this.connectivityReceiver);
    }

    @Override
    public void onBackPressed() {
        // Back does not leave this screen. It opens ExitActivity with request code 3, and only an
        // OK result from there closes this screen.
        startActivityForResult(new Intent(this, ExitActivity.class), 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both conditions must hold. Forwarding RESULT_OK makes SecondSplashActivity, which
        // started this screen with 1020, finish too. A cancelled exit screen leaves both open.
        if (resultCode == RESULT_OK && requestCode == 3) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_start:
                // Request code 110 has no branch in onActivityResult, so anything ActivityMain
                // returns is ignored.
                startActivityForResult(new Intent(this, ActivityMain.class), 110);
                return;
            case R.id.iv_rate:
                rateApp();
                return;
            case R.id.iv_share:
                shareBannerImage();
                return;
            case R.id.iv_more:
                // iv_more opens AppConfig.accountLink through openAccountLink, and only when a
                // connection is reported.
                if (AppConfig.isNetworkAvailable(this)) {
                    openAccountLink();
                    return;
                } else {
                    Toast.makeText(this, "Please Check Internet Connenction", Toast.LENGTH_SHORT).show();
                    return;
                }
            case R.id.iv_privacy:
                // The privacy page opens only when online and once AppConfig.privacyLink is set;
                // otherwise a toast shows.
                if (AppConfig.isNetworkAvailable(this) && AppConfig.privacyLink != null) {
                    startActivity(new Intent(this, WebActivity.class));
                    return;
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                return;
        }
    }

    private void openAccountLink() {
        try {
            // A null or empty link shows a toast instead of opening. The catch turns any failure
            // to start the intent into the same toast.
            if (AppConfig.accountLink == null || AppConfig.accountLink.equals("")) {
                Toast.makeText(this, "Please Check Internet Connenction", Toast.LENGTH_LONG).show();
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.accountLink)));
            }
        } catch (Exception e) {
            Toast.makeText(this, "Please Check Internet Connenction", Toast.LENGTH_LONG).show();
        }
    }

    public void rateApp() {
        // Without an app that handles the market scheme, ActivityNotFoundException is raised and a
        // toast shows.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Please Check Internet Connenction", Toast.LENGTH_LONG).show();
        }
    }

    private void shareBannerImage() {
        // The same steps as in SecondSplashActivity: the banner goes to a fixed image.png in the
        // external cache, overwriting the last one. From API 23 it is sent through the package
        // name plus ".provider" FileProvider authority, which must match the manifest.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.banner);
        File imageFile = new File(getExternalCacheDir() + "/image.png");
        try {
            FileOutputStream out = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            Toast.makeText(this, "Unable to share the image", Toast.LENGTH_LONG).show();
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.shareUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", imageFile);
        } else {
            this.shareUri = Uri.fromFile(imageFile);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, this.shareUri);
        startActivity(Intent.createChooser(shareIntent, "Share Image using"));
    }
}
