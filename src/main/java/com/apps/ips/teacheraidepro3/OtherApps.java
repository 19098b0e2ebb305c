package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Builds its whole view tree in code: a toolbar over a scroll view of app tiles. Tapping a tile
 * opens that app's page in the store named by the "market" extra.
 */
public class OtherApps extends AppCompatActivity {
    
    //  Name of the store the app came from (Google, SS or Amazon)
    public String marketName;
    /**
     * Scale factor from dp to pixels. For example, at density 2.0 the 5 dp spacing becomes 10 px.
     */
    public float density;
    public String deviceType;
    public int screenWidth;
    public int screenHeight;
    public int spacing;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
    
        // Get the attribute of the theme for ripple selector
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
    
        
        //  Get the intents that were passed in
        Bundle bundle = getIntent().getExtras();
    
        //  Which market are we in?
        marketName = bundle.getString("market");
        
        //  Get the display density
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        density = displayMetrics.density;
    
        //  What type of device is this?
        deviceType = bundle.getString("deviceType");
    
        //  Lock orientation to portrait for all except tablets
        if(!(deviceType.equals("ltablet") || deviceType.equals("mtablet"))) {
            // Both "market" and "deviceType" must be in the extras. Only "ltablet" and "mtablet"
            // may rotate; every other device type is held in portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        //  Define spacing used between tiles
        spacing = (int) (5 * density);
    
        // Get the screen dimensions
        Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Screen width in dp, for example 1080 px / 2.625 = 411 dp. Above 500 dp the tiles widen;
        // above 900 dp they are laid out in two columns.
        int width = (int)(screenWidth / density);
    
        //  Create the scroll view
        final ScrollView sv = new ScrollView(this);
        // Keeps the scrollbar visible so the user can tell the list scrolls.
        sv.setScrollbarFadingEnabled(false);
        
        //  Create a linear layout used to hold the other app tiles
        final LinearLayout scrollLayout = new LinearLayout(this);
        scrollLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        scrollLayout.setOrientation(LinearLayout.VERTICAL);
        scrollLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        scrollLayout.setPadding(spacing, 0, spacing, spacing);
        // Lets the card shadows draw into the padding instead of being cut off at its edge.
        scrollLayout.setClipToPadding(false);
    
        //  Create the main layout holding the toolbar and the scroll view
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Same colour as the toolbar background, so the toolbar blends into the page.
        layout.setBackgroundColor(ContextCompat.getColor(this, 2131099742));
    
        //  Add a toolbar to this
        Toolbar myToolbar = new Toolbar(this);
        setSupportActionBar(myToolbar);
        myToolbar.setBackgroundColor(ContextCompat.getColor(this, 2131099742));
        //  Add a back button to the toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(2131886755));
    
        //  Set the top margin
        ViewCompat.setOnApplyWindowInsetsListener(myToolbar, (view, insets) -> {
            // Apply the top inset as a margin of the view.
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

            Log.e("TAP4", "" + bars.top);
            Log.e("TAP4", "" + insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);
            
            // Set top margin
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Insets are only dispatched once the toolbar is attached. By then its params are
            // LinearLayout params, which is why the MarginLayoutParams cast holds. The bar inset
            // becomes a top margin so the toolbar sits below the system bars.
            mlp.topMargin = bars.top;
            view.setLayoutParams(mlp);
            
            // Return CONSUMED if you don't want the window insets to keep passing
            // down to descendant views.
            return WindowInsetsCompat.CONSUMED;
        });
    
        // Add the toolbar to the layout
        layout.addView(myToolbar);
    
        // Add the scroll view to the layout
        layout.addView(sv);
    
        //  Add the linear layout to the scroll view
        sv.addView(scrollLayout);
    
        //  Create views for the elements we want in our tile
        final LinearLayout[] card = new LinearLayout[6];
        final LinearLayout[] row = new LinearLayout[6];
        final LinearLayout[] cell = new LinearLayout[6];
        final TextView[] header1 = new TextView[6];
        final TextView[] content = new TextView[6];
        final ImageView[] icon = new ImageView[6];
        final TextView[] linearSpacing = new TextView[6];
    
        // Define default spacing
        int padding = (int) (10 * density);
        // Sizes are in dp converted to pixels. At density 2.0 a tile is 600 px wide and each row
        // 260 px high.
        int linearWidth = (int) (300 * density);
        int linearHeight = (int) (130 * density);
    
        //  Increase size if tablet
        if(width > 500) {
            // On wider screens (over 500 dp) the tiles grow to 400 dp so they don't look narrow.
            linearWidth = (int) (400 * density);
        }
    
        //  Create all of the tiles
        for(int i = 0; i < 5; i++) {
        
            //  Create the tile
            card[i] = new LinearLayout(this);
            // Only indices 0 to 4 are built, so every index used below must stay under 5.
            card[i].setBackgroundResource(2131231092);
            // MULTIPLY tints the shared background drawable with the card colour.
            card[i].getBackground().setColorFilter(ContextCompat.getColor(this, 2131099750), PorterDuff.Mode.MULTIPLY);
            card[i].setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(linearWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            card[i].setLayoutParams(itemParams);
            // Elevation is given in pixels here, not dp, so the shadow looks smaller on dense
            // screens.
            card[i].setElevation(5);
        
            row[i] = new LinearLayout(this);
            row[i].setOrientation(LinearLayout.HORIZONTAL);
            row[i].setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(linearWidth, linearHeight);
            row[i].setLayoutParams(rowParams);
            // Clicks are handled on the row, not the card. The themed ripple resolved above gives
            // touch feedback across the full row size.
            row[i].setClickable(true);
            row[i].setBackgroundResource(typedValue.resourceId);
        
            cell[i] = new LinearLayout(this);
            cell[i].setOrientation(LinearLayout.VERTICAL);
            cell[i].setGravity(Gravity.CENTER_VERTICAL);
        
            linearSpacing[i] = new TextView(this);
            // A blank line of text acts as the vertical gap before a tile. Each tile gets its own
            // spacer because a view can have only one parent.
            linearSpacing[i].setText(" ");
            linearSpacing[i].setTextSize(14);
        
            header1[i] = new TextView(this);
            header1[i].setTextSize(20);
            header1[i].setTextColor(ContextCompat.getColor(this, 2131099763));
        
            content[i] = new TextView(this);
            content[i].setTextSize(16);
            content[i].setTextColor(ContextCompat.getColor(this, 2131099761));
            content[i].setPadding(padding, padding, padding, padding);
        
            icon[i] = new ImageView(this);
            icon[i].setPadding(padding, padding, padding, padding);
        
            // Add the icon, header and content to the row
            row[i].addView(icon[i]);
            row[i].addView(cell[i]);
        
            // Add the header and content to the cell
            cell[i].addView(header1[i]);
            cell[i].addView(content[i]);
        
            // Add the row to the card
            card[i].addView(row[i]);
        }
    
        //  Open the store page of each app when its row is clicked
        row[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "";
    
                //  Construct the URL
                switch(marketName) {
                
                    case "Google":{
                        url = "market://details?id=com.apps.ips.rubricscorer3";
                        break;
                    }
                
                    case "SS": {
                        url = "samsungapps://ProductDetail/com.apps.ips.rubricscorer2";
                        break;
                    }
                
                    case "Amazon": {
                        url = "amzn://apps/android?p=com.apps.ips.rubricscorer2";
                        break;
                    }
                
                }
    
                // Parse the URI and create the intent.
                Uri uri = Uri.parse(url);
    
                // Create the Initial intent to view the market app
                Intent appView = new Intent(Intent.ACTION_VIEW, uri);
    
                //  Send the intent
                startActivity(appView);
            }
        });
    
