// Stand-in for the Facebook Audience Network SDK's interstitial ad (not the real SDK): loads succeed on the main looper's next turn.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h_2 implements a_2 {
    private j_2 listener;
    private boolean loaded;

    public h_2(Context context, String placementId) {
    }

    public void a(j_2 listener) {
        this.listener = listener;
    }

    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.a(h_2.this);
                }
            }
        });
    }

    public boolean b() {
        return loaded;
    }

    public void c() {
        // Stand-in: nothing is displayed.
    }
}
