// Part of the billing stand-in (see Purchases): the user's entitlements by identifier.
package com.revenuecat.purchases;

import java.util.Map;

public class EntitlementInfos {

    private final Map<String, EntitlementInfo> all;

    EntitlementInfos(Map<String, EntitlementInfo> all) {
        this.all = all;
    }

    /** Null when the user never had this entitlement. */
    public EntitlementInfo get(String identifier) {
        return all.get(identifier);
    }
}
