package com.apps.ips.teacheraidepro3;

import android.app.Application;

/**
 * The application object. It holds the one purchase state: unpaid until the billing callback
 * reports the "Premium" entitlement active.
 */
public class GlobalVar extends Application {

    private boolean premium = false;

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public boolean isSubscriptionActive() {
        return premium;
    }

    public boolean hasGrades() {
        return premium;
    }

    public boolean hasAttendance() {
        return premium;
    }
}
