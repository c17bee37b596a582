// Stand-in for the Facebook Audience Network SDK's native ad (not the real SDK): loads succeed on the main looper's next turn with fixed text.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import java.util.List;

public class m_2 implements a_2 {
    private o_2 listener;

    public m_2(Context context, String placementId) {
    }

    public void a(o_2 listener) {
        this.listener = listener;
    }

    public void i() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(m_2.this);
                }
            }
        });
    }

    public String m() {
        return "Stand-in ad";
    }

    public String p() {
        return "Stand-in";
    }

    public String n() {
        return "An ad would show here";
    }

    public String o() {
        return "Open";
    }

    public String q() {
        return "Sponsored";
    }

    public boolean k() {
        return true;
    }

    public void a(View adView, MediaView media, AdIconView icon, List<View> clickableViews) {
        // Stand-in: tracks no clicks.
    }
}
