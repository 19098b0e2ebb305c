package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import app.backup.GradeCalculator;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.gmail.Gmail;
import java.io.File;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Activity showing one student's progress report. Per-entry arrays are fixed at 200 slots and
 * class-slot arrays at 20, so every index used below must stay under those sizes.
 */
public class ProgressReport extends AppCompatActivity {

    public float density;
    public String reportTitle;
    public int paddingUnit;
    public LinearLayout headerLayout;
    public TextView classNameView;
    public TextView summaryText;
    public LinearLayout headerLayout2;
    public boolean emailPrimaryEnabled;
    public LinearLayout bodyLayout;
    public LinearLayout bottomLayout;
    public boolean showDetails;
    public String classFilter;
    public String market;
    public boolean includeDescription;
    public int displayedEntryCount;
    public int screenWidth;
    public boolean otherDocsAppInstalled;
    public boolean googleDocsInstalled;
    public int currentYear;
    public int classIndex;
    public int selectedIndex;
    public int classId;
    public LinearLayout chartContainer;
    public int entryCount;
    public boolean hasRecordedEvents;
    public TypedValue typedValue;
    public int selectedIndex2;
    public int maxEntries = 200;
    public int maxClassSize = 20;

    /**
     * These 12 codes are index-aligned with categoryLabels, categoryFlags, categoryColors,
     * defaultCategoryColors and categoryCounts. Reordering one array without the others mismatches
     * labels, colours and counts.
     */
    public final String[] categoryCodes = {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
    public String[] categoryLabels = new String[12];
    public boolean[] categoryFlags = new boolean[12];
    public int[] categoryColors = new int[12];
    public String[] defaultCategoryColors = {"#3D8E25", "#B14143", "#DF713B", "#FF7A7A", "#FFCE89", "#3A3B92", "#B4B4B4", "#646464",
            "#8A45AE", "#57AFE3", "#89DD83", "#1E1E1E"};
    public String[] eventLabels = new String[5];
    public String[] eventValues = new String[5];
    public int[] eventColors = new int[5];
    public int[] eventStyles = new int[5];
    public int matchCount = 0;
    /**
     * Receives the class slot numbers k found by updateStudentSelection. Its 20 slots match
     * maxClassSize, so that loop cannot overrun it.
     */
    public int[] categoryWeights = new int[20];

    public String[] firstNames = new String[200];
    public String[] lastNames = new String[200];
    public String[] studentIds = new String[200];
    public String[] comments6 = new String[200];
    public String[] comments8 = new String[200];
    public String[] advisorNames = new String[200];
    public Long[] entryDates2 = new Long[200];

    // assignment display
    public String[] assignmentNames = new String[200];
    public String[] assignmentCategories2 = new String[200];
    public int[] maxScores = new int[200];
    public String[] assignmentScores = new String[200];
    public String[] assignmentComments = new String[200];
    public TextView[] commentButtons = new TextView[200];

    // Course names
    public String[] courseNames = new String[20];

    public TextView[] dateViews = new TextView[200];
    public LinearLayout[] commentRowLayouts = new LinearLayout[200];
    public TextView[] countViews = new TextView[200];
    public LinearLayout[] rowContainers = new LinearLayout[200];
    public int nextIndex = 0;
    public long[] timestamps = new long[200];
    public String[] noteTexts2 = new String[200];
    public String[] commentStatuses = new String[200];
    public String[] categories = new String[10];
    public String[] negativeEvents = new String[10];

    // Gmail related fields
    public String gmailAccountName;
    public boolean gmailReady;
    public Gmail gmailService;
    public GoogleAccountCredential credential;
    public SharedPreferences prefs;

    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = new GsonFactory();

    public int[] categoryCounts = new int[12];
    // range for reporting date
    public long rangeStart = 0L;
    public long rangeEnd = 0L;

    public double[] pointsEarned = new double[50];
    public String[] assignmentComments3 = new String[50];
    public double[] pointsPossible = new double[50];

    public String activeTab = "";
    public boolean hasWhatsApp = false;
    public boolean hasWhatsAppBusiness = false;
    /**
     * Maps a displayed row index to its storage slot in the assignment arrays.
     */
    public int[] entryOrder = new int[200];


    public class ScrollParallaxListener implements ViewTreeObserver.OnScrollChangedListener {

        /**
         * Density is read when this listener is created, so it must already be set. With density
         * 2.0 the limit is 300 px.
         */
        public int maxScrollOffset = (int)(density * 150.0F);

        @Override
        public void onScrollChanged() {
            int scrollY = scrollView.getScrollY();
            scrollY = Math.max(scrollY, 0);
            scrollY = Math.min(scrollY, maxScrollOffset);  // Clamp the scrollY to between 0 and maxScrollOffset
            // Integer division halves the offset: a 100 px scroll moves the header 50 px. Alpha
            // then drops to 1 - 100/300, about 0.67.
            headerLayout2.setTranslationY(scrollY / 2);  // Parallax effect; child moves at half the speed of scroll
            float normalizedScrollOffset = (float)scrollY / maxScrollOffset;
            headerLayout2.setAlpha(1.0F - normalizedScrollOffset); // Fade out the header as it disappears
        }
    }


    // Method to menu for negative event selection
    public void showNegativeEventPicker() {
        // All 10 slots must be non-null, since equals() is called on each. Empty strings are
        // skipped, so the item count can be below 10.
        int negativeEventCount = 0;
        for (int a = 0; a < 10; a++) {
            if (!negativeEvents[a].equals("")) negativeEventCount++;
        }
        final String[] items = new String[negativeEventCount];
        int b = 0;
        for (int a = 0; a < 10; a++) {
            if (!negativeEvents[a].equals("")) {
                // Stored text uses "*!" for a comma and "|" for a newline. These are turned back
                // into readable characters for the list.
                items[b] = negativeEvents[a].replace("*!", ",").replace("|", "\n");
                b++;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ProgressReport.this.getString(R.string.SelectEvents));
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface m) {
            }
        });
        // The chosen item is re-encoded with "*!" and "|" before storing, which reverses the
        // decoding above. The note takes slot nextIndex, and the arrays are re-sorted by time. The
        // notes view is only updated for the first note, while the list is rebuilt on every pick.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // current system time
                timestamps[nextIndex] = System.currentTimeMillis();
                // event description
                noteTexts2[nextIndex] = items[item].replace(",", "*!").replace("\n", "|");
                // N for negative events
                commentStatuses[nextIndex] = "N";
                // increase the index
                nextIndex++;
                // sort timestamps & event descriptions
                sortByTimestamp2();
                // update the notes view if necessary
                if (nextIndex == 1) updateNotesView();
                // Rebuilt after sorting so the list shows the new note in time order.
                buildNoteList();
            }
        });
        AlertDialog eventDialog = builder.create();
        eventDialog.show();
    }
