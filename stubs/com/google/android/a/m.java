// Stand-in for the billing helper's purchase: its sku and developer payload.
package com.google.android.a;

public class m {

    private final String sku;
    private final String payload;

    m(String sku, String payload) {
        this.sku = sku;
        this.payload = payload;
    }

    public String b() {
        return sku;
    }

    public String c() {
        return payload;
    }
}
