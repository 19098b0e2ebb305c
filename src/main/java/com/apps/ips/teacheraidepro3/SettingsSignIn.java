/*
 * Runs a settings screen where the user links or unlinks a Dropbox account, sees its email and, in
 * the "Google" market, ties RevenueCat purchases to that account and sets a premium flag. onCreate
 * builds every view in code from the "scale" and "market" intent extras. onResume rereads the
 * saved credential string, then either collects a credential from a just-finished OAuth flow or
 * reuses the one held in memory to refetch the email. Tapping the sign-in text starts PKCE sign-in
 * when no credential string is held, and otherwise runs LogoutTask. The fields credential, client,
 * credentialString and prefsEditor are shared between the UI thread and the three AsyncTasks.
 */
package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

import java.util.HashMap;
import java.util.Map;

public class SettingsSignIn extends AppCompatActivity {

    /**
     * Passed to Auth.startOAuth2PKCE through getAppKey when a sign-in starts.
     */
    public static String appKey = "YOUR_DROPBOX_APP_KEY";

    public LinearLayout rootLayout;

    /**
     * Density factor from the launching intent that turns dp into pixels; with scale 2.0,
     * basePadding becomes 10 px.
     */
    public float scale;
    public int basePadding;
    public int displayWidth;
    public int displayHeight;
    public int screenWidthDp;
    public int screenHeightDp;
    /**
     * Mode used to open the "UserDB" preferences file, which stores the credential under
     * "dropboxCredential".
     */
    public int openMode = MODE_PRIVATE;

    /**
     * Mirror of the saved preference value, and the only thing the sign-in click checks: null
     * starts sign-in, non-null starts logout.
     */
    public String credentialString;
    public TextView signInText;
    public TextView emailText;
    public String market;

    /**
     * In-memory credential; checkDropboxAuth sets it and LogoutTask clears it, and onResume
     * branches on it.
     */
    public DbxCredential credential;
    public DbxClientV2 client;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public static String getAppKey(){
        return appKey;
    }

