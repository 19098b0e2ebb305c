// Stand-in for the RevenueCat billing service (com.revenuecat.purchases), which can't be had here.
// Only the members the app calls. It answers unpaid: no entitlement is active unless a test
// calls setEntitlementActiveForTest.
package com.revenuecat.purchases;

import android.app.Activity;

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
        callback.onReceived(customerInfo());
    }

    /** Buys the entitlement: no store is reachable here, so only a test hook makes it succeed. */
    public void purchase(Activity activity, String entitlement, ReceiveCustomerInfoCallback callback) {
        CustomerInfo info = customerInfo();
        EntitlementInfo bought = info.getEntitlements().get(entitlement);
        if (bought != null && bought.isActive()) callback.onReceived(info);
        else callback.onError(new PurchasesError("The store is not available."));
    }

    private static CustomerInfo customerInfo() {
        Map<String, EntitlementInfo> all = new HashMap<>();
        synchronized (Purchases.class) {
            for (Map.Entry<String, Boolean> e : testEntitlements.entrySet()) {
                all.put(e.getKey(), new EntitlementInfo(e.getValue()));
            }
        }
        return new CustomerInfo(new EntitlementInfos(all));
    }
}
