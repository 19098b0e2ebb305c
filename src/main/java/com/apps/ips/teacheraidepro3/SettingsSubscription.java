/*
 * Builds a three-row screen in code under the shared toolbar: instructions, a status line and a
 * tappable subscribe row. The status line shows GlobalVar's isSubscriptionActive when the screen
 * is created and again after each successful purchase answer. Tapping the subscribe row starts a
 * purchase of "Premium" through the Purchases shared instance. Its callback either shows the
 * service's error message, or sets the premium flag when the entitlement is active and then
 * refreshes the status. For any market other than "Google", the subscribe row is hidden and the
 * status line shows an unavailable notice instead.
 */
package com.apps.ips.teacheraidepro3;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

/**
 * Offers the subscription through the billing service (on the Google market, as in
 * SettingsSignIn). The premium flag in GlobalVar is set only when the service reports the
 * "Premium" entitlement active; ProgressReport re-reads it in onStart.
 */
public class SettingsSubscription extends ToolbarActivity {

    /**
     * Display density factor taken from the launching intent; every padding on this screen is a
     * multiple of 5 times this value.
     */
    public float scale;
    public String deviceType;
    /**
     * Market name from the intent; the subscribe row stays visible only when it is exactly
     * "Google".
     */
    public String market;
    /**
     * Holds the subscribed or not-subscribed text, a purchase error message, or the unavailable
     * notice, and must be created before showStatus runs.
     */
    public TextView statusText;
    public TextView subscribeText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read with no defaults, so the launching intent has to carry scale and market.
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        market = extras.getString("market");
        // For example, scale 2.0 gives basePadding 10, so the text rows get 20 pixels of side
        // padding.
        int basePadding = (int) (5 * scale);

        // toolbarLayout also installs the toolbar as the action bar, so its Up button closes this
        // screen.
        LinearLayout rootLayout = toolbarLayout(getString(R.string.screens_subscription_title));

        TextView introText = new TextView(this);
        introText.setPadding(2 * basePadding, basePadding, 2 * basePadding, 3 * basePadding);
        introText.setText(getString(R.string.screens_subscription_instructions));
        introText.setTextSize(16);
        introText.setTextColor(ContextCompat.getColor(this, R.color.text_light));

        statusText = new TextView(this);
        statusText.setPadding(2 * basePadding, basePadding, 2 * basePadding, basePadding);
        statusText.setTextSize(16);
        statusText.setTextColor(ContextCompat.getColor(this, R.color.text_light));
        // Called only after statusText is assigned, because showStatus writes into that field.
        showStatus();

        subscribeText = new TextView(this);
        subscribeText.setPadding(2 * basePadding, basePadding, 2 * basePadding, basePadding);
        subscribeText.setText(getString(R.string.screens_subscribe));
        subscribeText.setTextSize(18);
        subscribeText.setTextColor(ContextCompat.getColor(this, R.color.text_dark));
        subscribeText.setOnClickListener(v -> subscribe());
        // Runs after showStatus, so for other markets the unavailable text overwrites the
        // subscription status.
        if (!market.equals("Google")) {
            subscribeText.setVisibility(View.GONE);
            statusText.setText(getString(R.string.screens_subscription_unavailable));
        }

        // The order of these calls sets the on-screen order of the rows below the toolbar.
        rootLayout.addView(introText);
        rootLayout.addView(statusText);
        rootLayout.addView(subscribeText);
        setContentView(rootLayout);
    }

    /**
     * Reads the state from the application object, so the line reflects whatever GlobalVar reports
     * and not only this screen's purchase.
     */
    public void showStatus() {
        boolean active = ((GlobalVar) getApplicationContext()).isSubscriptionActive();
        statusText.setText(getString(active ? R.string.screens_subscribed : R.string.screens_not_subscribed));
    }

    /**
     * The callback runs later on the service's answer, so the status line changes only when that
     * answer arrives.
     */
    public void subscribe() {
        Purchases.getSharedInstance().purchase(this, "Premium", new ReceiveCustomerInfoCallback() {
            @Override
            public void onError(@NonNull PurchasesError purchasesError) {
                // On failure, the service's message replaces the status text and the premium flag
                // is left as it was.
                statusText.setText(purchasesError.getMessage());
            }

            @Override
            public void onReceived(@NonNull CustomerInfo customerInfo) {
                // The map lookup returns null when the customer has no "Premium" entitlement, and
                // the next check treats that as not active.
                EntitlementInfo premium = customerInfo.getEntitlements().get("Premium");
                if (premium != null && premium.isActive())
                    ((GlobalVar) getApplicationContext()).setPremium(true);
                // Re-reads isSubscriptionActive after every successful answer, whether or not the
                // premium flag was just set.
                showStatus();
            }
        });
    }
}
