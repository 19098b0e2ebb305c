// Part of the billing stand-in (see Purchases): what the service knows of the user.
package com.revenuecat.purchases;

public class CustomerInfo {

    private final EntitlementInfos entitlements;

    CustomerInfo(EntitlementInfos entitlements) {
        this.entitlements = entitlements;
    }

    public EntitlementInfos getEntitlements() {
        return entitlements;
    }
}
