// Stand-in for the Facebook Audience Network SDK's ad marker interface (not the real SDK).
package com.facebook.ads;

public interface a_2 {
}