// End of method to menu for negative event selection


    // Displays counts of each category
    public void showCategoryCounts() {
        // Increment appropriate category counter
        for (int x = 0; x < 12; x++) categoryCounts[x] = 0;
        // With the "All" filter every entry counts. Otherwise only entries dated within
        // rangeStart..rangeEnd, both ends inclusive, are counted. Entries 0..entryCount-1 need
        // non-null dates, because the Long is unboxed.
        for (int a = 0; a < entryCount; a++) {
            if (classFilter.equals("All") || (entryDates2[a] >= rangeStart && entryDates2[a] <= rangeEnd)) {
                for (int b = 0; b < 12; b++) {
                    // An entry counts only when its name equals a category code exactly.
                    if (assignmentNames[a].equals(categoryCodes[b]))
                        categoryCounts[b]++;
                }
            }
        }
        // Build chart

        // Remove children views prior to re-adding
        chartContainer.removeAllViews();
        // Slot 0 of both arrays is reused on each pass. Each shown category adds a badge followed
        // by a spacer, in code order, and categories with a zero count add nothing.
        TextView tv6 = null, tv7 = null;
        TextView[] badges = new TextView[12];
        TextView[] tvs = new TextView[12];
        // Add a badge with category description and count, followed by a spacer
        for (int x = 0; x < 12; x++) {
            if (categoryCounts[x] > 0) {
                tv6 = new TextView(this);
                tv6.setText(categoryLabels[x] + " " + categoryCounts[x]);
                tv6.setPadding(paddingUnit,0,paddingUnit,0);
                tv6.setBackgroundColor(categoryColors[x]);
                tv6.setTextColor(Color.WHITE);
                tv6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                badges[0] = tv6;
                tv7 = new TextView(this);
                tv7.setText("  ");
                tv7.setTextColor(Color.rgb(80,80,80));
                tv7.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                tvs[0] = tv7;

                chartContainer.addView(badges[0]);
                chartContainer.addView(tvs[0]);
            }
        }
    }

    // Method works with display dialog to edit assignment score
    public void editStudentEntry(final int index) {

        // index is the displayed row. Data is read and written through entryOrder[index], but
        // commentButtons uses the displayed row index itself.
        AlertDialog.Builder alert8 = new AlertDialog.Builder(this);
        alert8.setCancelable(false);

        alert8.setTitle(assignmentCategories2[entryOrder[index]].replace("*!",","));

        int pxValue = 50;
        // Screens under 350 get less side padding: at density 2.0, 40 px instead of 100 px.
        if (screenWidth < 350) {
            pxValue = 20;
        }
        int px = (int) (density * pxValue); // Converting dp to px
        // Adding Input form
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout ll3 = new LinearLayout(this);
        ll3.setOrientation(LinearLayout.HORIZONTAL);
        ll3.setGravity(Gravity.CENTER);
        ll3.setPadding(px, 0, px, 2 * paddingUnit);
        int dp = (int) (140 * density); // Converting dp to px
        final EditText input1 = new EditText(this);
        input1.setHint(ProgressReport.this.getString(R.string.scoreHint));
        input1.setWidth(dp);
        input1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        TextView tv1 = new TextView(this);
        tv1.setPadding(0, 0, 3 * paddingUnit, 0);
        tv1.setText(" / " + maxScores[entryOrder[index]]);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        String storedScore = assignmentScores[entryOrder[index]];
        String inputMethod = Settings.Secure.getString(getContentResolver(), "default_input_method");
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        // Any keyboard other than Samsung's is limited to digits, minus and the locale's decimal
        // separator. A Samsung keyboard in a "." locale gets no restriction.
        if (!inputMethod.contains("com.sec.android.inputmethod")) {
            // Restrict input to digits, minus sign and the locale's decimal separator
            input1.setKeyListener(DigitsKeyListener.getInstance("-0123456789" + symbols.getDecimalSeparator()));
        } else if (String.valueOf(symbols.getDecimalSeparator()).equals(",")) {
            // Samsung keyboards only offer "."; swap it for the locale's "," separator
            input1.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String text = input1.getText().toString();
                    // A trailing "." typed after an existing comma is dropped, keeping a single
                    // separator: "12,5." becomes "12,5".
                    if (text.endsWith(".") && text.contains(",")) {
                        String stripped = text.replace(".", "");
                        input1.setText(stripped.replace(".", ","));
                        input1.setSelection(stripped.length());
                        return;
                    }
                    if (text.contains(".")) {
                        input1.setText(text.replace(".", ","));
                        // setText fires this watcher again. That second pass finds no "." and
                        // stops, so the replacement does not loop.
                        input1.setSelection(text.length());
                    }
                }
            });
        }
        // The watcher is attached before this call, so on the comma-locale Samsung branch a "." in
        // the stored value is also shown as ",".
        input1.setText(new GradeCalculator().toDisplayValue(this, storedScore, classId));

        final ImageView ib1 = new ImageView(this);
        ib1.setBackgroundResource(typedValue.resourceId);
        ib1.setImageResource(R.drawable.ic_menu_overflow);
        ib1.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        ib1.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);

        ib1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showOptionMenu(ib1, input1);
            }
        });

        // Add views to ll3 (horizontal linearlayout)
        ll3.addView(input1);
        ll3.addView(tv1);
        ll3.addView(ib1);

        // add ll3 to ll (vertical linearlayout)
        ll.addView(ll3);

        // Bordered layout for the comment
        LinearLayout ll4 = new LinearLayout(this);
        ll4.setOrientation(LinearLayout.VERTICAL);
        ll4.setPadding(4 * paddingUnit, paddingUnit, 4 * paddingUnit, paddingUnit);
        ll4.setBackgroundResource(R.drawable.borders);

        final EditText commentInput = new EditText(this);
        commentInput.setHint(ProgressReport.this.getString(R.string.commentFormHint));
        commentInput.setSingleLine(true);
        commentInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Getting the old comment (if there is one) and adding it to text field
        commentInput.setText(assignmentComments[entryOrder[index]].replace("*!",","));
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                // Method for removing \n
                for (int x = length; x > 0; x--) {
                    if (s.subSequence(x - 1, x).toString().equals("\n")) s.replace(x - 1, x, "");
                }

            }
        });

        // Add comment text field to linearlayout
        ll4.addView(commentInput);

        ll.addView(ll4);

        input1.setSelectAllOnFocus(true);
        input1.requestFocus();
        alert8.setView(ll);

        // OK BUTTON
        alert8.setPositiveButton(ProgressReport.this.getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Trim user input
                String value = input1.getText().toString().trim();

                GradeCalculator gc = new GradeCalculator();
                // The typed value is converted back to its stored form through GradeCalculator
                // before saving.
                assignmentScores[entryOrder[index]] = gc.toStoredValue(ProgressReport.this, value, classId);
                // Replace normal delimiter to allow for comma to be saved in comment
                String comment = commentInput.getText().toString();
                // Newlines become spaces, so a saved comment is always one line.
                assignmentComments[entryOrder[index]] = comment.replace(",", "*!").replace("\n", " ");

                // Update comment button
                commentButtons[index].setText(comment);
                // The data is saved before the legend, report, chart and summary are rebuilt, so
                // those views reflect the new score.
                saveAssignmentsAndComments();

                updateGradeLegend();

                refreshReport();

                buildChart();
                summaryText.setText(buildSummaryText());

                // hide softkeyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input1.getWindowToken(), 0);
            }
        });
        // cancel button
        alert8.setNegativeButton(ProgressReport.this.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // hide softkeyboard
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input1.getWindowToken(), 0);

                    }
                });
        AlertDialog dialog = alert8.create();
        // resize the dialog when the keyboard is shown
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        // Applied after show() so the displayed window takes the 500 dp width; at density 2.0 that
        // is 1000 px.
        if (screenWidth >= 600) {
            int dialogWidth = (int)(500 * density);
            dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
    // End of edit comment method


    public void computeStatistics() {

        GradeCalculator gc = new GradeCalculator();
        // Start & End dates
        long dateTo = System.currentTimeMillis() + 8424000000L;
        long dateFrom;

        if (!classFilter.equals("All")) {
            dateFrom = rangeStart;
            dateTo = rangeEnd;
        } else {
            dateFrom = 1451635200000L;  // earliest date used when no range is selected
        }
        // The student key is first name, last name and id joined with no separator.
        float[] totalsArray = gc.getCategoryTotals(this, classId, firstNames[selectedIndex2] + lastNames[selectedIndex2] + studentIds[selectedIndex2],
                dateFrom, dateTo);
        // Loop through to set points earned and points possible
        for (int x = 0; x < totalsArray.length/2; x++) {
            Log.e("TAPro33", totalsArray[x*2] + "  " + totalsArray[(x*2) + 1]);
            // Check for zero
            if (totalsArray[(x*2) + 1] == 0) {
                pointsEarned[x] = -1;
                pointsPossible[x] = -1;
                assignmentComments3[x] = "";
            } else {
                if (showDetails) {
                    // The percentage is earned*100/possible: 45 of 60 gives 75. Detail mode adds
                    // the letter grade to it.
                    String lg = gc.getLetterGrade(this, totalsArray[x * 2] * 100 / totalsArray[(x * 2) + 1], classId);

                    pointsEarned[x] = (double) totalsArray[x * 2];
                    pointsPossible[x] = totalsArray[(x * 2) + 1];
                    assignmentComments3[x] = lg + " (" + formatDecimal(totalsArray[x * 2] * 100 / totalsArray[(x * 2) + 1]) + "%)";
                }
                else {
                    pointsEarned[x] = (double) totalsArray[x * 2];
                    pointsPossible[x] = totalsArray[(x * 2) + 1];
                    assignmentComments3[x] = formatScore(totalsArray[x * 2] * 100 / totalsArray[(x * 2) + 1]) + "%";
                }
            }
        }
    }

    // Method to menu for positive event selection
    public void showPositiveEventPicker() {
        // Same as the negative picker, but reads categories and marks new notes "P".
        int eventCount = 0;
        for (int a = 0; a < 10; a++) {
            if (!categories[a].equals("")) eventCount++;
        }
        final String[] items = new String[eventCount];
        int b = 0;
        for (int a = 0; a < 10; a++) {
            if (!categories[a].equals("")) {
                items[b] = categories[a].replace("*!", ",").replace("|", "\n");
                b++;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ProgressReport.this.getString(R.string.SelectEvents));
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface n) {
            }
        });
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // current system time
                timestamps[nextIndex] = System.currentTimeMillis();
                // event description
                noteTexts2[nextIndex] = items[item].replace(",", "*!").replace("\n", "|");
                // P for positive events
                commentStatuses[nextIndex] = "P";
                // increase the index
                nextIndex++;
                // sort timestamps & event descriptions
                sortByTimestamp2();
                // update the notes view if necessary
                if (nextIndex == 1) updateNotesView();
                buildNoteList();
            }
        });
        AlertDialog eventDialog = builder.create();
        eventDialog.show();
    }
    // End of method to menu for positive event selection


    // Loads the saved Gmail account and builds the Gmail service for it
    public void loadGmailAccount() {
        // Null means no account was saved, which leaves gmailReady false. credential must be set
        // before this is called.
        gmailAccountName = prefs.getString("GmailAccountName",null);

        if (gmailAccountName != null) {
            credential.setSelectedAccountName(gmailAccountName);
            gmailService = new Gmail.Builder(
                    httpTransport, jsonFactory, credential).setApplicationName(getString(R.string.app_title))
                    .build();
            gmailReady = true;
            return;
        }
        gmailReady = false;
    }
    // End of method to load Gmail credentials


    // Method to update the student name and id's to match selected student
    public void updateStudentSelection() {
        matchCount = 0;
        // Matches "first,last,id" as a substring of each class's stored student list.
        String textToSearch = firstNames[selectedIndex2] + "," + lastNames[selectedIndex2] + "," + studentIds[selectedIndex2];

        for (int k = 0; k < maxClassSize; k++) {
            // tag files
            int tag = currentYear * 10000 + classIndex * 100 + k;
            String studentNames2 = prefs.getString("classStudentNames" + tag, " , ");

            if (studentNames2.contains(textToSearch)) {
                categoryWeights[matchCount] = k;
                matchCount++;
            }
        }

        // the class name can only be switched when the student is in more than one class
        if (matchCount > 1) {
            classNameView.setEnabled(true);
            classNameView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            return;
        }
        classNameView.setEnabled(false);
        classNameView.setTextColor(Color.rgb(150, 150, 150));

    }
    // END update student selection

    public void sendReportViaWhatsApp(String whatsAppNumber) {
        // Characters not allowed in file names are replaced by "-". The file is looked up as
        // First_Last_Id_Course_Progress_Report.pdf under PDF/ProgressReports.
        String firstNameClean6 = firstNames[selectedIndex2].replaceAll("[\\\\/?:\"*><|]", "-");
        String lastNameClean6 = lastNames[selectedIndex2].replaceAll("[\\\\/?:\"*><|]", "-");
        String studentIdClean6 = studentIds[selectedIndex2].replaceAll("[\\\\/?:\"*><|]", "-");
        // PDF version of report
        String courseNameClean6 = courseNames[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");

        File attachment = new File(getExternalFilesDir(null) + "/PDF/ProgressReports/" +
                firstNameClean6 + "_" + lastNameClean6 + "_" + studentIdClean6 + "_" + courseNameClean6 + "_Progress_Report.pdf");

        // The authority must match the FileProvider declared for this package with the ".provider"
        // suffix.
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", attachment);

        Intent share = new Intent(Intent.ACTION_SEND);

        // Clean the number of any non-numeric characters
        String number_final = whatsAppNumber.replaceAll("[\\D]", "");
        final String EXTRA_JID = "jid";
        if (number_final.startsWith("0")) number_final = number_final.substring(1);

        // Get the user's locale
        final String market6 = getResources().getConfiguration().locale.getCountry();

        // Test for country code
        String countryCode = prefs.getString("whatsAppCode", "");
        // A country code saved in preferences takes priority over the one derived from the device
        // locale.
        if (countryCode.equals("")) countryCode = getDialCode(market6);

        // When neither app is installed, no package is set and the intent goes to any app that
        // handles it.
        if (hasWhatsApp) {
            // Set package to WhatsApp
            share.setPackage("com.whatsapp");
        } else if (hasWhatsAppBusiness) {
            // Set package to WhatsApp Business
            share.setPackage("com.whatsapp.w4b");
        }
        share.putExtra(EXTRA_JID, countryCode + number_final + "@s.whatsapp.net"); //"@s.whatsapp.net" is for individual messages
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.setType("application/pdf");
        // Lets the receiving app read the content URI of the PDF.
        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(share);
    }

    /**
     * otherDocsAppInstalled is only reset here, never set true.
     */
    public void checkGoogleDocsInstalled() {
        otherDocsAppInstalled = false;
        googleDocsInstalled = false;
        // NameNotFoundException means the package was not found, so the flag stays false.
        try { getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
            googleDocsInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {}
    }

}
