// Stand-in for the billing helper's setup-finished listener.
package com.google.android.a;

public interface i {
    void a(k result);
}
