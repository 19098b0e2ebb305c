// Stand-in for the RevenueCat billing service (com.revenuecat.purchases), which can't be had here.
// Only the members the app calls. It answers unpaid: no entitlement is active unless a test
// calls setEntitlementActiveForTest.
package com.revenuecat.purchases;

import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

import java.util.HashMap;
import java.util.Map;

public class Purchases {

    private static final String ANONYMOUS_ID = "$RCAnonymousID:local";
    private static final Purchases INSTANCE = new Purchases();
    private static final Map<String, Boolean> testEntitlements = new HashMap<>();

    private String appUserID = ANONYMOUS_ID;
    private final Map<String, String> attributes = new HashMap<>();

    public static Purchases getSharedInstance() {
        return INSTANCE;
    }

    /** Test hook: makes the service report this entitlement as active (or not). */
    public static synchronized void setEntitlementActiveForTest(String entitlement, boolean active) {
        testEntitlements.put(entitlement, active);
    }

    public synchronized String getAppUserID() {
        return appUserID;
    }

    public synchronized void logIn(String newAppUserID) {
        appUserID = newAppUserID;
    }

    public synchronized void logOut() {
        appUserID = ANONYMOUS_ID;
    }

    public void syncPurchases() {
    }

    public synchronized void setAttributes(Map<String, String> newAttributes) {
        attributes.putAll(newAttributes);
    }

    public void getCustomerInfo(ReceiveCustomerInfoCallback callback) {
        Map<String, EntitlementInfo> active = new HashMap<>();
        synchronized (Purchases.class) {
            for (Map.Entry<String, Boolean> e : testEntitlements.entrySet()) {
                active.put(e.getKey(), new EntitlementInfo(e.getValue()));
            }
        }
        callback.onReceived(new CustomerInfo(new EntitlementInfos(active)));
    }
}
