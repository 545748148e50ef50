// Stand-in for the billing helper's inventory-query listener.
package com.google.android.a;

public interface j {
    void a(k result, l inventory);
}
