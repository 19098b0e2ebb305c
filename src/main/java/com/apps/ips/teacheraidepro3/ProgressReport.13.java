package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import java.util.Arrays;
import java.util.Calendar;

public class ProgressReport extends e.b_2 {

    public static final String[] GMAIL_SCOPES = {
            "https://www.googleapis.com/auth/gmail.send"
    };

    public TextView headerText;
    public TextView classNameView;
    public TextView summaryText;
    public boolean sortToggleVisible;
    public TextView dateRangeLabel;
    public String classFilter;
    public boolean firstNameFirst;
    public String reportTitle;
    public TextView counterOne;
    public boolean gmailReady;
    public GoogleAccountCredential credential;
    public int screenHeight;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public boolean hasGrades;
    public int screenWidth;
    public boolean hasAttendance;
    public boolean includeHeader;
    public int optionCount;
    public int currentYear;
    public MaterialButtonToggleGroup sectionToggleGroup;
    public int classIndex;
    public BottomNavigationView bottomNavigation;
    public int currentClass;
    public boolean includeAttendance;
    public MaterialButtonToggleGroup sortToggleGroup;
    public int classId;
    public String assignmentSortMode;
    public int entryCount;
    public boolean includeDescription;
    public TypedValue typedValue;
    public int studentCount;
    public int studentCount2;
    public int currentStudent;
    public int firstClass;
    public boolean includeSummaryChart;
    public int maxEntries = 200;
    public int maxClassSize = 20;
    public String[] eventValues = new String[5];
    public int[] eventColors = new int[5];
    public int matchCount = 0;
    public int[] categoryWeights = new int[20];
    public String[] firstNames = new String[200];
    public String[] lastNames = new String[200];
    public String[] studentIds = new String[200];
    public String[] emails = new String[200];
    public String[] advisorCodes = new String[30];
    public String[] advisorTitles = new String[30];
    public String[] advisorEmails = new String[30];
    public boolean[] selectedFlags = new boolean[30];
    public Long[] entryDates2 = new Long[200];
    public String[] assignmentNames = new String[200];
    public String[] assignmentDates2 = new String[200];
    public String[] assignmentCategories2 = new String[200];
    public String[] assignmentScores = new String[200];
    public String[] assignmentComments = new String[200];
    public TextView[] gradeViews = new TextView[200];
    public String[] courseNames = new String[20];
    public LinearLayout[] cardLayouts = new LinearLayout[200];
    public LinearLayout[] bodyLayouts = new LinearLayout[200];
    public LinearLayout[] rowContainers = new LinearLayout[200];
    public ImageView[] statusIcons = new ImageView[200];

    //Student Note Variables
    public int nextIndex = 0;

    //notes
    public long[] timestamps = new long[200];
    public String[] noteTexts2 = new String[200];
    public String[] commentStatuses = new String[200];

    public String[] categories = new String[10];
    public String[] negativeEvents = new String[10];
    public boolean selectableList = false;
    public String exportName = "";

    //custom grades
    public String[] optionLabels = new String[30];
    public long rangeStart = 0L;
    public long rangeEnd = 0L;
    public int assignmentCount = 0;
    public String[] assignmentTitles2 = new String[50];
    public String[] scoreTexts = new String[50];
    public String activeTab = "";
    public String logoText = "";
    public boolean hasWhatsApp = false;
    public boolean hasWhatsAppBusiness = false;
    public int[] entryOrder = new int[200];

    // Shifts and fades the header as the content scrolls.
    public class HeaderScrollListener implements ViewTreeObserver.OnScrollChangedListener {
        /**
         * Maximum scroll distance of 150 dp, converted to pixels by density.
         */
        public int maxScroll = (int) (density * 150.0F);

        @Override
        public void onScrollChanged() {
            // Scroll is clamped to [0, maxScroll]. The header then moves at half the scroll speed
            // and fades out fully at maxScroll, e.g. with density 2 a scroll of 150 px shifts it
            // 75 px and sets alpha to 0.5.
            int scrollY = Math.min(Math.max(scrollView.getScrollY(), 0), maxScroll);
            headerLayout2.setTranslationY(scrollY / 2);
            float fraction = (float) scrollY / maxScroll;
            headerLayout2.setAlpha(1.0F - fraction);
        }
    }

