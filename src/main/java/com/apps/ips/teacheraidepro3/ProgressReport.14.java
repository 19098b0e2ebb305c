package com.apps.ips.teacheraidepro3;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.google.api.services.gmail.Gmail;
import app.backup.GradeCalculator;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import javax.mail.MessagingException;

public class ProgressReport extends e.b_2 {

    public boolean gradeScaleEnabled;
    public float density;
    public LinearLayout headerLayout2;
    public boolean hasRecordedEvents;
    public ScrollView scrollView;
    public boolean showStatusText;
    public String classFilter;
    public String comments;
    public String gmailAccountName;
    public Gmail gmailService;
    public boolean includeFirstOption;
    public TextView headerTextView;
    public boolean emailPrimary;
    public boolean emailNotes;
    public int pdfCreatedCount;
    public int parentEmailsSentCount;
    public int notesEmailsSentCount;
    public SharedPreferences prefs;
    public TextView messageView;
    public int currentYear;
    public int advisorCount;
    public boolean uiInitialized;
    public int classIndex;
    public int selectedIndex;
    public int classId;
    public String assignmentSortMode;
    public boolean checkDifferent;
    public TypedValue typedValueColor;
    public int studentCount2;
    public boolean viewAverages;
    public boolean standardGradeRepresentationEnabled;
    public boolean categoryEnabled2;
    public boolean editMode;
    public int maxStudents = 200;
    public int defaultWidthPx = 200;
    public int maxEntries = 200;
    public String[] eventLabels = new String[5];
    public String[] eventValues = new String[5];
    public int[] eventColors = new int[5];
    public int[] eventStyles = new int[5];
    public int[] gradeCutoffs = new int[4];
    public int[] categoryWeights = new int[20];
    public String[] firstNames = new String[200];
    public String[] lastNames = new String[200];
    public String[] studentIds = new String[200];
    public String[] dates = new String[200];
    public String[] emails = new String[200];
    public String[] comments3 = new String[200];
    public String[] comments4 = new String[200];
    public String[] comments7 = new String[200];
    public String[] comments8 = new String[200];
    public String[] advisorNames = new String[200];
    public String[] advisorEmails = new String[30];
    public String[] assignmentDates2 = new String[200];
    public String[] assignmentCategories2 = new String[200];
    public Long[] timestamps2 = new Long[200];
    public int[] studentOrder = new int[200];
    public String[] assignmentDescriptions2 = new String[200];
    public String[] courseNames = new String[20];
    public TextView[] codeViews = new TextView[200];
    public TextView[] gradeViews2 = new TextView[200];
    public LinearLayout[] rowLayouts2 = new LinearLayout[200];
    public LinearLayout[] rowContainers = new LinearLayout[200];
    public long[] timestamps = new long[200];
    public String[] headerLabels = new String[10];
    public int columnCount = 0;
    public String[] columnTitles = new String[50];
    public String[] columnWeights = new String[50];
    public int dateCount = 0;
    public Long[] entryDates = new Long[200];
    public String[] attendanceStatuses = new String[200];
    public String[] attendanceComments = new String[200];
    public int eventCount = 0;
    public String[] assignmentTitles = new String[200];
    public String[] assignmentDescriptions = new String[200];
    public Long[] assignmentDates = new Long[200];
    public int[] assignmentPoints = new int[200];
    public String[] assignmentCategories = new String[200];
    public String[] assignmentGrades = new String[200];
    public String[] assignmentComments2 = new String[200];
    public double[] columnScores = new double[50];
    public double[] columnMaxes = new double[50];
    public String[] columnNotes = new String[50];
    public int noteCount = 0;
    public long[] noteDates = new long[200];
    public String[] noteTexts = new String[200];
    public String[] noteAuthors = new String[200];
    public String exportName = "";
    public long rangeStart = 0L;
    public long rangeEnd = 0L;
    public String activeTab = "";
    public int[] entryOrder = new int[200];