    /**
     * Auth.getDbxCredential returns the credential left by an OAuth flow the SDK just completed,
     * or null. It needs prefsEditor and signInText from onCreate, so it can only run after
     * onCreate.
     */
    public void checkDropboxAuth(){

        credential = Auth.getDbxCredential();

        if(credential != null){
            // commit writes synchronously, so the credential's string form is on disk before the
            // next onResume reads it back.
            prefsEditor.putString("dropboxCredential", credential.toString());
            prefsEditor.commit();
            credentialString = credential.toString();
            DbxRequestConfig config = new DbxRequestConfig("TeacherAide3");
            client = new DbxClientV2(config, credential);
            signInText.setText(getString(R.string.sign_out));
            // The argument strings are never read by the task; it works from the client field
            // built just above.
            new SettingsSignIn.SyncPurchasesTask().execute("hi", null, null);
        }
        else
            signInText.setText(getString(R.string.sign_in));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = this.getSharedPreferences("UserDB", openMode);
        prefsEditor = prefs.edit();

        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras, since getExtras returns null without them and
        // these lines would then throw.
        scale = extras.getFloat("scale");
        market = extras.getString("market");

        basePadding = (int) (5 * scale);

        Display display = getWindowManager().getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        display.getSize(size);
        displayWidth = size.x;
        displayHeight = size.y;
        // A 1200 px wide display at scale 2.0 gives 600 dp, which passes the check at 143 and caps
        // the inner column at 600 dp (1200 px).
        screenWidthDp = (int) (displayWidth / scale);
        screenHeightDp = (int) (displayHeight / scale);

        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_light));

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.background_light));
        toolbar.setTitle("");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Log.e("TAP4", systemBars.top+"");
            Log.e("TAP4", insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom+"");

            // push the toolbar below the top inset
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = systemBars.top;
            v.setLayoutParams(mlp);

            // Return CONSUMED if you don't want the window insets to keep passing
            // down to descendant views.
            return WindowInsetsCompat.CONSUMED;
        });

        rootLayout.addView(toolbar);

        LinearLayout innerLayout = new LinearLayout(this);
        innerLayout.setOrientation(LinearLayout.VERTICAL);
        innerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Below 600 dp the inner column gets no explicit params and takes the parent's defaults.
        if(screenWidthDp >= 600)
            innerLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(600*scale), LinearLayout.LayoutParams.MATCH_PARENT));

        TextView introText = new TextView(this);
        introText.setPadding(2*basePadding, basePadding, 2*basePadding, 3*basePadding);
        introText.setText(getString(R.string.dropbox_sync_instructions));
        introText.setTextSize(16);
        introText.setTextColor(ContextCompat.getColor(this, R.color.text_light));

        signInText = new TextView(this);
        signInText.setPadding(basePadding, basePadding, basePadding, basePadding);
        signInText.setText(getString(R.string.sign_in));
        signInText.setTextSize(18);
        signInText.setTextColor(ContextCompat.getColor(this, R.color.text_dark));
        signInText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // credentialString is reread on every resume, set when a sign-in is saved and cleared
                // on logout. Null means no saved credential, so a tap starts sign-in; otherwise it
                // signs out.
                if(credentialString == null) {
                    // PKCE sign-in leaves the app for Dropbox; the result is collected in
                    // checkDropboxAuth when this activity resumes.
                    DbxRequestConfig config = DbxRequestConfig.newBuilder("TeacherAide3").build();
                    Auth.startOAuth2PKCE(SettingsSignIn.this, SettingsSignIn.getAppKey(), config);
                }
                else {
                    new SettingsSignIn.LogoutTask().execute("hi", null, null);
                }
            }
        });

        emailText = new TextView(this);
        emailText.setPadding(3*basePadding, basePadding, basePadding, basePadding);
        emailText.setTextSize(16);
        emailText.setText("");
        emailText.setTextColor(ContextCompat.getColor(this, R.color.text_light));

        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The sign-in and email texts sit in a fixed 200 dp column, 400 px at scale 2.0.
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(200*scale), LinearLayout.LayoutParams.MATCH_PARENT));
        buttonLayout.addView(signInText);
        buttonLayout.addView(emailText);

        innerLayout.addView(introText);
        innerLayout.addView(buttonLayout);

        rootLayout.addView(innerLayout);

        setContentView(rootLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes the screen; the item is still passed on to the superclass.
        if(id == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reread on every resume so a sign-in saved by checkDropboxAuth or a removal by LogoutTask
        // is reflected in the click behaviour.
        credentialString = prefs.getString("dropboxCredential", null);

        // With no credential held, look for a freshly finished OAuth flow; otherwise rebuild the
        // client from the held credential and refetch the email without touching RevenueCat login.
        if(credential == null)
            checkDropboxAuth();
        else{
            DbxRequestConfig config = new DbxRequestConfig("TeacherAide3");
            client = new DbxClientV2(config, credential);
            new EmailFetchTask().execute("hi", null, null);
            signInText.setText(getString(R.string.sign_out));
        }

    }

    /**
     * Async class for obtaining email for account
     */
    public class EmailFetchTask extends AsyncTask<String, Void, String> {

        /**
         * Filled in doInBackground and shown in onPostExecute, which runs on the UI thread;
         * emailLoaded records whether the fetch succeeded.
         */
        public String email;
        public boolean emailLoaded;

        public EmailFetchTask() {
            email = "";
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... strings) {
            try {
                // Network call on a background thread; it needs the client that onResume built
                // just before starting the task.
                FullAccount account = client.users().getCurrentAccount();
                email = account.getEmail();
                emailLoaded = true;
                // store the email as a RevenueCat subscriber attribute
                Map<String, String> subMap = new HashMap<String, String>();
                subMap.put("$email", email);
                Purchases.getSharedInstance().setAttributes(subMap);
            }catch(DbxException e){
                // On a Dropbox failure the field goes back to empty, so the email text is cleared
                // and no attribute is sent.
                email = "";
                emailLoaded = false;
            }
            // The return value is unused; onPostExecute reads the email field instead.
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            emailText.setText(email);
        }


    }

    public class SyncPurchasesTask extends AsyncTask<String, Void, String> {

        /**
         * Runs after a fresh sign-in; in the "Google" market it moves RevenueCat to the Dropbox
         * account ID and recomputes the premium flag, elsewhere it only shows the email.
         */
        public String email;

        public SyncPurchasesTask() {
            email = "";
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... strings) {
            try{
                email = client.users().getCurrentAccount().getEmail();
                // market comes from the intent extras and must be non-null here.
                if(market.equals("Google")) {
                    String appUserID = client.users().getCurrentAccount().getAccountId();
                    // logIn and syncPurchases run only when RevenueCat's current user ID differs
                    // from the Dropbox account ID, so signing in again as the same user does not
                    // repeat them.
                    if(!Purchases.getSharedInstance().getAppUserID().equals(appUserID)) {
                        Purchases.getSharedInstance().logIn(appUserID);
                        Purchases.getSharedInstance().syncPurchases();
                    }
                    // The callback is asynchronous and may arrive after onPostExecute; on error it
                    // does nothing, so the premium flag keeps its previous value.
                    Purchases.getSharedInstance().getCustomerInfo(new ReceiveCustomerInfoCallback() {
                        @Override
                        public void onError(@NonNull PurchasesError purchasesError) {

                        }
                        @Override
                        public void onReceived(@NonNull CustomerInfo customerInfo) {
                            // The application object must be a GlobalVar, or this cast throws.
                            GlobalVar globalVar = (GlobalVar)getApplicationContext() ;
                            // access latest customerInfo
                            if(customerInfo.getEntitlements().get("Premium") != null) {
                                if (customerInfo.getEntitlements().get("Premium").isActive()) {
                                    globalVar.setPremium(true);
                                } else
                                    globalVar.setPremium(false);
                            }
                            else
                                globalVar.setPremium(false);
                        }
                    });
                }
            }catch(DbxException e){
                // Any Dropbox failure shows the failure string in place of the email and leaves
                // the premium flag unchanged.
                email = getString(R.string.sign_in_failed);
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            emailText.setText(email);
        }
    }

    public class LogoutTask extends AsyncTask<String, Void, String> {

        /**
         * Local sign-in state is cleared before the token is revoked, so the user counts as signed
         * out even if the revoke or later steps throw.
         */
        public LogoutTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... strings) {
            Log.e("CC2", "db logout " + market);
            try {
                //delete stored authentication info
                credentialString = null;
                credential = null;
                prefsEditor.remove("dropboxCredential");
                prefsEditor.commit();
                // Clears the SDK's held auth result so the next onResume's Auth.getDbxCredential()
                // does not hand back the old credential, even when the revoke below fails.
                AuthActivity.result = null;

                // If this network call throws, the catch skips the rest: client stays non-null and
                // the RevenueCat logout does not happen.
                client.auth().tokenRevoke();
                client = null;

                // In the "Google" market RevenueCat logs out, syncs, and recomputes premium by the
                // same rule as sign-in.
                if(market.equals("Google")) {
                    // log out / reset state of purchases
                    Purchases.getSharedInstance().logOut();
                    Purchases.getSharedInstance().syncPurchases();
                    Purchases.getSharedInstance().getCustomerInfo(new ReceiveCustomerInfoCallback() {
                        @Override
                        public void onError(@NonNull PurchasesError purchasesError) {

                        }
                        @Override
                        public void onReceived(@NonNull CustomerInfo customerInfo) {
                            GlobalVar globalVar = (GlobalVar)getApplicationContext() ;
                            // access latest customerInfo
                            if(customerInfo.getEntitlements().get("Premium") != null) {
                                if (customerInfo.getEntitlements().get("Premium").isActive()) {
                                    globalVar.setPremium(true);
                                } else
                                    globalVar.setPremium(false);
                            }
                            else
                                globalVar.setPremium(false);
                        }
                    });
                }
            } catch (Exception e) {
                // Every failure in the steps above is only logged, and onPostExecute still runs.
                Log.e("CC2", e.toString());
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // The labels reset to the signed-out state whether or not the revoke succeeded.
            signInText.setText(getString(R.string.sign_in));
            emailText.setText("");
        }
    }


}