    public interface SelectionListener {
        void onSelected(int first, int second, int third);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(2131623964, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home closes the screen. Every item still falls through to the superclass
                // handler.
                finish();
                break;
            case R.id.action_save_as:
                // Save needs an unlocked feature and a Gmail account. Without an account the user
                // is prompted to pick one first.
                if((hasAttendance)||(hasGrades)) {
                    if (gmailReady){
                        exportSelectedPdfs();
                    }else {
                        showEmailPrompt(getString(2131886124),
                                getString(2131886250));
                    }
                }
                else {
                    showSubscriptionDialog(getString(2131886484));
                }
                break;
            case R.id.action_create_pdf:

                // Locked features stay usable for the class with year 0 and group 0, letting the
                // PDF, email and WhatsApp actions be tried without a subscription.
                if(((hasAttendance)||(hasGrades))||((currentYear==0)&&(classIndex==0))) {
                    exportPdf("view");
                }
                else {
                    showSubscriptionDialog(getString(2131886910));
                }
                break;
            case R.id.action_email_file:
                if(((hasAttendance)||(hasGrades))||((currentYear==0)&&(classIndex==0))) {
                // With more than one match, the user chooses before emailing. Otherwise the PDF is
                // sent directly.
                if (matchCount>1 && (hasAttendance ||(hasGrades))){
                    showEditDialog("email");
                }else {
                    exportPdf("email");
                }}else{
                    showSubscriptionDialog(getString(2131886910));

                }

                break;

            case R.id.action_delete_report:
                if((hasAttendance)||(hasGrades)) {
                    showDeleteConfirm();
                }else{
                    showSubscriptionDialog(getString(2131886320));
                }
                break;
            case R.id.action_header_options:
                showHeaderOptions();
                break;

            case R.id.action_email_student_list:

                if((hasAttendance)||(hasGrades)){
                    generatePdf("view");}
                else {
                    showSubscriptionDialog(getString(2131886784));

                }

                break;
            case R.id.action_whatsapp_file:

                if(((hasAttendance)||(hasGrades))||((currentYear==0)&&(classIndex==0))) {
                if (matchCount>1&&((hasAttendance)||(hasGrades))){
                    showEditDialog("WhatsApp");
                }else {
                    exportPdf("WhatsApp");
                }}
                else {
                    showSubscriptionDialog(getString(2131886910));
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem actionDeleteFile=menu.findItem(R.id.action_delete_report);
        MenuItem actionSaveAs=menu.findItem(R.id.action_save_as);
        MenuItem actionWhatsApp=menu.findItem(R.id.action_whatsapp_file);
        MenuItem actionEmailStudent=menu.findItem(R.id.action_email_student_list);

        // The per-student export is only offered when more than one match exists, and its title
        // names the current student.
        if(matchCount>1){
            actionEmailStudent.setVisible(true);
            actionEmailStudent.setTitle(getString(2131887354)+
                    " "+ firstNames[currentStudent]);}else{
            actionEmailStudent.setVisible(false);}

        if ((!hasWhatsApp)&&(!hasWhatsAppBusiness)) {
            actionWhatsApp.setVisible(false);
        }

        if (!checkPlayServices()) {
            actionSaveAs.setVisible(false);
        }
        // Delete and save are hidden when Play Services is unavailable, when the list is not
        // selectable, or when a class other than firstClass is shown. Any one of these is enough.
        if (!selectableList) {
            actionDeleteFile.setVisible(false);
            actionSaveAs.setVisible(false);
        }

        MenuItem actionHeaderOptions=menu.findItem(R.id.action_header_options);
        MenuItem actionHeaderSettings=menu.findItem(R.id.action_settings);
        MenuItem actionEmailFile=menu.findItem(R.id.action_email_file);
        MenuItem actionWhatsAppFile=menu.findItem(R.id.action_whatsapp_file);
        MenuItem actionSaveAsFile=menu.findItem(R.id.action_save_as);
        MenuItem actionCreatePDF=menu.findItem(R.id.action_create_pdf);
        MenuItem actionDeleteReport=menu.findItem(R.id.action_delete_report);
        MenuItem actionStudentExport=menu.findItem(R.id.action_email_student_list);

        actionHeaderOptions.getIcon().setColorFilter(ContextCompat.getColor(this, 2131099762), PorterDuff.Mode.MULTIPLY);
        actionHeaderSettings.getIcon().setColorFilter(ContextCompat.getColor(this, 2131099762), PorterDuff.Mode.MULTIPLY);

        // When nothing is unlocked, these items stay visible but get a different title colour to
        // mark them as locked.
        if((!hasAttendance)&&(!hasGrades)){
            SpannableString whatsapp;
            whatsapp=new SpannableString(getString(2131886482));
            whatsapp.setSpan(new ForegroundColorSpan(
                    ContextCompat.getColor(this, 2131099756)
            ), 0, whatsapp.length(), 0);
            actionSaveAsFile.setTitle(whatsapp);

            whatsapp=new SpannableString(getString(2131887356));
            whatsapp.setSpan(new ForegroundColorSpan(
                    ContextCompat.getColor(this, 2131099756)
            ), 0, whatsapp.length(), 0);
            actionDeleteReport.setTitle(whatsapp);

            whatsapp=new SpannableString(getString(2131887354)+" "+ firstNames[currentStudent]);
            whatsapp.setSpan(new ForegroundColorSpan(
                    ContextCompat.getColor(this, 2131099756)
            ), 0, whatsapp.length(), 0);

            actionStudentExport.setTitle(whatsapp);}

        // Email, WhatsApp and PDF are marked as locked only outside the year 0, group 0 class,
        // matching the exception in onOptionsItemSelected.
        if(((!hasAttendance)&&(!hasGrades))&&((currentYear!=0)||(classIndex!=0))){
            SpannableString whatsapp;
            whatsapp=new SpannableString(getString(2131886485));
            whatsapp.setSpan(new ForegroundColorSpan(
                    ContextCompat.getColor(this, 2131099756)
            ), 0, whatsapp.length(), 0);
            actionEmailFile.setTitle(whatsapp);

            whatsapp=new SpannableString(getString(2131887379));
            whatsapp.setSpan(new ForegroundColorSpan(
                    ContextCompat.getColor(this, 2131099756)
            ), 0, whatsapp.length(), 0);
            actionWhatsAppFile.setTitle(whatsapp);

            whatsapp=new SpannableString(getString(2131887364));
            whatsapp.setSpan(new ForegroundColorSpan(
                    ContextCompat.getColor(this, 2131099756)
            ), 0, whatsapp.length(), 0);
            actionCreatePDF.setTitle(whatsapp);


        }

        if(firstClass!=currentClass){
            actionDeleteFile.setVisible(false);
            actionSaveAs.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onResume(){

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        Log.e("TAPRO33", "save: " + reportTitle);

        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        savedInstanceState.putString("mode", reportTitle);
        // These keys must match the ones read back when the activity is recreated. "mode" carries
        // reportTitle.
        savedInstanceState.putString("assignmentSortMode", assignmentSortMode);
        savedInstanceState.putInt("currentClassInt", currentClass);
        savedInstanceState.putInt("firstClassInt", firstClass);
        savedInstanceState.putInt("currentStudentInt", currentStudent);

    }

    @Override
    public void onStart(){
        super.onStart();
        // Subscription state is re-read on every start, so a purchase made elsewhere takes effect
        // when the screen returns.
        hasGrades=((GlobalVar)this.getApplicationContext()).isSubscriptionActive();

        // The credential requests only the Gmail send scope, and failed token requests are retried
        // with exponential backoff.
        credential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(GMAIL_SCOPES))
                .setBackOff(new ExponentialBackOff());

        logoText=prefs.getString("pdfHeaderText","");

        loadGmailAccount();
        loadNoteOptions();

        // Screens 600 or wider use the toggle group instead of the bottom bar. Exactly one of the
        // two is visible.
        if(screenWidth>=600) {

            sectionToggleGroup.setVisibility(View.VISIBLE);
            bottomNavigation.setVisibility(View.GONE);

            // Any reportTitle other than "Attendance" or "Assignments" falls through to the grade
            // list.
            if (reportTitle.equals("Attendance")) {
                sectionToggleGroup.check(1);

            } else if (reportTitle.equals("Assignments")){

                sectionToggleGroup.check(2);

            }else{
                sectionToggleGroup.check(3);

            }

        }else{

            sectionToggleGroup.setVisibility(View.GONE);
            bottomNavigation.setVisibility(View.VISIBLE);

            if (reportTitle.equals("Attendance")) {
                bottomNavigation.setSelectedItemId(R.id.nav_attendance);

            } else if (reportTitle.equals("Assignments")) {

                bottomNavigation.setSelectedItemId(R.id.nav_assignment_list);

                sortToggleGroup.check(1);


            } else {

                bottomNavigation.setSelectedItemId(R.id.nav_grade_list);

            }


        }



    }

    //---ASSIGNMENTS

    public void loadAssignmentData(){

        String assignments = prefs.getString("as"+classId+exportName," , ");
        String assignmentTempComments = prefs.getString("assignmentCom"+classId+exportName," , ");


                String[] saveArray = assignments.split(",");

                String[] saveArray2 = assignmentTempComments.split(",");

                //note first entry is deleted
                for(int i = 0 ; i <studentCount ;i++){
                    // The stored list has a placeholder field at each end, so student i's value
                    // sits at index i+1. It is read only when a field follows it. With the default
                    // " , " every student gets an empty score.
                    if(saveArray.length>(i+2)) {
                        assignmentScores[i] = saveArray[i + 1];
                    }
                    else{
                        assignmentScores[i]="";
                    }
                    if(saveArray2.length>(i+2)){

                        assignmentComments[i]=saveArray2[i+1];
                    } else {
                        assignmentComments[i]="";
                    }
                }


    }

    public void loadAttendance(){

        String attendance = prefs.getString("attendance"+classId+exportName," , ");
        String attendanceTempComments = prefs.getString("attendanceCom"+classId+exportName," , ");

        String[] saveArray = attendance.split(",");

        String[] saveArray2 = attendanceTempComments.split(",");

        //note first entry is deleted
        for(int i = 0 ; i <entryCount ;i++){
            // Same layout as the assignment list. A student with no stored field defaults to "E"
            // rather than an empty string.
            if(saveArray.length>(i+2)) {
                assignmentNames[i] = saveArray[i + 1];
            }
            else{
                assignmentNames[i]="E";
            }
            if(saveArray2.length>(i+2)){

                assignmentDates2[i]=saveArray2[i+1];
            } else {
                assignmentDates2[i]="";
            }
        }


    }

    public void loadAssignmentTitles(){

        String assignmentTitle;
        assignmentCount=0;

        assignmentTitle = prefs.getString("w"+classId," , ");
            String[] saveArray = assignmentTitle.split(",");

            //NOTE: since the first entry is deleted the index is never zero

            int count = (saveArray.length-2)/2;

            for (int i = 0; i < count; i++) {

                if (!(saveArray[(i * 2) + 1].equals(""))) {

                    assignmentTitles2[assignmentCount] = saveArray[(i * 2) + 1];
                    scoreTexts[assignmentCount] = saveArray[(i * 2) + 2];
                    assignmentCount++;
                }

            }
    }

    public void selectRangePopup(View view){

        PopupMenu popupMenu = new PopupMenu(this,view);

        String[] list = {getString(2131887316),getString(2131887305),
                getString(2131887304),getString(2131886125),getString(2131887210)};

        for(int i = 0; i<5;i++){

            //first is groupID
            //second is itemID
            //third is sort order
            popupMenu.getMenu().add(0,i,0,list[i]);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if(item.getItemId()==0){

                    dateRangeLabel.setText(list[item.getItemId()]);
                    classFilter="Today";
                    Calendar c = Calendar.getInstance();

                    int hour = c.get(Calendar.HOUR_OF_DAY);
                    int min = c.get(Calendar.MINUTE);
                    int second = c.get(Calendar.SECOND);
                    // Seconds elapsed since local midnight. Subtracting them from now gives
                    // today's midnight, and the window is one 24 hour span (86400000 ms) from
                    // there.
                    int totalSeconds = (hour*3600)+(min*60)+second;

                    rangeStart=System.currentTimeMillis()-((long)totalSeconds*1000);
                    rangeEnd=rangeStart+86400000;

                    // commit() writes synchronously, so the saved range is on disk before the tabs
                    // rebuild.
                    prefsEditor.putString("dateRangeString",classFilter);
                    prefsEditor.commit();
                    refreshTabs();
                    updateAssignmentSummary();


                }
                if(item.getItemId()==1){

                    dateRangeLabel.setText(list[item.getItemId()]);

                    classFilter="Week";

                    Calendar week = Calendar.getInstance();

                    // DAY_OF_WEEK is 1 on Sunday, so this always steps back at least one day,
                    // keeping the current time of day. On a Sunday it lands on the previous
                    // Saturday. The window is then a fixed 7 days (604800000 ms).
                    week.add(Calendar.DATE, -week.get(Calendar.DAY_OF_WEEK));

                    rangeStart=week.getTimeInMillis();
                    rangeEnd=rangeStart+604800000;

                    prefsEditor.putString("dateRangeString",classFilter);
                    prefsEditor.commit();
                    refreshTabs();
                    updateAssignmentSummary();

                }
                if(item.getItemId()==2){

                    dateRangeLabel.setText(list[item.getItemId()]);
                    classFilter="Month";

                    Calendar month = Calendar.getInstance();

                    // Subtracting DAY_OF_MONTH lands on the last day of the previous month at the
                    // current time of day. The window then runs a flat 30 days (2592000000 ms),
                    // not to the end of the calendar month.
                    month.add(Calendar.DATE, -month.get(Calendar.DAY_OF_MONTH));
                    rangeStart=month.getTimeInMillis();
                    rangeEnd=rangeStart+2592000000L;

                    prefsEditor.putString("dateRangeString",classFilter);
                    prefsEditor.commit();
                    refreshTabs();
                    updateAssignmentSummary();
                }
                if(item.getItemId()==3){

                    dateRangeLabel.setText(list[item.getItemId()]);
                    classFilter="All";
                    rangeStart=1357012800000L;
                    // The window reaches 180 days past now (15552000000 ms = 180 * 86400000), so
                    // entries dated a little in the future still fall inside it.
                    rangeEnd=System.currentTimeMillis()+15552000000L;

                    prefsEditor.putString("dateRangeString",classFilter);
                    prefsEditor.commit();
                    refreshTabs();
                    updateAssignmentSummary();
                }
                if(item.getItemId()==4){


                    // The custom choice leaves classFilter and the stored range untouched here.
                    // Any update is left to the dialog.
                    showDateRangeDialog();

                }

                return true;
            }
        });

        popupMenu.show();


    }