    public void loadReportData(String studentKey, int term) {
        // Every per-term preference key ends in this number. For example, currentYear 5,
        // classIndex 3 and term 2 give 50302. The fields only stay apart while classIndex and term
        // are below 100.
        int termKey = currentYear * 10000 + classIndex * 100 + term;

        // Standards, category and weighting settings for this term
        standardGradeRepresentationEnabled = prefs.getBoolean("standardEnabled" + termKey, false);
        categoryEnabled2 = prefs.getBoolean("categoryEnabled" + termKey, false);
        editMode = prefs.getBoolean("weightingEnabled" + termKey, false);

        // Grade scale
        String defaultScale;
        String language2 = Locale.getDefault().toString();
        if (language2.equals("es_MX"))
            defaultScale = " ,false,Excelente,90,Muy Bien,80,Bien,70,Regular,60,Suficiente,50,Reprobado,0, ";
        else if (language2.equals("pt_BR"))
            defaultScale = " ,false,Excelente,90,Bom,70,Aceptable,50,Suficiente,30," +
                    "Deficiente,0, ";
        else
            defaultScale = " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ";

        String gradeScaleStatus = prefs.getString("gradeScale" + termKey, defaultScale);

        if (gradeScaleStatus.split(",")[1].equals("true"))
            gradeScaleEnabled = true;
        else
            gradeScaleEnabled = false;

        // category weights and names
        String weightsString = prefs.getString("w" + termKey, " , ");
        // Stored lists begin and end with a " " placeholder, so real items sit at indices 1 to
        // length-2. " ,Quiz,40,Test,60, " splits into 6 parts, which makes (6-2)/2 = 2
        // title/weight pairs.
        String[] parts = weightsString.split(",");
        int numPairs = (parts.length - 2) / 2;
        columnCount = 0;

        for (int b = 0; b < numPairs; b++) {
            int index = b * 2;
            int secondIndex = index + 1;
            // A pair with an empty title is skipped, so columnCount can end up lower than
            // numPairs, and columnTitles and columnWeights stay packed with no gaps.
            if (!parts[secondIndex].equals("")) {
                columnTitles[columnCount] = parts[secondIndex];
                columnWeights[columnCount] = parts[index + 2];
                columnCount++;
            }
        }

        // date of entry list for each entry
        String dateListString = prefs.getString("date" + termKey, " , ");

        String[] dateList = dateListString.split(",");
        dateCount = dateList.length - 2;

        for (int b = 0; b < dateCount; b++) {
            int entryIndex = b + 1;
            // A value with a decimal point is read as seconds and scaled to milliseconds, so
            // "1500.5" becomes 1500500. A value without one is already in milliseconds.
            if (dateList[entryIndex].contains(".")) {
                long date = (long) (Double.parseDouble(dateList[entryIndex]) * 1000);
                entryDates[b] = date;
            } else {
                entryDates[b] = Long.parseLong(dateList[entryIndex]);
            }
        }

        // student's attendance code list for each entry
        String attendanceStatusString = prefs.getString("attendance" + termKey + studentKey, " , ");
        String[] attendanceStatusStrings = attendanceStatusString.split(",");
        String attendanceCommentString = prefs.getString("attendanceCom" + termKey + studentKey, " , ");
        String[] attendanceCommentStrings = attendanceCommentString.split(",");
        for (int b = 0; b < dateCount; b++) {

            // The student's list can be shorter than the date list. Requiring length > b+2 keeps
            // index b+1 off the trailing placeholder, and dates with no stored code default to "E"
            // with an empty comment.
            if (attendanceStatusStrings.length > b + 2)
                attendanceStatuses[b] = attendanceStatusStrings[b + 1];
            else
                attendanceStatuses[b] = "E";
            if (attendanceCommentStrings.length > b + 2)
                attendanceComments[b] = attendanceCommentStrings[b + 1];
            else
                attendanceComments[b] = "";
        }

        // Assignment titles, descriptions, dates, max points and categories

        String entryTitleString = prefs.getString("title" + termKey, " , ");
        String[] entryTitleStrings = entryTitleString.split(",");

        String assignmentDescriptionStrings2 = prefs.getString("Adescription" + termKey, "");
        String[] assignmentDescriptionList2 = assignmentDescriptionStrings2.split(",");

        String entryDateString = prefs.getString("Adate" + termKey, " , ");
        String[] dateStrings = entryDateString.split(",");

        String assignmentMaxString = prefs.getString("mxp" + termKey, " , ");
        String[] assignmentMaxStrings = assignmentMaxString.split(",");

        String entryCatString = prefs.getString("Acat" + termKey, " , ");
        String[] entryCatStrings = entryCatString.split(",");

        eventCount = entryTitleStrings.length - 2;

        for (int b = 0; b < eventCount; b++) {
            assignmentTitles[b] = entryTitleStrings[b + 1];
            assignmentDescriptions[b] = assignmentDescriptionList2[b + 1];

            try {
                // Fractional maximum points are truncated, so "12.7" gives 12. A value that is not
                // a number gives 0 instead of aborting the load.
                assignmentPoints[b] = (int) Double.parseDouble(assignmentMaxStrings[b + 1].trim());
            } catch (NumberFormatException e) {
                assignmentPoints[b] = 0;
            }
            if (dateStrings[b + 1].contains(".")) {
                long date = (long) (Double.parseDouble(dateStrings[b + 1]) * 1000);
                assignmentDates[b] = date;
            } else {
                assignmentDates[b] = Long.parseLong(dateStrings[b + 1]);
            }

            assignmentCategories[b] = entryCatStrings[b + 1];
        }

        String assignmentStatusString = prefs.getString("as" + termKey + studentKey, " , ");
        String[] assignmentStatusStrings = assignmentStatusString.split(",");
        String assignmentCommentString = prefs.getString("assignmentCom" + termKey + studentKey, " , ");
        String[] assignmentCommentStrings = assignmentCommentString.split(",");
        for (int b = 0; b < eventCount; b++) {
            // As with attendance, assignments with no stored grade or comment for this student get
            // empty strings.
            if (assignmentStatusStrings.length > b + 2)
                assignmentGrades[b] = assignmentStatusStrings[b + 1];
            else
                assignmentGrades[b] = "";
            if (assignmentCommentStrings.length > b + 2)
                assignmentComments2[b] = assignmentCommentStrings[b + 1];
            else
                assignmentComments2[b] = "";
        }

        // Compute category totals

        if (categoryEnabled2) {
            GradeCalculator calculator = new GradeCalculator();
            long startTime;
            long endTime;
            if (classFilter.equals("All")) {
                // "All" uses a fixed start and runs until now plus 8424000000 ms, which is 97.5
                // days. Assignments dated a little in the future are still counted.
                startTime = 1451635200000L;
                endTime = System.currentTimeMillis() + 8424000000L;
            } else {
                startTime = rangeStart;
                endTime = rangeEnd;
            }

            // pairs of (earned, possible) per category
            float[] scores = calculator.getCategoryTotals(ProgressReport.this, termKey, studentKey, startTime, endTime);

            for (int b = 0; b < scores.length / 2; b++) {
                int index = b * 2;
                int secondIndex = index + 1;
                // A zero possible total would divide by zero. Such categories are marked with -1
                // and an empty note instead.
                if (scores[secondIndex] == 0) {
                    columnScores[b] = -1;
                    columnMaxes[b] = -1;
                    columnNotes[b] = "";
                } else {
                    if (gradeScaleEnabled) {
                        // The percentage is earned*100/possible, so 45 of 50 gives 90. It is
                        // turned into a letter and shown as "letter (90%)".
                        String gradeString = calculator.getLetterGrade(ProgressReport.this,
                                scores[index] * 100 / scores[secondIndex], classId);
                        columnScores[b] = scores[index];
                        columnMaxes[b] = scores[secondIndex];
                        columnNotes[b] = gradeString+ " (" + formatDecimal(scores[index] * 100 / scores[secondIndex]) + "%)";
                    } else {
                        columnScores[b] = scores[index];
                        columnMaxes[b] = scores[secondIndex];
                        columnNotes[b] = (formatScore((scores[index] * 100) / scores[secondIndex]) + "%");
                    }
                }
            }
        }

        // Assignments are ordered by name only when categories are enabled and the sort mode is
        // not "date". In every other case they are ordered by value.
        if (categoryEnabled2) {
            if (assignmentSortMode.equals("date"))
                sortByValue();
            else
                sortByNameAndValue();
        } else
            sortByValue();

        // Student notes: triples of (date, text, author)
        String noteString = prefs.getString("sNotes" + termKey + studentKey, " , ");
        String[] noteStrings = noteString.split(",");

        // Notes are stored as (date, text, author) triples after the leading placeholder. Eight
        // parts give (8-2)/3 = 2 notes.
        noteCount = (noteStrings.length - 2) / 3;

        for (int b = 0; b < noteCount; b++) {
            int index = b * 3;
            int secondIndex = index + 1;
            try {
                if (noteStrings[secondIndex].contains(".")) {
                    long date = (long) (Double.parseDouble(noteStrings[secondIndex]) * 1000);
                    noteDates[b] = date;
                } else {
                    noteDates[b] = Long.parseLong(noteStrings[secondIndex]);
                }
            } catch (NumberFormatException e) {
                // A note date that cannot be parsed is replaced by the current time, so one bad
                // entry does not stop the rest from loading.
                noteDates[b] = System.currentTimeMillis();
            }
            noteTexts[b] = noteStrings[index + 2];
            noteAuthors[b] = noteStrings[index + 3];
        }
    }

