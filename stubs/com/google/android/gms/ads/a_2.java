// Stand-in for the AdMob SDK's ad listener (not the real SDK): every callback is an empty hook.
package com.google.android.gms.ads;

public abstract class a_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
