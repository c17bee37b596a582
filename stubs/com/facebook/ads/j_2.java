// Stand-in for the Facebook Audience Network SDK's interstitial listener (not the real SDK).
package com.facebook.ads;

public interface j_2 {
    void a(a_2 ad);

    void a(a_2 ad, c_2 error);

    void b(a_2 ad);

    void c(a_2 ad);

    void d(a_2 ad);

    void e(a_2 ad);
}