    public void loadGradeSettings() {
        String colorKey = classId + "";

        // Unlike loadReportData, this key uses only the class id, not the term key.
        hasRecordedEvents = prefs.getBoolean("standardEnabled" + colorKey, false);

        String rangeColorString = prefs.getString("gradeRangeColors", " ," +
                z.a_2.getColor(this, 2131099665) + "," +
                z.a_2.getColor(this, 2131099666) + "," +
                z.a_2.getColor(this, 2131099667) + "," +
                z.a_2.getColor(this, 2131099668) + "," +
                z.a_2.getColor(this, 2131099669) + ", ");

        String statusValueString = prefs.getString("standardValues", getString(2131887214));
        String[] statusValues = statusValueString.split(",");

        // Five status entries are stored as (label, value, color) triples starting at index 1. A
        // color that is not a number becomes 0.
        for (int i = 0; i < 5; i++) {
            int index = i * 3;
            eventLabels[i] = statusValues[index + 1];
            eventValues[i] = statusValues[index + 2];
            try {
                eventColors[i] = Integer.parseInt(statusValues[index + 3]);
            } catch (NumberFormatException e) {
                eventColors[i] = 0;
            }
        }

        String[] colorValues = rangeColorString.split(",");

        for (int i = 0; i < 5; i++) {
            // There is no NumberFormatException handling here. A stored color list with a
            // non-integer entry makes this method throw.
            eventStyles[i] = Integer.parseInt(colorValues[i + 1]);
        }

        String rangeValueString = prefs.getString("gradeRangeValues", " ,85,75,60,50, ");
        String[] rangeValues = rangeValueString.split(",");

        // Four cutoffs are read, defaulting to 85, 75, 60 and 50. An unparseable entry becomes 0.
        for (int i = 0; i < 4; i++) {
            try {
                gradeCutoffs[i] = Integer.parseInt(rangeValues[i + 1]);
            } catch (NumberFormatException e) {
                gradeCutoffs[i] = 0;
            }
        }
    }

