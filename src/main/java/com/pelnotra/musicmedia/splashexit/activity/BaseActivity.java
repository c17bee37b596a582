/*
 * populateNativeAd builds an m_2 from the fb_native string, passes an o_2 to a() and only then
 * calls i(). Of the o_2 callbacks, only the one-argument a changes the screen: it shows the
 * container, swaps its content for a freshly inflated layout, sets the texts from m(), p(), n(),
 * o() and q(), and hands the layout, media view, icon and a click list to a(). The two-argument a
 * logs error.a() and error.b() under the tag hr, and the other callbacks do nothing.
 */
package com.pelnotra.musicmedia.splashexit.activity;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.a_2;
import com.facebook.ads.b_2;
import com.facebook.ads.c_2;
import com.facebook.ads.m_2;
import com.facebook.ads.o_2;
import com.pelnotra.musicmedia.fylmusicplayer.R;

import java.util.Arrays;

/**
 * Base of the splash and exit screens: fills a container with the native ad.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Replaced on every populateNativeAd call, and the callback reads this field rather than its
     * ad argument, so a later call changes what an earlier callback fills in.
     */
    private m_2 nativeAd;

    /**
     * The one-argument a callback rebuilds the passed container from
     * R.layout.ad_unit_fb_third_splash.
     */
    public void populateNativeAd(final Context context, final LinearLayout view) {
        this.nativeAd = new m_2(context, getString(R.string.fb_native));
        this.nativeAd.a(new o_2() {
            @Override
            public void b(a_2 ad) {
            }

            @Override
            public void a(a_2 ad, c_2 error) {
                Log.i("hr", "onError:n " + error.a() + " " + error.b());
            }

            @Override
            public void d(a_2 ad) {
            }

            @Override
            public void c(a_2 ad) {
            }

            @Override
            public void a(a_2 ad) {
                view.setVisibility(View.VISIBLE);
                // The container is passed only for layout params; with attachToRoot false, the
                // addView below is what attaches the layout.
                LinearLayout adView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ad_unit_fb_third_splash, view, false);
                if (view != null) {
                    // Clears earlier content so a repeated callback does not stack a second copy.
                    view.removeAllViews();
                }
                view.addView(adView);
                AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                TextView sponsoredLabel = adView.findViewById(R.id.sponsored_label);
                MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
                nativeAdTitle.setText(nativeAd.m());
                nativeAdSocialContext.setText(nativeAd.p());
                nativeAdBody.setText(nativeAd.n());
                // When k() is false the button is INVISIBLE rather than GONE, so the layout keeps
                // its space.
                nativeAdCallToAction.setVisibility(nativeAd.k() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.o());
                sponsoredLabel.setText(nativeAd.q());
                ((LinearLayout) adView.findViewById(R.id.ad_choices_container)).addView(new b_2(context, nativeAd, true));
                // Only the title and the call-to-action button are passed as the clickable views.
                nativeAd.a(adView, nativeAdMedia, nativeAdIcon, Arrays.asList(new View[]{nativeAdTitle, nativeAdCallToAction}));
            }
        });
        // Comes after a(o_2), so the listener is already set when this call runs.
        this.nativeAd.i();
    }
}
