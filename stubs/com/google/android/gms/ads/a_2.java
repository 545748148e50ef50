// Stand-in for the ads SDK's ad listener; the stand-in never loads an ad, so a() is never called.
package com.google.android.gms.ads;

public abstract class a_2 {

    public void a() {
    }
}
