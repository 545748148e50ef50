// Stand-in for the billing helper's inventory: the purchases owned, by sku.
package com.google.android.a;

import java.util.Map;

public class l {

    private final Map<String, m> purchases;

    l(Map<String, m> purchases) {
        this.purchases = purchases;
    }

    public m a(String sku) {
        return purchases.get(sku);
    }
}
