// Stand-in for the AdMob SDK's ad request and its builder (not the real SDK): carries no data.
package com.google.android.gms.ads;

public class c_2 {
    public static class a_2 {
        public c_2 a() {
            return new c_2();
        }
    }
}
