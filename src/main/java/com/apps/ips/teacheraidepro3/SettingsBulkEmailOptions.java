/*
 * Shows the saved sender account and lets the user pick another through the chooser intent that
 * GoogleAccountCredential builds for the gmail.send scope. Tapping chooseText starts the chooser
 * with REQUEST_ACCOUNT_PICKER. onActivityResult then stores the returned name under
 * "GmailAccountName" and refreshes accountText. The scale extra sets every padding.
 */
package com.apps.ips.teacheraidepro3;

import android.accounts.AccountManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import java.util.Collections;

/**
 * Chooses the Google account that ProgressReport sends bulk e-mail from ("GmailAccountName"),
 * among the device's Google accounts, through GoogleAccountCredential's account chooser.
 */
public class SettingsBulkEmailOptions extends ToolbarActivity {

    /**
     * Lets onActivityResult tell the chooser's result apart from any other request.
     */
    public static final int REQUEST_ACCOUNT_PICKER = 1000;

    public float scale;
    public String deviceType;
    public String market;
    public SharedPreferences prefs;
    public GoogleAccountCredential credential;
    public TextView accountText;
    public TextView chooseText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        market = extras.getString("market");
        // Example: a scale of 2.0 gives basePadding 10, so the side padding is 20 px.
        int basePadding = (int) (5 * scale);
        // Here the credential only builds the chooser intent, and no token is requested.
        credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(),
                Collections.singletonList("https://www.googleapis.com/auth/gmail.send"));

        LinearLayout rootLayout = toolbarLayout(getString(R.string.screens_bulk_email_title));

        TextView introText = new TextView(this);
        introText.setPadding(2 * basePadding, basePadding, 2 * basePadding, 3 * basePadding);
        introText.setText(getString(R.string.screens_bulk_email_instructions));
        introText.setTextSize(16);
        introText.setTextColor(ContextCompat.getColor(this, R.color.text_light));

        accountText = new TextView(this);
        accountText.setPadding(2 * basePadding, basePadding, 2 * basePadding, basePadding);
        accountText.setTextSize(16);
        accountText.setTextColor(ContextCompat.getColor(this, R.color.text_light));
        // showAccount writes into accountText, so it must follow that view's creation. With no
        // saved account it shows the no-account string.
        showAccount();

        chooseText = new TextView(this);
        chooseText.setPadding(2 * basePadding, basePadding, 2 * basePadding, basePadding);
        chooseText.setText(getString(R.string.screens_choose_account));
        chooseText.setTextSize(18);
        chooseText.setTextColor(ContextCompat.getColor(this, R.color.text_dark));
        // The chooser runs as a separate activity, and its choice arrives in onActivityResult.
        chooseText.setOnClickListener(v -> startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER));

        rootLayout.addView(introText);
        rootLayout.addView(accountText);
        rootLayout.addView(chooseText);
        setContentView(rootLayout);
    }

    public void showAccount() {
        accountText.setText(prefs.getString("GmailAccountName", getString(R.string.screens_no_account)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser, a missing intent or another request code leaves the stored account
        // unchanged.
        if (requestCode == REQUEST_ACCOUNT_PICKER && resultCode == RESULT_OK && data != null) {
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (accountName != null) {
                // commit returns after the write, and showAccount then reads the new name back
                // from prefs.
                prefs.edit().putString("GmailAccountName", accountName).commit();
                showAccount();
            }
        }
    }
}
