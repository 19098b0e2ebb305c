// Part of the billing stand-in (see Purchases): one entitlement.
package com.revenuecat.purchases;

public class EntitlementInfo {

    private final boolean active;

    EntitlementInfo(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