    public void loadStudentNames() {
        String studentKey = classId + "";

        String studentNames = prefs.getString("classStudentNames" + studentKey, " , ");
        String[] studentNameList = studentNames.split(",");
        // Students are stored as (first name, last name, id, date) quadruples, so 10 parts give
        // (10-2)/4 = 2 students.
        studentCount2 = (studentNameList.length - 2) / 4;

        for (int i = 0; i < studentCount2; i++) {
            firstNames[i] = studentNameList[(i * 4) + 1];
            lastNames[i] = studentNameList[(i * 4) + 2];
            studentIds[i] = studentNameList[(i * 4) + 3];
            dates[i] = studentNameList[(i * 4) + 4];
        }
    }

    /**
     * Moves the header at half the scroll speed and fades it out over the first 150 dp of
     * scrolling.
     */
    public class OnScrollParallaxListener implements ViewTreeObserver.OnScrollChangedListener {

        // Max pixels to scroll the header
        public int maxScrollOffset = (int) (density * 150.0F);

        @Override
        public void onScrollChanged() {

            // get the scrolling distance in Int
            int scrollY = Math.min(Math.max(scrollView.getScrollY(), 0), maxScrollOffset);

            // translate the header layout => parallax effect
            headerLayout2.setTranslationY(scrollY / 2); // slower than normal scrolling

            // calculate the ratio for the alpha (fading). 0f is fully visible, 1f invisible
            float ratio = (float) scrollY / maxScrollOffset;

            // With density 2, a scroll of 150 px gives a translation of 75 and an alpha of 0.5.
            headerLayout2.setAlpha(1f - ratio);
        }
    }

