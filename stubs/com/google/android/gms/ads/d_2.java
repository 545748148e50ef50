// Stand-in for the ads SDK's ad request and its builder: carries nothing.
package com.google.android.gms.ads;

public class d_2 {

    public d_2() {
    }

    public d_2 a() {
        return this;
    }
}
