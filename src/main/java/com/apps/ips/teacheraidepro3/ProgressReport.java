package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Base64;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.GmailScopes;
import com.google.api.services.gmail.model.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class ProgressReport extends AppCompatActivity
{
    // Fades and shifts the header while the report scrolls
    public class ParallaxScrollListener implements ViewTreeObserver.OnScrollChangedListener
    {
        /**
         * Computed once when the listener is built, so density must already be set; with density 2
         * the header fades over the first 300 px of scroll.
         */
        public int maxOffset = (int) (ProgressReport.this.density * 150.0F);

        @Override
        public void onScrollChanged()
        {
            // The scroll position is clamped to [0, maxOffset] so that overscroll neither lifts
            // the header above its rest position nor pushes the alpha below 0.
            int offset = Math.min(Math.max(ProgressReport.this.scrollView.getScrollY(), 0), maxOffset);
            // The header moves at half the scroll speed; integer division makes a scroll of 151
            // give 75.
            ProgressReport.this.parallaxHeader.setTranslationY(offset / 2);
            // With maxOffset 300 and offset 150, the fraction is 0.5 and the header is drawn at
            // half opacity.
            float fraction = (float) offset / maxOffset;
            ProgressReport.this.parallaxHeader.setAlpha(1.0F - fraction);
        }
    }

    public interface DateSetListener
    {
        void onDateSet(int year, int month, int day);
    }

    /**
     * Only the send scope is requested; the credential cannot read mail.
     */
    public static final String[] SCOPES =
    {GmailScopes.GMAIL_SEND};
    public int rowWidth;
    public boolean includeLegend;
    public LinearLayout notesLayout;
    public float density;
    public LinearLayout codesLayout;
    public String teacherName;
    public LinearLayout assignmentsLayout;
    public String schoolName;
    public LinearLayout categoriesLayout;
    public int themeIndex;
    public LinearLayout infoLayout;
    public FloatingActionButton pdfFab;
    public String reportTitle;
    public FloatingActionButton emailFab;
    public LinearLayout headerLayout;
    public FloatingActionButton printFab;
    public TextView headerNameText;
    public TextView headerClassText;
    public Animation fabOpenAnimation;
    public TextView headerDateText;
    public Animation fabCloseAnimation;
    public LinearLayout parallaxHeader;
    public Animation rotateForwardAnimation;
    public boolean standardEnabled;
    public LinearLayout footerLayout;
    public Animation rotateBackwardAnimation;
    public LinearLayout listLayout;
    public Animation fadeInAnimation;
    public Animation fadeOutAnimation;
    public FloatingActionButton menuFab;
    public ScrollView scrollView;
    public boolean categoryEnabled;
    public boolean showDetails;
    public TextView statusText;
    public String statusMessage;
    public boolean isTablet;
    public String className;
    public LinearLayout summaryLayout;
    public String dateRangeText;
    public TextView summaryText;
    public boolean pdfCreated;
    public TextView footerText;
    public Gmail gmailService;
    public GoogleAccountCredential credential;
    public WebView webView;
    public boolean showComments;
    public TextView startDateText;
    public boolean showAverages;
    public TextView endDateText;
    public boolean showLetterGrades;
    public long startDate;
    public Calendar calendar;
    public int selectedColor;
    public long endDate;
    public AppData appData;
    public int selectedIndex;
    public int sortMode;
    public SharedPreferences prefs;
    public TextView titleText;
    public SharedPreferences.Editor editor;
    public boolean hasGrades;
    public int scrollPosition;
    public boolean hasAttendance;
    public boolean includeAttendance;
    public int reportType;
    public boolean dialogShown;
    public int nextYear;
    public int studentCount;
    public boolean includeGrades;
    public MaterialButtonToggleGroup toggleGroup;
    public int backupRestore;
    public String body;
    public boolean weightingEnabled;
    public BottomNavigationView bottomNavigationView;
    public int currentClass;
    public boolean includeStandards;
    public MaterialButtonToggleGroup subtoggleGroup;
    public int classNumber;
    public boolean includeComments;
    public LinearLayout optionsLayout;
    public String exportName;
    public int dateCount;
    public boolean includeNotes;
    public TypedValue typedValue;
    public int assignments;
    public boolean includeCodes;
    public TextView optionsTitle;
    public int selectedTerm;
    public boolean includeAssignments;
    public TextView attendanceLabel;
    public int cPos;
    public boolean includeCategories;
    public TextView gradesLabel;
    public int displayWidth;
    public boolean includeStudentInfo;
    public TextView commentsLabel;
    public int displayHeight;
    public boolean includeParentInfo;
    public LinearLayout attendanceLayout;
    public int padding;
    public boolean includeSignature;
    public LinearLayout gradesLayout;
    public int textSize;
    public boolean includeDates;
    public LinearLayout commentsLayout;
    public int maxStudents = 200;
    public int defaultWidthPx = 200;
    public int densityDpi = 200;
    public int defaultDensityDpi = 200;
    public int maxClassSize = 20;
    public int tapLimit = 0;

    /**
     * Labels and colours are parallel arrays of 12, so the colour for categoryLabels[i] is
     * categoryColors[i].
     */
    public final String[] categoryLabels =
    {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4",};
    public String[] categoryLabels2 = new String[12];
    public String[] categoryValues2 = new String[12];
    public boolean[] categoryChecked = new boolean[12];
    public boolean[] categoryShown = new boolean[12];
    public int[] categoryColors2 = new int[12];
    public String[] categoryColors =
    {"#3D8E25", "#B14143", "#DF713B", "#FF7A7A", "#FFCE89", "#3A3B92", "#B4B4B4", "#646464", "#8A45AE", "#57AFE3", "#89DD83", "#1E1E1E",};
    public String[] categoryLabels3 = new String[5];
    public String[] categoryColors3 = new String[5];
    public int[] categoryValues3 = new int[5];
    public int[] categoryTotals3 = new int[5];
    public int[] termTotals = new int[4];
    public int goodI = 0;
    public int[] reportIds = new int[20];
    /**
     * The per-student arrays are indexed together by student position, and each has a fixed
     * capacity of 200.
     */
    public String[] firstNames = new String[200];
    public String[] lastNames = new String[200];
    public String[] studentIds = new String[200];
    public String[] studentEmails = new String[200];
    public String[] studentPhones = new String[200];
    public String[] parentNames = new String[200];
    public String[] parentEmails = new String[200];
    public String[] parentPhones = new String[200];
    public String[] guardianNames = new String[200];
    public String[] guardianEmails = new String[200];
    public String[] guardianPhones = new String[200];
    public String[] studentNotes = new String[200];
    public String[] studentAddresses = new String[200];
    public String[] studentBirthdays = new String[200];
    public String[] studentGroups = new String[200];
    public String[] studentSeats = new String[200];
    public String[] studentPhotos = new String[200];
    public String[] classTitles = new String[30];
    public String[] classPeriods = new String[30];
    public String[] classRooms = new String[30];
    public boolean[] classSelected = new boolean[30];
    public Long[] latestDate = new Long[200];
    public String[] dateCodes = new String[200];
    public String[] dateNotes = new String[200];
    public String[] assignmentCategories = new String[200];
    public Long[] timestamps2 = new Long[200];
    public int[] maxPoints = new int[200];
    public String[] assignmentDescriptions = new String[200];
    public String[] assignmentNotes = new String[200];
    public String[] assignmentStandards = new String[200];
    public int[] standardCounts = new int[10];
    public TextView[] gradeViews = new TextView[200];
    public TextView[] percentViews = new TextView[200];
    public String[] reportNames = new String[20];
    public TextView[] codeViews = new TextView[200];
    public TextView[] codeLabels = new TextView[200];
    public LinearLayout[] studentRows = new LinearLayout[200];
    public RelativeLayout[] rowContainers = new RelativeLayout[100];
    public LinearLayout[] codeColumns = new LinearLayout[200];
    public LinearLayout[] gradeColumns = new LinearLayout[200];
    public LinearLayout[] noteColumns = new LinearLayout[200];
    public TextView[] nameViews = new TextView[200];
    public TextView[] averageViews = new TextView[200];
    public TextView[] letterViews = new TextView[200];
    public LinearLayout[] noteRows = new LinearLayout[200];
    public TextView[] noteViews = new TextView[200];
    public TextView[] noteDateViews = new TextView[200];
    public LinearLayout[] detailRows = new LinearLayout[200];
    public LinearLayout[] iconRows = new LinearLayout[200];
    public ImageView[] iconViews = new ImageView[200];
    public int noteCount = 0;
    public long[] noteTimes = new long[200];
    public String[] noteTexts = new String[200];
    public String[] noteTypes = new String[200];
    public String[] standardNames = new String[10];
    public String[] standardDescriptions = new String[10];
    public int standardCount = 0;
    public String[] commentCodes = new String[50];
    public String[] commentTexts = new String[50];
    public int commentCount = 0;
    public Long[] attendanceDates = new Long[200];
    public String[] attendanceCodes = new String[200];
    public String[] attendanceNotes = new String[200];
    public int attendanceCount = 0;
    public int[] attendanceClassIds = new int[200];
    public String[] gradeValues = new String[200];
    public String[] gradeComments = new String[200];
    public Long[] gradeDates = new Long[200];
    public int[] gradeClassIds = new int[200];
    public String[] gradeTitles = new String[200];
    public String[] gradeCategories = new String[200];
    public String[] gradeMaxPoints = new String[200];
    public double[] categoryEarned = new double[50];
    public double[] categoryPossible = new double[50];
    public String[] categoryNames = new String[50];
    public int logCount = 0;
    public long[] logDates = new long[200];
    public String[] logTypes = new String[200];
    public String[] logTexts = new String[200];
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = new GsonFactory();
    public boolean emailPending = false;
    public String accountName = "";
    public String[] classLabels = new String[30];
    public int[] categoryTotals = new int[12];
    public boolean fabMenuOpen = false;
    public long lastClickTime = 0L;
    public long lastScrollTime = 0L;
    /**
     * There are 18 palette colours, so colorIndex must stay in the range 0 to 17.
     */
    public int[] colorPalette = {Color.rgb(177, 65, 67), Color.rgb(255, 122, 122), Color.rgb(233, 30, 99), Color.rgb(255, 87, 34),
            Color.rgb(255, 152, 0), Color.rgb(255, 193, 7), Color.rgb(205, 220, 57), Color.rgb(139, 195, 74),
            Color.rgb(61, 142, 37), Color.rgb(0, 150, 136), Color.rgb(0, 188, 212), Color.rgb(0, 169, 244),
            Color.rgb(33, 150, 243), Color.rgb(98, 123, 169), Color.rgb(156, 39, 176), Color.rgb(103, 58, 183),
            Color.rgb(140, 140, 140), Color.rgb(80, 80, 80)};
    public int colorIndex = 0;
    public String[] chartLabels = new String[50];
    public String[] chartCategories = new String[50];
    public double[] chartValues = new double[50];
    public String[] chartColors = new String[50];
    public double[] chartTotals = new double[50];
    public String emailSubject = "";
    public String emailBody = "";
    public boolean printRequested = false;
    public boolean exportRequested = false;
    public int[] sortOrder = new int[200];

    public View.OnClickListener onItemClickListener = view ->
    {
        // Tags are stored with an offset of 200 so they can be told apart from the title and
        // delete tags (400 and 600); this listener must only be attached to views tagged in that
        // range.
        int index = (int) view.getTag() - 200; // Subtract 200 to get the original index

        // When neither hasAttendance nor hasGrades is set and either nextYear or backupRestore is
        // nonzero, the upgrade dialog replaces the action; the same gate is used in all three
        // listeners.
        if (!hasAttendance && !hasGrades && (nextYear != 0 || backupRestore != 0))
        {
            showSubscriptionDialog(getString(R.string.upgrade_version));
        } else
        {
            showGradeMenu(codeViews[index], index); // Use updated view reference
        }
    };

    public View.OnClickListener onTitleClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            int index = (int) view.getTag() - 400; // Subtract 400 to get the original index

            if (!hasAttendance && !hasGrades && (nextYear != 0 || backupRestore != 0))
            {
                showSubscriptionDialog(getString(R.string.upgrade_version));
            } else if (standardEnabled)
            {
                showStatusMenu(gradeViews[index], index); // Use updated view reference
            } else
            {
                editStudentEntry(index);
            }

        }
    };

    public View.OnClickListener onDeleteClickListener = view ->
    {
        int index = (int) view.getTag() - 600; // Subtract 600 to get the original index

        if (!hasAttendance && !hasGrades && (nextYear != 0 || backupRestore != 0))
        {
            showSubscriptionDialog(getString(R.string.upgrade_version));
        } else
        {
            showNoteDialog(index);
        }
    };

    public static void sendMessage(Gmail service, String userId, MimeMessage email) throws IOException, MessagingException
    {
        /*
         * param service   Authorized Gmail API instance.
         * param userId    User's email address.
         * param email     Email to be sent.
         */
        Message message = toGmailMessage(email);
        message = service.users().messages().send(userId, message).execute();
    }

    /*
     * Create a MimeMessage using the parameters provided.
     *
     * param to          Email address of the receiver.
     * param from        Email address of the sender, the mailbox account.
     * param subject     Subject of the email.
     * param bodyText    Body text of the email.
     * param file File   to be attached.
     * return MimeMessage to be used to send email.
     * throws MessagingException
     */
    public static MimeMessage createEmail(String to, String from, String subject, String bodyText, File file) throws MessagingException
    {
        // The session needs no mail server properties because the message is only serialized here
        // and sent through the Gmail API, never over SMTP.
        Properties props = new Properties();
        Session session = Session.getInstance(props, null);

        MimeMessage email = new MimeMessage(session);

        email.setFrom(new javax.mail.internet.InternetAddress(from));
        email.addRecipient(javax.mail.Message.RecipientType.TO,
                new javax.mail.internet.InternetAddress(to));
        email.setSubject(subject);

        MimeBodyPart mimeBodyPart = new MimeBodyPart();
        mimeBodyPart.setContent(bodyText, "text/plain");

        // The body part comes first and the attachment second; the attachment takes its file name
        // from the file, so file must not be null.
        Multipart multipart = new MimeMultipart();
        multipart.addBodyPart(mimeBodyPart);

        mimeBodyPart = new MimeBodyPart();
        FileDataSource source = new FileDataSource(file);

        mimeBodyPart.setDataHandler(new DataHandler(source));
        mimeBodyPart.setFileName(file.getName());

        multipart.addBodyPart(mimeBodyPart);
        email.setContent(multipart);

        return email;
    }

    /*
     * Create a message from an email.
     *
     * param email Email to be set to raw of message
     * return a message containing a base64url encoded email
     * throws IOException
     * throws MessagingException
     */
    public static Message toGmailMessage(MimeMessage email) throws IOException, MessagingException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        email.writeTo(buffer);
        byte[] bytes = buffer.toByteArray();
        // The Gmail API raw field expects the whole RFC 822 message encoded with the URL-safe
        // Base64 alphabet, not standard Base64.
        String encodedEmail = Base64.encodeBase64URLSafeString(bytes);
        Message message = new Message();
        message.setRaw(encodedEmail);
        return message;
    }

    private boolean checkPlayServices()
    {
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        // A user-recoverable error still returns false; only a result of exactly SUCCESS counts as
        // available.
        if (GooglePlayServicesUtil.isUserRecoverableError(result))
        {
            return false;
        }
        return result == ConnectionResult.SUCCESS;
    }

    public void loadSettings()
    {
        // Each stored list has a placeholder entry at both ends, so the real values sit at indexes
        // 1 to length-2; the default " , " splits into two blanks and gives dateCount 0.
        String[] dateName = prefs.getString("date" + classNumber, " , ").split(",");
        dateCount = dateName.length - 2;
        for (int j = 0; j < dateCount; j++)
        {
            // A value with a decimal point is read as seconds and scaled to milliseconds ("1.5"
            // becomes 1500); any other value is parsed as milliseconds as-is.
            if (dateName[j + 1].contains("."))
            {
                double d = Double.parseDouble(dateName[j + 1]);
                d = d * 1000;
                latestDate[j] = (long) d;
            } else
            {
                latestDate[j] = Long.parseLong(dateName[j + 1]);
            }
        }

        standardEnabled = prefs.getBoolean("standardEnabled" + classNumber, false);

        categoryEnabled = prefs.getBoolean("categoryEnabled" + classNumber, false);

        weightingEnabled = prefs.getBoolean("weightingEnabled" + classNumber, false);

        String locale = Locale.getDefault().toString();

        String gradeScaleDef = null;
        if (locale.equals("es_ES"))
        {
            gradeScaleDef = " ,false,Sobresaliente,90,Notable,70,Bien,60,Suficience,50,Insuficiente, ";
        } else if (locale.equals("es_MX"))
        {
            gradeScaleDef = " ,false,Excelente,90,Muy Bien,80,Bien,70,Regular,60,Suficiente,50,Reprobado,0, ";
        } else if (locale.equals("pt_BR"))
        {
            gradeScaleDef = " ,false,Excelente,90,Bom,70,Aceptable,50,Suficiente,30,Deficiente,0, ";
        } else
        {
            // Label and cutoff pairs follow the flag; the locale default is used only when no
            // scale is saved for this class.
            gradeScaleDef = " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ";
        }

        String[] spinnerArray = (prefs.getString("gradeScale" + classNumber, gradeScaleDef).split(","));

        // Index 1 of the grade scale holds the "true"/"false" flag for showDetails, which is why
        // every default string starts with " ,false,".
        if (spinnerArray[1].equals("true"))
        {
            showDetails = true;
        } else
        {
            showDetails = false;
        }

        dateName = prefs.getString("title" + classNumber, " , ").split(",");
        String[] dateName7 = prefs.getString("Adate" + classNumber, " , ").split(",");
        String[] dateName8 = prefs.getString("mxp" + classNumber, " , ").split(",");
        String[] dateName9 = prefs.getString("Acat" + classNumber, " , ").split(",");

        // The "Adate", "mxp" and "Acat" lists must hold at least as many entries as the "title"
        // list, because they are read at the same index j.
        assignments = dateName.length - 2;
        for (int j = 0; j < assignments; j++)
        {
            assignmentCategories[j] = dateName[j + 1];
            try
            {
                // Points are parsed as a double and then truncated, so "12.7" gives 12; text that
                // does not parse gives 0.
                maxPoints[j] = (int) Double.parseDouble(dateName8[j + 1].trim()); // Safe conversion
            } catch (NumberFormatException e)
            {
                maxPoints[j] = 0; // Set default value if conversion fails
            }

            if (dateName7[j + 1].contains("."))
            {
                double d = Double.parseDouble(dateName7[j + 1]);
                d = d * 1000;
                timestamps2[j] = (long) d;
            } else
            {
                timestamps2[j] = Long.parseLong(dateName7[j + 1]);
            }
            assignmentDescriptions[j] = dateName9[j + 1];

        }

        // Only the button with id 1 selects timestamp order; any other checked id, or none, falls
        // back to sorting by name and time.
        if (subtoggleGroup.getCheckedButtonId() == 1)
        {
            sortByTimestamp();
        } else
        {
            sortByNameAndTime();
        }
    }


    public void generatePdf(String type)
    {
        // Characters that are not allowed in file names are replaced with "-", so "Ann", "Lee",
        // "12/3" give the name "Ann_Lee_12-3".
        String studentFN = firstNames[cPos].replaceAll("[\\\\/?:\"*><|]", "-");
        String studentLN = lastNames[cPos].replaceAll("[\\\\/?:\"*><|]", "-");
        String studentID = studentIds[cPos].replaceAll("[\\\\/?:\"*><|]", "-");
        String name = studentFN + "_" + studentLN + "_" + studentID;

        File pdf = new File(getExternalFilesDir(null) + "/PDF/ProgressReports/" + name + "_All_Classes_Progress_Report.pdf");
        // An earlier report for the same student is removed so that the new PDF replaces it under
        // the same name.
        if (pdf.exists())
        {
            pdf.delete();
        }

        String html = "";
        html += "<body style='margin:20;'>";
        html += getReportStyles();

        // The watermark is added only when neither hasAttendance nor hasGrades is set.
        if (!hasAttendance && !hasGrades)
        {
            html += "<div class = \"watermark\">" + getString(R.string.version_watermark) + "</div>";
        }

        for (int i = 0; i < goodI; i++)
        {
            // buildHtml writes its output into the body field, so the field is cleared before each
            // report, and one report per entry in reportIds is appended up to goodI.
            body = "";
            buildHtml(firstNames[cPos], lastNames[cPos], studentIds[cPos], reportIds[i]);

            if (!html.equals(""))
            {
                html += "<P style=\"page-break-after: always\">";
            }
            Log.e("TAP4", body);
            html = html + body;
        }

        Log.e("TAP4", html);

        final LinearLayout webBox = new LinearLayout(this);

        // Setting the parameters
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1000, 500);

        webBox.setLayoutParams(lp);

        WebView web = new WebView(this);

        webBox.addView(web);

        // The WebView is never attached to a window, so it is given an explicit 1000x500 layout;
        // otherwise it would have no size to render into.
        web.layout(0, 0, 1000, 500);

        // Overview mode, a wide viewport and a fixed 100% scale make the page render at its full
        // width instead of the default zoom.
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setUseWideViewPort(true);
        web.setInitialScale(100);

        web.loadDataWithBaseURL(null, html, "text/HTML", "UTF-8", null);

        // The PDF is written once the page has finished loading
        web.setWebViewClient(new PdfWebViewClient(this, web, name, pdf, type));
    }
}