    /**
     * Emails the saved progress-report PDFs to students, to their contacts and to advisors, and
     * shows a percentage in a progress dialog.
     */
    public class ReportGenerationTask extends AsyncTask<String, String, String> {

        public ProgressDialog progressDialog;
        public String currentProgress;

        public ReportGenerationTask()
        {
            this.progressDialog = new ProgressDialog(ProgressReport.this);
            this.currentProgress = "0";
        }

        @Override
        public String doInBackground(String... params) {

            // The total counts one step per student for each enabled student pass plus one per
            // advisor. Each loop that divides by it runs only when its own count is positive, so
            // it is never zero at a division.
            int overallProgressCount;
            if(includeFirstOption)
                overallProgressCount = studentCount2;
            else
                overallProgressCount = 0;

            if(emailPrimary)
                overallProgressCount = overallProgressCount + studentCount2;

            if(emailNotes)
                overallProgressCount = overallProgressCount + advisorCount;

            pdfCreatedCount = 0;
            parentEmailsSentCount = 0;
            notesEmailsSentCount = 0;
            // The timestamp is formatted once, so every email in this run carries the same time.
            SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
            String timestamp = sdf.format(new Date(System.currentTimeMillis()));
            int totalProgressCount = 0;
            if(includeFirstOption)
            {
                for (int s = 0; s < studentCount2; s++) {

                    totalProgressCount = totalProgressCount + 1;
                    // Integer percentage. Step 3 of 8 gives 37.
                    currentProgress = "" + totalProgressCount * 100 / overallProgressCount;
                    publishProgress(currentProgress);

                    String emailSubject = getString(2131886963) + " " + courseNames[selectedIndex];

                    String emailBody = firstNames[s] + " " + lastNames[s] + ",\n\n" +
                            getString(2131886611) + " " + courseNames[selectedIndex] + ".\n\n" + timestamp;

                    Log.e("TAPRO33", emails[s]);
                    if (isValidEmail(emails[s])) {
                        // Characters not allowed in file names are replaced with '-'. The same
                        // path is rebuilt in each pass and must match the name the PDF was saved
                        // under, or the exists() check skips the send.
                        String courseNameSanitized = courseNames[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                        String studentNameId = firstNames[s].replaceAll("[\\\\/?:\"*><|]", "-") + "_" +
                                lastNames[s].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + studentIds[s].replaceAll("[\\\\/?:\"*><|]", "-");
                        String pdfFilePath = getExternalFilesDir(null) + "/PDF/ProgressReports/" +
                                studentNameId + "_" + courseNameSanitized + "_Progress_Report.pdf";
                        File emailFile = new File(pdfFilePath);
                        // Students without a saved PDF are skipped. The counter rises only after
                        // sendMessage returns without an exception.
                        if (emailFile.exists()) {
                            Log.e("TAPRO33", "pdf exists");
                            try {
                                sendMessage(gmailService, gmailAccountName,
                                        createEmail(emails[s], gmailAccountName, emailSubject, emailBody, emailFile));
                                pdfCreatedCount += 1;
                            } catch (MessagingException | IOException e) {
                                e.printStackTrace();
                                Log.e("TAPro33", e.toString());
                            }
                        }
                        else
                        {
                            Log.e("TAPRO33", "pdf does not exist");
                        }
                    }
                }
            }
            if(emailPrimary)
            {
                for (int s=0; s<studentCount2; s++)
                {

                    totalProgressCount = totalProgressCount + 1;
                    currentProgress = "" + totalProgressCount * 100 / overallProgressCount;
                    publishProgress(currentProgress);

                    String emailSubject = getString(2131886963) + " " + firstNames[s] + " " + lastNames[s];

                    String emailBody = getString(2131886948) + " " + courseNames[selectedIndex] + "\n\n" + timestamp;

                    String courseNameSanitized = courseNames[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                    String studentNameId =  firstNames[s].replaceAll("[\\\\/?:\"*><|]", "-") + "_" +
                            lastNames[s].replaceAll("[\\\\/?:\"*><|]", "-")+ "_" + studentIds[s].replaceAll("[\\\\/?:\"*><|]", "-");

                    // Each contact address is paired with a delivery preference. Mail goes only
                    // when that preference is "Email" or "Both", and each of the two contacts gets
                    // a separate message.
                    if(isValidEmail(comments3[s]) && (comments4[s].equals("Email") ||
                            comments4[s].equals("Both")))
                    {
                        String pdfFilePath = getExternalFilesDir(null) + "/PDF/ProgressReports/" +
                                studentNameId + "_" + courseNameSanitized + "_Progress_Report.pdf";
                        File emailFile = new File(pdfFilePath);
                        if(emailFile.exists()) {
                            try {
                                sendMessage(gmailService, gmailAccountName,
                                        createEmail(comments3[s], gmailAccountName, emailSubject, emailBody, emailFile));
                                parentEmailsSentCount += 1;
                            } catch (MessagingException | IOException e) {
                                e.printStackTrace();

                            }
                        }
                    }

                    if(isValidEmail(comments7[s]) && (comments8[s].equals("Email") ||
                            comments8[s].equals("Both")))
                    {
                        String pdfFilePath = getExternalFilesDir(null) + "/PDF/ProgressReports/" +
                                studentNameId + "_" + courseNameSanitized + "_Progress_Report.pdf";
                        File emailFile = new File(pdfFilePath);
                        if(emailFile.exists()) {
                            try {
                                sendMessage(gmailService, gmailAccountName,
                                        createEmail(comments7[s], gmailAccountName, emailSubject, emailBody, emailFile));
                                parentEmailsSentCount += 1;
                            } catch (MessagingException | IOException e) {
                                e.printStackTrace();

                            }
                        }
                    }
                }
            }
            if(emailNotes)
            {
                // Subject, body and course name are the same for every advisor, so they are built
                // once outside the loop.
                String emailSubject = getString(2131886963) + " " + courseNames[selectedIndex];

                String emailBody = getString(2131886949) + " " + courseNames[selectedIndex] + "\n\n" + timestamp;

                String courseNameSanitized = courseNames[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");

                for(int a=0; a<advisorCount; a++)
                {

                    totalProgressCount = totalProgressCount +1;
                    currentProgress = "" + totalProgressCount * 100 / overallProgressCount;
                    publishProgress(currentProgress);

                    if(isValidEmail(advisorEmails[a])) {
                        // send each report of the students assigned to this advisor
                        for(int s=0; s<studentCount2; s++)
                        {
                            // A student belongs to this advisor when the stored advisor value
                            // equals the advisor's address. An advisor can therefore receive
                            // several messages, one per student.
                            if(advisorNames[s].equals(advisorEmails[a]))
                            {
                                String studentNameId = firstNames[s].replaceAll("[\\\\/?:\"*><|]", "-") + "_" +
                                        lastNames[s].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + studentIds[s].replaceAll("[\\\\/?:\"*><|]", "-");
                                String pdfFilePath = getExternalFilesDir(null) + "/PDF/ProgressReports/" +
                                        studentNameId + "_" + courseNameSanitized + "_Progress_Report.pdf";
                                File emailFile = new File(pdfFilePath);
                                if(emailFile.exists()) {
                                    try {
                                        sendMessage(gmailService, gmailAccountName,
                                                createEmail(advisorEmails[a], gmailAccountName, emailSubject, emailBody, emailFile));

                                    } catch (MessagingException | IOException e) {
                                        e.printStackTrace();

                                    }
                                }
                            }
                        }

                    }
                    notesEmailsSentCount += 1;
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // Runs on the UI thread after all sends. It adds a count line for each enabled option
            // to the text already shown.
            progressDialog.dismiss();

            String string = messageView.getText().toString();

            if(includeFirstOption)
                string = string + "\n" + getString(2131887224) + pdfCreatedCount;
            if(emailPrimary)
                string = string + "\n" + getString(2131886921) + parentEmailsSentCount;
            if(emailNotes)
                string = string + "\n" + getString(2131886118) + notesEmailsSentCount;

            messageView.setText(string);

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(2131886254));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The dialog cannot be dismissed while sending. Its horizontal bar uses the same 0-100
            // scale as currentProgress.
            progressDialog.setCancelable(false);
            progressDialog.setProgress(0);
            progressDialog.show();

        }

        @Override
        public void onProgressUpdate(String... text) {
            Log.d("ANDRO_ASYNC",text[0]);

            progressDialog.setProgress(Integer.parseInt(currentProgress));

        }
    }

    public interface OnChoiceListener {
        void onChoice(int index, int value, int option);
    }
}