    public void showClassList(View view) {

        PopupMenu popupMenu = new PopupMenu(this, view);

        int count = matchCount;

        for (int i = 0; i < count; i++) {

            //first is groupID
            //second is itemID
            //third is sort order
            popupMenu.getMenu().add(0, i, 0, courseNames[categoryWeights[i]]);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Handle item selection

                currentClass = categoryWeights[item.getItemId()];
                // Packs year, class group and class into one key, e.g. year 3, index 2, class 5
                // gives 30205. Ids stay distinct only while classIndex and currentClass are below
                // 100.
                classId = (currentYear * 10000) + (classIndex * 100) + currentClass;

                classNameView.setText((courseNames[currentClass]));

                // These loaders read keys built from classId, so classId must be updated before
                // they run. The tabs are refreshed only after all data is reloaded.
                loadCustomGrades();
                loadSettings();
                loadAttendance();
                loadAssignmentData();
                loadStudentNotes();


                if (sortToggleVisible) {
                    sortToggleGroup.setVisibility(View.VISIBLE);
                }else {
                    sortToggleGroup.setVisibility(View.INVISIBLE);
                }

                refreshTabs();
                updateAssignmentSummary();
                invalidateOptionsMenu();

                return true;
            }
        });
        popupMenu.show();
    }

    public void showStudentList(View view){

        PopupMenu popupMenu = new PopupMenu(this,view);

        int count = studentCount2;

        for(int i = 0; i<count;i++){

            if(firstNameFirst){popupMenu.getMenu().add(0,i,0, firstNames[i]+" "+lastNames[i]);}else {
                popupMenu.getMenu().add(0, i, 0, lastNames[i] + ", " + firstNames[i]);
            }


        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Handle item selection

                currentStudent=item.getItemId();
                // This name is appended to the attendance, assignment and note keys. It must be
                // set before the loaders below run, or they read the previous student's data.
                exportName=firstNames[currentStudent]+lastNames[currentStudent]+studentIds[currentStudent];

                if(firstNameFirst){headerText.setText(firstNames[currentStudent]+" "+lastNames[currentStudent]);}else {
                    headerText.setText(lastNames[currentStudent] + ", " + firstNames[currentStudent]);
                }
                // Picking a student always returns to firstClass. Delete and save are only offered
                // for that class.
                if(currentClass!=firstClass){
                    currentClass=firstClass;
                    classId=(currentYear*10000)+(classIndex*100)+firstClass;
                    classNameView.setText(courseNames[firstClass]);
                    loadSettings();
                }

                updateStudentSelection();
                loadAttendance();
                loadAssignmentData();
                loadStudentNotes();
                refreshTabs();
                updateAssignmentSummary();
                invalidateOptionsMenu();

                return true;
            }
        });
        popupMenu.show();
    }

    public void loadCourseNames() {

        String temp;

        //Note {i} is id for class names;
        int i = (currentYear * 100) + classIndex;

        String filename= "cn"+i;

        // The key is derived from year and class group only, so all classes of a group share one
        // list. "*!" in a stored name stands for a comma, and an empty name falls back to a
        // numbered default starting at 1.
        temp = prefs.getString(filename," ,,,,,,,,,,,,,,,,,,,,, ");

        String[] saveArray = temp.split(",");
        int length = maxClassSize;

        for(int x=0;x<length;x++){
            if(saveArray.length>(x+1)) {

                if (saveArray[x + 1].equals("")){
                    courseNames[x]=getString(2131886934)+" "+(x+1);
                }else {
                    String temp3=saveArray[x+1].replace("*!",",");
                    courseNames[x]=temp3;
                }

            }
            else{
                //defaults
                courseNames[x]=getString(2131886934)+" "+(x+1);
            }
        }

    }

    public void loadCustomGrades() {

        String[] eventArray;

        String temp;

        String filename= "customGrades"+classId;
        int i=0;
        int count = 0;

        temp = prefs.getString(filename, " , ");

        eventArray = temp.split(",");

        // Fields come in pairs after the leading placeholder. Only the first field of each pair is
        // kept as a label, and optionCount records how many pairs were read.
        count = (eventArray.length-2)/2;
        optionCount = count;

        for(i=0;i<count;i++) {

            optionLabels[i] = eventArray[(i * 2) + 1];


        }

    }


    public void loadStudentNotes(){

        String[] noteArray2;

        String orderList = prefs.getString("sNotes"+classId+exportName," , ");
        noteArray2 = orderList.split(",");

        // Notes are stored as triples of timestamp, text and status between a leading and a
        // trailing placeholder field. The default " , " splits into 2 fields and yields 0 notes.
        int count = (noteArray2.length-2)/3;

        nextIndex=count;

        for(int i = 0 ; i <count ;i++){

            // timestamps may be stored in seconds with a decimal part or in milliseconds
            try {
                if (noteArray2[(i * 3) + 1].contains(".")){

                    double orderNumberDouble = Double.parseDouble(noteArray2[(i * 3) + 1]);
                    // Values containing a decimal point are taken as seconds and scaled to
                    // milliseconds, e.g. "1700000000.5" becomes 1700000000500. Values without one
                    // are used as milliseconds.
                    long orderNumberLong = (long) (orderNumberDouble*1000);
                    timestamps[i]=orderNumberLong;
                }else {
                    long orderNumberLong = Long.parseLong(noteArray2[(i * 3) + 1]);

                    timestamps[i] = orderNumberLong;
                }

            }catch (NumberFormatException numA){

                // An unparseable timestamp becomes the current time, so one bad note does not stop
                // the rest from loading.
                timestamps[i]=System.currentTimeMillis();

            }


            noteTexts2[i] = noteArray2[(i*3)+2];
            commentStatuses[i] = noteArray2[(i*3)+3];


        }




    }
    public void loadNoteOptions(){

        String positive = prefs.getString("positiveNotes",getString(2131886388));
        String negative = prefs.getString("negativeNotes",getString(2131886386));

        String[] saveArray = positive.split(",");
        String[] saveArray2 = negative.split(",");

        // Exactly 10 entries are read after the leading placeholder. A stored list must therefore
        // split into at least 11 fields, or this loop throws.
        for(int i = 0 ; i <10 ;i++){

            categories[i] = saveArray[i+1];
            negativeEvents[i] = saveArray2[i+1];

        }

    }




}
