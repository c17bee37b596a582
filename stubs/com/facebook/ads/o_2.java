// Stand-in for the Facebook Audience Network SDK's native ad listener (not the real SDK).
package com.facebook.ads;

public interface o_2 {
    void a(a_2 ad);

    void a(a_2 ad, c_2 error);

    void b(a_2 ad);

    void c(a_2 ad);

    void d(a_2 ad);
}