        row[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "";
    
                //  Construct the URL
                switch(marketName) {
                
                    case "Google":{
                        url = "market://details?id=com.apps.ips.classplanner3";
                        break;
                    }
                
                    case "Amazon": {
                        url = "amzn://apps/android?p=com.apps.ips.classplanner3";
                        break;
                    }
                
                }
    
                // Parse the URI and create the intent.
                Uri uri = Uri.parse(url);
    
                // Create the Initial intent to view the market app
                Intent appView = new Intent(Intent.ACTION_VIEW, uri);
    
                //  Send the intent
                startActivity(appView);
            }
        });
    
        row[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "";
    
                //  Construct the URL
                switch(marketName) {
                
                    case "Google":{
                        url = "market://details?id=com.apps.ips.randomstudent3";
                        break;
                    }
                
                    case "SS": {
                        url = "samsungapps://ProductDetail/com.apps.ips.randomstudent3";
                        break;
                    }
                
                    case "Amazon": {
                        url = "amzn://apps/android?p=com.apps.ips.randomstudent3";
                        break;
                    }
                
                }
    
                // Parse the URI and create the intent.
                Uri uri = Uri.parse(url);
    
                // Create the Initial intent to view the market app
                Intent appView = new Intent(Intent.ACTION_VIEW, uri);
    
                //  Send the intent
                startActivity(appView);
            }
        });
    
        row[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "";
    
                //  Construct the URL
                switch(marketName) {
                
                    case "Google":{
                        url = "market://details?id=com.apps.ips.teachernotes3";
                        break;
                    }
                
                    case "SS": {
                        url = "samsungapps://ProductDetail/com.apps.ips.teachernotes3";
                        break;
                    }
                
                    case "Amazon": {
                        url = "amzn://apps/android?p=com.apps.ips.teachernotes3";
                        break;
                    }
                
                }
    
                // Parse the URI and create the intent.
                Uri uri = Uri.parse(url);
    
                // Create the Initial intent to view the market app
                Intent appView = new Intent(Intent.ACTION_VIEW, uri);
    
                //  Send the intent
                startActivity(appView);
            }
        });
    
        row[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "";
    
                //  Construct the URL
                switch(marketName) {
                
                    case "Google":{
                        url = "market://details?id=com.apps.ips.dailytasktracker3";
                        break;
                    }
                
                    case "SS": {
                        url = "samsungapps://ProductDetail/com.apps.ips.teachernotes3";
                        break;
                    }
                
                    case "Amazon": {
                        url = "amzn://apps/android?p=com.apps.ips.teachernotes3";
                        break;
                    }
                
                }
    
                // Parse the URI and create the intent.
                Uri uri = Uri.parse(url);
    
                // Create the Initial intent to view the market app
                Intent appView = new Intent(Intent.ACTION_VIEW, uri);
    
                //  Send the intent
                startActivity(appView);
            }
        });
    
        // And set the icons, headers and content
        icon[0].setImageResource(2131230915);
        // The two leading spaces indent the header from the icon. Tile i's icon and text must
        // describe the app that row[i]'s listener opens.
        header1[0].setText("  " + getString(2131886758));
        content[0].setText(getString(2131886975));
    
        icon[1].setImageResource(2131230910);
        header1[1].setText("  " + getString(2131886741));
        content[1].setText(getString(2131886261));
    
        icon[2].setImageResource(2131230914);
        header1[2].setText("  " + getString(2131886757));
        content[2].setText(getString(2131886973));
    
        icon[3].setImageResource(2131230916);
        header1[3].setText("  " + getString(2131887231));
        content[3].setText(getString(2131887029));
    
        icon[4].setImageResource(2131230912);
        header1[4].setText("  " + getString(2131886743));
        content[4].setText(getString(2131886363));
    
        //  Now create 2 linear layouts side by side
        int columnPadding = (int) (10 * density);
        // 10 dp of padding around each column. The right column's left padding is doubled, so the
        // gap between the columns is 10 + 20 = 30 dp.
        final LinearLayout leftLinear = new LinearLayout(this);
        leftLinear.setOrientation(LinearLayout.VERTICAL);
        leftLinear.setPadding(columnPadding, columnPadding, columnPadding, columnPadding);
        // Lets the card shadows show past the column padding.
        leftLinear.setClipToPadding(false);
        final LinearLayout rightLinear = new LinearLayout(this);
        rightLinear.setOrientation(LinearLayout.VERTICAL);
        // The bottom padding is also doubled so the last card's shadow is not clipped.
        rightLinear.setPadding(columnPadding * 2, columnPadding, columnPadding, columnPadding * 2);
        rightLinear.setClipToPadding(false);
    
        //  Add these to a row
        LinearLayout topRow = new LinearLayout(this);
        topRow.setOrientation(LinearLayout.HORIZONTAL);
        topRow.setGravity(Gravity.CENTER_HORIZONTAL);
        // Padding of spacing * 2, which is 10 dp, on all sides of the two-column row.
        topRow.setPadding(spacing * 2, spacing * 2, spacing * 2, spacing * 2);
        topRow.addView(leftLinear);
        topRow.addView(rightLinear);
    
        //  Add views based on the screen size
        if(width > 900) {
        
            // On large screens, we add things side by side
        
            //  Add the tiles
            scrollLayout.addView(linearSpacing[0]);
            // Two-column layout: tiles 0 and 1 on the left, 2 and 3 (and 4) on the right. Only
            // spacer 0 goes directly in the scroll layout, above topRow.
            leftLinear.addView(card[0]);
            // Spacer 1 separates the two left tiles; spacer 2 does the same on the right.
            leftLinear.addView(linearSpacing[1]);
            leftLinear.addView(card[1]);
            rightLinear.addView(card[2]);
            rightLinear.addView(linearSpacing[2]);
            rightLinear.addView(card[3]);
    
            //  Only shown in the Google store
            if (marketName.equals("Google")) {
                // card[4] is attached only for "Google", so row[4]'s listener only runs when
                // marketName is "Google".
                rightLinear.addView(linearSpacing[3]);
                rightLinear.addView(card[4]);
            }
        
            //  Add the row to the scroll layout
            scrollLayout.addView(topRow);
        }
        else {
        
            // Single column for narrower screens, with a spacer before every tile.
            scrollLayout.addView(linearSpacing[0]);
            scrollLayout.addView(card[0]);
            scrollLayout.addView(linearSpacing[1]);
            scrollLayout.addView(card[1]);
            scrollLayout.addView(linearSpacing[2]);
            scrollLayout.addView(card[2]);
            scrollLayout.addView(linearSpacing[3]);
            scrollLayout.addView(card[3]);
    
            //  Only shown in the Google store
            if (marketName.equals("Google")) {
                scrollLayout.addView(linearSpacing[4]);
                scrollLayout.addView(card[4]);
            }
        }
        
        //  Set the layout view on the main activity display
        setContentView(layout);
    }
    
    //  Inflate the options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131623950, menu);
        return true;
    }
    
    //  Close the screen when the back button in the toolbar is pressed
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's back item. The screen closes, and the super call
        // still runs for every item.
        if(item.getItemId() == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
