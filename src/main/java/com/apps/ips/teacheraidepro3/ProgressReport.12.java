package com.apps.ips.teacheraidepro3;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.A0_2;
import androidx.core.view.a0_2;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ProgressReport extends base.BackupBase {

    public int screenHeightDp, entryCount, firstClass, availableWidth, paddingUnit;
    public LinearLayout headerLayout, headerLayout2, bottomLayout, chartContainer, bodyLayout, notesActionRow,
            firstActionRow, emailButtonLayout, saveButtonLayout, firstActionWrapper, emailMenuLayout,
            saveMenuLayout, actionPanel;
    public int screenWidth, availableHeight, selectedIndex, selectedIndex2, pendingPosition, classId, classIndex,
            currentYear;
    /**
     * Entry creation is allowed only while this is below 100.
     */
    public int nextIndex = 0;
    public boolean includeDescription, includeStudentNotes, includeCharts, includeAttendanceLegend, hasGrades, hasAttendance,
            includeHeader, showSortToggle, firstNameFirst, colorByStatus;
    public boolean isClassView = false;
    /**
     * categoryActive[i] marks category i as counted as an absence, but never when it is also
     * exempt.
     */
    public boolean[] categoryActive = new boolean[12];
    /**
     * categoryEnabled[i] marks category i as exempt.
     */
    public boolean[] categoryEnabled = new boolean[12];
    public TextView summaryText, counterTwo, headerText, classNameView, dateRangeLabel, firstActionLabelView, secondActionLabelView,
            thirdActionLabelView, hintText;
    public String reportTitle, decimalSeparator, deviceType, market, assignmentSortMode, classFilter;
    public String exportName = "";
    public MaterialButtonToggleGroup sectionToggleGroup,sortToggleGroup;
    public BottomNavigationView bottomNavigation;
    public Animation fabShowAnimation, fabHideAnimation, emailMenuAnimation, menuHideAnimation, pageShowAnimation, pageHideAnimation;
    public FloatingActionButton actionButton, firstActionFab, secondActionFab, thirdActionFab;
    public Calendar calendar;
    public int[] categoryColors = new int[12];
    public int[] eventColors = new int[5];
    public String[] categoryLabels = new String[12];
    public String[] attendanceTexts = new String[12];
    /**
     * onCreate replaces these with hex strings of the configured category colors.
     */
    public String[] colorHexes = {
            "#3D8E25",
            "#B14143",
            "#DF713B",
            "#FF7A7A",
            "#FFCE89",
            "#3A3B92",
            "#B4B4B4",
            "#646464",
            "#8A45AE",
            "#57AFE3",
            "#89DD83",
            "#1E1E1E"
    };
    public String[] firstNames = new String[200];
    public String[] lastNames = new String[200];
    public String[] dates = new String[200];
    public String[] comments7 = new String[200];
    public String[] advisorKeys = new String[200];
    public String[] advisorRoles = new String[200];
    public String[] advisorTitles = new String[30];
    public String[] advisorEmails = new String[30];
    public Long[] entryDates2 = new Long[200];
    public String[] assignmentNames = new String[200];
    public String[] assignmentDates2 = new String[200];
    public String[] assignmentCategories2 = new String[200];
    public int[] maxScores = new int[200];
    public String[] assignmentDescriptions2 = new String[200];
    public String[] assignmentScores = new String[200];
    public TextView[] commentButtons = new TextView[200];
    public String[] courseNames = new String[20];
    public RelativeLayout[] cellLayouts = new RelativeLayout[100];
    public TextView[] cellTextViews = new TextView[200];
    public LinearLayout[] rowLayouts = new LinearLayout[200];
    public LinearLayout[] rowContainers = new LinearLayout[200];
    public ImageView[] statusIcons = new ImageView[200];
    public TypedValue typedValue;
    public float density;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public ScrollView scrollView;
    public int defaultWidthPx = 200;
    public int maxEntries = 200;
    public int defaultSpacingPx = 200;
    public int zeroIndex = 0;
    public int selectedIndex3;
    public boolean includeAssignments, includeAttendance, firstPass;
    public boolean needsRefresh = false;
    public long rangeStart = 0L;
    public long rangeEnd = 0L;
    public boolean hasWhatsApp = false;
    public boolean hasWhatsAppBusiness = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GlobalVar globalVariable = (GlobalVar) getApplicationContext();
        hasGrades = globalVariable.hasGrades();
        hasAttendance = globalVariable.hasAttendance();

        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent; the
            // catch is what clears the flag.
            getPackageManager().getApplicationInfo("com.whatsapp", 0);
            hasWhatsApp = true;
        } catch (PackageManager.NameNotFoundException e) {
            hasWhatsApp = false;
        }
        try {
            getPackageManager().getApplicationInfo("com.whatsapp.w4b", 0);
            hasWhatsAppBusiness = true;
        } catch (PackageManager.NameNotFoundException e) {
            hasWhatsAppBusiness = false;
        }

        typedValue = new TypedValue();
        // Resolving selectableItemBackground lets typedValue.resourceId give the theme's
        // touch-feedback background to the clickable text views below.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground,typedValue, true);
        fabShowAnimation = AnimationUtils.loadAnimation(getApplicationContext(), 2130772010);
        fabHideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), 2130772009);
        emailMenuAnimation = AnimationUtils.loadAnimation(getApplicationContext(), 2130772012);
        menuHideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), 2130772011);
        pageShowAnimation = AnimationUtils.loadAnimation(getApplicationContext(), 2130772014);
        pageHideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), 2130772013);

        // Mode 0 is Context.MODE_PRIVATE.
        prefs = getSharedPreferences("UserDB", zeroIndex);
        prefsEditor = prefs.edit();

        // Retrieve all extras from the parent activity (which passed them via startActivity intent)
        Bundle extras = getIntent().getExtras();

        // Device scale factor: converts dp measurements to pixels
        density = extras.getFloat("scale");

        // Current year
        currentYear = extras.getInt("currentYear");

        // Current term
        classIndex = extras.getInt("currentTerm");

        // Device type string (e.g. "ltablet", "mtablet")
        deviceType = extras.getString("deviceType");

        market = extras.getString("market");

        isClassView = extras.getBoolean("isClassView");

        exportName = extras.getString("studentString");

        // identifies which report mode to display
        if (savedInstanceState != null) {
            // load variables from instance state
            reportTitle = savedInstanceState.getString("mode");
            assignmentSortMode = savedInstanceState.getString("assignmentSortMode");
            selectedIndex = savedInstanceState.getInt("currentClassInt");
            firstClass = savedInstanceState.getInt("firstClassInt");
            selectedIndex2 = savedInstanceState.getInt("currentStudentInt");
            Log.e("TAPRO33","load saved: " + reportTitle);
        } else{
            reportTitle = extras.getString("mode");
            assignmentSortMode = "date";
            selectedIndex = extras.getInt("currentClass");
            firstClass = selectedIndex;
            selectedIndex2 = extras.getInt("currentStudent");
            Log.e("TAPRO33","load new: " + reportTitle);
        }

        // Attendance, assignments, description and charts default to on; student notes, the
        // attendance legend and the header default to off.
        includeAttendance = prefs.getBoolean("reportIncludeAttendance", true);
        includeAssignments = prefs.getBoolean("reportIncludeAssignments", true);
        includeDescription = prefs.getBoolean("reportIncludeDescription", true);
        includeStudentNotes = prefs.getBoolean("reportIncludeStudentNotes", false);
        includeCharts = prefs.getBoolean("reportIncludeCharts", true);
        includeAttendanceLegend = prefs.getBoolean("reportIncludeAttendanceLegend", false);
        includeHeader = prefs.getBoolean("reportIncludeHeader", false);

        // get date range
        classFilter = prefs.getString("dateRangeString","All");

        // Flag indicating if the name display order is first, last
        firstNameFirst = prefs.getBoolean("firstNameFirst",true);

        // Packs year, term and class into one key. For example, year 24, term 3 and class 7 give
        // 240307. Keys stay distinct only while term and class are below 100.
        classId = currentYear*10000 + classIndex*100 + selectedIndex;

        colorByStatus = prefs.getBoolean("useColor", true);

        // deviceType comes from the intent extras and must be non-null here. Only "ltablet" and
        // "mtablet" may rotate; every other device is locked to portrait.
        if (!deviceType.equals("ltablet")&&!deviceType.equals("mtablet")){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        calendar = Calendar.getInstance();

        // The cast truncates: density 2.625 gives 13 px.
        paddingUnit = (int) (5.0f * density); // Base padding/margin unit (5dp)
        // Decimal separator: saved preference, or the locale's default
        decimalSeparator = "" +DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator();
        // A saved "dseparator" preference overrides the locale's separator computed just above.
        decimalSeparator = prefs.getString("dseparator",decimalSeparator);

        // ── Get screen dimensions and convert to dp (density-independent pixels) ──
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // The display's x extent (its width in pixels) goes into availableHeight and the y extent
        // into availableWidth. Every width below, such as availableHeight/2 for the title views,
        // depends on this pairing.
        availableHeight = size.x;
        availableWidth = size.y;
        // screenWidth is the display width in dp; 1080 px at density 2.625 gives 411. That value
        // picks the single-column layout and the full-width header card. screenHeightDp is the
        // height in dp.
        screenWidth = (int) (availableHeight / density);
        screenHeightDp = (int) (availableWidth / density);

        // ── Load attendance category configuration (indices 1-12, skipping 0) ──
        String[] categoryList = prefs.getString("defaultAttendanceSymbols", getString(2131887471)).split(",");
        String[] attendanceTextList = prefs.getString("defaultAttendanceText", getString(2131887472)).split(",");
        // This default ends with ", ", so the last piece is a single space rather than an empty
        // string and split keeps all 14 entries.
        String[] absenceFlags = prefs.getString("defaultCountAsAbsence", " ,false,true,false,true,false,true,false,false,false,false,false,false, ").split(",");
        String[] exemptFlags = prefs.getString("defaultCountAsExempt", " ,false,false,false,false,false,false,true,true,false,false,false,false, ").split(",");
        // The trailing comma adds no entry because String.split drops trailing empty strings,
        // leaving exactly 12 indices.
        String[] colorIndices = prefs.getString("attendanceColorInt", "8,0,3,1,5,13,16,17,17,17,17,17,").split(",");

        // Element 0 of each symbol, text and flag list is a placeholder, so category i reads entry
        // i + 1 and those lists need at least 13 entries. The color list is not offset and needs
        // 12. A shorter list throws ArrayIndexOutOfBoundsException, and a non-numeric color entry
        // throws NumberFormatException.
        for (int i = 0; i < 12; i++) {
            categoryLabels[i] = categoryList[i + 1];
            attendanceTexts[i] = attendanceTextList[i + 1];
            categoryColors[i] = colorPalette[Integer.parseInt(colorIndices[i])];
            // Masking with 0xFFFFFF drops the alpha byte, so the int color 0xFF3D8E25 becomes
            // "#3D8E25". This replaces the defaults written into colorHexes.
            colorHexes[i] = String.format("#%06X", (0xFFFFFF & categoryColors[i]));
            if (absenceFlags[i + 1].equals("true")) {
                categoryActive[i] = true;
            } else {
                categoryActive[i] = false;
            }
            // Exempt wins over absence: a category flagged as both ends with categoryActive false
            // and categoryEnabled true.
            if (exemptFlags[i + 1].equals("true")) {
                categoryEnabled[i] = true;
                categoryActive[i] = false;
            } else {
                categoryEnabled[i] = false;
            }
        }
        // The findViewById calls below need this layout in place, so it must stay ahead of them.
        setContentView(2131492892);

        // ── Main layout ──
        headerLayout = findViewById(R.id.header_layout);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        headerLayout.setBackgroundColor(content.ContextColors.getColor(this, 2131099742));
        headerLayout.setClipToPadding(false);

        // ── Bottom navigation (3 tabs: Assignments, Notes, Attendance) ──
        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setBackgroundColor(content.ContextColors.getColor(this, 2131099754));
        bottomNavigation.setElevation(60f);
        bottomNavigation.inflateMenu(2131623947);

        // The bottom navigation and the section toggle group drive the same three modes. Each
        // branch sets FAB visibility, sort toggle visibility and reportTitle before refreshing.
        // The sort toggle shows only for Assignments, and only when showSortToggle is set.
        bottomNavigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.nav_assignments) {
                    actionButton.hide();
                    if (showSortToggle) {
                        sortToggleGroup.setVisibility(View.VISIBLE);
                    } else {
                        sortToggleGroup.setVisibility(View.INVISIBLE);
                    }

                    reportTitle = "Assignments";
                    refreshTabs();
                    updateAssignmentSummary();
                } else if (itemId == R.id.nav_attendance) {
                    actionButton.hide();
                    sortToggleGroup.setVisibility(View.INVISIBLE);
                    reportTitle = "Attendance";
                    refreshTabs();
                    updateAssignmentSummary();
                } else if (itemId == R.id.nav_notes) {
                    actionButton.show();
                    sortToggleGroup.setVisibility(View.INVISIBLE);
                    reportTitle = "Notes";
                    refreshTabs();
                    updateAssignmentSummary();
                }
                return true;
            }
        });

        // ── Toolbar ──
        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(content.ContextColors.getColor(this, 2131099742));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setElevation(10f);
        headerLayout.addView(toolbar);

        // The top margin is replaced, not added to, on every inset pass, so repeated dispatches do
        // not push the toolbar further down.
        a0_2.A0(toolbar, (v, windowInsets) -> {
            graphics.EdgeInsets statusInsets = windowInsets.f(A0_2.m_2.e());
            Log.e("TAP4",statusInsets.top+"");
            Log.e("TAP4",windowInsets.f(A0_2.m_2.d()).bottom+"");

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = statusInsets.top; // This pushes the toolbar down
            v.setLayoutParams(mlp);
            return A0_2.b;
        });

        // ── Title row: [headerText] | [classNameView] ──
        LinearLayout titleRow = new LinearLayout(this);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setBackgroundColor(content.ContextColors.getColor(this, 2131099750));

        // Student name (left part of title row)
        headerText = new TextView(this);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        // Half the display width in pixels, since availableHeight holds the x extent.
        headerText.setWidth(availableHeight/2);
        headerText.setMaxLines(2);
        headerText.setPadding(paddingUnit*2, paddingUnit*2, paddingUnit,paddingUnit);
        headerText.setTextColor(content.ContextColors.getColor(this, 2131099755));
        headerText.setBackgroundResource(typedValue.resourceId);

        if (isClassView){
            headerText.setClickable(true);
            headerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStudentList(headerText);
                }
            });
        }

        // Class name
        classNameView = new TextView(this);
        classNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        classNameView.setWidth(availableHeight/2);
        classNameView.setMaxLines(2);
        classNameView.setPadding(paddingUnit*2, paddingUnit*2, paddingUnit,paddingUnit);
        classNameView.setClickable(true);
        classNameView.setBackgroundResource(typedValue.resourceId);
        classNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClassList(classNameView);
            }
        });

        // ── Section toggle group: Attendance / Assignments / Notes ──
        sectionToggleGroup = new MaterialButtonToggleGroup(this, null, 2130969322);
        sectionToggleGroup.setGravity(Gravity.CENTER);
        sectionToggleGroup.setSingleSelection(true);
        sectionToggleGroup.setSelectionRequired(true);

        MaterialButton btn1 = new MaterialButton(this, null, 2130969320);
        btn1.setText(getString(2131886204));
        btn1.setId(1);

        MaterialButton btn2 = new MaterialButton(this, null, 2130969320);
        btn2.setText(getString(2131886185));
        btn2.setId(2);

        MaterialButton btn3 = new MaterialButton(this, null, 2130969320);
        btn3.setText(getString(2131886868));
        btn3.setId(3);

        sectionToggleGroup.addView(btn1);
        sectionToggleGroup.addView(btn2);
        sectionToggleGroup.addView(btn3);

        // This listener uses sortToggleGroup, which is only assigned further down. That holds as
        // long as no section button is checked before the sort group is created.
        sectionToggleGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked) {
                    if (checkedId == 1) {
                        actionButton.hide();
                        sortToggleGroup.setVisibility(View.INVISIBLE);
                        reportTitle = "Attendance";
                        refreshTabs();
                        updateAssignmentSummary();
                    }
                    if (checkedId == 2) {
                        actionButton.hide();
                        if (showSortToggle) {
                            sortToggleGroup.setVisibility(View.VISIBLE);
                        } else {
                            sortToggleGroup.setVisibility(View.INVISIBLE);
                        }

                        reportTitle = "Assignments";
                        refreshTabs();
                        updateAssignmentSummary();

                        // The sort group starts with nothing checked. The first visit to
                        // Assignments checks the button matching assignmentSortMode, which fires
                        // the sort listener to sort and redraw. Later visits keep the existing
                        // check.
                        if (sortToggleGroup.getCheckedButtonId() == View.NO_ID) {
                            if (assignmentSortMode.equals("date")) {
                                sortToggleGroup.check(1);
                            } else {
                                sortToggleGroup.check(2);
                            }
                        }
                    }
                    if (checkedId == 3) {
                        actionButton.show();
                        sortToggleGroup.setVisibility(View.INVISIBLE);
                        reportTitle = "Notes";
                        refreshTabs();
                        updateAssignmentSummary();
                    }
                }
            }
        });

        // ── Sort toggle group: date vs category (visible only for Assignment report) ──
        sortToggleGroup = new MaterialButtonToggleGroup(this, null, 2130969322);
        sortToggleGroup.setGravity(Gravity.CENTER);
        sortToggleGroup.setSingleSelection(true);
        sortToggleGroup.setSelectionRequired(true);

        MaterialButton btn4 = new MaterialButton(this, null, 2130969320);
        btn4.setText(getString(2131886379));
        btn4.setId(1);

        MaterialButton btn5 = new MaterialButton(this, null, 2130969320);
        btn5.setText(getString(2131886278));
        btn5.setId(2);

        sortToggleGroup.addView(btn4);
        sortToggleGroup.addView(btn5);

        // assignmentSortMode is the value read back from saved state on recreation. Each choice
        // re-sorts, then rebuilds the chart and the report.
        sortToggleGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked){
                    if (checkedId == 1) {
                        assignmentSortMode = "date";
                        sortByTimestamp();
                        buildChart();
                        refreshReport();
                    }
                    if (checkedId == 2) {
                        assignmentSortMode = "category";
                        sortByNameAndTime();
                        buildChart();
                        refreshReport();
                    }
                }
            }
        });

        // ── Summary row ──
        LinearLayout counterLayout = new LinearLayout(this);
        counterLayout.setOrientation(LinearLayout.HORIZONTAL);

        summaryText = new TextView(this);
        summaryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        summaryText.setWidth(availableHeight/2);
        summaryText.setTextColor(content.ContextColors.getColor(this, 2131099762));
        summaryText.setPadding(paddingUnit*3, paddingUnit*2, paddingUnit,paddingUnit);
        counterLayout.addView(summaryText);

        // ── Date range row: label and range selector ──
        LinearLayout range2 = new LinearLayout(this);
        range2.setGravity(Gravity.CENTER);
        range2.setOrientation(LinearLayout.HORIZONTAL);
        range2.setPadding(paddingUnit*2, paddingUnit, paddingUnit, paddingUnit*2);

        TextView textView3 = new TextView(this);
        textView3.setText(getString(2131886382) + ":");
        textView3.setTextColor(content.ContextColors.getColor(this, 2131099763));
        textView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        // Fixed 160 dp width, e.g. 420 px at density 2.625.
        int infoWidth = (int) (160.0f * density);

        dateRangeLabel = new TextView(this); // Text shows selected date range
        dateRangeLabel.setText(getString(2131886125));
        dateRangeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        dateRangeLabel.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        dateRangeLabel.setWidth(infoWidth);
        dateRangeLabel.setBackgroundResource(typedValue.resourceId);
        dateRangeLabel.setTextColor(content.ContextColors.getColor(this, 2131099755));
        dateRangeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRangePopup(dateRangeLabel);
            }
        });

        range2.addView(textView3);
        range2.addView(dateRangeLabel);

        if (classFilter.equals("Today")) { // filter for present day
            dateRangeLabel.setText(getString(2131887316));

            Calendar calendar = Calendar.getInstance();
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = calendar.get(Calendar.MINUTE);

            // Subtracting only the hours and minutes of now leaves the seconds and milliseconds.
            // At 14:35:20 the range starts at 00:00:20 today and runs 86,400,000 ms (24 h).
            rangeStart = System.currentTimeMillis() - currentHour * 60L * 60 * 1000 - currentMinute * 60L * 1000;
            rangeEnd = rangeStart + 86400000L;
        } else if (classFilter.equals("Week")) { // filter for present week
            dateRangeLabel.setText(getString(2131887305));

            Calendar calendar = Calendar.getInstance();
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so going back that many days
            // lands on the previous Saturday at the current time of day. Wednesday (4) goes back
            // four days. The range then covers 604,800,000 ms (7 days).
            int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            calendar.add(Calendar.DAY_OF_MONTH, -currentDayOfWeek);

            rangeStart = calendar.getTimeInMillis();
            rangeEnd = rangeStart + 604800000L;
        } else if (classFilter.equals("Month")) { // filter for present month
            dateRangeLabel.setText(getString(2131887304));

            Calendar calendar = Calendar.getInstance();
            // Going back DAY_OF_MONTH days lands on the last day of the previous month at the
            // current time of day; on the 15th it goes back 15 days. The range then covers
            // 2,592,000,000 ms (30 days).
            int currentDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.add(Calendar.DAY_OF_MONTH, -currentDayOfMonth);

            rangeStart = calendar.getTimeInMillis();
            rangeEnd = rangeStart + 2592000000L;
        } else if (classFilter.equals("All")) { // filter for all dates
            dateRangeLabel.setText(getString(2131886125));
        } else { // filter for custom date range
            rangeStart = prefs.getLong("reportStartDate", System.currentTimeMillis());
            rangeEnd = prefs.getLong("reportEndDate", System.currentTimeMillis());

            SimpleDateFormat sdf = new SimpleDateFormat("d MMM", Locale.getDefault());

            String formattedDate1 = sdf.format(new Date(rangeStart));
            String formattedDate2 = sdf.format(new Date(rangeEnd));

            dateRangeLabel.setText(formattedDate1 + " - " + formattedDate2);
        }
        // ── Header card that fades and shifts as the report scrolls ──
        headerLayout2 = new LinearLayout(this);
        headerLayout2.setOrientation(LinearLayout.VERTICAL);
        headerLayout2.setPadding(paddingUnit * 3, paddingUnit * 2, paddingUnit * 3, paddingUnit);
        headerLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
        headerLayout2.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        headerLayout2.setBackgroundResource(2131231092);
        // MULTIPLY tints the background drawable with the card color.
        headerLayout2.getBackground().setColorFilter(content.ContextColors.getColor(this, 2131099750), PorterDuff.Mode.MULTIPLY);
        headerLayout2.setElevation(5.0f);

        // ── Chart container ──
        chartContainer = new LinearLayout(this);
        chartContainer.setOrientation(LinearLayout.HORIZONTAL);
        chartContainer.setGravity(Gravity.CENTER);
        chartContainer.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);

        // ── Body container ──
        bodyLayout = new LinearLayout(this);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        bodyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        bodyLayout.setClipToPadding(false);
        bodyLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        bodyLayout.setPadding(paddingUnit * 2, paddingUnit * 2, paddingUnit * 2, paddingUnit * 2);
        bodyLayout.setClipToPadding(false);

        // ── Bottom card ──
        bottomLayout = new LinearLayout(this);
        bottomLayout.setOrientation(LinearLayout.VERTICAL);
        bottomLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        bottomLayout.setBackgroundResource(2131231092);
        bottomLayout.getBackground().setColorFilter(content.ContextColors.getColor(this, 2131099750), PorterDuff.Mode.MULTIPLY);
        bottomLayout.setPadding(paddingUnit * 2, paddingUnit, paddingUnit * 2, paddingUnit * 3);
        bottomLayout.setElevation(5.0f);

        // ── ScrollView holding the body content ──
        scrollView = new ScrollView(this);
        scrollView.setClipToPadding(false);

        // ── Two-column container for wide screens (≥900dp) ──
        LinearLayout twoColumn = new LinearLayout(this);
        twoColumn.setOrientation(LinearLayout.HORIZONTAL);
        twoColumn.setGravity(Gravity.CENTER_HORIZONTAL);
        twoColumn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout leftLayout2 = new LinearLayout(this);
        leftLayout2.setOrientation(LinearLayout.VERTICAL);
        leftLayout2.setGravity(Gravity.CENTER);
        leftLayout2.setLayoutParams(new LinearLayout.LayoutParams(availableHeight/2, ViewGroup.LayoutParams.MATCH_PARENT));
        leftLayout2.setPadding(4*paddingUnit, 0, 3*paddingUnit, 0);
        leftLayout2.setClipToPadding(false);

        LinearLayout rightLayout2 = new LinearLayout(this);
        rightLayout2.setOrientation(LinearLayout.VERTICAL);
        rightLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
        rightLayout2.setLayoutParams(new LinearLayout.LayoutParams(availableHeight/2, ViewGroup.LayoutParams.MATCH_PARENT));
        rightLayout2.setClipToPadding(false);

        twoColumn.addView(leftLayout2);
        twoColumn.addView(rightLayout2);

        // ── Assemble layout based on screen width (mobile vs wide) ──
        if (screenWidth < 900) {

            // ── Title row: [headerText] | [classNameView] ──
            titleRow.addView(headerText);
            titleRow.addView(classNameView);

            counterLayout.addView(range2);

            // ── Header primary container (title + toggle, separated from header2 by elevation) ──
            LinearLayout headerLayoutMain = new LinearLayout(this);
            headerLayoutMain.setOrientation(LinearLayout.VERTICAL);
            headerLayoutMain.setGravity(Gravity.CENTER_HORIZONTAL);
            headerLayoutMain.setBackgroundColor(content.ContextColors.getColor(this, 2131099750));
            headerLayoutMain.setElevation(10f);

            headerLayoutMain.addView(titleRow);
            headerLayoutMain.addView(counterLayout);
            headerLayoutMain.addView(sectionToggleGroup);
            headerLayoutMain.addView(sortToggleGroup);

            headerLayout.addView(headerLayoutMain);

            // ── Scrolling content: header card, spacer and body ──
            LinearLayout bodyLayout2 = new LinearLayout(this);
            bodyLayout2.setPadding(paddingUnit*2,paddingUnit*4,paddingUnit*2,paddingUnit*2);
            bodyLayout2.setOrientation(LinearLayout.VERTICAL);
            bodyLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
            bodyLayout2.setClipToPadding(false);

            bodyLayout2.addView(headerLayout2);

            // Under 450 dp the header card stretches to full width instead of wrapping its
            // content.
            if (screenWidth<450) {
                headerLayout2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            //add spacer
            TextView spacer = new TextView(this);
            spacer.setHeight((int) (30*density));
            bodyLayout2.addView(spacer);

            bodyLayout2.addView(bodyLayout);

            scrollView.addView(bodyLayout2);

            headerLayout.addView(scrollView);

            // Only the narrow layout attaches the parallax listener; in the wide layout the header
            // card never moves.
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ScrollParallaxListener());
        } else {
            // fix width for title views
            classNameView.setWidth(availableHeight/4);
            headerText.setWidth(availableHeight/4);

            // ── Title row: [headerText] | [classNameView] | [dateRangeLabel] ──
            titleRow.setGravity(Gravity.CENTER_HORIZONTAL);
            titleRow.addView(headerText);
            titleRow.addView(classNameView);
            titleRow.addView(range2);

            // ── Header primary container (title + toggle, separated from header2 by elevation) ──
            LinearLayout headerLayoutMain = new LinearLayout(this);
            headerLayoutMain.setOrientation(LinearLayout.VERTICAL);
            headerLayoutMain.setBackgroundColor(content.ContextColors.getColor(this, 2131099750));
            headerLayoutMain.setGravity(Gravity.CENTER_HORIZONTAL);
            headerLayoutMain.setElevation(10f);

            headerLayoutMain.addView(titleRow);
            headerLayoutMain.addView(sectionToggleGroup);
            headerLayoutMain.addView(sortToggleGroup);

            headerLayout.addView(headerLayoutMain);

            leftLayout2.addView(counterLayout);
            leftLayout2.addView(headerLayout2);

            LinearLayout headerLayout3 = new LinearLayout(this);
            headerLayout3.setPadding(paddingUnit,paddingUnit,paddingUnit,0);
            headerLayout3.setOrientation(LinearLayout.VERTICAL);
            headerLayout3.setGravity(Gravity.CENTER_HORIZONTAL);
            headerLayout3.setClipToPadding(false);

            // The body column is fixed at 40% of the display width, e.g. 768 px for a 1920 px
            // display.
            bodyLayout.setLayoutParams(new LinearLayout.LayoutParams(availableHeight * 4 / 10, LinearLayout.LayoutParams.WRAP_CONTENT));

            headerLayout3.addView(bodyLayout);

            scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            scrollView.addView(headerLayout3);

            // add spacer
            TextView spacer = new TextView(this);
            spacer.setText(" ");
            spacer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            spacer.setPadding(paddingUnit*3, paddingUnit*2, paddingUnit,paddingUnit);
            headerLayout3.addView(spacer);

            // add spacer
            TextView spacer2 = new TextView(this);
            spacer2.setText(" ");
            spacer2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            spacer2.setPadding(paddingUnit*3, paddingUnit*2, paddingUnit,paddingUnit);
            rightLayout2.addView(spacer2);

            rightLayout2.addView(scrollView);

            headerLayout.addView(twoColumn);

        }

        notesActionRow = new LinearLayout(this);
        notesActionRow.setOrientation(LinearLayout.HORIZONTAL);
        notesActionRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        notesActionRow.setClipChildren(false);
        notesActionRow.setClipToPadding(false);

        // Above 720 dp the action rows get wider right and bottom padding.
        if (screenWidth > 720) {
            notesActionRow.setPadding(paddingUnit, paddingUnit, paddingUnit * 5, paddingUnit * 6);
        }else{
            notesActionRow.setPadding(paddingUnit, paddingUnit, paddingUnit * 3, paddingUnit * 3);
        }

        actionButton = new FloatingActionButton(this);
        Drawable fabIcon = getDrawable(2131231019);
        actionButton.setBackgroundTintList(ColorStateList.valueOf(content.ContextColors.getColor(this, 2131099739)));
        fabIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        actionButton.setImageDrawable(fabIcon);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // needsRefresh tracks whether the action menu is open. The first tap opens the
                // menu, makes the panel clickable and tints it. The next tap closes the menu and
                // opens the quick-notes settings.
                if (!needsRefresh){
                    needsRefresh = true;
                    actionPanel.setClickable(true);
                    actionPanel.setBackgroundColor(content.ContextColors.getColor(ProgressReport.this, 2131099664));

                    showFabMenu();

                    return;
                }

                resetReportView();

                // Menu already open: open the quick-notes settings screen
                Intent myIntent = new Intent(ProgressReport.this, SettingsQuickNotes.class);
                myIntent.putExtra("scale", density);
                myIntent.putExtra("deviceType", deviceType);

                startActivity(myIntent);
            }
        });

        hintText = new TextView(this);
        hintText.setText(getString(2131886968));
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        hintText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        hintText.setTextColor(content.ContextColors.getColor(this, 2131099762));
        hintText.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);

        notesActionRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetReportView();

                // Row tapped: same navigation as the FAB
                Intent myIntent = new Intent(ProgressReport.this, SettingsQuickNotes.class);
                myIntent.putExtra("scale", density);
                myIntent.putExtra("deviceType", deviceType);

                startActivity(myIntent);
            }
        });

        TextView spacerL7 = new TextView(this);
        spacerL7.setText("");
        spacerL7.setPadding(0, 0, paddingUnit * 5, 0);

        notesActionRow.addView(hintText);
        notesActionRow.addView(spacerL7);
        notesActionRow.addView(actionButton);

        // Container for the quick-notes row
        LinearLayout menuRow1 = new LinearLayout(this);
        menuRow1.setOrientation(LinearLayout.HORIZONTAL);
        menuRow1.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        menuRow1.addView(notesActionRow);

        firstActionRow = new LinearLayout(this);
        firstActionRow.setOrientation(LinearLayout.HORIZONTAL);
        firstActionRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        if (screenWidth > 720) {
            firstActionRow.setPadding(paddingUnit, paddingUnit, paddingUnit * 6, paddingUnit * 3);
        }else{
            // This is evaluated left to right as (paddingUnit*9)/2. A 10 px unit gives 45 px, four
            // and a half units.
            firstActionRow.setPadding(paddingUnit, 0, paddingUnit * 9/2, paddingUnit * 3);
        }

        firstActionRow.setClipToPadding(false);
        firstActionRow.setClipChildren(false);

        firstActionRow.setClickable(false);
        firstActionRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetReportView();

                // Open the entry screen unless the entry limit is reached
                if (nextIndex < 100) {
                    showNegativeEventPicker();
                } else {
                    showMessageDialog(getString(2131886124), getString(2131886733));
                }
            }
        });

        firstActionWrapper = new LinearLayout(this);
        firstActionWrapper.setOrientation(LinearLayout.HORIZONTAL);
        firstActionWrapper.setGravity(Gravity.END | Gravity.BOTTOM);
        firstActionWrapper.addView(firstActionRow);

        firstActionFab = new FloatingActionButton(this);
        Drawable actionIcon1 = getDrawable(2131231051);
        actionIcon1.setColorFilter(content.ContextColors.getColor(this, 2131099762), PorterDuff.Mode.MULTIPLY);
        firstActionFab.setBackgroundTintList(ColorStateList.valueOf(content.ContextColors.getColor(this, 2131099741)));
        firstActionFab.setImageDrawable(actionIcon1);
        firstActionFab.setSize(FloatingActionButton.SIZE_MINI);
        firstActionFab.setClickable(false);

        firstActionLabelView = new TextView(this);
        firstActionLabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        firstActionLabelView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        firstActionLabelView.setTextColor(content.ContextColors.getColor(this, 2131099762));
        firstActionLabelView.setText(getString(2131886956));
        firstActionLabelView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);

        TextView spacer = new TextView(this);
        spacer.setText("");
        spacer.setPadding(0, 0, paddingUnit * 6, 0);

        firstActionRow.addView(firstActionLabelView);
        firstActionRow.addView(spacer);
        firstActionRow.addView(firstActionFab);

        emailButtonLayout = new LinearLayout(this);
        emailButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
        emailButtonLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        if (screenWidth > 720) {
            emailButtonLayout.setPadding(paddingUnit, paddingUnit, paddingUnit * 6, paddingUnit * 4);
        }else{
            emailButtonLayout.setPadding(paddingUnit, 0, paddingUnit * 9/2, paddingUnit * 4);
        }

        emailButtonLayout.setClipToPadding(false);
        emailButtonLayout.setClipChildren(false);
        emailButtonLayout.setClickable(false);

        emailButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetReportView();

                // Open the entry screen unless the entry limit is reached
                if (nextIndex < 100) {
                    showPositiveEventPicker();
                } else {
                    showMessageDialog(getString(2131886124), getString(2131886733));
                }
            }
        });

        emailMenuLayout = new LinearLayout(this);
        emailMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
        emailMenuLayout.setGravity(Gravity.END | Gravity.BOTTOM);

        emailMenuLayout.addView(emailButtonLayout);

        secondActionFab = new FloatingActionButton(this);
        Drawable actionIcon2 = getDrawable(2131231078);
        actionIcon2.setColorFilter(content.ContextColors.getColor(this, 2131099762), PorterDuff.Mode.MULTIPLY);
        secondActionFab.setBackgroundTintList(ColorStateList.valueOf(content.ContextColors.getColor(this, 2131099741)));
        secondActionFab.setImageDrawable(actionIcon2);
        secondActionFab.setSize(FloatingActionButton.SIZE_MINI);
        secondActionFab.setClickable(false);

        secondActionLabelView = new TextView(this);
        secondActionLabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        secondActionLabelView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        secondActionLabelView.setTextColor(content.ContextColors.getColor(this, 2131099762));
        secondActionLabelView.setText(getString(2131886657));
        secondActionLabelView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);

        TextView spacer2 = new TextView(this);
        spacer2.setText("");
        spacer2.setPadding(0, 0, paddingUnit * 6, 0);

        emailButtonLayout.addView(secondActionLabelView);
        emailButtonLayout.addView(spacer2);
        emailButtonLayout.addView(secondActionFab);

        saveButtonLayout = new LinearLayout(this);
        saveButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
        saveButtonLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        if (screenWidth > 720) {
            saveButtonLayout.setPadding(paddingUnit, paddingUnit, paddingUnit * 6, paddingUnit * 4);
        }else{
            saveButtonLayout.setPadding(paddingUnit, 0, paddingUnit * 9/2, paddingUnit * 4);
        }

        saveButtonLayout.setClipToPadding(false);
        saveButtonLayout.setClipChildren(false);

        saveButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetReportView();

                // Same 100-entry cap; nextIndex is handed to the dialog.
                if (nextIndex < 100) {
                    showCommentDialog(true, nextIndex);
                } else {
                    showMessageDialog(getString(2131886124), getString(2131886733));
                }
            }
        });

        saveMenuLayout = new LinearLayout(this);
        saveMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
        saveMenuLayout.setGravity(Gravity.END | Gravity.BOTTOM);

        saveMenuLayout.addView(saveButtonLayout);

        thirdActionFab = new FloatingActionButton(this);
        Drawable actionIcon4 = getDrawable(2131231041);
        actionIcon4.setColorFilter(content.ContextColors.getColor(this, 2131099762), PorterDuff.Mode.MULTIPLY);
        thirdActionFab.setBackgroundTintList(ColorStateList.valueOf(content.ContextColors.getColor(this, 2131099741)));
        thirdActionFab.setImageDrawable(actionIcon4);
        thirdActionFab.setSize(FloatingActionButton.SIZE_MINI);
        thirdActionFab.setClickable(false);

        thirdActionLabelView = new TextView(this);
        thirdActionLabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        thirdActionLabelView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        thirdActionLabelView.setTextColor(content.ContextColors.getColor(this, 2131099762));
        thirdActionLabelView.setText(getString(2131886352));
        // Caps this label at two thirds of the display width.
        thirdActionLabelView.setMaxWidth(availableHeight*2/3);
        thirdActionLabelView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);

        TextView spacer4 = new TextView(this);
        spacer4.setText("");
        spacer4.setPadding(0, 0, paddingUnit * 6, 0);

        saveButtonLayout.addView(thirdActionLabelView);
        saveButtonLayout.addView(spacer4);
        saveButtonLayout.addView(thirdActionFab);

        actionPanel = findViewById(R.id.action_menu_container);
        actionPanel.setOrientation(LinearLayout.VERTICAL);
        actionPanel.setGravity(Gravity.END | Gravity.BOTTOM);
        actionPanel.setClipToPadding(false);
        actionPanel.setClipChildren(false);
        actionPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts while the menu is open.
                if (needsRefresh){
                    needsRefresh = false;

                    resetReportView();
                }
            }
        });
        // This must come after setOnClickListener, which makes the view clickable. The panel
        // starts non-clickable so touches pass through while the menu is closed. Opening the menu
        // makes it clickable, so a tap outside the buttons closes it.
        actionPanel.setClickable(false);
        // Rows are added top to bottom. The quick-notes row with the main FAB ends up in the
        // bottom-end corner, with the three action rows stacked above it.
        actionPanel.addView(saveMenuLayout);
        actionPanel.addView(emailMenuLayout);
        actionPanel.addView(firstActionWrapper);
        actionPanel.addView(menuRow1);

        // INVISIBLE keeps the hidden menu rows' space reserved; the hint text uses GONE and takes
        // no space.
        saveMenuLayout.setVisibility(View.INVISIBLE);
        emailMenuLayout.setVisibility(View.INVISIBLE);
        firstActionWrapper.setVisibility(View.INVISIBLE);
        hintText.setVisibility(View.GONE);

        loadClassList();
        loadStudentList();
        loadAttendanceRecords();
        loadAttendanceSettings();
        loadAssignmentList();
        loadAssignmentScores();
        loadNotes();
        loadSettings();
        loadCategories();
        loadCategoryWeights();
        loadReportColors();
        loadReportOptions();
        updateStudentSelection();
        refreshTabs();
        updateAssignmentSummary();

        // courseNames is indexed by selectedIndex (20 slots) and the name arrays by selectedIndex2
        // (200 slots). A null entry prints as "null" in the concatenation.
        classNameView.setText(courseNames[selectedIndex]);

        if (firstNameFirst) {
            headerText.setText(firstNames[selectedIndex2] + " " + lastNames[selectedIndex2]);
        } else {
            headerText.setText(lastNames[selectedIndex2] + ", " + firstNames[selectedIndex2]);
        }

        // Only the class view makes the student name clickable; otherwise the name gets a
        // different color.
        if (!isClassView) {
            headerText.setTextColor(content.ContextColors.getColor(this, 2131099761));
        }
    }

    /**
     * Moves and fades the header card while the narrow layout scrolls. maxScrollOffset reads
     * density when the listener is constructed, so the listener must be created after density is
     * set.
     */
    public class ScrollParallaxListener implements ViewTreeObserver.OnScrollChangedListener{
        /**
         * 150 dp in pixels.
         */
        public int maxScrollOffset = (int) (density * 150);

        @Override
        public void onScrollChanged() {
            // 1. Get current scroll position of the ScrollView
            int scrollY = scrollView.getScrollY();

            // 2. Ensure offset doesn't go beyond a certain limit
            int offset = Math.min(Math.max(scrollY, 0), maxScrollOffset);

            // 3. Parallax translation: the header card moves at half the scroll speed
            headerLayout2.setTranslationY(offset / 2);

            // 4. Parallax alpha: the header card fades as you scroll
            float alphaValue = 1f - ((float) offset / maxScrollOffset);
            headerLayout2.setAlpha(alphaValue);
        }
    }

    public interface OnChoiceListener {
        public void onChoice(int position, int row, int column);
    }
}
