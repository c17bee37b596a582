// Stand-in for the Facebook Audience Network SDK's ad-choices view (not the real SDK): an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class b_2 extends View {
    public b_2(Context context, m_2 nativeAd, boolean expandable) {
        super(context);
    }
}
