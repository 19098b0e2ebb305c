package com.apps.ips.teacheraidepro3;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Base64;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.GmailScopes;
import com.google.api.services.gmail.model.Message;
import com.google.common.io.BaseEncoding;

import app.backup.DateTextHelper;
import app.backup.GradeCalculator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.Collator;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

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
    public FloatingActionButton emailFab;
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
    public boolean categoryEnabled2;
    public boolean showDetails;
    public TextView statusText;
    public String statusMessage;
    public boolean isTablet;
    public String className;
    public LinearLayout summaryLayout;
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
    public int sortMode;
    public SharedPreferences prefs;
    public TextView titleText;
    public SharedPreferences.Editor editor;
    public int scrollPosition;
    public int reportType;
    public boolean dialogShown;
    public int studentCount;
    public boolean includeGrades;
    public MaterialButtonToggleGroup toggleGroup;
    public String htmlContent;
    public boolean weightingEnabled;
    public BottomNavigationView bottomNavigationView;
    public int currentClass;
    public boolean includeStandards;
    public boolean includeComments;
    public LinearLayout optionsLayout;
    public int entryCount;
    public boolean includeNotes;
    public TypedValue typedValue;
    public boolean includeCodes;
    public TextView optionsTitle;
    public int selectedTerm;
    public TextView attendanceLabel;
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
    public String[] categoryLabels2 = new String[12];
    public String[] categoryValues2 = new String[12];
    public boolean[] categoryChecked = new boolean[12];
    public boolean[] categoryShown = new boolean[12];
    public int[] categoryColors2 = new int[12];
    public String[] categoryLabels3 = new String[5];
    public String[] categoryColors3 = new String[5];
    public int[] categoryValues3 = new int[5];
    public int[] categoryTotals3 = new int[5];
    public int[] termTotals = new int[4];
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
    public Long[] entryDates2 = new Long[200];
    public String[] dateCodes = new String[200];
    public String[] dateNotes = new String[200];
    public String[] cardTitles = new String[200];
    public int[] maxScores = new int[200];
    public String[] cardCategories = new String[200];
    public String[] assignmentNotes = new String[200];
    public String[] assignmentStandards = new String[200];
    public int[] standardCounts = new int[10];
    public TextView[] gradeViews = new TextView[200];
    public TextView[] percentViews = new TextView[200];
    public String[] reportNames = new String[20];
    public TextView[] codeViews = new TextView[200];
    public TextView[] codeLabels = new TextView[200];
    public LinearLayout[] studentRows = new LinearLayout[200];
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

    public View.OnClickListener onDayClickListener = view ->
    {
        // Tags are stored with an offset of 200 so they can be told apart from the score and
        // comment tags (400 and 600); this listener must only be attached to views tagged in that
        // range.
        int index = (int) view.getTag() - 200; // Subtract 200 to get the original index

        // When neither hasAttendance nor hasGrades is set and the year or the term is not 0, the
        // upgrade dialog replaces the action; the same gate is used in all three listeners.
        if (!this.hasAttendance && !this.hasGrades && (this.currentYear != 0 || this.classIndex != 0))
        {
            showSubscriptionDialog(getString(R.string.upgrade_version));
        } else
        {
            showCodeMenu(codeViews[index], index); // Use updated view reference
        }
    };

    public View.OnClickListener onScoreClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            int index = (int) view.getTag() - 400; // Subtract 400 to get the original index

            if (!hasAttendance && !hasGrades && (currentYear != 0 || classIndex != 0))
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

    public View.OnClickListener onCommentClickListener = view ->
    {
        int index = (int) view.getTag() - 600; // Subtract 600 to get the original index

        if (!this.hasAttendance && !this.hasGrades && (this.currentYear != 0 || this.classIndex != 0))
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
        // 1 to length-2; the default " , " splits into two blanks and gives entryCount 0.
        String[] dateName = prefs.getString("date" + classId, " , ").split(",");
        entryCount = dateName.length - 2;
        for (int j = 0; j < entryCount; j++)
        {
            // A value with a decimal point is read as seconds and scaled to milliseconds ("1.5"
            // becomes 1500); any other value is parsed as milliseconds as-is.
            if (dateName[j + 1].contains("."))
            {
                double d = Double.parseDouble(dateName[j + 1]);
                d = d * 1000;
                entryDates2[j] = (long) d;
            } else
            {
                entryDates2[j] = Long.parseLong(dateName[j + 1]);
            }
        }

        standardEnabled = prefs.getBoolean("standardEnabled" + classId, false);

        categoryEnabled2 = prefs.getBoolean("categoryEnabled" + classId, false);

        weightingEnabled = prefs.getBoolean("weightingEnabled" + classId, false);

        // With categories each card shows its category, the overview totals each category and the
        // sort toggle is offered; with weighting the overview shows each category's weight.
        showAssignments = showSortToggle = categoryEnabled2;
        isBlank = weightingEnabled;
        // Categories, custom grades and standards are per class too, so a class change reloads them.
        loadAssignmentTitles();
        loadCustomGrades();
        loadGradeSettings();

        String locale = Locale.getDefault().toString();

        String gradeScaleDef = null;
        if (locale.equals("es_ES"))
        {
            gradeScaleDef = " ,false,Sobresaliente,90,Notable,70,Bien,60,Suficience,50,Insuficiente,0, ";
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

        String[] spinnerArray = (prefs.getString("gradeScale" + classId, gradeScaleDef).split(","));

        // Index 1 of the grade scale holds the "true"/"false" flag for showDetails, which is why
        // every default string starts with " ,false,".
        if (spinnerArray[1].equals("true"))
        {
            showDetails = true;
        } else
        {
            showDetails = false;
        }

        dateName = prefs.getString("title" + classId, " , ").split(",");
        String[] dateName7 = prefs.getString("Adate" + classId, " , ").split(",");
        String[] dateName8 = prefs.getString("mxp" + classId, " , ").split(",");
        String[] dateName9 = prefs.getString("Acat" + classId, " , ").split(",");

        // The "Adate", "mxp" and "Acat" lists must hold at least as many entries as the "title"
        // list, because they are read at the same index j.
        studentCount = dateName.length - 2;
        for (int j = 0; j < studentCount; j++)
        {
            cardTitles[j] = dateName[j + 1];
            try
            {
                // Points are parsed as a double and then truncated, so "12.7" gives 12; text that
                // does not parse gives 0.
                maxScores[j] = (int) Double.parseDouble(dateName8[j + 1].trim()); // Safe conversion
            } catch (NumberFormatException e)
            {
                maxScores[j] = 0; // Set default value if conversion fails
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
            cardCategories[j] = dateName9[j + 1];

        }

        // Only the button with id 1 selects timestamp order; any other checked id, or none, falls
        // back to sorting by name and time.
        if (sortToggleGroup.getCheckedButtonId() == 1)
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
        String studentFN = firstNames[selectedIndex2].replaceAll("[\\\\/?:\"*><|]", "-");
        String studentLN = lastNames[selectedIndex2].replaceAll("[\\\\/?:\"*><|]", "-");
        String studentID = studentIds[selectedIndex2].replaceAll("[\\\\/?:\"*><|]", "-");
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

        for (int i = 0; i < matchCount; i++)
        {
            // buildHtml writes its output into the htmlContent field, so the field is cleared before each
            // report, and one report per class of the student (studentClassSlots) is appended.
            htmlContent = "";
            buildHtml(firstNames[selectedIndex2], lastNames[selectedIndex2], studentIds[selectedIndex2], studentClassSlots[i]);

            if (i > 0)
            {
                html += "<P style=\"page-break-after: always\">";
            }
            Log.e("TAP4", htmlContent);
            html = html + htmlContent;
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
        web.setWebViewClient(new ProgressReportExportListener(this, web, name, pdf, type));
    }

    /**
     * Field initializers run in textual order, so this must stay above every array sized by it, or
     * those arrays would be created with length 0.
     */
    public int maxEntries = 200;
    public int screenHeightDp;
    public String[] eventLabels = new String[5];
    public int[] eventColors = new int[5];
    public int paddingUnit;
    public int screenHeightPx;
    public int[] gradeCutoffs = new int[4];
    public boolean showAssignments;
    public String[] studentStatuses = new String[maxEntries];
    public String[] advisorNames = new String[maxEntries];
    public String[] categories = new String[10];
    public boolean[] selectedFlags = new boolean[30];
    /**
     * Maps a display position to a data index. View arrays are indexed by position, data arrays by
     * entryOrder[position].
     */
    public int[] entryOrder = new int[maxEntries];
    /**
     * Boxed values: a null element throws on unboxing when compared with rangeStart or rangeEnd.
     */
    public Long[] timestamps2 = new Long[maxEntries];
    public String[] assignmentScores = new String[maxEntries];
    public String[] assignmentComments = new String[maxEntries];
    public int[] gradeCounts = new int[10];
    public TextView[] commentButtons = new TextView[maxEntries];
    public LinearLayout[] layoutCaErDate = new LinearLayout[maxEntries];
    public TextView[] dateCaEr = new TextView[maxEntries];
    public TextView[] contentCaEr = new TextView[maxEntries];
    public TextView[] descriptionViews = new TextView[maxEntries];
    public LinearLayout[] rowContainers = new LinearLayout[maxEntries];
    public int assignmentCount = 0;
    /**
     * Per-assignment arrays hold at most 50 entries, independent of maxEntries.
     */
    public String[] assignmentTitles2 = new String[50];
    public String[] scoreTexts = new String[50];
    public double[] pointsEarned = new double[50];
    public String[] assignmentComments3 = new String[50];
    public double[] pointsPossible = new double[50];
    public String dateTarget = "";
    public String reportString;
    public SharedPreferences.Editor prefsEditor;

    /**
     * Rebuilds the bar chart in headerLayout2, one bar per entry inside the date range. The order
     * follows entryOrder.
     */
    public void buildChart() {
        int barWidthUnits = (int) (30 * density);
        int chartHeight = (int) (120 * density);
        // This also detaches chartContainer, so re-adding it at the end does not fail for a view
        // that already has a parent.
        headerLayout2.removeAllViews();
        int count = 0;
        // The first pass only counts, to size dataValues. The second pass must use the same
        // filter, so dataIndex ends equal to count.
        for (int i = 0; i < studentCount; i++) {
            if (!classFilter.equals("All") && (timestamps2[entryOrder[i]] < rangeStart || timestamps2[entryOrder[i]] > rangeEnd)) {
            } else {
                count++;
            }
        }
        if (count > 0) {
            headerLayout2.setVisibility(View.VISIBLE);
            bodyLayout.setVisibility(View.VISIBLE);
            int[] dataValues = new int[count];
            int dataIndex = 0;
            for (int i = 0; i < studentCount; i++) {
                if (!classFilter.equals("All") && (timestamps2[entryOrder[i]] < rangeStart || timestamps2[entryOrder[i]] > rangeEnd)) {
                } else {
                    // An empty or EXEMPT status gives a zero-height bar.
                    if (!assignmentScores[entryOrder[i]].equals("") && !assignmentScores[entryOrder[i]].equals("EXEMPT")) {
                        if (assignmentScores[entryOrder[i]].equals("MISSING") || assignmentScores[entryOrder[i]].equals("ABSENT")) {
                            // MISSING and ABSENT get a fixed short bar of 5 percent, so they stay
                            // visible.
                            dataValues[dataIndex] = 5;
                        } else {
                            // In event mode only the codes "S1" to "S5" map to a value. Any other
                            // code leaves the slot at Java's default of 0.
                            if (hasRecordedEvents) {
                                for (int rating = 0; rating < 5; rating++) {
                                    if (assignmentScores[entryOrder[i]].equals("S" + (rating + 1))) {
                                        dataValues[dataIndex] = eventColors[rating];
                                    }
                                }
                            } else {
                                GradeCalculator calculator = new GradeCalculator();
                                // The fractional part of the grade is dropped here.
                                dataValues[dataIndex] = (int) calculator.getNumericGrade(this, assignmentScores[entryOrder[i]], maxScores[entryOrder[i]], classId);
                            }
                        }
                    } else {
                        dataValues[dataIndex] = 0;
                    }
                    dataIndex++;
                }
            }
            int barSpacing = (int) (5 * density);
            int chartWidth;
            int barWidth;
            // On wide screens the chart gets half of screenWidthPx. If screenHeightDp is over
            // 650 it is 350dp tall. Otherwise the height is derived from screenHeightPx.
            if (screenWidth > 900) {
                if (screenHeightDp > 650) {
                    chartHeight = (int) (350 * density);
                } else {
                    chartHeight = screenHeightPx - (int) (390 * density);
                }
                chartWidth = screenWidthPx / 2 - paddingUnit * 9;
                // Width left after the 40dp label column and spacing on both sides of each bar,
                // split across bars. dataIndex is at least 1 here because count > 0.
                barWidth = (chartWidth - (int) (40 * density) - barSpacing * dataIndex * 2) / dataIndex;
                // If bars would be narrower than 5dp, spacing shrinks to 2dp and the width is
                // recomputed once.
                if (barWidth < (int) (5 * density)) {
                    barSpacing = (int) (2 * density);
                    barWidth = (chartWidth - (int) (40 * density) - barSpacing * dataIndex * 2) / dataIndex;
                }
            } else {
                chartWidth = screenWidthPx - paddingUnit * 7;
                barWidth = (chartWidth - (int) (40 * density) - barSpacing * dataIndex * 2) / dataIndex;
                if (barWidth < (int) (5 * density)) {
                    barSpacing = (int) (2 * density);
                    barWidth = (chartWidth - (int) (40 * density) - barSpacing * dataIndex * 2) / dataIndex;
                }
            }
            // Bars are never wider than 30dp. Example: chartWidth 1000 at density 2 with 10 bars
            // gives (1000 - 80 - 200) / 10 = 72, which is capped to 60.
            if (barWidth <= barWidthUnits) {
                barWidthUnits = barWidth;
            }
            LinearLayout chartWrapper = new LinearLayout(this);
            chartWrapper.setOrientation(LinearLayout.HORIZONTAL);
            chartWrapper.setGravity(Gravity.START | Gravity.BOTTOM);
            chartWrapper.setPadding(0, paddingUnit, 0, paddingUnit);
            LinearLayout.LayoutParams wrapperParams = new LinearLayout.LayoutParams(chartWidth, paddingUnit * 3 + chartHeight);
            chartWrapper.setLayoutParams(wrapperParams);
            int labelWidth = (int) (40 * density);
            LinearLayout labelLayout = new LinearLayout(this);
            labelLayout.setOrientation(LinearLayout.VERTICAL);
            labelLayout.setGravity(Gravity.START);
            labelLayout.setPadding(0, 0, paddingUnit, 0);
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(labelWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            labelLayout.setLayoutParams(labelParams);
            TextView zeroLabel = new TextView(this);
            zeroLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            zeroLabel.setGravity(Gravity.END | Gravity.BOTTOM);
            zeroLabel.setText("0%");
            // The three labels each take a third of the chart height. They are added top to
            // bottom, so 100% comes first.
            int labelHeight = chartHeight / 3;
            zeroLabel.setHeight(labelHeight);
            TextView fiftyLabel = new TextView(this);
            fiftyLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            fiftyLabel.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            fiftyLabel.setText("50%");
            fiftyLabel.setHeight(labelHeight);
            TextView fullLabel = new TextView(this);
            fullLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            fullLabel.setGravity(Gravity.END | Gravity.TOP);
            fullLabel.setText("100%");
            // The top label gets extra height equal to the wrapper's top padding, so it lines up
            // with the top of the bars.
            fullLabel.setHeight(labelHeight + paddingUnit);
            zeroLabel.setTextColor(ContextCompat.getColor(this, R.color.color_text));
            fiftyLabel.setTextColor(ContextCompat.getColor(this, R.color.color_text));
            fullLabel.setTextColor(ContextCompat.getColor(this, R.color.color_text));
            labelLayout.addView(fullLabel);
            labelLayout.addView(fiftyLabel);
            labelLayout.addView(zeroLabel);
            chartWrapper.addView(labelLayout);
            LinearLayout[] barGroups = new LinearLayout[count];
            TextView[] bars = new TextView[count];
            for (int i = 0; i < count; i++) {
                barGroups[i] = new LinearLayout(this);
                barGroups[i].setPadding(barSpacing, 0, barSpacing, paddingUnit);
                barGroups[i].setClipToPadding(false);
                bars[i] = new TextView(this);
                // Values are treated as percentages. Example: 75 with chartHeight 240 gives 180.
                // Multiplying before dividing keeps integer precision, and values above 100 exceed
                // the chart height.
                int barHeight = dataValues[i] * chartHeight / 100;
                bars[i].setHeight(barHeight);
                bars[i].setWidth(barWidthUnits);
                bars[i].setText(" ");
                bars[i].setElevation(5);
                if (hasRecordedEvents) {
                    // The color is matched by value. If two eventColors entries are equal, the
                    // later rating's color wins.
                    for (int rating = 0; rating < 5; rating++) {
                        if (dataValues[i] == eventColors[rating]) {
                            if (rating == 0) {
                                bars[i].setBackgroundColor(ContextCompat.getColor(this, R.color.color_sideMargin));
                            }
                            if (rating == 1) {
                                bars[i].setBackgroundColor(ContextCompat.getColor(this, R.color.color_paleMargin));
                            }
                            if (rating == 2) {
                                bars[i].setBackgroundColor(ContextCompat.getColor(this, R.color.color_headerBackground));
                            }
                            if (rating == 3) {
                                bars[i].setBackgroundColor(ContextCompat.getColor(this, R.color.color_background));
                            }
                            if (rating == 4) {
                                bars[i].setBackgroundColor(ContextCompat.getColor(this, R.color.color_alert));
                            }
                        }
                    }
                } else {
                    // Cutoffs are checked in index order and the first one met sets the color.
                    // Anything below gradeCutoffs[3] gets the alert color.
                    if (dataValues[i] >= gradeCutoffs[0]) {
                        bars[i].setBackgroundColor(ContextCompat.getColor(this, R.color.color_sideMargin));
                    } else if (dataValues[i] >= gradeCutoffs[1]) {
                        bars[i].setBackgroundColor(ContextCompat.getColor(this, R.color.color_paleMargin));
                    } else if (dataValues[i] >= gradeCutoffs[2]) {
                        bars[i].setBackgroundColor(ContextCompat.getColor(this, R.color.color_headerBackground));
                    } else if (dataValues[i] >= gradeCutoffs[3]) {
                        bars[i].setBackgroundColor(ContextCompat.getColor(this, R.color.color_background));
                    } else {
                        bars[i].setBackgroundColor(ContextCompat.getColor(this, R.color.color_alert));
                    }
                }
                barGroups[i].addView(bars[i]);
                chartWrapper.addView(barGroups[i]);
            }
            headerLayout2.addView(chartWrapper);
            LinearLayout spacer = new LinearLayout(this);
            spacer.setOrientation(LinearLayout.HORIZONTAL);
            spacer.setBackgroundColor(ContextCompat.getColor(this, R.color.color_divider));
            spacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
            headerLayout2.addView(spacer);
            // chartContainer always sits below the bars and the divider.
            headerLayout2.addView(chartContainer);
        } else {
            // With no entries in range, both sections are hidden and only the no-data message
            // shows.
            summaryText.setText(getString(R.string.noData));
            headerLayout2.setVisibility(View.GONE);
            bodyLayout.setVisibility(View.GONE);
        }
    }

    // This method displays a menu for a specific row
    public void showRowMenu(View anchorView, final int rowNumber) {
        PopupMenu popupMenu = new PopupMenu(this, anchorView);

        popupMenu.getMenu().add(0, 0, 0, getString(R.string.changeDate));
        popupMenu.getMenu().add(0, 1, 0, getString(R.string.editOrAdd));
        popupMenu.getMenu().add(0, 2, 0, getString(R.string.delete));

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Ids 0, 1 and 2 match the items added above.
                if (item.getItemId() == 0) {
                    dateTarget = "notes";
                    // The tab and position are stored in fields so the date picker result can be
                    // applied to this row after the dialog closes.
                    pendingPosition = rowNumber;
                    // A timestamp of 0 means no date has been set. In that case the calendar keeps
                    // whatever value it already has.
                    if (timestamps[pendingPosition] != 0) {
                        calendar.setTimeInMillis(timestamps[pendingPosition]);
                    }
                    showDatePicker();
                }
                if (item.getItemId() == 1) {
                    showCommentDialog(false, rowNumber);
                }
                if (item.getItemId() == 2) {
                    deleteNote(rowNumber);
                }
                // The click is always reported as handled, including for unknown ids.
                return true;
            }
        });

        popupMenu.show();
    }

    /**
     * Rebuilds the body: an optional overview card, then one reused card per entry in range, each
     * followed by a spacer.
     */
    public void refreshReport() {
        DateTextHelper dateText = new DateTextHelper();
        // Detaches the reused layoutCaErDate views, so adding them again below does not fail.
        bodyLayout.removeAllViews();

        int count = 0;
        for (int i = 0; i < studentCount; i++) {
            // This count indexes timestamps2 directly, not through entryOrder.
            if (classFilter.equals("All") || (timestamps2[i] >= rangeStart && timestamps2[i] <= rangeEnd)) {
                count++;
            }
        }
        if (count > 0) {
            headerLayout2.setVisibility(View.VISIBLE);
            bodyLayout.setVisibility(View.VISIBLE);
        } else {
            headerLayout2.setVisibility(View.GONE);
            bodyLayout.setVisibility(View.GONE);
        }
        // The overview card appears only in assignment mode without recorded events.
        if (showAssignments && !hasRecordedEvents) {
            // Both calls run before the loop that reads assignmentCount and the per-assignment
            // arrays.
            clearSelectedFlags();
            computeStatistics();
            LinearLayout cardLayout = new LinearLayout(this);
            cardLayout.setGravity(Gravity.CENTER);
            cardLayout.setOrientation(LinearLayout.VERTICAL);
            cardLayout.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
            cardLayout.setBackgroundResource(R.drawable.rounded_rectangle);
            cardLayout.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.color_light_gray), PorterDuff.Mode.MULTIPLY);
            cardLayout.setElevation(5f);
            TextView headerText = new TextView(this);
            headerText.setTextSize(16);
            headerText.setGravity(Gravity.CENTER);
            headerText.setTextColor(ContextCompat.getColor(this, R.color.color_text));
            headerText.setText(getString(R.string.overview));
            headerText.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
            cardLayout.addView(headerText);
            int col1Width = (int) (80 * density);
            int col0Width = (int) (160 * density);
            for (int i = 0; i < assignmentCount; i++) {
                int scoreValue;
                // In blank mode, scoreTexts holds the scale an assignment is shown out of.
                // Unparsable text leaves it at 0, which shows as "(0%)".
                if (isBlank) {
                    scoreValue = 0;
                    try {
                        scoreValue = Integer.parseInt(scoreTexts[i]);
                    } catch (java.lang.NumberFormatException ex) {
                    }
                } else {
                    // Outside blank mode, a factor of 1 shows raw earned and possible points.
                    scoreValue = 1;
                }
                LinearLayout rowLayout = new LinearLayout(this);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setGravity(Gravity.CENTER);
                TextView labelView = new TextView(this);
                labelView.setTextSize(14);
                labelView.setWidth(col0Width);
                labelView.setTextColor(ContextCompat.getColor(this, R.color.color_text));
                if (isBlank) {
                    labelView.setText(assignmentTitles2[i] + " (" + scoreValue + "%)");
                } else {
                    labelView.setText(assignmentTitles2[i]);
                }
                labelView.setPadding(2 * paddingUnit, paddingUnit, paddingUnit, paddingUnit);
                rowLayout.addView(labelView);
                // -1 marks an assignment with no possible points. It shows "N/A" with an empty
                // comment column, and no division is done.
                if (pointsPossible[i] == -1) {
                    TextView possibleView = new TextView(this);
                    possibleView.setTextSize(14);
                    possibleView.setWidth(col1Width);
                    possibleView.setPadding(2 * paddingUnit, paddingUnit, paddingUnit, paddingUnit);
                    possibleView.setTextColor(ContextCompat.getColor(this, R.color.color_text));
                    possibleView.setText("N/A");
                    TextView dateView = new TextView(this);
                    dateView.setTextSize(14);
                    dateView.setWidth(col1Width);
                    dateView.setTextColor(ContextCompat.getColor(this, R.color.color_text));
                    dateView.setText("");
                    dateView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
                    rowLayout.addView(possibleView);
                    rowLayout.addView(dateView);
                } else {
                    TextView possibleView = new TextView(this);
                    possibleView.setTextSize(14);
                    possibleView.setWidth(col1Width);
                    possibleView.setPadding(2 * paddingUnit, paddingUnit, paddingUnit, paddingUnit);
                    possibleView.setTextColor(ContextCompat.getColor(this, R.color.color_text));
                    if (isBlank) {
                        // Rescales earned points to scoreValue. Example: 8 of 10 with scoreValue
                        // 20 shows "16/20". A possible value of 0 gives an infinite or NaN double
                        // here, not an exception.
                        possibleView.setText(formatDecimal(pointsEarned[i] * scoreValue / pointsPossible[i]) + "/" + scoreValue);
                    } else {
                        possibleView.setText(formatDecimal(scoreValue * pointsEarned[i]) + "/" + formatScore((float) pointsPossible[i]));
                    }
                    TextView dateView = new TextView(this);
                    dateView.setTextSize(14);
                    dateView.setWidth(col1Width);
                    dateView.setTextColor(ContextCompat.getColor(this, R.color.color_text));
                    dateView.setText(assignmentComments3[i]);
                    dateView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
                    rowLayout.addView(possibleView);
                    rowLayout.addView(dateView);
                }
                cardLayout.addView(rowLayout);
            }
            bodyLayout.addView(cardLayout);
            TextView spacer = new TextView(this);
            spacer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            spacer.setText(" ");
            bodyLayout.addView(spacer);
        }
        for (int i = 0; i < studentCount; i++) {
            // Inclusive range test. Data is read through entryOrder[i], while views are indexed by
            // i.
            if (classFilter.equals("All") || (timestamps2[entryOrder[i]] >= rangeStart && timestamps2[entryOrder[i]] <= rangeEnd)) {
                dateCaEr[i].setText(dateText.formatDate(this, timestamps2[entryOrder[i]]) + " " + dateText.formatTime(this, timestamps2[entryOrder[i]]));
                // Stored text uses "*!" in place of commas. It is turned back into commas only for
                // display.
                contentCaEr[i].setText(cardTitles[entryOrder[i]].replace("*!", ","));
                if (showAssignments) {
                    // An empty category, or one equal to the grade_gc string, shows the
                    // no-tasks placeholder in the note color.
                    if (!cardCategories[entryOrder[i]].equals("") && !cardCategories[entryOrder[i]].equals(getString(R.string.grade_gc))) {
                        descriptionViews[i].setText(cardCategories[entryOrder[i]]);
                        descriptionViews[i].setTextColor(ContextCompat.getColor(this, R.color.color_title));
                    } else {
                        descriptionViews[i].setText(getString(R.string.no_Tasks));
                        descriptionViews[i].setTextColor(ContextCompat.getColor(this, R.color.color_note));
                    }
                } else {
                    // The text is cleared explicitly because these views are reused between
                    // refreshes.
                    descriptionViews[i].setText("");
                    descriptionViews[i].setTextColor(ContextCompat.getColor(this, R.color.color_title));
                }
                // Receives the display position, not the data index.
                updateScoreCell(i);
                // An empty comment shows an italic prompt in button color. A saved comment shows
                // in the normal title style.
                if (assignmentComments[entryOrder[i]].equals("")) {
                    commentButtons[i].setText(getString(R.string.enter_note));
                    commentButtons[i].setTypeface(null, Typeface.ITALIC);
                    commentButtons[i].setTextColor(ContextCompat.getColor(this, R.color.color_button));
                } else {
                    commentButtons[i].setText(assignmentComments[entryOrder[i]].replace("*!", ","));
                    commentButtons[i].setTypeface(null, Typeface.NORMAL);
                    commentButtons[i].setTextColor(ContextCompat.getColor(this, R.color.color_title));
                }
                // A new spacer is made each time. Only the cards are reused.
                TextView spacer = new TextView(this);
                spacer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                spacer.setText(" ");
                bodyLayout.addView(layoutCaErDate[i]);
                bodyLayout.addView(spacer);
            }
        }
    }

    // Clears the selection marks before the overview card is rebuilt
    public void clearSelectedFlags() {
        Arrays.fill(selectedFlags, false);
    }

    // Dialog for choosing which sections the report includes
    public void showHeaderOptions() {
        AlertDialog.Builder optionsBuilder = new AlertDialog.Builder(this);
        ScrollView scrollView = new ScrollView(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        // The row order is fixed. Indexes 0 to 6 must map to the same flags when filling the boxes
        // and when saving.
        int optionCount = 7;
        LinearLayout[] rowLayouts = new LinearLayout[optionCount];
        TextView[] rowViews = new TextView[optionCount];
        final CheckBox[] checkBoxes = new CheckBox[optionCount];
        for (int i = 0; i < optionCount; i++) {
            rowLayouts[i] = new LinearLayout(this);
            rowLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
            rowLayouts[i].setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
            rowViews[i] = new TextView(this);
            rowViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            checkBoxes[i] = new CheckBox(this);
            rowLayouts[i].addView(checkBoxes[i]);
            rowLayouts[i].addView(rowViews[i]);
            layout.addView(rowLayouts[i]);
        }
        TextView headerText = new TextView(this);
        headerText.setText(getString(R.string.header).toUpperCase());
        headerText.setTextSize(16);
        headerText.setTypeface(null, Typeface.BOLD);
        headerText.setTextColor(ContextCompat.getColor(this, R.color.color_menuText));
        headerText.setPadding(3 * paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        headerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header label opens header settings and passes the screen density as
                // "scale".
                Intent nextScreen = new Intent(ProgressReport.this, SettingsPDFHeader.class);
                nextScreen.putExtra("scale", density);
                startActivity(nextScreen);
            }
        });
        rowLayouts[0].addView(headerText);
        rowViews[0].setText(getString(R.string.option_headerTitle));
        rowViews[1].setText(getString(R.string.option_attendanceKey));
        rowViews[2].setText(getString(R.string.attendance));
        rowViews[3].setText(getString(R.string.grade_assignments));
        rowViews[4].setText(getString(R.string.option_description));
        // The description row is indented further than the other rows.
        rowLayouts[4].setPadding(3 * paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        rowViews[5].setText(getString(R.string.option_charts));
        rowViews[6].setText(getString(R.string.option_notes));
        if (includeHeader) {
            checkBoxes[0].setChecked(true);
        } else {
            checkBoxes[0].setChecked(false);
        }
        if (includeAttendanceLegend) {
            checkBoxes[1].setChecked(true);
        } else {
            checkBoxes[1].setChecked(false);
        }
        if (includeAttendance) {
            checkBoxes[2].setChecked(true);
        } else {
            checkBoxes[2].setChecked(false);
        }
        if (includeAssignments) {
            checkBoxes[3].setChecked(true);
        } else {
            checkBoxes[3].setChecked(false);
        }
        if (includeDescription) {
            checkBoxes[4].setChecked(true);
        } else {
            checkBoxes[4].setChecked(false);
        }
        if (includeCharts) {
            checkBoxes[5].setChecked(true);
        } else {
            checkBoxes[5].setChecked(false);
        }
        if (includeStudentNotes) {
            checkBoxes[6].setChecked(true);
        } else {
            checkBoxes[6].setChecked(false);
        }
        scrollView.addView(layout);
        optionsBuilder.setTitle(getString(R.string.what_to_include));
        optionsBuilder.setView(scrollView);
        // The flags change only on save, so cancelling leaves both the fields and the stored
        // preferences as they were.
        optionsBuilder.setPositiveButton(getString(R.string.dialogSave), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (checkBoxes[0].isChecked()) {
                    includeHeader = true;
                } else {
                    includeHeader = false;
                }
                if (checkBoxes[1].isChecked()) {
                    includeAttendanceLegend = true;
                } else {
                    includeAttendanceLegend = false;
                }
                if (checkBoxes[2].isChecked()) {
                    includeAttendance = true;
                } else {
                    includeAttendance = false;
                }
                if (checkBoxes[3].isChecked()) {
                    includeAssignments = true;
                } else {
                    includeAssignments = false;
                }
                if (checkBoxes[4].isChecked()) {
                    includeDescription = true;
                } else {
                    includeDescription = false;
                }
                if (checkBoxes[5].isChecked()) {
                    includeCharts = true;
                } else {
                    includeCharts = false;
                }
                if (checkBoxes[6].isChecked()) {
                    includeStudentNotes = true;
                } else {
                    includeStudentNotes = false;
                }
                prefsEditor.putBoolean("reportIncludeHeader", includeHeader);
                prefsEditor.putBoolean("reportIncludeAttendanceLegend", includeAttendanceLegend);
                prefsEditor.putBoolean("reportIncludeAttendance", includeAttendance);
                prefsEditor.putBoolean("reportIncludeAssignments", includeAssignments);
                prefsEditor.putBoolean("reportIncludeDescription", includeDescription);
                prefsEditor.putBoolean("reportIncludeStudentNotes", includeStudentNotes);
                prefsEditor.putBoolean("reportIncludeCharts", includeCharts);
                // commit() writes synchronously, so the new values are stored before the dialog
                // finishes closing.
                prefsEditor.commit();
            }
        });
        optionsBuilder.setNegativeButton(getString(R.string.dialogCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        optionsBuilder.show();
    }

    public int screenHeight;
    public boolean workingDaysOnly;
    public boolean hidePercent;
    public int maxDates = 200;
    public String[] categoryLabels = new String[12];
    public boolean[] categoryAbsent = new boolean[12];
    public boolean[] categoryExcluded = new boolean[12];
    public String[] standardLabels = new String[5];
    public int[] standardScores = new int[5];
    public int[] standardColors = new int[5];
    public String[] attendanceStatuses = new String[200];
    public Long[] assignmentDates = new Long[200];
    public int[] assignmentPoints = new int[200];
    public String[] assignmentGrades = new String[200];
    public String exportName = "";
    public boolean needsRefresh = false;
    public String reportName = "";

    /**
     * Draws one bar per in-range assignment, plus a legend counting grades per band, offscreen
     * into a 900x370 px bitmap. Returns null when no assignment is in range, so callers must
     * handle null.
     */
    public Bitmap renderBarChart(int maxScore) {
        int matchedCount = 0;
        for (int i = 0; i < eventCount; i++) {
            // The range check is inclusive at both ends. With classFilter "All", every assignment
            // counts regardless of its date.
            if (classFilter.equals("All") || assignmentDates[i] >= rangeStart && assignmentDates[i] <= rangeEnd) {
                matchedCount++;
            }
        }
        // This early return guarantees validCount is at least 1 further down, which keeps the
        // width division from dividing by zero.
        if (matchedCount <= 0) {
            return null;
        }
        LinearLayout chartWrapper = new LinearLayout(this);
        chartWrapper.setOrientation(LinearLayout.VERTICAL);
        chartWrapper.setBackgroundResource(R.drawable.border_rounded);
        // Masking off the alpha byte makes the hex string six digits, e.g. rgb(240,240,240) gives
        // "#F0F0F0". The parsed color is therefore opaque before it tints the rounded border with
        // MULTIPLY.
        int overlayColor = Color.rgb(240, 240, 240) & 0xFF_FF_FF;
        String overlayHex = String.format("#%06X", overlayColor);
        Drawable chartBackground = chartWrapper.getBackground();
        chartBackground.setColorFilter(Color.parseColor(overlayHex), PorterDuff.Mode.MULTIPLY);
        TextView chartTitle = new TextView(this);
        String titleLabel = "                    " + getString(R.string.score_chart_title);
        chartTitle.setText(titleLabel);
        chartTitle.setTextColor(Color.rgb(30, 30, 30));
        chartTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        chartTitle.setHeight(50);
        chartWrapper.addView(chartTitle);
        LinearLayout scrollRow = new LinearLayout(this);
        scrollRow.setOrientation(LinearLayout.HORIZONTAL);
        scrollRow.setGravity(Gravity.BOTTOM | Gravity.START);
        scrollRow.setPadding(0, 10, 0, 10);
        // Sized for every assignment, but filled compactly from index 0 in the same order as the
        // bar loop below. Entry barIndex therefore belongs to the barIndex-th in-range assignment.
        int[] scoreBuckets = new int[eventCount];
        int validCount = 0;
        for (int i = 0; i < eventCount; i++) {
            boolean isValid = true;
            if (!classFilter.equals("All")) {
                if (assignmentDates[i] < rangeStart || assignmentDates[i] > rangeEnd) {
                    isValid = false;
                }
            }
            if (!isValid) {
                continue;
            }
            // Blank and EXEMPT grades get a zero-height bar. MISSING and ABSENT get 5, so they
            // still show as a 10 px stub.
            if (assignmentGrades[i].equals("") || assignmentGrades[i].equals("EXEMPT")) {
                scoreBuckets[validCount] = 0;
            } else if (assignmentGrades[i].equals("MISSING") || assignmentGrades[i].equals("ABSENT")) {
                scoreBuckets[validCount] = 5;
            } else {
                if (hidePercent) {
                    // Standards-based grades are stored as "S1".."S5"
                    for (int g = 0; g < 5; g++) {
                        if (assignmentGrades[i].equals("S" + (g + 1))) {
                            scoreBuckets[validCount] = standardScores[g];
                        }
                    }
                } else {
                    // The numeric grade is truncated to an int here, so 89.9 becomes 89 for bar
                    // height and color.
                    scoreBuckets[validCount] = (int) (new GradeCalculator()).getNumericGrade(this, assignmentGrades[i], assignmentPoints[i], maxScore);
                }
            }
            validCount++;
        }
        // 900 px is shared among the bars, with 10 px per bar reserved for the 5 px margins on
        // each side. For example, 20 bars give (900-200)/20 = 35, which is then capped at 30.
        int chartWidth = 900 - validCount * 10;
        chartWidth = chartWidth / validCount;
        int barMargin = 5;
        // When bars get too thin, margins shrink to 2 px each. For example, 90 bars give
        // (900-900)/90 = 0, which falls back to (900-360)/90 = 6 px.
        if (chartWidth < 5) {
            int redistributed = 900;
            redistributed = redistributed - validCount * 4;
            chartWidth = redistributed / validCount;
            barMargin = 2;
        }
        // The cap keeps a handful of bars from turning into wide blocks.
        if (chartWidth > 30) {
            chartWidth = 30;
        }
        LinearLayout axisColumn = new LinearLayout(this);
        axisColumn.setOrientation(LinearLayout.VERTICAL);
        axisColumn.setPadding(5, 0, 5, 0);
        TextView label0 = new TextView(this);
        label0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label0.setTextColor(Color.rgb(30, 30, 30));
        label0.setGravity(Gravity.BOTTOM);
        label0.setText("  0%");
        // The three label heights add up to 203 px, so the axis spans about the same height as a
        // full 200 px bar.
        label0.setHeight(66);
        TextView label50 = new TextView(this);
        label50.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label50.setTextColor(Color.rgb(30, 30, 30));
        label50.setGravity(Gravity.CENTER);
        label50.setText("50%");
        label50.setHeight(66);
        TextView label100 = new TextView(this);
        label100.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label100.setTextColor(Color.rgb(30, 30, 30));
        label100.setGravity(Gravity.TOP);
        label100.setText("100%");
        label100.setHeight(71);
        // Labels are added top-down, so 100% must come first.
        axisColumn.addView(label100);
        axisColumn.addView(label50);
        axisColumn.addView(label0);
        scrollRow.addView(axisColumn);
        LinearLayout[] barWrappers = new LinearLayout[validCount];
        TextView[] bars = new TextView[validCount];
        int barIndex = 0;
        for (int i = 0; i < eventCount; i++) {
            boolean isValid = true;
            if (!classFilter.equals("All")) {
                if (assignmentDates[i] < rangeStart || assignmentDates[i] > rangeEnd) {
                    isValid = false;
                }
            }
            if (!isValid) {
                continue;
            }
            barWrappers[barIndex] = new LinearLayout(this);
            barWrappers[barIndex].setPadding(barMargin, 0, barMargin, 5);
            barWrappers[barIndex].setClipToPadding(false);
            bars[barIndex] = new TextView(this);
            // 100% maps to 200 px. For example, a score of 85 gives a 170 px bar.
            int barHeight = 200 * scoreBuckets[barIndex] / 100;
            bars[barIndex].setHeight(barHeight);
            bars[barIndex].setWidth(chartWidth);
            bars[barIndex].setText(" ");
            bars[barIndex].setElevation(5);
            int barBg;
            // Standards bars are colored by which standardScores entry equals the bucket value,
            // green for S1 through red for S5. If two standards share a score, the later one wins.
            // If none match, the bar has no background color.
            if (hidePercent) {
                for (int g = 0; g < 5; g++) {
                    if (scoreBuckets[barIndex] == standardScores[g]) {
                        if (g == 0) {
                            barBg = ContextCompat.getColor(this, R.color.green);
                            bars[barIndex].setBackgroundColor(barBg);
                        }
                        if (g == 1) {
                            barBg = ContextCompat.getColor(this, R.color.lightgreen);
                            bars[barIndex].setBackgroundColor(barBg);
                        }
                        if (g == 2) {
                            barBg = ContextCompat.getColor(this, R.color.mustard);
                            bars[barIndex].setBackgroundColor(barBg);
                        }
                        if (g == 3) {
                            barBg = ContextCompat.getColor(this, R.color.lightred);
                            bars[barIndex].setBackgroundColor(barBg);
                        }
                        if (g == 4) {
                            barBg = ContextCompat.getColor(this, R.color.red);
                            bars[barIndex].setBackgroundColor(barBg);
                        }
                    }
                }
            } else {
                // gradeCutoffs must be descending, [0] highest. With cutoffs 90,80,70,60, a score
                // of 85 is light green and a score of 59 is red.
                if (scoreBuckets[barIndex] >= gradeCutoffs[0]) {
                    barBg = ContextCompat.getColor(this, R.color.green);
                    bars[barIndex].setBackgroundColor(barBg);
                } else if (scoreBuckets[barIndex] >= gradeCutoffs[1]) {
                    barBg = ContextCompat.getColor(this, R.color.lightgreen);
                    bars[barIndex].setBackgroundColor(barBg);
                } else if (scoreBuckets[barIndex] >= gradeCutoffs[2]) {
                    barBg = ContextCompat.getColor(this, R.color.mustard);
                    bars[barIndex].setBackgroundColor(barBg);
                } else if (scoreBuckets[barIndex] >= gradeCutoffs[3]) {
                    barBg = ContextCompat.getColor(this, R.color.lightred);
                    bars[barIndex].setBackgroundColor(barBg);
                } else {
                    barBg = ContextCompat.getColor(this, R.color.red);
                    bars[barIndex].setBackgroundColor(barBg);
                }
            }
            barWrappers[barIndex].addView(bars[barIndex]);
            scrollRow.addView(barWrappers[barIndex]);
            barIndex++;
            Log.e("TAPRO33", "add bar" + barIndex + " " + chartWidth);
        }
        LinearLayout baseline = new LinearLayout(this);
        baseline.setOrientation(LinearLayout.HORIZONTAL);
        int lineColor = Color.rgb(30, 30, 30);
        baseline.setBackgroundColor(lineColor);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        baseline.setLayoutParams(lineParams);
        // Tallies per grade band, index 0 is the lowest band
        int[] gradeBuckets = new int[5];
        for (int b = 0; b < 5; b++) {
            gradeBuckets[b] = 0;
        }
        for (int c = 0; c < eventCount; c++) {
            boolean inRange = classFilter.equals("All") || assignmentDates[c] >= rangeStart && assignmentDates[c] <= rangeEnd;
            // Blank and EXEMPT grades still get a bar above, but they are left out of the legend
            // counts.
            if (!inRange || assignmentGrades[c].equals("") || assignmentGrades[c].equals("EXEMPT")) {
                continue;
            }
            if (assignmentGrades[c].equals("MISSING") || assignmentGrades[c].equals("ABSENT")) {
                gradeBuckets[0]++;
            } else if (hidePercent) {
                for (int g = 0; g < 5; g++) {
                    if (assignmentGrades[c].equals("S" + (g + 1))) {
                        // S1 is the best standard, so it lands in the highest band, index 4.
                        gradeBuckets[4 - g]++;
                    }
                }
            } else {
                double rawScore = new GradeCalculator().getNumericGrade(this, assignmentGrades[c], assignmentPoints[c], maxScore);
                // These bands use the same cutoffs as the bar colors, but compare the untruncated
                // score.
                if (rawScore < gradeCutoffs[3]) {
                    gradeBuckets[0]++;
                } else if (rawScore < gradeCutoffs[2]) {
                    gradeBuckets[1]++;
                } else if (rawScore < gradeCutoffs[1]) {
                    gradeBuckets[2]++;
                } else if (rawScore < gradeCutoffs[0]) {
                    gradeBuckets[3]++;
                } else {
                    gradeBuckets[4]++;
                }
            }
        }
        LinearLayout legendRow = new LinearLayout(this);
        legendRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams legendParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 70);
        legendRow.setLayoutParams(legendParams);
        TextView[] legendLabels = new TextView[12];
        // 50 dp converted to pixels for this screen.
        int labelHeight = (int) (density * 50.0F);
        TextView legendPad = new TextView(this);
        legendPad.setText("");
        legendPad.setWidth(60);
        legendPad.setTextSize(6);
        legendRow.addView(legendPad);
        for (int i = 0; i < 5; i++) {
            if (gradeBuckets[i] > 0) {
                legendLabels[i] = new TextView(this);
                legendLabels[i].setPadding(5, 0, 5, 0);
                legendLabels[i].setTextColor(Color.WHITE);
                legendLabels[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                legendLabels[i].setGravity(Gravity.CENTER);
                legendLabels[i].setHeight(labelHeight);
                legendLabels[i].setBackgroundResource(R.drawable.border_rounded);
                // The swatch is read reversed, so band 4 (best) uses standardColors[0], matching
                // the S1-to-green order of the bars.
                int swatch = standardColors[4 - i] & 0xFF_FF_FF;
                String swatchHex = String.format("#%06X", swatch);
                Drawable legendBg = legendLabels[i].getBackground();
                legendBg.setColorFilter(Color.parseColor(swatchHex), PorterDuff.Mode.MULTIPLY);
                if (hidePercent) {
                    String legendText = " " + standardLabels[4 - i] + " " + gradeBuckets[i] + " ";
                    legendLabels[i].setText(legendText);
                    // A standard with a blank label is counted but gets no legend entry.
                    if (!standardLabels[4 - i].equals("")) {
                        legendRow.addView(legendLabels[i]);
                    }
                } else {
                    if (i == 0) {
                        // With cutoffs 90,80,70,60 the legend reads "<60%", "60-70%", "70-80%",
                        // "80-90%" and ">=90%" for bands 0 through 4.
                        String rangeText = "  <" + gradeCutoffs[3] + "%  " + gradeBuckets[i] + " ";
                        legendLabels[i].setText(rangeText);
                    } else if (i == 4) {
                        String rangeText = "  >=" + gradeCutoffs[0] + "%  " + gradeBuckets[i] + " ";
                        legendLabels[i].setText(rangeText);
                    } else {
                        String rangeText = "  " + gradeCutoffs[4 - i] + "-" + gradeCutoffs[4 - i - 1] + "%  " + gradeBuckets[i];
                        legendLabels[i].setText(rangeText);
                    }
                    legendRow.addView(legendLabels[i]);
                }
            }
        }
        chartWrapper.addView(scrollRow);
        chartWrapper.addView(baseline);
        chartWrapper.addView(legendRow);
        // The view is never attached to a window, so it must be measured and laid out by hand at
        // exactly 900x370 px before it can be drawn.
        chartWrapper.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(370, View.MeasureSpec.EXACTLY));
        chartWrapper.layout(0, 0, chartWrapper.getMeasuredWidth(), chartWrapper.getMeasuredHeight());
        Bitmap chartBitmap = Bitmap.createBitmap(chartWrapper.getMeasuredWidth(), chartWrapper.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        // Filling with white first keeps the corners outside the rounded border from staying
        // transparent.
        chartBitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(chartBitmap);
        chartWrapper.draw(canvas);
        return chartBitmap;
    }

    /**
     * Clears the pending-refresh flag and disables the action panel before redrawing.
     */
    public void resetReportView() {
        needsRefresh = false;
        actionPanel.setClickable(false);
        actionPanel.setBackgroundColor(Color.TRANSPARENT);
        resetActionButton();
    }

    /**
     * Draws one bar per in-range attendance entry, colored by its status code, into a 900x370 px
     * bitmap. Returns null when no entry is in range.
     */
    public Bitmap renderCategoryChart() {
        int matchedCount = 0;
        for (int i = 0; i < attendanceRecordCount; i++) {
            if (classFilter.equals("All") || attendanceDates[i] >= rangeStart && attendanceDates[i] <= rangeEnd) {
                matchedCount++;
            }
        }
        if (matchedCount <= 0) {
            return null;
        }
        LinearLayout chartWrapper = new LinearLayout(this);
        chartWrapper.setOrientation(LinearLayout.VERTICAL);
        chartWrapper.setBackgroundResource(R.drawable.border_rounded);
        int overlayColor = Color.rgb(240, 240, 240) & 0xFF_FF_FF;
        String overlayHex = String.format("#%06X", overlayColor);
        Drawable chartBackground = chartWrapper.getBackground();
        chartBackground.setColorFilter(Color.parseColor(overlayHex), PorterDuff.Mode.MULTIPLY);
        // This is sized by maxDates, so it only holds as many bars as maxDates allows.
        int[] barValues = new int[maxDates];
        int scoreCount = 0;
        int scoreSum = 0;
        int entryIndex = 0;
        // Each bar shows the running attendance percentage up to that entry
        for (int i = 0; i < attendanceRecordCount; i++) {
            boolean isValid = true;
            if (!classFilter.equals("All")) {
                if (attendanceDates[i] < rangeStart || attendanceDates[i] > rangeEnd) {
                    isValid = false;
                }
            }
            if (!isValid) {
                continue;
            }
            // Only non-excluded codes count. A non-absent code adds 100 and an absent one adds 0.
            // For example, P, then an absent code, then P gives bars of 100, 50 and 66.
            for (int s = 0; s < 12; s++) {
                if (!categoryExcluded[s] && attendanceStatuses[i].equals(categoryCodes[s])) {
                    if (!categoryAbsent[s]) {
                        scoreSum += 100;
                    }
                    scoreCount++;
                }
            }
            // An entry with an excluded or unknown code leaves the sums unchanged, so its bar
            // repeats the previous running value.
            if (scoreCount > 0) {
                barValues[entryIndex] = scoreSum / scoreCount;
                // A 0% value is raised to 1 so the bar keeps a 2 px sliver and stays visible.
                if (barValues[entryIndex] == 0) {
                    barValues[entryIndex] = 1;
                }
            } else {
                barValues[entryIndex] = 1;
            }
            entryIndex++;
        }
        TextView chartTitle = new TextView(this);
        // The average equals the last running value, since scoreSum and scoreCount are never reset
        // between entries.
        if (scoreCount > 0) {
            int avgScore = scoreSum / scoreCount;
            String titleLabel = "     " + getString(R.string.category_chart_title) + ": " + getString(R.string.average_word) + " " + avgScore + "%";
            chartTitle.setText(titleLabel);
        } else {
            String titleLabel = "                    " + getString(R.string.category_chart_title);
            chartTitle.setText(titleLabel);
        }
        chartTitle.setTextColor(Color.rgb(30, 30, 30));
        chartTitle.setHeight(40);
        chartTitle.setAutoSizeTextTypeUniformWithConfiguration(12, 20, 1, TypedValue.COMPLEX_UNIT_SP);
        chartWrapper.addView(chartTitle);
        LinearLayout axisRow = new LinearLayout(this);
        axisRow.setOrientation(LinearLayout.HORIZONTAL);
        axisRow.setGravity(Gravity.BOTTOM | Gravity.START);
        axisRow.setPadding(0, 10, 0, 10);
        // entryIndex equals matchedCount here, which is at least 1, so the division is safe. The
        // widths follow the same scheme as renderBarChart.
        int chartWidth = 900 - entryIndex * 10;
        chartWidth = chartWidth / entryIndex;
        int barMargin = 5;
        if (chartWidth < 5) {
            int redistributed = 900;
            redistributed = redistributed - entryIndex * 4;
            chartWidth = redistributed / entryIndex;
            barMargin = 2;
        }
        if (chartWidth > 30) {
            chartWidth = 30;
        }
        LinearLayout axisColumn = new LinearLayout(this);
        axisColumn.setOrientation(LinearLayout.VERTICAL);
        axisColumn.setPadding(5, 0, 5, 0);
        TextView label0 = new TextView(this);
        label0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label0.setTextColor(Color.rgb(30, 30, 30));
        label0.setGravity(Gravity.BOTTOM);
        label0.setText("  0%");
        label0.setHeight(70);
        TextView label50 = new TextView(this);
        label50.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label50.setTextColor(Color.rgb(30, 30, 30));
        label50.setGravity(Gravity.CENTER);
        label50.setText("50%");
        label50.setHeight(70);
        TextView label100 = new TextView(this);
        label100.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label100.setTextColor(Color.rgb(30, 30, 30));
        label100.setGravity(Gravity.TOP);
        label100.setText("100%");
        label100.setHeight(75);
        axisColumn.addView(label100);
        axisColumn.addView(label50);
        axisColumn.addView(label0);
        axisRow.addView(axisColumn);
        int barIndex = 0;
        for (int i = 0; i < attendanceRecordCount; i++) {
            boolean isValid = true;
            if (!classFilter.equals("All")) {
                if (attendanceDates[i] < rangeStart || attendanceDates[i] > rangeEnd) {
                    isValid = false;
                }
            }
            if (!isValid) {
                continue;
            }
            LinearLayout barWrapper = new LinearLayout(this);
            barWrapper.setPadding(barMargin, 0, barMargin, 5);
            barWrapper.setClipToPadding(false);
            TextView bar = new TextView(this);
            // 100% maps to 210 px here, against axis labels totalling 215 px. For example, 66%
            // gives 138 px.
            int barHeight = 210 * barValues[barIndex] / 100;
            bar.setHeight(barHeight);
            bar.setWidth(chartWidth);
            bar.setText(" ");
            bar.setElevation(5);
            // The bar takes the color of the matching code. A status that matches no code leaves
            // the bar uncolored.
            for (int s = 0; s < 12; s++) {
                boolean codeMatch = attendanceStatuses[i].equals(categoryCodes[s]);
                if (codeMatch) {
                    bar.setBackgroundColor(categoryColors[s]);
                }
            }
            barWrapper.addView(bar);
            axisRow.addView(barWrapper);
            barIndex++;
        }
        LinearLayout baseline = new LinearLayout(this);
        baseline.setOrientation(LinearLayout.HORIZONTAL);
        int lineColor = Color.rgb(30, 30, 30);
        baseline.setBackgroundColor(lineColor);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        baseline.setLayoutParams(lineParams);
        int[] categoryTallies = new int[12];
        for (int t = 0; t < 12; t++) {
            categoryTallies[t] = 0;
        }
        // Excluded categories are still tallied and shown in the legend, even though they do not
        // affect the percentages.
        for (int i = 0; i < attendanceRecordCount; i++) {
            if (classFilter.equals("All") || attendanceDates[i] >= rangeStart && attendanceDates[i] <= rangeEnd) {
                for (int s = 0; s < 12; s++) {
                    boolean codeMatch = attendanceStatuses[i].equals(categoryCodes[s]);
                    if (codeMatch) {
                        categoryTallies[s]++;
                    }
                }
            }
        }
        LinearLayout legendRow = new LinearLayout(this);
        legendRow.setOrientation(LinearLayout.HORIZONTAL);
        TextView[] legendLabels = new TextView[12];
        TextView legendPad = new TextView(this);
        legendPad.setText("");
        legendPad.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        legendPad.setWidth(60);
        legendRow.addView(legendPad);
        for (int i = 0; i < 12; i++) {
            if (categoryTallies[i] > 0) {
                legendLabels[i] = new TextView(this);
                legendLabels[i].setPadding(5, 0, 5, 0);
                legendLabels[i].setTextColor(Color.WHITE);
                legendLabels[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                legendLabels[i].setGravity(Gravity.CENTER);
                String legendText = " " + categoryLabels[i] + " " + categoryTallies[i] + " ";
                legendLabels[i].setText(legendText);
                legendLabels[i].setBackgroundResource(R.drawable.border_rounded);
                int swatch = categoryColors[i] & 0xFF_FF_FF;
                String swatchHex = String.format("#%06X", swatch);
                Drawable legendBg = legendLabels[i].getBackground();
                legendBg.setColorFilter(Color.parseColor(swatchHex), PorterDuff.Mode.MULTIPLY);
                legendLabels[i].setHeight(80);
                legendRow.addView(legendLabels[i]);
            }
        }
        chartWrapper.addView(axisRow);
        chartWrapper.addView(baseline);
        chartWrapper.addView(legendRow);
        chartWrapper.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(370, View.MeasureSpec.EXACTLY));
        chartWrapper.layout(0, 0, chartWrapper.getMeasuredWidth(), chartWrapper.getMeasuredHeight());
        Bitmap chartBitmap = Bitmap.createBitmap(chartWrapper.getMeasuredWidth(), chartWrapper.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        chartBitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(chartBitmap);
        chartWrapper.draw(canvas);
        return chartBitmap;
    }

    /**
     * Stores the attendance list as one string under "attendance" + classId + exportName. For
     * example, class 3 with export name "X" uses the key "attendance3X".
     */
    public void saveAttendance() {
        // The stored form is " ," then each entry followed by a comma, then a trailing space. For
        // example, entries P and A give " ,P,A, ". A null entry is written as "null" by string
        // concatenation.
        String attendanceRecord = " ,";
        for (int i = 0; i < entryCount; i++) {
            attendanceRecord = attendanceRecord + entryCodes[i] + ",";
        }
        attendanceRecord = attendanceRecord + " ";
        String storeKey = "attendance" + classId + exportName;
        prefsEditor.putString(storeKey, attendanceRecord);
        // commit writes synchronously, so the value is on disk before this method returns.
        prefsEditor.commit();
    }

    public String periodName;
    public TextView classLabel;
    public TextView averageLabel;
    public LinearLayout calendarLayout;
    public boolean showAll;
    public LinearLayout contentLayout;
    public boolean includeDate;
    public int screenType;
    public boolean hideNonCategory;
    public int maxNotes = 200;
    /**
     * Index j in categoryCodes pairs with the same index in categoryLabels, attendanceTexts,
     * categoryActive, categoryEnabled and categoryColors.
     */
    public final String[] categoryCodes = {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
    /**
     * Twelve colours, one for each category code index.
     */
    public String[] colorHexes = {"#3D8E25", "#B14143", "#DF713B", "#FF7A7A", "#FFCE89", "#3A3B92", "#B4B4B4", "#646464",
            "#8A45AE", "#57AFE3", "#89DD83", "#1E1E1E"};
    public String[] eventLabels2 = new String[5];
    public int[] eventStyles = new int[5];
    public int pageIndex = 0;
    public String[] entryTitles = new String[200];
    public String[] entryComments = new String[200];
    public TextView[] dateTV = new TextView[200];
    public LinearLayout[] layoutItemList = new LinearLayout[200];
    public LinearLayout[] layoutButton = new LinearLayout[200];
    public TextView[] countViews = new TextView[200];
    public TextView[] gradeViews2 = new TextView[200];
    public LinearLayout[] rowLayouts2 = new LinearLayout[200];
    public LinearLayout[] noteLayouts = new LinearLayout[200];
    public String[] noteTexts2 = new String[200];
    public String[] commentStatuses = new String[200];
    public String[] extraLabels = new String[10];
    public String currentPeriod = "";

    // Lays out the entries as month calendars, one row per week.
    public void buildCalendarView() {
        DateTextHelper dateHelper = new DateTextHelper();
        bodyLayout.removeAllViews();
        calendarLayout.removeAllViews();
        // Cells and day views are reused between calls. A view that still has a parent cannot be
        // added to another, so old children are detached first.
        for (int i = 0; i < 100; i++) {
            cellLayouts[i].removeAllViews();
        }
        int count = 0;
        for (int i = 0; i < entryCount; i++) {
            // "All" shows every entry. Any other filter keeps only dates in the inclusive range
            // rangeStart..rangeEnd. The same test is repeated in each pass below.
            if (classFilter.equals("All") || (entryDates2[i] >= rangeStart && entryDates2[i] <= rangeEnd)) {
                count++;
            }
        }
        if (count > 0) {
            // At density 2 a cell is 80 x 40 px. Screens wider than 450 scale it by 1.3 to 104 x
            // 52.
            int cellHeight = (int) (20 * density);
            int cellWidth = (int) (density * 40);
            int textSize;
            if (screenWidth > 450) {
                cellHeight = (int) (cellHeight * 1.3);
                cellWidth = (int) (cellWidth * 1.3);
                textSize = 15;
            } else {
                textSize = 14;
            }
            calendarLayout.setLayoutParams(new LinearLayout.LayoutParams(cellWidth * 7, LinearLayout.LayoutParams.WRAP_CONTENT));
            String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
            Calendar calendar = new GregorianCalendar();
            boolean hasSunday = false;
            boolean hasSaturday = false;
            for (int i = 0; i < entryCount; i++) {
                if (classFilter.equals("All") || (entryDates2[i] >= rangeStart && entryDates2[i] <= rangeEnd)) {
                    calendar.setTimeInMillis(entryDates2[i]);
                    int weekday = calendar.get(Calendar.DAY_OF_WEEK);
                    if (weekday == Calendar.SUNDAY) hasSunday = true;
                    if (weekday == Calendar.SATURDAY) hasSaturday = true;
                }
            }
            int week = 0;
            int month = -1;
            int row = 0;
            for (int i = 0; i < entryCount; i++) {
                if (!classFilter.equals("All") && (entryDates2[i] < rangeStart || entryDates2[i] > rangeEnd)) {
                    continue;
                }
                calendar.setTimeInMillis(entryDates2[i]);
                int weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
                int dayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                int entryMonth = dateHelper.getMonthIndex(this, entryDates2[i]);
                // Month starts at -1, so the first shown entry always opens a month section.
                // Entries are expected in date order: a month seen again after another one opens a
                // new section.
                if (i == 0 || entryMonth != month) {
                    if (month != -1) {
                        LinearLayout line = new LinearLayout(this);
                        line.setOrientation(LinearLayout.HORIZONTAL);
                        line.setBackgroundColor(Color.rgb(180, 180, 180));
                        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
                        LinearLayout lineHolder = new LinearLayout(this);
                        lineHolder.setOrientation(LinearLayout.VERTICAL);
                        lineHolder.setPadding(paddingUnit, paddingUnit * 4, paddingUnit, 0);
                        lineHolder.addView(line);
                        calendarLayout.addView(lineHolder);
                    }
                    month = entryMonth;
                    TextView monthView = new TextView(this);
                    monthView.setGravity(Gravity.CENTER);
                    monthView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 5);
                    monthView.setTextColor(ContextCompat.getColor(this, R.color.sectionDivider));
                    monthView.setPadding(0, paddingUnit * 3, 0, paddingUnit);
                    monthView.setText(dateHelper.formatDate(this, entryDates2[i].longValue()));
                    calendarLayout.addView(monthView);
                    LinearLayout weekdayRow = new LinearLayout(this);
                    weekdayRow.setGravity(Gravity.CENTER_HORIZONTAL);
                    TextView[] weekdayViews = new TextView[7];
                    for (int d = 0; d < 7; d++) {
                        weekdayViews[d] = new TextView(this);
                        weekdayViews[d].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                        weekdayViews[d].setTextColor(ContextCompat.getColor(this, R.color.sectionDivider));
                        weekdayViews[d].setGravity(Gravity.CENTER);
                        weekdayViews[d].setWidth(cellWidth);
                        weekdayViews[d].setHeight(cellHeight);
                        // Sunday and Saturday headers are left blank when no shown entry falls on
                        // that day.
                        if (d == 0 && !hasSunday) {
                            weekdayViews[d].setText("");
                        } else if (d == 6 && !hasSaturday) {
                            weekdayViews[d].setText("");
                        } else {
                            // getShortWeekdays is indexed by Calendar day constants starting at 1
                            // (SUNDAY), so column d uses d + 1.
                            weekdayViews[d].setText(weekdays[d + 1]);
                        }
                        weekdayRow.addView(weekdayViews[d]);
                    }
                    calendarLayout.addView(weekdayRow);
                    // The first month reuses cellLayouts[0]. Each later month moves to a fresh row
                    // index. That row index, and every one added per week, must stay below the 100
                    // cell layouts.
                    if (i != 0) {
                        row++;
                    }
                    calendarLayout.addView(cellLayouts[row]);
                    week = weekOfYear;
                }
                // A change in WEEK_OF_YEAR starts a new row, so one row holds one week.
                if (weekOfYear != week) {
                    row++;
                    cellLayouts[row] = new RelativeLayout(this);
                    calendarLayout.addView(cellLayouts[row]);
                    week = weekOfYear;
                }
                dateTV[i].setText(" " + dateHelper.formatDay(this, entryDates2[i].longValue()));
                if (entryCodes[i].equals("")) {
                    codeViews[i].setText("");
                } else {
                    for (int j = 0; j < 12; j++) {
                        if (entryCodes[i].equals(categoryCodes[j])) {
                            codeViews[i].setText(categoryLabels[j]);
                            if (colorByStatus)
                                codeViews[i].setTextColor(categoryColors[j]);
                            else
                                codeViews[i].setTextColor(ContextCompat.getColor(this, R.color.sectionDivider));
                        }
                    }
                }
                // Four pixels are taken off each side so neighbouring day cells keep a gap. Each
                // cell is two header rows tall.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cellWidth - 4, cellHeight * 2 - 4);
                // dayIndex runs 0 (Sunday) to 6 (Saturday) and matches the header columns. With
                // cellWidth 80, a Wednesday entry sits 240 px from the left.
                params.leftMargin = dayIndex * cellWidth;
                params.topMargin = 4;
                cellLayouts[row].addView(layoutItemList[i], params);
            }
        }
        bodyLayout.addView(calendarLayout);
    }

    public void saveAssignments() {
        // The saved string wraps the comma-separated scores in " ," and " ", so scores "90" and ""
        // save as " ,90,, ". Values containing a comma would shift every later field.
        String tempString = " ,";
        for (int i = 0; i < studentCount; i++)
            tempString += assignmentScores[i] + ",";
        tempString += " ";
        prefsEditor.putString("as" + classId + exportName, tempString);
        // commit() writes synchronously, so the value is stored before this method returns.
        prefsEditor.commit();
    }

    public void buildEntryList() {
        int counter = 0;
        DateTextHelper dateHelper = new DateTextHelper();
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(paddingUnit, paddingUnit * 3, paddingUnit, paddingUnit);
        LinearLayout[] row = new LinearLayout[entryCount];
        TextView[] date = new TextView[entryCount];
        TextView[] comment = new TextView[entryCount];
        int i = 0;
        while (i < entryCount) {
            if ((classFilter.equals("All")) || ((entryDates2[i] >= rangeStart) && (entryDates2[i] <= rangeEnd))) {
                // Only entries with non-blank text get a row, so counter never exceeds entryCount
                // and the arrays are large enough.
                if (!entryComments[i].equals("")) {
                    counter++;
                    row[counter - 1] = new LinearLayout(this);
                    date[counter - 1] = new TextView(this);
                    date[counter - 1].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    date[counter - 1].setPadding(paddingUnit, paddingUnit, paddingUnit * 2, paddingUnit);
                    date[counter - 1].setText(dateHelper.formatDate(this, entryDates2[i].longValue()) + " " + dateHelper.formatDay(this, entryDates2[i].longValue()));
                    comment[counter - 1] = new TextView(this);
                    comment[counter - 1].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    comment[counter - 1].setPadding(paddingUnit * 2, paddingUnit, paddingUnit, paddingUnit);
                    // "*!" stands for a comma in stored text, because commas separate saved
                    // fields.
                    comment[counter - 1].setText(entryComments[i].replace("*!", ","));
                    date[counter - 1].setTextColor(ContextCompat.getColor(this, R.color.date));
                    comment[counter - 1].setTextColor(ContextCompat.getColor(this, R.color.sectionDivider));
                    row[counter - 1].addView(date[counter - 1]);
                    row[counter - 1].addView(comment[counter - 1]);
                    ll.addView(row[counter - 1]);
                }
            }
            i++;
        }
        bodyLayout.addView(ll);
    }

    public void saveAssignmentsAndComments() {
        int i = 0;
        // Scores and comments are saved under separate keys. Both use the same " ," ... " "
        // framing and one field per student.
        String tempString = " ,";
        String commentString = " ,";
        while (i < studentCount) {
            tempString += assignmentScores[i] + ",";
            commentString += assignmentComments[i] + ",";
            i++;
        }
        tempString += " ";
        commentString += " ";
        prefsEditor.putString("as" + classId + exportName, tempString);
        prefsEditor.putString("assignmentCom" + classId + exportName, commentString);
        prefsEditor.commit();
    }

    // Creates a bar chart where each entry is a bar; the height of a bar is the
    // running average of the entries up to and including it.
    public void buildBarChart() {
        int barWidth = (int) (30 * density);
        int height = (int) (density * 120);
        headerLayout2.removeAllViews();
        int count = 0;
        for (int i = 0; i < entryCount; i++)
            if ((classFilter.equals("All")) || (entryDates2[i] >= rangeStart && entryDates2[i] <= rangeEnd)) {
                count++;
            }
        if (count > 0) {
            headerLayout2.setVisibility(View.VISIBLE);
            this.bodyLayout.setVisibility(View.VISIBLE);
        } else {
            summaryText.setText(getString(R.string.noDataTimePeriod));
            headerLayout2.setVisibility(View.GONE);
            this.bodyLayout.setVisibility(View.GONE);
            return;
        }
        int total = 0;
        count = 0;
        int matchCount = 0;
        int[] gradeEntry = new int[entryCount];
        for (int i = 0; i < entryCount; i++) {
            if ((classFilter.equals("All")) || (entryDates2[i] >= rangeStart && entryDates2[i] <= rangeEnd)) {
                for (int j = 0; j < 12; j++) {
                    if (entryCodes[i].equals(categoryCodes[j]) && !categoryEnabled[j]) {
                        if (!categoryActive[j])
                            total += 100;
                        count++;
                    }
                }
                if (count > 0) {
                    // Total and count are not reset per entry, so each bar is the running average
                    // up to that entry: non-absence categories add 100, exempt ones are skipped. A
                    // zero average is stored as 1 so the bar is still drawn and the summary can
                    // read it as "0%".
                    gradeEntry[matchCount] = total / count;
                    if (gradeEntry[matchCount] == 0) gradeEntry[matchCount] = 1;
                } else
                    gradeEntry[matchCount] = 1;
                matchCount++;
            }
        }
        int padding = (int) (density * 5);
        int newSpace, space, width;
        if (screenWidth > 900) {
            // On wide screens the chart gets half the available height. A taller screen gets a
            // fixed 350 dp bar height.
            if (screenHeightDp > 650) height = (int) (350 * density);
            else height = screenHeightPx - (int) (370 * density);
            space = (int) ((screenWidthPx / 2) * 0.80 - paddingUnit * 4);
            // Bars share space; each bar has padding on both sides, and one extra pair is
            // reserved. For example, space 360, padding 10 and 5 bars give (360 - 120) / 5 = 48 px
            // per bar. matchCount is above zero here because the count > 0 check returned early
            // otherwise.
            newSpace = (space - (padding * (matchCount + 1) * 2)) / matchCount;
            // When bars would be narrower than 5 dp, side padding shrinks to 2 dp and the width is
            // recomputed.
            if (newSpace < (int) (5 * density)) {
                padding = (int) (2 * density);
                newSpace = (space - ((matchCount + 1) * padding * 2)) / matchCount;
            }
        } else {
            space = (int) ((screenWidthPx) * 0.80 - paddingUnit * 4);
            newSpace = (space - (padding * (matchCount + 1) * 2)) / matchCount;
            if (newSpace < (int) (5 * density)) {
                padding = (int) (2 * density);
                newSpace = (space - ((matchCount + 1) * padding * 2)) / matchCount;
            }
        }
        // Bars never exceed 30 dp but shrink to fit.
        if (newSpace <= barWidth) width = newSpace;
        else width = barWidth;
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.START | Gravity.BOTTOM);
        ll.setPadding(0, paddingUnit, 0, paddingUnit);
        ll.setLayoutParams(new LinearLayout.LayoutParams(space, paddingUnit * 3 + height));
        LinearLayout[] barLayout = new LinearLayout[matchCount];
        TextView[] bar = new TextView[matchCount];
        matchCount = 0;
        for (int i = 0; i < entryCount; i++) if ((classFilter.equals("All")) || (entryDates2[i] >= rangeStart && entryDates2[i] <= rangeEnd)) {
            barLayout[matchCount] = new LinearLayout(this);
            barLayout[matchCount].setPadding(padding, 0, padding, paddingUnit);
            barLayout[matchCount].setClipToPadding(false);
            bar[matchCount] = new TextView(this);
            // Bar height is a percentage of the chart height. At density 2 the default height is
            // 240 px, so an average of 50 gives a 120 px bar.
            bar[matchCount].setHeight((gradeEntry[matchCount] * height) / 100);
            bar[matchCount].setWidth(width);
            bar[matchCount].setText(" ");
            bar[matchCount].setElevation(5.0f);
            for (int j = 0; j < 12; j++)
                if (entryCodes[i].equals(categoryCodes[j])) {
                    bar[matchCount].setBackgroundColor(categoryColors[j]);
                }
            barLayout[matchCount].addView(bar[matchCount]);
            ll.addView(barLayout[matchCount]);
            matchCount++;
        }
        headerLayout2.addView(ll);
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setBackgroundColor(ContextCompat.getColor(this, R.color.barDivider));
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
        headerLayout2.addView(container);
        // chartContainer holds the category counts built by showCategoryCounts. It is re-attached
        // under the chart each time.
        headerLayout2.addView(chartContainer);
        matchCount--;
        // After the decrement this is the last bar, which averages every filtered entry. The value
        // 1 is the zero-average marker set above.
        if (gradeEntry[matchCount] == 1) summaryText.setText("0%");
        else summaryText.setText(getString(R.string.avg) + ": " + gradeEntry[matchCount] + "%");
    }

    public void saveAssignmentComments() {
        int i = 0;
        String tempString = " ,";
        while (i < studentCount) {
            tempString += assignmentComments[i] + ",";
            i++;
        }
        tempString += " ";
        prefsEditor.putString("assignmentCom" + classId + exportName, tempString);
        prefsEditor.commit();
    }

    public void updateNotesView() {
        headerLayout2.removeAllViews();
        if (nextIndex > 0) {
            headerLayout2.setVisibility(View.VISIBLE);
            headerLayout2.addView(contentLayout);
            // Wide screens get ten padding units above and below the notes.
            if (screenWidth > 900)
                contentLayout.setPadding(paddingUnit, paddingUnit * 10, paddingUnit, paddingUnit * 10);
            else contentLayout.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        } else headerLayout2.setVisibility(View.GONE);
        summaryText.setText("");
    }

    public void saveNotes() {
        String tempString = " ,";
        for (int i = 0; i < nextIndex; i++) {
            // Each note saves three fields in order: timestamp, text, status. One note saves as "
            // ,123,Hi,P, ".
            tempString += timestamps[i] + ",";
            tempString += noteTexts2[i] + ",";
            tempString += commentStatuses[i] + ",";
        }
        tempString += " ";
        prefsEditor.putString("sNotes" + classId + exportName, tempString);
        prefsEditor.commit();
    }

    public void buildNoteList() {
        int counter = 0;
        int year = 0, day = 0;
        DateTextHelper dateHelper = new DateTextHelper();
        bodyLayout.removeAllViews();
        // The day-group rows are reused, so their old children are removed before notes are
        // re-added.
        for (int i = 0; i < maxNotes; i++) {
            rowLayouts2[i].removeAllViews();
        }
        if (nextIndex > 0) bodyLayout.setVisibility(View.VISIBLE);
        else bodyLayout.setVisibility(View.GONE);
        int p = 0, c = 0;
        Calendar calendar = null;
        for (int i = p; i < nextIndex; i++)
            if (classFilter.equals("All") || (timestamps[i] >= rangeStart && timestamps[i] <= rangeEnd)) {
                // Stored note text uses "*!" for commas, since commas separate saved fields, and
                // "|" for line breaks. Both are turned back for display.
                gradeViews2[i].setText(noteTexts2[i].replace("*!", ",").replace("|", "\n"));
                if (colorByStatus)
                    if (commentStatuses[i].equals("N"))
                        gradeViews2[i].setTextColor(ContextCompat.getColor(this, R.color.progReportNegativeComment));
                    else if (commentStatuses[i].equals("P"))
                        gradeViews2[i].setTextColor(Color.rgb(100, 178, 100));
                    else gradeViews2[i].setTextColor(ContextCompat.getColor(this, R.color.sectionDivider));
                else
                    gradeViews2[i].setTextColor(ContextCompat.getColor(this, R.color.sectionDivider));
                // The first shown note always opens the first day group, with no spacer above it.
                if (c == 0) {
                    c++;
                    calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timestamps[i]);
                    year = calendar.get(Calendar.YEAR);
                    day = calendar.get(Calendar.DAY_OF_YEAR);
                    countViews[i].setText(dateHelper.formatDate(this, timestamps[i]) + " " + dateHelper.formatDay(this, timestamps[i]));
                    rowLayouts2[counter].addView(countViews[i]);
                    rowLayouts2[counter].addView(layoutButton[i]);
                    bodyLayout.addView(rowLayouts2[counter]);
                } else {
                    Calendar calendar_ = Calendar.getInstance();
                    calendar_.setTimeInMillis(timestamps[i]);
                    int year_ = calendar_.get(Calendar.YEAR);
                    int day_ = calendar_.get(Calendar.DAY_OF_YEAR);
                    // Both year and day-of-year are compared, because day-of-year alone repeats
                    // across years. Notes are expected in date order, so same-day notes are
                    // adjacent and share one row group.
                    if (!((year_ == year) && (day_ == day))) {
                        day = day_;
                        year = year_;
                        TextView gap = new TextView(this);
                        gap.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                        gap.setText(" ");
                        bodyLayout.addView(gap);
                        countViews[i].setText(dateHelper.formatDate(this, timestamps[i]) + " " + dateHelper.formatDay(this, timestamps[i]));
                        counter++;
                        rowLayouts2[counter].addView(countViews[i]);
                        rowLayouts2[counter].addView(layoutButton[i]);
                        bodyLayout.addView(rowLayouts2[counter]);
                    } else {
                        rowLayouts2[counter].addView(layoutButton[i]);
                    }
                }
            }
        TextView gap = new TextView(this);
        // A 50 dp blank space follows the last note group.
        gap.setHeight((int) (density * 50));
        bodyLayout.addView(gap);
        updateNoteCounts();
    }

    public void showEditDialog(final String type) {
        String[] select = {getString(R.string.entirePage), getString(R.string.visibleArea)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.shareProgReport) + firstNames[selectedIndex2] + " " + lastNames[selectedIndex2]);
        builder.setItems(select, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Option 0 exports the entire page and option 1 only the visible area.
                switch (which) {
                    case 0:
                        exportPdf(type);
                        break;
                    case 1:
                        generatePdf(type);
                        break;
                }
            }
        });
        builder.create().show();
    }

    public void updateGradeLegend() {
        // Only the five legend buckets are cleared and used. Bucket 0 is the lowest band and
        // bucket 4 the highest.
        for (int i = 0; i < 5; i++) gradeCounts[i] = 0;
        double d;
        for (int i = 0; i < studentCount; i++) {
            if ((classFilter.equals("All")) || (timestamps2[i] >= rangeStart && timestamps2[i] <= rangeEnd)) {
                // Blank and EXEMPT scores are left out of every bucket.
                if ((assignmentScores[i].equals("")) || (assignmentScores[i].equals("EXEMPT"))) {
                    continue;
                }
                if ((assignmentScores[i].equals("MISSING")) || (assignmentScores[i].equals("ABSENT"))) {
                    // MISSING and ABSENT count as lowest-band only for percentage grading. With
                    // recorded events they are not counted.
                    if (!hasRecordedEvents) gradeCounts[0]++;
                } else {
                    if (hasRecordedEvents) {
                        for (int j = 0; j < 5; j++)
                            if (assignmentScores[i].equals("S" + (j + 1))) gradeCounts[4 - j]++;
                    } else {
                        GradeCalculator gc = new GradeCalculator();
                        d = gc.getNumericGrade(this, assignmentScores[i], maxScores[i], classId);
                        // The gradeCutoffs are read as descending, with [0] the highest. With
                        // cutoffs {90, 80, 70, 60}, a 65% score lands in bucket 1.
                        if (d < gradeCutoffs[3]) gradeCounts[0]++;
                        else if (d < gradeCutoffs[2]) gradeCounts[1]++;
                        else if (d < gradeCutoffs[1]) gradeCounts[2]++;
                        else if (d < gradeCutoffs[0]) gradeCounts[3]++;
                        else gradeCounts[4]++;
                    }
                }
            }
        }
        chartContainer.removeAllViews();
        TextView[] gradeLabels = new TextView[12];
        int height = (int) (45 * density);
        for (int i = 0; i < 5; i++) {
            gradeLabels[i] = new TextView(this);
            gradeLabels[i].setPadding(paddingUnit, 0, paddingUnit, 0);
            gradeLabels[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            gradeLabels[i].setGravity(Gravity.CENTER);
            gradeLabels[i].setHeight(height);
            gradeLabels[i].setBackgroundResource(R.drawable.box);
            gradeLabels[i].setTextColor(Color.WHITE);
            // The mask drops the alpha byte, so parseColor yields an opaque colour. MULTIPLY then
            // tints the box drawable with it.
            String colorString = String.format("#%06X", (0xFFFFFF & this.eventStyles[4 - i]));
            gradeLabels[i].getBackground().setColorFilter(Color.parseColor(colorString), PorterDuff.Mode.MULTIPLY);
            if (hasRecordedEvents) {
                gradeLabels[i].setText("     " + eventLabels[4 - i] + "     \n" + gradeCounts[i]);
                // Event buckets whose label is blank are not shown in the legend.
                if (!eventLabels[4 - i].equals("")) chartContainer.addView(gradeLabels[i]);
            } else {
                if (i == 0) gradeLabels[i].setText("   <" + gradeCutoffs[3] + "%   \n" + gradeCounts[i]);
                else if (i == 4)
                    gradeLabels[i].setText("  >=" + gradeCutoffs[0] + "%  \n" + gradeCounts[i]);
                else
                    gradeLabels[i].setText("  " + gradeCutoffs[4 - i] + "-" + gradeCutoffs[3 - i] + "%  \n" + gradeCounts[i]);
                chartContainer.addView(gradeLabels[i]);
            }
        }
    }

    public int displayedEntryCount;
    public boolean otherDocsAppInstalled;
    public boolean googleDocsInstalled;
    public boolean[] categoryFlags = new boolean[12];
    public String[] defaultCategoryColors = {"#3D8E25", "#B14143", "#DF713B", "#FF7A7A", "#FFCE89", "#3A3B92", "#B4B4B4", "#646464",
            "#8A45AE", "#57AFE3", "#89DD83", "#1E1E1E"};
    public String[] eventValues = new String[5];
    public int matchCount = 0;
    /**
     * Receives the class slot numbers k found by updateStudentSelection. Its 20 slots match
     * maxClassSize, so that loop cannot overrun it.
     */
    public int[] studentClassSlots = new int[20];
    public String[] parentTwoPhones = new String[200];
    public String[] parentTwoContactModes = new String[200];

    // attendance code of each entry
    public String[] entryCodes = new String[200];

    // Course names
    public String[] courseNames = new String[20];

    public TextView[] dateViews = new TextView[200];
    public LinearLayout[] commentRowLayouts = new LinearLayout[200];
    public String[] negativeEvents = new String[10];

    // Gmail related fields
    public String gmailAccountName;
    public boolean gmailReady;

    public int[] categoryCounts = new int[12];

    public String activeTab = "";
    public boolean hasWhatsApp = false;
    public boolean hasWhatsAppBusiness = false;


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
                    // An entry counts only when its code equals a category code exactly.
                    if (entryCodes[a].equals(categoryCodes[b]))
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

        alert8.setTitle(cardTitles[entryOrder[index]].replace("*!",","));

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
        if (inputMethod == null || !inputMethod.contains("com.sec.android.inputmethod")) {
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
        input1.setText(new GradeCalculator().getGradeDisplay(this, storedScore, classId));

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

                    pointsEarned[x] = totalsArray[x * 2];
                    pointsPossible[x] = totalsArray[(x * 2) + 1];
                    assignmentComments3[x] = lg + " (" + formatDecimal(totalsArray[x * 2] * 100 / totalsArray[(x * 2) + 1]) + "%)";
                }
                else {
                    pointsEarned[x] = totalsArray[x * 2];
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
                    // Google's server unless the system property gmail.rootUrl names another
                    .setRootUrl(System.getProperty("gmail.rootUrl", Gmail.DEFAULT_ROOT_URL))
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
                studentClassSlots[matchCount] = k;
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
        if (countryCode.equals("")) countryCode = getDial(market6);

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

    public TextView infoText;
    public boolean scoreOnly;
    public boolean reportFlag;
    public TextView counterOne;
    public WebView pdfWebView;
    public long pendingStartDate;
    public long pendingEndDate;
    public DateDialog dateDialog;
    public int optionCount;
    public String[] attendanceTexts = new String[12];
    public String[] gradeLevels = new String[200];
    public String[] studentComments = new String[200];
    public String[] entryNotes = new String[200];
    public LinearLayout[] cardLayouts = new LinearLayout[200];
    public LinearLayout[] rowLayouts = new LinearLayout[200];
    public LinearLayout[] bodyLayouts = new LinearLayout[200];
    public TextView[] cellTextViews = new TextView[200];
    public ImageView[] statusIcons = new ImageView[200];

    public interface OnChoiceListener {
        void onChoice(int year, int month, int day);
    }

    // dialog for choosing a custom report date range
    public void showCustomDateRangeDialog() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        // Zero means no range has been stored yet. The dialog then starts both ends at the current
        // time.
        long startMillis = pendingStartDate = rangeStart;
        pendingEndDate = rangeEnd;
        if (startMillis == 0L) {
            pendingStartDate = System.currentTimeMillis();
        }
        if (pendingEndDate == 0L) {
            pendingEndDate = System.currentTimeMillis();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int labelWidth = (int) (density * 140.0F);
        LinearLayout startRow = new LinearLayout(this);
        startRow.setOrientation(LinearLayout.HORIZONTAL);
        int startRowPadding = paddingUnit;
        startRow.setPadding(startRowPadding * 2, startRowPadding * 2, startRowPadding, startRowPadding);
        TextView startLabel = new TextView(this);
        startLabel.setText(getString(2131887215) + ":");
        startLabel.setWidth(labelWidth);
        int startLabelPadding = paddingUnit;
        startLabel.setPadding(startLabelPadding, startLabelPadding, startLabelPadding * 4, startLabelPadding);
        startLabel.setTextSize(16.0F);
        (this.startDateText = new TextView(this)).setText(getString(2131887082));
        TextView startText = this.startDateText;
        int startTextPadding = paddingUnit;
        startText.setPadding(startTextPadding, startTextPadding, startTextPadding, startTextPadding);
        this.startDateText.setTextColor(ContextCompat.getColor(this, 2131099755));
        this.startDateText.setTextSize(16.0F);
        this.startDateText.setText(dateFormat.format(new Date(pendingStartDate)));
        this.startDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProgressReport report = ProgressReport.this;
                report.dateTarget = "startDate";
                // Seed the shared calendar with the pending value so the picker opens on it.
                // dateTarget tells the picker callback which field to update.
                report.calendar.setTimeInMillis(report.pendingStartDate);
                ProgressReport.this.showDatePicker();
            }
        });
        startRow.addView(startLabel);
        startRow.addView(this.startDateText);
        LinearLayout endRow = new LinearLayout(this);
        endRow.setOrientation(LinearLayout.HORIZONTAL);
        int endRowPadding = paddingUnit;
        endRow.setPadding(endRowPadding * 2, endRowPadding, endRowPadding, endRowPadding);
        TextView endLabel = new TextView(this);
        endLabel.setText(getString(2131886495) + ":");
        endLabel.setWidth(labelWidth);
        int endLabelPadding = paddingUnit;
        endLabel.setPadding(endLabelPadding, endLabelPadding, endLabelPadding * 4, endLabelPadding);
        endLabel.setTextSize(16.0F);
        (this.endDateText = new TextView(this)).setText(getString(2131887082));
        this.endDateText.setWidth(labelWidth);
        TextView endText = this.endDateText;
        int endTextPadding = paddingUnit;
        endText.setPadding(endTextPadding, endTextPadding, endTextPadding, endTextPadding);
        this.endDateText.setTextColor(ContextCompat.getColor(this, 2131099755));
        this.endDateText.setTextSize(16.0F);
        this.endDateText.setText(dateFormat.format(new Date(pendingEndDate)));
        this.endDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProgressReport report = ProgressReport.this;
                report.dateTarget = "endDate";
                report.calendar.setTimeInMillis(report.pendingEndDate);
                ProgressReport.this.showDatePicker();
            }
        });
        endRow.addView(endLabel);
        endRow.addView(this.endDateText);
        layout.addView(startRow);
        layout.addView(endRow);
        builder.setTitle(getString(2131887110)).setView(layout).setCancelable(false)
                .setPositiveButton(getString(2131887044), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                ProgressReport report = ProgressReport.this;
                // Any value other than "All" makes the views filter by rangeStart and rangeEnd.
                report.classFilter = "Custom";
                report.rangeStart = report.pendingStartDate;
                report.rangeEnd = report.pendingEndDate;
                String startString = dateFormat.format(new Date(ProgressReport.this.pendingStartDate));
                String endString = dateFormat.format(new Date(ProgressReport.this.pendingEndDate));
                ProgressReport.this.dateRangeLabel.setText(startString + " - " + endString);
                ProgressReport report1 = ProgressReport.this;
                report1.prefsEditor.putString("dateRangeString", report1.classFilter);
                ProgressReport report2 = ProgressReport.this;
                report2.prefsEditor.putLong("reportStartDate", report2.rangeStart);
                ProgressReport report3 = ProgressReport.this;
                report3.prefsEditor.putLong("reportEndDate", report3.rangeEnd);
                // commit writes synchronously, so the stored range is in place before it is
                // applied and the report is rebuilt.
                ProgressReport.this.prefsEditor.commit();
                ProgressReport.this.refreshTabs();
                ProgressReport.this.updateAssignmentSummary();
            }
        }).setNegativeButton(getString(2131886435), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {}
        });
        Dialog dialog = builder.create();
        dialog.show();
        // On screens 600 dp or wider the dialog is fixed at 500 dp wide, its height wrapping the
        // content.
        if (screenWidth >= 600) {
            dialog.getWindow().setLayout((int) (density * 500.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    // count positive and negative notes inside the selected date range
    public void updateNoteCounts() {
        int positiveCount = 0;
        int negativeCount = 0;
        for (int index = 0; index < nextIndex; index++) {
            // With "All" every note counts. Otherwise both ends of the range are inclusive.
            if (!classFilter.equals("All")) {
                long timestamp = this.timestamps[index];
                if (timestamp < rangeStart || timestamp > rangeEnd) {
                    continue;
                }
            }
            // Types other than "P" and "N" are counted in neither total.
            if (commentStatuses[index].equals("P")) {
                positiveCount++;
            }
            if (commentStatuses[index].equals("N")) {
                negativeCount++;
            }
        }
        counterOne.setText("" + positiveCount);
        counterTwo.setText("" + negativeCount);
    }

    public void showMessageDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message).setCancelable(true)
                .setNegativeButton(getString(2131886435), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {}
        });
        builder.create().show();
    }

    // popup menu of the attendance codes that have a label
    public void showCodeMenu(View view, int position) {
        PopupMenu menu = new PopupMenu(this, view);
        int count = 0;
        // The first pass only sizes the arrays. Categories with an empty label are left out of the
        // menu. Every label must be non-null.
        for (int index = 0; index < 12; index++) {
            if (!categoryLabels[index].equals("")) {
                count++;
            }
        }
        String[] titles = new String[count];
        String[] codes = new String[count];
        int[] colors = new int[count];
        int next = 0;
        for (int index = 0; index < 12; index++) {
            if (!categoryLabels[index].equals("")) {
                // Padding after the bracket shrinks as the label grows (4, 2 or 1 spaces), so the
                // descriptions roughly line up.
                if (categoryLabels[index].length() == 1) {
                    titles[next] = "(" + categoryLabels[index] + ")    " + attendanceTexts[index];
                } else if (categoryLabels[index].length() == 2) {
                    titles[next] = "(" + categoryLabels[index] + ")  " + attendanceTexts[index];
                } else {
                    titles[next] = "(" + categoryLabels[index] + ") " + attendanceTexts[index];
                }
                codes[next] = categoryCodes[index];
                colors[next] = categoryColors[index];
                next++;
            }
        }
        for (int index = 0; index < count; index++) {
            // The item id is the index into codes and colors, so ids run from 0 to count - 1 in
            // the same order.
            menu.getMenu().add(0, index, 0, titles[index]);
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                for (int index = 0; index < 12; index++) {
                    // The chosen code is mapped back to its category index to find the label shown
                    // in the cell.
                    if (codes[item.getItemId()].equals(ProgressReport.this.categoryCodes[index])) {
                        ProgressReport report = ProgressReport.this;
                        report.codeViews[position].setText(report.categoryLabels[index]);
                    }
                }
                ProgressReport report = ProgressReport.this;
                // With status colouring the text takes the category colour. Otherwise it takes a
                // fixed theme colour.
                if (report.colorByStatus) {
                    report.codeViews[position].setTextColor(Color.WHITE);
                    ProgressReport.this.codeViews[position].setTextColor(colors[item.getItemId()]);
                } else {
                    report.codeViews[position].setTextColor(ContextCompat.getColor(report, 2131099762));
                }
                // Store the code before saving, then recount and refresh the summary from the
                // stored codes.
                ProgressReport.this.entryCodes[position] = codes[item.getItemId()];
                ProgressReport.this.saveAttendance();
                ProgressReport.this.showCategoryCounts();
                ProgressReport.this.buildBarChart();
                return true;
            }
        });
        menu.show();
    }

    // message that offers to open the bulk e-mail settings
    public void showEmailSettingsPrompt(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message).setCancelable(true)
                .setPositiveButton(getString(2131887182), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                Intent intent = new Intent(ProgressReport.this, SettingsBulkEmailOptions.class);
                // The settings screen gets the same scale, device type and market values as this
                // screen.
                intent.putExtra("scale", ProgressReport.this.density);
                intent.putExtra("deviceType", ProgressReport.this.deviceType);
                intent.putExtra("market", ProgressReport.this.market);
                ProgressReport.this.startActivity(intent);
            }
        }).setNegativeButton(getString(2131886435), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {}
        });
        builder.create().show();
    }

    // render the report html to a pdf, then view, e-mail or otherwise hand it on
    public void exportPdf(String action) {
        // Characters not allowed in file names are replaced by "-" so names and IDs cannot break
        // the path. Example: "A/B" becomes "A-B".
        String studentPart = firstNames[selectedIndex2].replaceAll("[\\\\/?:\"*><|]", "-") + "_"
                + lastNames[selectedIndex2].replaceAll("[\\\\/?:\"*><|]", "-") + "_"
                + studentIds[selectedIndex2].replaceAll("[\\\\/?:\"*><|]", "-");
        String periodPart = courseNames[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
        File pdfFile = new File(getExternalFilesDir(null) + "/PDF/ProgressReports/" + studentPart + "_" + periodPart
                + "_Progress_Report.pdf");
        if (pdfFile.exists()) {
            pdfFile.delete();
        }
        buildHtml(firstNames[selectedIndex2], lastNames[selectedIndex2], studentIds[selectedIndex2], selectedIndex);
        (pdfWebView = new WebView(this)).layout(0, 0, 1000, 1400);
        pdfWebView.getSettings().setLoadWithOverviewMode(true);
        pdfWebView.getSettings().setUseWideViewPort(true);
        pdfWebView.loadDataWithBaseURL("http://www.reportapp.example", htmlContent, "text/html", "utf-8", null);
        pdfWebView.setPictureListener(new WebView.PictureListener() {
            public boolean rescaled = false;

            @Override
            public void onNewPicture(WebView view, Picture picture) {
                // Wait until loading has finished and there is measurable content, because earlier
                // pictures may be partial.
                if (view.getProgress() == 100 && view.getContentHeight() > 0) {
                    // shrink content taller than one page once, then wait for the next picture
                    if (view.getContentHeight() > 1400 && !rescaled) {
                        // Integer division gives the zoom percent that fits the content into the
                        // 1400 px page, less one for rounding. Example: height 2800 gives 140000 /
                        // 2800 - 1 = 49.
                        view.setInitialScale(140000 / view.getContentHeight() - 1);
                        view.getSettings().setLoadWithOverviewMode(false);
                        view.getSettings().setUseWideViewPort(false);
                        view.invalidate();
                        rescaled = true;
                        return;
                    }
                    // Detach first so later pictures cannot start a second print of the same file.
                    view.setPictureListener(null);
                    ProgressReport report = ProgressReport.this;
                    // This relative path must name the same file as pdfFile, because onSaved
                    // builds the shared URI from pdfFile and not from the saved path.
                    WebViewPdfSaver.savePdf(report, report.pdfWebView, report.getExternalFilesDir(null),
                            "/PDF/ProgressReports/" + studentPart + "_" + periodPart + "_Progress_Report.pdf", false,
                            new WebViewPdfSaver.Callback() {
                        @Override
                        public void onSuccess(String path) {
                            // The authority is the package name plus ".provider". It must
                            // match the FileProvider declared for this app, or getUriForFile
                            // throws.
                            Uri uri = FileProvider.getUriForFile(ProgressReport.this,
                                    ProgressReport.this.getApplicationContext().getPackageName() + ".provider",
                                    pdfFile);
                            if (action.equals("view")) {
                                ProgressReport.this.hideProgressDialog();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, "application/pdf");
                                // The Google Docs package is used only when it is known to be
                                // installed. Otherwise the system picks the viewer.
                                if (ProgressReport.this.googleDocsInstalled) {
                                    intent.setPackage("com.google.android.apps.docs");
                                }
                                // Without this read grant the
                                // viewer cannot open the content URI.
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // The save ends on a device after savePdf has returned, so a
                                // missing viewer is caught here.
                                try {
                                    ProgressReport.this.startActivity(intent);
                                } catch (ActivityNotFoundException exception) {
                                    ProgressReport.this.showPdfViewerMissing();
                                }
                                return;
                            }
                            if (action.equals("email")) {
                                ProgressReport.this.emailReportPdf(uri);
                                return;
                            }
                            ProgressReport.this.showItemChooser();
                        }

                        @Override
                        public void onFailure() {}
                    });
                }
            }
        });
    }

    // popup menu of the saved options that fills the given field
    public void showOptionMenu(View view, EditText target) {
        PopupMenu menu = new PopupMenu(this, view);
        for (int index = 0; index < optionCount; index++) {
            menu.getMenu().add(0, index, 0, optionLabels[index]);
        }
        // Three fixed entries follow the saved options, with ids optionCount to optionCount + 2.
        // Every item, fixed or saved, just copies its title into target.
        menu.getMenu().add(0, optionCount, 0, getString(2131886775));
        menu.getMenu().add(0, optionCount + 1, 0, getString(2131886085));
        menu.getMenu().add(0, optionCount + 2, 0, getString(2131886507));
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                target.setText(item.getTitle());
                return true;
            }
        });
        menu.show();
    }

    // format without decimals using the chosen separator
    public String formatScore(Float value) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // Any setting other than "." selects the comma-decimal style.
        if (decimalSeparator.equals(".")) {
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
        } else {
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
        }
        DecimalFormat format = new DecimalFormat("###,###.###", symbols);
        format.setRoundingMode(RoundingMode.HALF_UP);
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(0);
        return format.format(value);
    }

    // date picker for a note date or the start or end of the range
    public void showDatePicker() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        (dateDialog = DateDialog.newInstance(this, new OnChoiceListener() {
            public boolean handled = false;

            @Override
            public void onChoice(int year, int month, int day) {
                // Only the first choice from this dialog instance is applied. Any repeat callback
                // is ignored.
                if (!handled) {
                    Calendar now = Calendar.getInstance();
                    if (ProgressReport.this.dateTarget.equals("notes")) {
                        // The note gets the picked day at the current time of day, so notes on the
                        // same day still keep an order.
                        int hour = now.get(Calendar.HOUR_OF_DAY);
                        int minute = now.get(Calendar.MINUTE);
                        int second = now.get(Calendar.SECOND);
                        Calendar chosen = Calendar.getInstance();
                        chosen.set(year, month, day, hour, minute, second);
                        ProgressReport report = ProgressReport.this;
                        report.timestamps[report.pendingPosition] = chosen.getTimeInMillis();
                        // A changed timestamp can move the note, so sort before redrawing.
                        ProgressReport.this.sortByTimestamp2();
                        ProgressReport.this.buildNoteList();
                    }
                    if (ProgressReport.this.dateTarget.equals("startDate")) {
                        Calendar chosen = Calendar.getInstance();
                        // The range starts at 00:00:00 of the chosen day, so notes from that whole
                        // day are at or after it.
                        chosen.set(year, month, day, 0, 0, 0);
                        ProgressReport.this.pendingStartDate = chosen.getTimeInMillis();
                        String dateString = new SimpleDateFormat("d MMM yyyy", Locale.getDefault())
                                .format(new Date(ProgressReport.this.pendingStartDate));
                        ProgressReport.this.startDateText.setText(dateString);
                    }
                    if (ProgressReport.this.dateTarget.equals("endDate")) {
                        Calendar chosen = Calendar.getInstance();
                        chosen.set(year, month, day, 0, 0, 0);
                        // To 23:59:59 so the whole end day is included
                        ProgressReport.this.pendingEndDate = chosen.getTimeInMillis() + 86399000L;
                        String dateString = new SimpleDateFormat("d MMM yyyy", Locale.getDefault())
                                .format(new Date(ProgressReport.this.pendingEndDate));
                        ProgressReport.this.endDateText.setText(dateString);
                    }
                    handled = true;
                }
            }
        }, calendar)).show(transaction, "DateDialogForProgressReport");
    }

    // format with at most one decimal using the chosen separator
    public String formatDecimal(double value) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        if (decimalSeparator.equals(".")) {
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
        } else {
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
        }
        DecimalFormat format = new DecimalFormat("###,###.###", symbols);
        format.setRoundingMode(RoundingMode.HALF_UP);
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(1);
        return format.format(value);
    }

    // open the floating action menu
    public void openFabMenu() {
        Drawable drawable = getDrawable(2131231083);
        // Multiplying by white leaves the drawable's own colours as they are.
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        actionButton.setImageDrawable(drawable);
        // The rows accept clicks only while the menu is open.
        firstActionRow.setClickable(true);
        emailButtonLayout.setClickable(true);
        saveButtonLayout.setClickable(true);
        hintText.setVisibility(View.VISIBLE);
        firstActionWrapper.startAnimation(fabShowAnimation);
        emailMenuLayout.startAnimation(emailMenuAnimation);
        saveMenuLayout.startAnimation(pageShowAnimation);
    }

    // remove a note and shift the later ones down
    public void deleteNote(int index) {
        int count;
        while (true) {
            count = this.nextIndex;
            if (index >= count - 1) {
                break;
            }
            long[] timestamps = this.timestamps;
            int next = index + 1;
            timestamps[index] = timestamps[next];
            String[] texts = this.noteTexts2;
            texts[index] = texts[next];
            String[] types = this.commentStatuses;
            types[index] = types[next];
            index = next;
        }
        count--;
        this.nextIndex = count;
        saveNotes();
        // The empty-state view is set up before the list is redrawn.
        if (this.nextIndex == 0) {
            updateNotesView();
        }
        buildNoteList();
    }

    // offer to install a pdf viewer
    public void showPdfViewerMissing() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(2131886124)).setMessage(getString(2131886915)).setCancelable(true)
                .setPositiveButton(getString(2131886907), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                Uri uri = Uri.parse("market://details?id=com.google.android.apps.pdfviewer");
                ProgressReport.this.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        }).setNegativeButton(getString(2131886435), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {}
        });
        builder.create().show();
    }

    /**
     * position is a display row, and entryOrder maps it to the entry index used by
     * assignmentScores and maxScores.
     */
    public void updateScoreCell(int position) {
        GradeCalculator calculator = new GradeCalculator();
        String display = calculator.getGradeDisplay(this, assignmentScores[entryOrder[position]], classId);
        int scoreColor = calculator.getGradeColor(this, assignmentScores[entryOrder[position]], maxScores[entryOrder[position]], classId);
        // An empty grade display shows placeholder text on a neutral background colour instead of
        // the score colour.
        if (display.equals("")) {
            gradeViews[position].setText(getString(2131886830));
            String colorHex;
            if (colorByStatus) {
                gradeViews[position].setTextColor(Color.WHITE);
                // Masking with 0xffffff drops the alpha, so the parsed colour is always opaque.
                // Example: 0x80FF0000 becomes "#FF0000", which parses to 0xFFFF0000.
                colorHex = String.format("#%06X", ContextCompat.getColor(this, 2131099650) & 0xffffff);
            } else {
                gradeViews[position].setTextColor(ContextCompat.getColor(this, 2131099762));
                colorHex = String.format("#%06X", ContextCompat.getColor(this, 2131099749) & 0xffffff);
            }
            gradeViews[position].getBackground().setColorFilter(Color.parseColor(colorHex), PorterDuff.Mode.MULTIPLY);
            return;
        }
        // scoreOnly shows just the grade. Otherwise the entry's maximum follows after " / ".
        if (scoreOnly) {
            gradeViews[position].setText(display);
        } else {
            try {
                gradeViews[position].setText(display + " / " + maxScores[entryOrder[position]]);
            } catch (NumberFormatException exception) {
                gradeViews[position].setText(display);
            }
        }
        // Status colouring tints the cell with the calculator's colour for this score. Otherwise
        // it uses the same opaque neutral colour as an empty cell.
        if (colorByStatus) {
            gradeViews[position].setTextColor(Color.WHITE);
            gradeViews[position].getBackground().setColorFilter(scoreColor, PorterDuff.Mode.MULTIPLY);
        } else {
            gradeViews[position].setTextColor(ContextCompat.getColor(this, 2131099762));
            String colorHex = String.format("#%06X", ContextCompat.getColor(this, 2131099749) & 0xffffff);
            gradeViews[position].getBackground().setColorFilter(Color.parseColor(colorHex), PorterDuff.Mode.MULTIPLY);
        }
    }

    public String titleString;
    public TextView headerText2;
    public TextView headerText3;
    public boolean includeFirstOption;
    public boolean emailSecondaryEnabled;
    public int itemPosition;
    public boolean dragMode;
    public int studentCount2;
    public boolean editMode;
    /**
     * Has 12 slots, one per colorHexes entry.
     */
    public int[] categoryColors = new int[12];
    public String[] emails = new String[maxEntries];

    /**
     * Builds one menu entry per non-empty event label, then four fixed entries. Every eventLabels
     * element must be non-null.
     */
    public void showStatusMenu(View anchorView, int index) {
        PopupMenu statusMenu = new PopupMenu(this, anchorView);
        int dynamicCount = 0;
        for (int j = 0; j < 5; j++) {
            if (!eventLabels[j].equals("")) {
                dynamicCount++;
            }
        }
        // The four extra slots hold the fixed MISSING, ABSENT, EXEMPT and clear entries, so the
        // arrays are filled exactly.
        int totalCount = dynamicCount + 4;
        String[] menuLabels = new String[totalCount];
        String[] statusKeys = new String[totalCount];
        int pos = 0;
        for (int j = 0; j < 5; j++) {
            if (!eventLabels[j].equals("")) {
                menuLabels[pos] = eventLabels[j];
                // Keys use the label's original slot, not its menu position. Labels in slots 1 and
                // 3 only give keys S1 and S3 at menu ids 0 and 1.
                statusKeys[pos] = "S" + (j + 1);
                pos++;
            }
        }
        menuLabels[pos] = getString(2131886775);
        statusKeys[pos] = "MISSING";
        pos++;
        menuLabels[pos] = getString(2131886085);
        statusKeys[pos] = "ABSENT";
        pos++;
        menuLabels[pos] = getString(2131886507);
        statusKeys[pos] = "EXEMPT";
        pos++;
        menuLabels[pos] = getString(2131886489);
        // An empty key clears the stored score.
        statusKeys[pos] = "";
        pos++;

        for (int j = 0; j < pos; j++) {
            // The menu item id is the index into statusKeys that the click handler reads back.
            statusMenu.getMenu().add(0, j, 0, menuLabels[j]);
        }

        statusMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The score goes to the mapped storage slot. The cell refresh and the row views
                // use the display row.
                assignmentScores[entryOrder[index]] = statusKeys[menuItem.getItemId()];
                updateScoreCell(index);
                saveAssignments();
                summaryText.setText(buildSummaryText());
                updateGradeLegend();
                buildChart();
                return true;
            }
        });
        statusMenu.show();
    }

    /**
     * Edits the one-line comment for a display row.
     */
    public void showNoteDialog(final int index) {
        AlertDialog.Builder noteDialog = new AlertDialog.Builder(this);
        noteDialog.setTitle(cardTitles[entryOrder[index]].replace("*!", ",") + " " + getString(2131886321));

        LinearLayout dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.setPadding(paddingUnit * 2, paddingUnit, paddingUnit * 2, paddingUnit);

        final EditText noteInput = new EditText(this);
        noteInput.setSingleLine(true);
        noteInput.setMaxLines(2);
        noteInput.setHint(getString(2131886100));
        noteInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Stored text holds "*!" in place of commas. It is turned back into commas for editing.
        noteInput.setText(assignmentComments[entryOrder[index]].replace("*!", ","));
        // Places the cursor at the end of the existing text.
        noteInput.setSelection(noteInput.length(), noteInput.length());
        dialogLayout.addView(noteInput);
        noteDialog.setView(dialogLayout);

        noteDialog.setPositiveButton(getString(2131887044), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String commentText = noteInput.getText().toString();
                // An empty comment shows the hint text in italic with the placeholder colour
                // instead of blank text.
                if (commentText.equals("")) {
                    commentButtons[index].setText(getString(2131886100));
                    commentButtons[index].setTypeface(null, Typeface.ITALIC);
                    commentButtons[index].setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099761));
                } else {
                    commentButtons[index].setText(commentText);
                    commentButtons[index].setTypeface(null, Typeface.NORMAL);
                    commentButtons[index].setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099763));
                }
                // Commas become "*!" and line breaks become spaces, so the saved comment never
                // holds a comma or a line break.
                assignmentComments[entryOrder[index]] = noteInput.getText().toString().replace(",", "*!").replace("\n", " ").replace("\r", " ");

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(noteInput.getWindowToken(), 0);
                saveAssignmentComments();
            }
        });

        noteDialog.setNegativeButton(getString(2131886270), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(noteInput.getWindowToken(), 0);
            }
        });

        Dialog dialog = noteDialog.create();
        // Lets the dialog resize above the keyboard instead of being covered by it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        noteInput.requestFocus();
    }

    public void showSubscriptionDialog(String message) {
        AlertDialog.Builder subscriptionDialog = new AlertDialog.Builder(this);
        subscriptionDialog.setTitle(getString(2131886124)).setMessage(message).setCancelable(true)
                .setPositiveButton(getString(2131887263), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(ProgressReport.this, SettingsSubscription.class);
                        // The density travels under the extra key "scale".
                        intent.putExtra("scale", density);
                        intent.putExtra("deviceType", deviceType);
                        intent.putExtra("market", market);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(2131886435), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {}
                });
        subscriptionDialog.create().show();
    }

    /**
     * Edits or creates note slot index. For a new note, index is expected to be nextIndex, because
     * saving advances nextIndex to index + 1.
     */
    public void showCommentDialog(boolean isNewNote, final int index) {
        // Kept so Cancel can undo status taps on an existing note. The buttons write
        // commentStatuses immediately, not on OK.
        final String previousStatus = isNewNote ? "" : commentStatuses[index];
        String initialText = "";

        AlertDialog.Builder commentDialog = new AlertDialog.Builder(this);
        commentDialog.setMessage(getString(2131886462));

        LinearLayout dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.setPadding(paddingUnit * 2, paddingUnit, paddingUnit * 2, paddingUnit);

        final EditText noteInput = new EditText(this);
        noteInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        if (!isNewNote) {
            // Notes store commas as "*!" and line breaks as "|". Both are reversed for editing.
            initialText = noteTexts2[index].replace("*!", ",").replace("|", "\n");
            noteInput.setText(initialText);
        }
        noteInput.setMaxLines(4);
        noteInput.setSingleLine(false);
        dialogLayout.addView(noteInput);

        // Widths are in pixels. With density 2 the three buttons are 180, 240 and 180 px wide.
        int halfWidth = (int) (100 * density);
        final TextView passButton = new TextView(this);
        final TextView naButton = new TextView(this);
        final TextView exemptButton = new TextView(this);

        passButton.setText(getString(2131886955));
        passButton.setWidth(halfWidth - 20);
        passButton.setPadding(paddingUnit * 2, paddingUnit, paddingUnit * 2, paddingUnit);
        passButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentStatuses[index] = "P";
                passButton.setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099674));
                passButton.setTypeface(null, Typeface.BOLD);
                naButton.setTextColor(Color.rgb(100, 100, 100));
                naButton.setTypeface(null, Typeface.NORMAL);
                exemptButton.setTextColor(Color.rgb(100, 100, 100));
                exemptButton.setTypeface(null, Typeface.NORMAL);
            }
        });

        naButton.setText(getString(2131886793));
        naButton.setPadding(paddingUnit * 2, paddingUnit, paddingUnit * 2, paddingUnit);
        naButton.setWidth(halfWidth + 40);
        naButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentStatuses[index] = "N";
                passButton.setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099761));
                exemptButton.setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099761));
                passButton.setTypeface(null, Typeface.NORMAL);
                naButton.setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099756));
                naButton.setTypeface(null, Typeface.BOLD);
                exemptButton.setTypeface(null, Typeface.NORMAL);
            }
        });

        exemptButton.setText(getString(2131886795));
        exemptButton.setWidth(halfWidth - 20);
        exemptButton.setPadding(paddingUnit * 2, paddingUnit, paddingUnit * 2, paddingUnit);
        exemptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button stores an empty status. The display code below treats any value
                // other than "P" or "N" the same way.
                commentStatuses[index] = "";
                passButton.setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099761));
                naButton.setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099761));
                exemptButton.setTextColor(ContextCompat.getColor(ProgressReport.this, 2131099762));
                passButton.setTypeface(null, Typeface.NORMAL);
                naButton.setTypeface(null, Typeface.NORMAL);
                exemptButton.setTypeface(null, Typeface.BOLD);
            }
        });

        if (isNewNote) {
            commentStatuses[nextIndex] = "";
        }

        // Highlights whichever of the three statuses is current when the dialog opens.
        if (commentStatuses[index].equals("P")) {
            passButton.setTypeface(null, Typeface.BOLD);
            naButton.setTypeface(null, Typeface.NORMAL);
            exemptButton.setTypeface(null, Typeface.NORMAL);
            passButton.setTextColor(ContextCompat.getColor(this, 2131099674));
            naButton.setTextColor(ContextCompat.getColor(this, 2131099761));
            exemptButton.setTextColor(ContextCompat.getColor(this, 2131099761));
        } else if (commentStatuses[index].equals("N")) {
            naButton.setTextColor(ContextCompat.getColor(this, 2131099756));
            passButton.setTextColor(ContextCompat.getColor(this, 2131099761));
            exemptButton.setTextColor(ContextCompat.getColor(this, 2131099761));
            passButton.setTypeface(null, Typeface.NORMAL);
            naButton.setTypeface(null, Typeface.BOLD);
            exemptButton.setTypeface(null, Typeface.NORMAL);
        } else {
            passButton.setTextColor(ContextCompat.getColor(this, 2131099761));
            naButton.setTextColor(ContextCompat.getColor(this, 2131099761));
            exemptButton.setTextColor(ContextCompat.getColor(this, 2131099762));
            passButton.setTypeface(null, Typeface.NORMAL);
            naButton.setTypeface(null, Typeface.NORMAL);
            exemptButton.setTypeface(null, Typeface.BOLD);
        }

        LinearLayout statusLayout = new LinearLayout(this);
        statusLayout.setGravity(Gravity.CENTER);
        statusLayout.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit * 2);
        statusLayout.addView(passButton);
        statusLayout.addView(naButton);
        statusLayout.addView(exemptButton);
        dialogLayout.addView(statusLayout);

        commentDialog.setView(dialogLayout);
        // Only the two buttons can close the dialog, so the Cancel path that restores the status
        // cannot be skipped.
        commentDialog.setCancelable(false);

        commentDialog.setPositiveButton(getString(2131887044), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Encoded the same way it is decoded above, so a reopened note shows the same
                // text.
                noteTexts2[index] = noteInput.getText().toString().replace(",", "*!").replace("\n", "|");
                if (isNewNote) {
                    // Only new notes get a creation time and advance nextIndex. Edits keep both.
                    timestamps[index] = System.currentTimeMillis();
                    nextIndex = index + 1;
                }
                saveNotes();
                // As with the quick notes, the first note brings up the counters.
                if (nextIndex == 1) updateNotesView();
                buildNoteList();
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(noteInput.getWindowToken(), 0);
            }
        });
        commentDialog.setNegativeButton(getString(2131886270), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A new note keeps whatever status was tapped even when cancelled.
                if (!isNewNote) {
                    commentStatuses[index] = previousStatus;
                }
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(noteInput.getWindowToken(), 0);
            }
        });

        Dialog dialog = commentDialog.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        noteInput.requestFocus();
    }

    /**
     * Orders rows by category using the locale's Collator, with ties kept in timestamp order.
     * Timestamps are compared with unboxing, so the first studentCount entries must be non-null.
     */
    public void sortByNameAndTime() {
        for (int i = 0; i < studentCount; i++) {
            entryOrder[i] = i;
        }

        boolean sorted;
        do {
            sorted = false;
            for (int i = 0; i < studentCount - 1; i++) {
                if (timestamps2[entryOrder[i]] > timestamps2[entryOrder[i + 1]]) {
                    int temp = entryOrder[i + 1];
                    entryOrder[i + 1] = entryOrder[i];
                    entryOrder[i] = temp;
                    sorted = true;
                }
            }
        } while (sorted);

        // Bubble sort swaps only on a strict greater-than, so it is stable. Rows with equal
        // categories keep the timestamp order from the first pass.
        Collator collator = Collator.getInstance();
        do {
            sorted = false;
            for (int i = 0; i < studentCount - 1; i++) {
                if (collator.compare(cardCategories[entryOrder[i]], cardCategories[entryOrder[i + 1]]) > 0) {
                    int temp = entryOrder[i + 1];
                    entryOrder[i + 1] = entryOrder[i];
                    entryOrder[i] = temp;
                    sorted = true;
                }
            }
        } while (sorted);
    }

    /**
     * Asks which of three options to include, then deletes any existing report files for every
     * student before regeneration starts.
     */
    public void exportSelectedPdfs() {
        String[] options = {getString(2131887242), getString(2131886924), getString(2131886123)};
        // Starts all false, matching the null initial checked state passed to the dialog.
        boolean[] selections = new boolean[3];

        AlertDialog.Builder optionsDialog = new AlertDialog.Builder(this);
        optionsDialog.setTitle(getString(2131886136));
        optionsDialog.setMultiChoiceItems(options, null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                if (isChecked) {
                    selections[which] = true;
                } else {
                    selections[which] = false;
                }
            }
        });

        optionsDialog.setPositiveButton(getString(2131887151), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int whichButton) {
                if (selections[0]) {
                    includeFirstOption = true;
                } else {
                    includeFirstOption = false;
                }
                if (selections[1]) {
                    emailPrimaryEnabled = true;
                } else {
                    emailPrimaryEnabled = false;
                }
                if (selections[2]) {
                    emailSecondaryEnabled = true;
                } else {
                    emailSecondaryEnabled = false;
                }

                // Backslash, slash, ?, :, quote, *, <, > and | become '-'. For example "Math/Sci"
                // becomes "Math-Sci". The names built below must match the names the report
                // generator writes, or old files remain.
                String courseName = courseNames[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");

                // Remove previously generated reports before regenerating them
                for (int i = 0; i < studentCount2; i++) {
                    String shortName = firstNames[i].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + lastNames[i].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + studentIds[i].replaceAll("[\\\\/?:\"*><|]", "-");
                    // Path form: <external
                    // files>/PDF/ProgressReports/First_Last_Id_Course_Progress_Report.pdf. The
                    // name parts are sanitized the same way.
                    File file = new File(getExternalFilesDir(null) + "/PDF/ProgressReports/" + shortName + "_" + courseName + "_Progress_Report.pdf");
                    if (file.exists()) {
                        file.delete();
                    }
                }
                showLoadingDialog();
            }
        });

        optionsDialog.setNegativeButton(getString(2131886270), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {}
        });
        optionsDialog.show();
    }

    /**
     * Stable ascending sort of the first studentCount rows by timestamp, starting from the
     * identity order. It is a bubble sort, so cost grows quadratically, with at most maxEntries
     * rows.
     */
    public void sortByTimestamp() {
        for (int i = 0; i < studentCount; i++) {
            entryOrder[i] = i;
        }

        boolean sorted;
        do {
            sorted = false;
            for (int i = 0; i < studentCount - 1; i++) {
                if (timestamps2[entryOrder[i]] > timestamps2[entryOrder[i + 1]]) {
                    int temp = entryOrder[i + 1];
                    entryOrder[i + 1] = entryOrder[i];
                    entryOrder[i] = temp;
                    sorted = true;
                }
            }
        } while (sorted);
    }

    public WebView pageWebView;
    public int chartHeight;
    public TextView messageView;
    public boolean playService;
    public String[] studentInfo = new String [200];
    public String[] parentOneNames = new String [200];
    public String[] parentOneInfo = new String [200];
    public String[] parentOneEmails = new String [200];
    public String[] parentTwoInfo = new String [200];
    public String[] parentTwoNames = new String [200];
    public String[] parentTwoEmails = new String [200];
    public String[] advisorInfo = new String [200];
    public String[] advisorEmail = new String [200];
    public int eventCount = 0;
    /**
     * Field initializers run top to bottom, so maxEntries must be declared above this line. If it
     * were declared later, sortOrder would be sized with 0.
     */
    public int[] sortOrder = new int [maxEntries];
    public String[] assignmentCategories = new String [200];

    public void shareReportPdf(Uri uri) {
        SimpleDateFormat formatter = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
        String timeStamp = formatter.format(new Date(System.currentTimeMillis()));

        // Determine how many addresses exist to create arrays
        int addressCount = 0;
        // This counting pass and the filling pass below must test the same fields in the same
        // order. If they differ, the arrays are mis-sized or a slot is left null. All four email
        // fields must be non-null, because equals is called on them.
        if (!studentEmails[selectedIndex2].equals("")) ++addressCount;
        if (!parentOneEmails[selectedIndex2].equals("")) ++addressCount;
        if (!parentTwoEmails[selectedIndex2].equals("")) ++addressCount;
        if (!advisorEmail[selectedIndex2].equals("")) ++addressCount;
        String[] addressNames = new String[addressCount];
        String[] addresses = new String[addressCount];
        int i = 0;
        // addressNames[k] and addresses[k] are filled together, so the dialog row index "which"
        // maps straight to recipient[which].
        if (!studentEmails[selectedIndex2].equals("")){
            addressNames[i] = firstNames[selectedIndex2] + " " + lastNames[selectedIndex2];
            addresses[i++] = studentEmails[selectedIndex2];
        }
        if (!parentOneEmails[selectedIndex2].equals("")) {
            addressNames[i] = getString(2131886918) + " 1 - " + parentOneNames[selectedIndex2];
            addresses[i++] = parentOneEmails[selectedIndex2];
        }
        if (!parentTwoEmails[selectedIndex2].equals("")) {
            addressNames[i] = getString(2131886918) + " 2 - " + parentTwoNames[selectedIndex2];
            addresses[i++] = parentTwoEmails[selectedIndex2];
        }
        if (!advisorEmail[selectedIndex2].equals("")) {
            addressNames[i] = getString(2131886119) + " - " + advisorNames[selectedIndex2];
            addresses[i++] = advisorEmail[selectedIndex2];
        }

        final boolean[] selectedEmails;
        // When no address is stored, the send intent goes out without EXTRA_EMAIL and the user
        // picks recipients in the mail app.
        if (addressCount == 0) {
            try
            {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, courseNames[selectedIndex] + " " + getString(2131886962));
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(2131886947) + " " + firstNames[selectedIndex2] + " " + lastNames[selectedIndex2] + "\n\n" + timeStamp);
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                emailIntent.setType("application/pdf");
                startActivity(emailIntent);
            }
            catch(ActivityNotFoundException ex)
            {
                showMessageDialog(getString(2131886124), getString(2131886826));
            }
        }
        else {
            final String[] recipient = addresses;
            selectedEmails = new boolean[addressCount];

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            // set the dialog title
            dialogBuilder.setTitle(getString(2131886481))

                    // specify the list array, the items to be selected by default (null for none),
                    // and the listener through which to receive callbacks when items are selected
                    .setMultiChoiceItems(addressNames,  null,
                            new DialogInterface.OnMultiChoiceClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which,
                                                    boolean isChecked) {
                                    if (isChecked) {
                                        // If the user checked the item, add it to the selected items
                                        selectedEmails[which] = true;
                                    } else {
                                        // Else, if the item is already in the array, remove it
                                        selectedEmails[which] = false;
                                    }
                                }
                            })
                    // Set the action buttons
                    .setPositiveButton(getString(2131887112), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            String sendTo = "";
                            // Each selected address is followed by a comma and all of them go into
                            // one string. For example, two picks give "a@x,b@y,", which is passed
                            // as a single-element EXTRA_EMAIL array. If nothing is checked, sendTo
                            // stays "" and the intent is still sent.
                            for (int i = 0; i < selectedEmails.length; i++) {
                                if (selectedEmails[i]) sendTo = sendTo + recipient[i] + ",";
                            }
                            // The time is read again here so the message shows when Send was
                            // pressed, not when the dialog opened.
                            String sentAt = formatter.format(new Date(System.currentTimeMillis()));

                            try
                            {
                                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {sendTo});
                                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, courseNames[selectedIndex] + " " + getString(2131886962));
                                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(2131886947) + " " + firstNames[selectedIndex2] + " " + lastNames[selectedIndex2] + "\n\n" + sentAt);
                                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                emailIntent.setType("application/pdf");
                                startActivity(emailIntent);
                            }
                            catch(ActivityNotFoundException ex)
                            {
                                showMessageDialog(getString(2131886124), getString(2131886826));
                            }
                        }
                    })
                    .setNegativeButton(getString(2131886270), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {}});

            // create the AlertDialog from the AlertDialog.Builder
            dialogBuilder.show();
        }
    }

    public void sortByTimestamp2() {
        boolean swapped;
        do {
            swapped = false;
            for (int i=0; i<nextIndex-1; ++i) {
                // timestamps, noteTexts2 and commentStatuses are parallel arrays, so all three are
                // swapped together to keep each note aligned with its status. Any new per-note
                // array has to be swapped here too. With nextIndex of 0 or 1 the inner loop never
                // runs.
                if (timestamps[i] > timestamps[i + 1]) {
                    // Then switch the sort order of entries #i and i+1
                    swapped = true;
                    // swap values
                    long temp1 = timestamps[i + 1];
                    timestamps[i + 1] = timestamps[i];
                    timestamps[i] = temp1;
                    String temp2 = noteTexts2[i + 1];
                    noteTexts2[i + 1] = noteTexts2[i];
                    noteTexts2[i] = temp2;
                    String temp3 = commentStatuses[i + 1];
                    commentStatuses[i + 1] = commentStatuses[i];
                    commentStatuses[i] = temp3;
                }}
        }
        while (swapped);

        // Notes are saved in their sorted order, so the stored order changes even when the caller
        // only wanted them displayed sorted.
        saveNotes();
    }

    public void emailReportPdf(Uri uri) {
        SimpleDateFormat formatter = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
        String timeStamp = formatter.format(new Date(System.currentTimeMillis()));

        // Determine how many addresses exist to create arrays
        int addressCount = 0;
        if (!studentEmails[selectedIndex2].equals("")) ++addressCount;
        if (!parentOneEmails[selectedIndex2].equals("")) ++addressCount;
        if (!parentTwoEmails[selectedIndex2].equals("")) ++addressCount;
        if (!advisorEmail[selectedIndex2].equals("")) ++addressCount;
        String[] addressNames = new String[addressCount];
        String[] addresses = new String[addressCount];
        int i = 0;
        if (!studentEmails[selectedIndex2].equals("")){
            addressNames[i] = firstNames[selectedIndex2] + " " + lastNames[selectedIndex2];
            addresses[i++] = studentEmails[selectedIndex2];
        }
        if (!parentOneEmails[selectedIndex2].equals("")) {
            addressNames[i] = getString(2131886918) + " 1 - " + parentOneNames[selectedIndex2];
            addresses[i++] = parentOneEmails[selectedIndex2];
        }
        if (!parentTwoEmails[selectedIndex2].equals("")) {
            addressNames[i] = getString(2131886918) + " 2 - " + parentTwoNames[selectedIndex2];
            addresses[i++] = parentTwoEmails[selectedIndex2];
        }
        if (!advisorEmail[selectedIndex2].equals("")) {
            addressNames[i] = getString(2131886119) + " - " + advisorNames[selectedIndex2];
            addresses[i++] = advisorEmail[selectedIndex2];
        }

        final boolean[] selectedEmails;
        // Unlike shareReportPdf, the subject here carries no course name, in both this branch and
        // the dialog branch.
        if (addressCount == 0) {
            try
            {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(2131886962));
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(2131886947) + " " + firstNames[selectedIndex2] + " " + lastNames[selectedIndex2] + "\n\n" + timeStamp);
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                emailIntent.setType("application/pdf");
                startActivity(emailIntent);
            }
            catch(ActivityNotFoundException ex)
            {
                showMessageDialog(getString(2131886124), getString(2131886826));
            }
        }
        else {
            final String[] recipient = addresses;
            selectedEmails = new boolean[addressCount];

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // set the dialog title
            builder.setTitle(getString(2131886481))

                    // specify the list array, the items to be selected by default (null for none),
                    // and the listener through which to receive callbacks when items are selected
                    .setMultiChoiceItems(addressNames,  null,
                            new DialogInterface.OnMultiChoiceClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which,
                                                    boolean isChecked) {
                                    if (isChecked) {
                                        // If the user checked the item, add it to the selected items
                                        selectedEmails[which] = true;
                                    } else {
                                        // Else, if the item is already in the array, remove it
                                        selectedEmails[which] = false;
                                    }
                                }
                            })
                    // Set the action buttons
                    .setPositiveButton(getString(2131887112), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Unlike shareReportPdf, the separator comes from preferences and
                            // defaults to ";" when "emailSeparator" is unset. For example, two
                            // picks give "a@x;b@y;".
                            String separator = prefs.getString("emailSeparator", ";");
                            String sendTo = "";
                            for (int i = 0; i < selectedEmails.length; i++) {
                                if (selectedEmails[i]) sendTo = sendTo + recipient[i] + separator;
                            }
                            String sentAt = formatter.format(new Date(System.currentTimeMillis()));

                            try
                            {
                                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {sendTo});
                                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(2131886962));
                                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(2131886947) + " " + firstNames[selectedIndex2] + " " + lastNames[selectedIndex2] + "\n\n" + sentAt);
                                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                emailIntent.setType("application/pdf");
                                startActivity(emailIntent);
                            }
                            catch(ActivityNotFoundException ex)
                            {
                                showMessageDialog(getString(2131886124), getString(2131886826));
                            }
                        }
                    })
                    .setNegativeButton(getString(2131886270), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {}});

            // create the AlertDialog from the AlertDialog.Builder
            builder.show();
        }
    }

    public void sortByNameAndValue() {
        for (int i=0; i<eventCount; ++i) {
            sortOrder[i] = i;
        }

        boolean swapped;
        do {
            swapped = false;
            for (int i=0; i<eventCount-1; ++i) {
                // Bubble sort only swaps on a strict greater-than, so it is stable: entries with
                // equal dates keep their index order. Every entry from 0 to eventCount-1 must hold
                // a date, since a null Long throws NullPointerException when unboxed for the
                // comparison.
                if (assignmentDates[sortOrder[i]] > assignmentDates[sortOrder[i+1]]) {
                    // Then switch the sort order of entries #i and i+1
                    swapped = true;
                    // swap values
                    int temp = sortOrder[i+1];
                    sortOrder[i+1] = sortOrder[i];
                    sortOrder[i] = temp;
                }}
        }
        while (swapped);

        // This second pass sorts by category. Because it is also a stable bubble sort, entries
        // within one category keep the date order from the first pass. The result is grouped by
        // category, oldest first inside each group, so the two passes must stay in this order.
        Collator collator = Collator.getInstance();
        do {
            swapped = false;
            for (int i=0; i<eventCount-1; ++i) {
                if (collator.compare(assignmentCategories[sortOrder[i]], assignmentCategories[sortOrder[i+1]]) > 0) {
                    // Then switch the sort order of entries #i and i+1
                    swapped = true;
                    // swap values
                    int temp = sortOrder[i+1];
                    sortOrder[i+1] = sortOrder[i];
                    sortOrder[i] = temp;
                }}
        }
        while (swapped);
    }

    public void exportAllReportsPdf() {
        File pdfFile = new File (getExternalFilesDir(null) + "/PDF/ProgressReports/"
                + courseNames[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_All_Students_Progress_Reports.pdf");
        if (pdfFile.exists()) pdfFile.delete();

        String finalHtml="";

        finalHtml = finalHtml + "<body style='margin:20;'>";

        finalHtml = finalHtml + getReportStyles();

        // The watermark is added once for the whole document, and only when both hasAttendance and
        // hasGrades are false.
        if (!hasAttendance && !hasGrades) {
            finalHtml = finalHtml + "<div class = \"watermark\">" + getString(2131887368) + "</div>";
        }

        // Unlike renderPage, this loop includes every student up to studentCount2, whatever their
        // status. htmlContent is cleared before each buildHtml call and read right after, so each
        // student's block is taken from it.
        for (int i=0; i<studentCount2; ++i) {
            htmlContent = "";
            if (i > 0) finalHtml = finalHtml + "<P style=\"page-break-before: always\">";

            buildHtml(firstNames[i], lastNames[i], studentIds[i], selectedIndex);

            finalHtml = finalHtml + htmlContent;
        }

        // Create a LinearLayout element and a WebView
        LinearLayout linearLayout = new LinearLayout(this);
        // The layout and WebView are built off-screen with fixed 1000x500 sizes, because nothing
        // measures a detached view.
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(1000, 500));
        WebView wv = new WebView(this);
        linearLayout.addView(wv);
        wv.layout(0, 0, 1000, 500);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
        wv.setInitialScale(100);
        wv.loadDataWithBaseURL(null, finalHtml, "text/HTML", "UTF-8",null);

        // Create the client that saves the page once the WebView has loaded it
        ProgressReportSaveListener pageLoadClient = new ProgressReportSaveListener(this, wv, pdfFile);

        // Assign page load client to the web view
        wv.setWebViewClient(pageLoadClient);
    }

    /**
     * This is the same stable date sort as the first pass of sortByNameAndValue, without the
     * category grouping. sortOrder holds indexes into assignmentDates, so the data arrays
     * themselves are never reordered.
     */
    public void sortByValue() {
        for (int i=0; i<eventCount; ++i) {
            sortOrder[i] = i;
        }

        boolean swapped;
        do {
            swapped = false;
            for (int i=0; i<eventCount-1; ++i) {
                if (assignmentDates[sortOrder[i]] > assignmentDates[sortOrder[i+1]]) {
                    // Then switch the sort order of entries #i and i+1
                    swapped = true;
                    // swap values
                    int temp = sortOrder[i+1];
                    sortOrder[i+1] = sortOrder[i];
                    sortOrder[i] = temp;
                }}
        }
        while (swapped);
    }

    public void renderPage(int n) {
        // The match on "active" is exact and case-sensitive. n must be below studentCount2 and its
        // status non-null. For the counter, n = 4 with 25 students shows "5/25".
        if (studentStatuses[n].equals("active")) {
            messageView.setText((n+1) + "/" + studentCount2 + " " + getString(2131886999));
            buildHtml(firstNames[n], lastNames[n], studentIds[n], selectedIndex);
            pageWebView = new WebView(this);

            pageWebView.getSettings().setLoadWithOverviewMode(true);
            pageWebView.getSettings().setUseWideViewPort(true);
            pageWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
            // This WebView is never attached to a window, so layout() gives it an explicit
            // 1000x1400 size for rendering.
            pageWebView.layout(0, 0, 1000, 1400);
            pageWebView.setPictureListener(new ProgressReportPictureListener(this, n));
        }
        else {
            // Skip inactive students; once past the last one, finish generating the reports
            if (n < studentCount2 - 1) {
                renderPage(n + 1);
            } else new ReportGenerationTask().execute(new String[] {"hi", null, null});
        }
    }

    public void updateAssignmentSummary() {
        // The summary is written only when reportTitle is exactly "Assignments".
        if (reportTitle.equals("Assignments")) {
            summaryText.setText(buildSummaryText());
        }
    }

    /**
     * buildHtml output relies on these class names (straight, roundLeft, roundRight, roundLR,
     * roundBottomLeft, roundBottomRight, watermark). Renaming a class here breaks their styling.
     */
    public String getReportStyles() {
        return "<style>\n" +
                "th.straight {color: #FFFFFF;}\n" +
                "th.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\n" +
                "th.roundLR {border-radius: 10px 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundLeft {border-radius: 10px 0 0 0;\n" +
                "color: #FFFFFF}\n" +
                "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n" +
                "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n" +
                ".watermark {\n" +
                "    position: absolute;\n" +
                "    color: #929292;\n" +
                "    opacity: 0.25;\n" +
                "    font-size: 130;\n" +
                "    width: 100%;\n" +
                "    top: 10%;    \n" +
                "    text-align: center;\n" +
                "    z-index: 0;\n" +
                "}" +
                "</style>\n\n";
    }

    // Sets up the screen for the current report type (attendance, assignments or the default view)
    public void refreshTabs() {
        // Titles are matched exactly. Any other reportTitle falls through to the notes view, which
        // is the only view that shows the action button.
        if (reportTitle.equals("Attendance")) {
            // Pending changes are applied before the view is rebuilt, and only when needsRefresh
            // is set.
            if (needsRefresh) {
                resetReportView();
            }
            actionButton.hide();
            getSupportActionBar().setTitle(getString(2131886204));
            buildBarChart();
            loadAttendance();
            buildCalendarView();
            buildEntryList();
            showCategoryCounts();
            return;
        }
        if (reportTitle.equals("Assignments")) {
            if (needsRefresh) {
                resetReportView();
            }
            actionButton.hide();
            getSupportActionBar().setTitle(getString(2131886186));
            updateGradeLegend();
            buildChart();
            loadAssignmentData();
            refreshReport();
            return;
        }
        actionButton.show();
        summaryText.setText("");
        getSupportActionBar().setTitle(getString(2131886868));
        updateNotesView();
        buildNoteList();
    }

    public boolean gradeScaleEnabled;
    public boolean gradingByGroups;
    public int maxRows = 200;
    public int[] settingValues = new int[20];
    public String[] entryTexts = new String[200];
    public TextView[] rowTextViews = new TextView[200];
    public int columnCount = 0;
    public String[] columnTitles = new String[50];
    public String[] columnWeights = new String[50];
    public int attendanceRecordCount = 0;
    public String[] attendanceComments = new String[200];
    public String[] assignmentTitles = new String[200];
    public String[] assignmentDescriptions = new String[200];
    public String[] assignmentComments2 = new String[200];
    public double[] columnScores = new double[50];
    public double[] columnMaxes = new double[50];
    public String[] columnNotes = new String[50];
    public long[] noteDates = new long[200];
    public String[] noteAuthors = new String[200];
    public String logoText = "";

    // Builds the HTML content for the student report
    public void buildHtml(String firstName, String lastName, String studentId, int classSlot) {
        String studentKey = firstName + lastName + studentId;
        // Packs year, term and class into one key, e.g. currentYear 3, term 5 and class 2 give
        // 30502. The fields only stay apart while the term and the class are each below 100.
        // The same key is passed to the grade and chart helpers.
        int fullYear = currentYear * 10000 + classIndex * 100 + classSlot;
        // Must run before anything below, because every count, array and range field read later is
        // filled here for this student and class.
        loadReportData(studentKey, classSlot);

        // Detect chart data
        boolean hasAttendance = false;
        // With the "All" filter every record counts; otherwise both range bounds are inclusive.
        // One match is enough to show the section.
        for (int i = 0; i < attendanceRecordCount; i++) {
            if (classFilter.equals("All") || (attendanceDates[i] >= rangeStart && attendanceDates[i] <= rangeEnd)) {
                hasAttendance = true;
            }
        }
        boolean hasAssignments = false;
        for (int i = 0; i < eventCount; i++) {
            // Assignments are reached through sortOrder, so its first eventCount entries must
            // be valid indexes into the assignment arrays.
            if (classFilter.equals("All") || (assignmentDates[sortOrder[i]] >= rangeStart && assignmentDates[sortOrder[i]] <= rangeEnd)) {
                hasAssignments = true;
            }
        }

        // Format current date/time
        DateTextHelper dateHelper = new DateTextHelper();
        String currentDateTime = dateHelper.formatDate(ProgressReport.this, System.currentTimeMillis())
                + " " + dateHelper.formatTime(ProgressReport.this, System.currentTimeMillis());

        // Build HTML content for the current student
        StringBuilder htmlBuilder = new StringBuilder();
        // This FONT tag is closed in the student name line below, whichever photo branch runs.
        htmlBuilder.append("<FONT SIZE=2>");

        // Write header text
        if (includeHeader) {
            File file = new File(getExternalFilesDir(null) + "/Logo.png");
            if (file.exists()) {
                BitmapDrawable reportLogo = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Logo.png");
                Bitmap reportLogoBitmap = reportLogo.getBitmap();
                // Width that keeps the logo's aspect ratio at a display height of 50. For example,
                // a 400 x 200 image gives 100; integer division truncates.
                int logoWidth = (50 * reportLogoBitmap.getWidth()) / reportLogoBitmap.getHeight();
                // Rendered at four times the display size (200 high) so the image stays sharp when
                // the browser shrinks it to 50 high.
                Bitmap resized = Bitmap.createScaledBitmap(reportLogoBitmap, 4 * logoWidth, 200, true);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // PNG is lossless, so Android ignores the quality argument.
                resized.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                String logoEncoded = BaseEncoding.base64().encode(byteArray);
                htmlBuilder.append("<TABLE BORDER=\"0\">");
                htmlBuilder.append("<TR>");
                htmlBuilder.append("<TD>");
                htmlBuilder.append("<img src=\"data:image/png;base64," + logoEncoded
                        + "\"" + " width=\"" + logoWidth + "\" height=\"" + 50 + "\">");
                htmlBuilder.append("</TD>");
                htmlBuilder.append("<TD>");
                htmlBuilder.append("<I>");
                htmlBuilder.append("<FONT SIZE=2>");
                // logoText stores lines separated by "#!" and commas escaped as "*!". An empty
                // logoText still yields one empty line and one break.
                String[] logoLines = logoText.split("#!");
                for (int i = 0; i < logoLines.length; i++) {
                    htmlBuilder.append(logoLines[i].replace("*!", ",") + "<BR>");
                }
                htmlBuilder.append("</I>");
                htmlBuilder.append("</TD>");
                htmlBuilder.append("</TR>");
                htmlBuilder.append("</TABLE>");
                htmlBuilder.append("<BR><BR>");
            } else {
                String[] logoLines = logoText.split("#!");
                for (int i = 0; i < logoLines.length; i++) {
                    htmlBuilder.append(logoLines[i].replace("*!", ",") + "<BR>");
                }
                htmlBuilder.append("<BR><BR>");
            }
        }

        // Write student photo and info
        String filename1 = firstName.replaceAll("[\\\\/?:\"*><|]", "-") + "_" + lastName.replaceAll("[\\\\/?:\"*><|]", "-")
                + "_" + studentId.replaceAll("[\\\\/?:\"*><|]", "-") + ".jpg";
        File file1 = new File(getExternalFilesDir(null) + "/Photos/" + filename1);
        if (!file1.exists()) {
            // Without a photo the name line is plain text. It closes the FONT tag opened at the
            // top of the report.
            htmlBuilder.append(firstName + " " + lastName + ":&nbsp&nbsp" + courseNames[classSlot] + "<BR>");
            htmlBuilder.append("&nbsp&nbsp&nbsp&nbsp" + currentDateTime + "</FONT><BR><BR>");
        } else {
            FrameLayout frameLayout = new FrameLayout(ProgressReport.this);
            frameLayout.setBackgroundColor(Color.WHITE);
            ImageView imageView = new ImageView(ProgressReport.this);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), getExternalFilesDir(null) + "/Photos/" + filename1);
            // extractThumbnail centre-crops to a 50 x 50 square before it is made circular.
            Bitmap bitmap = ThumbnailUtils.extractThumbnail(bitmapDrawable.getBitmap(), 50, 50);
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
            roundedBitmapDrawable.setCircular(true);
            imageView.setImageDrawable(roundedBitmapDrawable);
            frameLayout.addView(imageView);
            int width = 50;
            int height = 50;
            // The frame is never attached to a window, so it is measured and laid out by hand
            // before its drawing cache can be read.
            frameLayout.measure(width, height);
            frameLayout.layout(0, 0, frameLayout.getMeasuredWidth(), frameLayout.getMeasuredHeight());
            frameLayout.setDrawingCacheEnabled(true);
            // The white frame background sits behind the circular crop, so the corners come out
            // white rather than transparent.
            Bitmap bitmap1 = frameLayout.getDrawingCache();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap1.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] byteArray1 = byteArrayOutputStream.toByteArray();
            String encoded1 = BaseEncoding.base64().encode(byteArray1);
            htmlBuilder.append("<TABLE BORDER=\"0\">");
            htmlBuilder.append("<TR>");
            htmlBuilder.append("<TD>");
            htmlBuilder.append("<img src=\"data:image/png;base64," + encoded1
                    + "\"" + " width=\"" + 50 + "\" height=\"" + 50 + "\">");
            htmlBuilder.append("</TD>");
            htmlBuilder.append("<TD align=\"center\">");
            htmlBuilder.append("<FONT SIZE=2>");
            htmlBuilder.append(firstName + " " + lastName + ":&nbsp&nbsp" + courseNames[classSlot] + "<BR>");
            htmlBuilder.append("&nbsp&nbsp&nbsp&nbsp" + currentDateTime + "</FONT>");
            htmlBuilder.append("</TD>");
            htmlBuilder.append("</TR>");
            htmlBuilder.append("</TABLE><BR>");
        }

        // Write charts
        if (includeCharts && (hasAttendance || hasAssignments)) {
            htmlBuilder.append("<TABLE BORDER = \"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\" >");
            htmlBuilder.append("<TR>");
            if (hasAttendance) {
                // Convert bitmap into base64 format and add to HTML table
                Bitmap encoded4 = renderCategoryChart();
                ByteArrayOutputStream byteArrayOutputStream4 = new ByteArrayOutputStream();
                encoded4.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream4);
                byte[] byteArray4 = byteArrayOutputStream4.toByteArray();
                String encoded5 = BaseEncoding.base64().encode(byteArray4);
                htmlBuilder.append("<TD>");
                // Shown 300 wide with height kept in proportion. For example, a 600 x 400 chart
                // gives 200.
                htmlBuilder.append("<img src='data:image/png;base64," + encoded5 + "'" + " width=\"" + 300 + "\" height=\"" + (300 * (encoded4.getHeight())) / encoded4.getWidth() + "\">");
                htmlBuilder.append("</TD>");
            }
            if (hasAssignments) {
                // Convert bitmap into base64 format and add to HTML table
                Bitmap encoded6 = renderBarChart(fullYear);
                ByteArrayOutputStream byteArrayOutputStream5 = new ByteArrayOutputStream();
                encoded6.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream5);
                byte[] byteArray5 = byteArrayOutputStream5.toByteArray();
                String encoded7 = BaseEncoding.base64().encode(byteArray5);
                htmlBuilder.append("<TD>");
                // Same proportional sizing as the attendance chart.
                htmlBuilder.append("<img src='data:image/png;base64," + encoded7 + "'" + " width=\"" + 300 + "\" height=\"" + (300 * (encoded6.getHeight())) / encoded6.getWidth() + "\">");
                htmlBuilder.append("</TD>");
            }
            htmlBuilder.append("</TR>");
            htmlBuilder.append("</TABLE><BR>");
        }

        // Write attendance info
        if (hasAttendance && includeAttendance) {
            if (includeAttendanceLegend) {
                // Write legend
                int legendEntries = 0;
                // Marks which of the 12 status codes occur in range, so only those appear in the
                // legend.
                boolean[] legendShown = new boolean[12];
                for (int i = 0; i < attendanceRecordCount; i++) {
                    if (classFilter.equals("All") || (attendanceDates[i] >= rangeStart && attendanceDates[i] <= rangeEnd)) {
                        for (int j = 0; j < 12; j++) {
                            if (attendanceStatuses[i].equals(categoryCodes[j]) && !legendShown[j]) {
                                legendShown[j] = true;
                                legendEntries++;
                            }
                        }
                    }
                }
                htmlBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\">");
                htmlBuilder.append("<TH class=\"roundLR\" BGCOLOR=\"#0F73C6\" COLSPAN=\"" + legendEntries + "\"><FONT SIZE=1>" + getString(R.string.legend) + "</FONT></TH>" + "<TR>");
                boolean legendStarted = false;
                for (int i = 0; i < 12; i++) {
                    // A category with an empty label is left out of the legend even if records use
                    // it.
                    if (!categoryLabels[i].equals("") && legendShown[i]) {
                        if (!legendStarted) {
                            htmlBuilder.append("<TR>");
                            htmlBuilder.append("<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=1>");
                            htmlBuilder.append(categoryLabels[i] + " - " + attendanceTexts[i] + "</FONT></TD>");
                            legendStarted = true;
                        } else {
                            htmlBuilder.append("<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=1>");
                            htmlBuilder.append(categoryLabels[i] + " - " + attendanceTexts[i] + "</FONT></TD>");
                        }
                    }
                }
                htmlBuilder.append("<TR>");
                htmlBuilder.append("</TABLE><BR>");
            }

            // Write attendance table
            String tableData = "";
            String secondStatusData = "";
            String firstTableData = "";
            String secondTableData = "";
            String secondTableHeaders = "";
            int tableWidth = 0;
            int startCell = 0;

            // Loop through dates
            String date1 = "";
            int dayCount = 0;
            int monthCount = 0;
            // Groups consecutive in-range records by the period index from getPeriodIndex. Each
            // period becomes a run of columns under one header spanning its days. Finished periods
            // collect into one table until adding the next would pass 30 columns; then the
            // collected ones are written and a new table starts. For example, periods of 20 and 15
            // days: 20 fits, 20 + 15 = 35 is over 30, so the first is flushed and the second
            // starts at width 15. Records are taken in array order, so they must already be in
            // date order for periods to stay contiguous.
            for (int i = 0; i < attendanceRecordCount; i++) {
                if (classFilter.equals("All") || (attendanceDates[i] >= rangeStart && attendanceDates[i] <= rangeEnd)) {
                    // Find the current month
                    int monthCount1 = dateHelper.getPeriodIndex(ProgressReport.this, attendanceDates[i]);

                    // Start the first month
                    if (dayCount == 0) {
                        date1 = dateHelper.formatDate(ProgressReport.this, attendanceDates[i]);
                        String time2 = dateHelper.formatTime(ProgressReport.this, attendanceDates[i]);
                        htmlBuilder.append("<FONT SIZE=2>" + getString(R.string.attendance) + "</FONT><BR>");
                        // firstTableData holds the header cells (one time per record) of the
                        // current period, and tableData holds its status cells. Both are kept
                        // apart so the date row and status row can be emitted as two table rows.
                        firstTableData = "<TR>" + "<TD BGCOLOR=\"#919191\">" + "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + time2 + "&nbsp</B></TD>";
                        // An empty status still adds a blank cell, so the status row keeps one
                        // cell per date column.
                        if (attendanceStatuses[i].equals("")) {
                            tableData = "<TR>" + "<TD>" + "<FONT SIZE=2>" + "&nbsp</TD>";
                        } else {
                            for (int j = 0; j < 12; j++) {
                                if (attendanceStatuses[i].equals(categoryCodes[j])) {
                                    if (colorByStatus) {
                                        tableData = "<TR>" + "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2" + " FONT COLOR =\"" + colorHexes[j] + "\">" + categoryLabels[j] + "</TD>";
                                    } else {
                                        tableData = "<TR>" + "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2>" + categoryLabels[j] + "</TD>";
                                    }
                                }
                            }
                        }
                        monthCount = monthCount1;
                    }

                    // Close the previous month when the month changes
                    if (dayCount != 0 && monthCount1 != monthCount) {
                        // If too many days to fit in one HTML line, split into two tables
                        int dayCount1 = dayCount - startCell;
                        String htmlTableHeader = "<th BGCOLOR=\"#0F73C6\" colspan=\"" + dayCount1 + "\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + date1 + "</th>";
                        // Keeps each printed table at most 30 day columns wide.
                        if (tableWidth + dayCount1 > 30) {
                            // Write the months collected so far as their own table
                            htmlBuilder.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">" + secondTableHeaders + "<TR>" + secondTableData + "</TR>" + secondStatusData + "</TR>" + "</TABLE><BR>");
                            secondTableHeaders = htmlTableHeader;
                            secondStatusData = tableData;
                            tableWidth = dayCount1;
                        } else {
                            secondTableHeaders = secondTableHeaders + htmlTableHeader;
                            firstTableData = secondTableData + firstTableData;
                            secondStatusData = secondStatusData + tableData;
                            tableWidth = tableWidth + dayCount1;
                        }

                        // Write new date and time in HTML line
                        date1 = dateHelper.formatDate(ProgressReport.this, attendanceDates[i]);
                        String time3 = dateHelper.formatTime(ProgressReport.this, attendanceDates[i]);
                        String dateCell = "<TD BGCOLOR=\"#919191\">" + "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + time3 + "&nbsp</B></TD>";

                        // Start the status row of the new month
                        if (attendanceStatuses[i].equals("")) {
                            tableData = "<TD BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=2>" + "&nbsp</TD>";
                            secondTableData = firstTableData;
                            firstTableData = dateCell;
                            startCell = dayCount;
                        } else {
                            for (int j = 0; j < 12; j++) {
                                if (attendanceStatuses[i].equals(categoryCodes[j])) {
                                    if (colorByStatus) {
                                        tableData = "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2" + " FONT COLOR = \"" + colorHexes[j] + "\">" + categoryLabels[j] + "</TD>";
                                    } else {
                                        tableData = "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2>" + categoryLabels[j] + "</TD>";
                                    }
                                }
                            }
                            startCell = dayCount;
                            secondTableData = firstTableData;
                            firstTableData = dateCell;

                        }
                    }
                    // Same month: append the day
                    else {
                        monthCount1 = monthCount;
                        // On the first in-range record the opening branch above has already
                        // written its cells. This guard stops that record being appended a second
                        // time.
                        if (dayCount > 0) {
                            date1 = dateHelper.formatDate(ProgressReport.this, attendanceDates[i]);

                            // Append day/date header
                            firstTableData = firstTableData + "<TD BGCOLOR=\"#919191\">" + "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + dateHelper.formatTime(ProgressReport.this, attendanceDates[i]) + "&nbsp</B></TD>";
                            // Append attendance marker
                            if (attendanceStatuses[i].equals("")) {
                                tableData = tableData + "<TD" + " " + "BGCOLOR=\"#EBEBEB\"" + ">" + "<FONT SIZE=2>" + "&nbsp</TD>";
                            } else {
                                for (int j = 0; j < 12; j++) {
                                    if (attendanceStatuses[i].equals(categoryCodes[j])) {
                                        if (colorByStatus) {
                                            tableData = tableData + "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2" + " FONT COLOR = \"" + colorHexes[j] + "\">" + categoryLabels[j] + "</TD>";
                                        } else {
                                            tableData = tableData + "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=2>" + categoryLabels[j] + "</TD>";
                                        }
                                    }
                                }
                            }
                        }
                    }
                    dayCount++;
                    monthCount = monthCount1;
                }
            }

            // Write last month
            int dayCount1 = dayCount - startCell;
            String htmlTableHeader = "<th BGCOLOR=\"#0F73C6\" colspan=\"" + dayCount1 + "\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + date1 + "</th>";
            if (tableWidth + dayCount1 > 30) {
                htmlBuilder.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">" + secondTableHeaders + "<TR>" + secondTableData + "</TR>" + secondStatusData + "</TR>" + "</TABLE><BR>");
                htmlBuilder.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">" + htmlTableHeader + "<TR>" + firstTableData + "</TR>" + tableData + "</TR>" + "</TABLE><BR>");
            } else {
                secondTableHeaders = secondTableHeaders + htmlTableHeader;
                secondTableData = secondTableData + firstTableData;
                secondStatusData = secondStatusData + tableData;
                htmlBuilder.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">" + secondTableHeaders + "<TR>" + secondTableData + "</TR>" + secondStatusData + "</TR>" + "</TABLE><BR>");
            }

            // Write attendance comments
            boolean hasAttendanceComments = false;
            for (int i = 0; i < attendanceRecordCount; i++) {
                if (classFilter.equals("All") || (attendanceDates[i] >= rangeStart && attendanceDates[i] <= rangeEnd)) {
                    if (!attendanceComments[i].equals("")) {
                        hasAttendanceComments = true;
                    }
                }
            }
            if (hasAttendanceComments) {
                // tableHead grows into the whole comments table. tableData is only scratch for one
                // row at a time.
                String HTMLTable = "<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">";
                String firstColHead = HTMLTable + "<TR>" + "<Th class=\"roundLeft\" width=\"20%\" BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + getString(R.string.options_description) + "&nbsp</B></Th>";
                String tableHead = firstColHead + "<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + getString(R.string.comment) + "&nbsp" + "<B></Th></TR>";
                int commentCount = 0;
                for (int i = 0; i < attendanceRecordCount; i++) {
                    if (classFilter.equals("All") || (attendanceDates[i] >= rangeStart && attendanceDates[i] <= rangeEnd)) {
                        if (!attendanceComments[i].equals("")) {
                            // Shading alternates on rows actually written, not on record index, so
                            // filtered-out records do not break the striping.
                            String backgroundColor = (commentCount % 2) == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"";
                            tableData = tableHead + "<TR " + backgroundColor + ">" + "<TD><FONT SIZE=2>&nbsp" + dateHelper.formatDate(ProgressReport.this, attendanceDates[i]) + " " + dateHelper.formatTime(ProgressReport.this, attendanceDates[i]) + "&nbsp&nbsp</TD>";
                            tableHead = tableData + "<TD><FONT SIZE=2>&nbsp" + attendanceComments[i].replace("*!", ",") + "</TD></TR>";
                            commentCount++;
                        }
                    }
                }
                tableHead = tableHead + "</TABLE>";
                htmlBuilder.append(tableHead + "<BR>");
            }
        }

        // Write assignments info
        if (hasAssignments && includeAssignments) {
            GradeCalculator gradeCalculator = new GradeCalculator();

            // Get total grade
            double computedGrade = gradeCalculator.computeResult(ProgressReport.this, studentKey, fullYear, 1451635200000L, System.currentTimeMillis() + 7776000000L);
            double computedGrade1;
            if (classFilter.equals("All")) {
                computedGrade1 = gradeCalculator.computeResult(ProgressReport.this, studentKey, fullYear, 1451635200000L, System.currentTimeMillis() + 7776000000L);
            } else {
                computedGrade1 = gradeCalculator.computeResult(ProgressReport.this, studentKey, fullYear, rangeStart, rangeEnd);
            }

            // Get text describing the total grade
            String totalsText = "";
            // totalsText stays empty when grading by groups or in edit mode.
            if (!gradingByGroups && !editMode) {
                totalsText = gradeCalculator.getTotalsText(ProgressReport.this, studentKey, fullYear);
            }

            String htmlTableHead;
            // The per-column summary table is only built when categories are on, at least one
            // column exists and percentages are shown.
            if (categoryEnabled2 && columnCount > 0 && !hidePercent) {
                htmlTableHead = "<TABLE BORDER=\"0\" BGCOLOR=\"#FAFAFA\" cellpadding=\"4\" style=\"border-collapse:collapse;\"><TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + getString(R.string.overall_results) + "</TH>";
                for (int i = 0; i < columnCount; i++) {
                    // The last header cell gets the right-rounded class; all earlier ones are
                    // plain.
                    if (i < columnCount - 1) {
                        if (editMode) {
                            htmlTableHead = htmlTableHead + "<TH BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + columnTitles[i] + "<BR>(" + columnWeights[i] + "%)" + "</TH>";
                        } else {
                            htmlTableHead = htmlTableHead + "<TH BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + columnTitles[i] + "</TH>";
                        }
                    } else {
                        if (editMode) {
                            htmlTableHead = htmlTableHead + "<TH class=\"roundRight\" BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + columnTitles[i] + "<BR>(" + columnWeights[i] + "%)" + "</TH>";
                        } else {
                            htmlTableHead = htmlTableHead + "<TH class=\"roundRight\"BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\"><FONT SIZE=2>" + columnTitles[i] + "</TH>";
                        }
                    }
                }
                htmlTableHead = htmlTableHead + "</TR>" + "<TR>";

                if (computedGrade == -1) {
                    htmlTableHead = htmlTableHead + "<TR><TD BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=2><B>" + getString(R.string.empty_grade) + "</B></TD>";
                } else {
                    if (gradeScaleEnabled) {
                        String gradeStr = gradeCalculator.getLetterGrade(ProgressReport.this, computedGrade, fullYear);
                        if (hidePercent || editMode) {
                            gradeStr = gradeStr + "  , " + formatDecimal(computedGrade) + "%";
                        } else {
                            gradeStr = gradeStr + "  , " + formatDecimal(computedGrade) + "%&nbsp&nbsp(" + totalsText + ")";
                        }
                        htmlTableHead = htmlTableHead + "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=2>" + gradeStr;
                    } else {
                        String gradeStr = formatDecimal(computedGrade) + "%";
                        if (!hidePercent && !editMode) {
                            gradeStr = gradeStr + "&nbsp&nbsp(" + totalsText + ")";
                        }
                        htmlTableHead = htmlTableHead + "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=2>" + gradeStr;
                    }
                    if (!classFilter.equals("All")) {
                        if (computedGrade1 == -1) {
                            htmlTableHead = htmlTableHead + "<BR>" + getString(R.string.total) + ": N/A</TD>";
                        } else {
                            if (gradeScaleEnabled) {
                                String gradeStr = gradeCalculator.getLetterGrade(ProgressReport.this, computedGrade1, fullYear);
                                if (hidePercent || editMode) {
                                    gradeStr = gradeStr + "  , " + formatDecimal(computedGrade1) + "%";
                                } else {
                                    gradeStr = gradeStr + "  , " + formatDecimal(computedGrade1) + "%&nbsp&nbsp(" + totalsText + ")";
                                }
                                htmlTableHead = htmlTableHead + "<BR>" + getString(R.string.total) + ": " + gradeStr + "</TD>";
                            } else {
                                String gradeStr = formatDecimal(computedGrade1) + "%";
                                htmlTableHead = htmlTableHead + "<BR>" + getString(R.string.total) + ": " + gradeStr + "</TD>";
                            }
                        }
                    }
                }
                for (int i = 0; i < columnCount; i++) {
                    // A column with no note shows N/A instead of a score.
                    if (columnNotes[i].equals("")) {
                        htmlTableHead = htmlTableHead + "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=2>" + "N/A" + "</TD>";
                    } else {
                        if (editMode) {
                            // In edit mode the score is rescaled to the column weight. For
                            // example, 18 of a 20 max with weight 30 shows 27/30. columnWeights
                            // must hold whole-number text here, as parseInt throws on anything
                            // else.
                            int columnOverallWeight = Integer.parseInt(columnWeights[i]);
                            htmlTableHead = htmlTableHead + "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=2>" + formatDecimal((columnScores[i] * columnOverallWeight) / columnMaxes[i]) + "/" + columnOverallWeight + "<BR>" + columnNotes[i] + "</TD>";
                        } else {
                            htmlTableHead = htmlTableHead + "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=2>" + formatDecimal(columnScores[i]) + "/" + formatScore((float) columnMaxes[i]) + "<BR>" + columnNotes[i] + "</TD>";
                        }
                    }
                }
                htmlTableHead = htmlTableHead + "</TR>" + "</TABLE><BR>";
            } else {
                if (computedGrade == -1) {
                    htmlTableHead = "<FONT SIZE=2>" + getString(R.string.empty_grade) + " </FONT><BR>";
                } else {
                    if (gradeScaleEnabled) {
                        String gradeStr = gradeCalculator.getLetterGrade(ProgressReport.this, computedGrade, fullYear);
                        if (hidePercent || editMode) {
                            gradeStr = gradeStr + "  , " + formatDecimal(computedGrade) + "%";
                        } else {
                            gradeStr = gradeStr + "  , " + formatDecimal(computedGrade) + "%&nbsp&nbsp(" + totalsText + ")";
                        }
                        htmlTableHead = "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=2>" + getString(R.string.final_result) + ": " + gradeStr + "</TD>";
                    } else {
                        String gradeStr = formatDecimal(computedGrade) + "%";
                        if (!hidePercent && !editMode) {
                            gradeStr = gradeStr + "&nbsp&nbsp(" + totalsText + ")";
                        }
                        htmlTableHead = "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=2>" + getString(R.string.final_result) + ": " + gradeStr + "</TD>";
                    }
                    if (!classFilter.equals("All")) {
                        if (computedGrade1 == -1) {
                            htmlTableHead = htmlTableHead + "<BR>" + getString(R.string.total) + ": N/A</TD>";
                        } else {
                            if (gradeScaleEnabled) {
                                String gradeStr = gradeCalculator.getLetterGrade(ProgressReport.this, computedGrade1, fullYear);
                                if (hidePercent || editMode) {
                                    gradeStr = gradeStr + "  , " + formatDecimal(computedGrade1) + "%";
                                } else {
                                    gradeStr = gradeStr + "  , " + formatDecimal(computedGrade1) + "%&nbsp&nbsp(" + totalsText + ")";
                                }
                                htmlTableHead = htmlTableHead + "<BR>" + "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=2>" + getString(R.string.total) + ": " + gradeStr + "</TD>";
                            } else {
                                String gradeStr = formatDecimal(computedGrade1) + "%";
                                htmlTableHead = htmlTableHead + "<BR>" + "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\">" + "<FONT SIZE=2>" + getString(R.string.total) + ": " + gradeStr + "</TD>";
                            }
                        }
                    }
                }
            }
            htmlTableHead = htmlTableHead + "<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\">" + "<TR>";

            // Write assignment headings
            if (categoryEnabled2) {
                htmlTableHead = htmlTableHead + "<Th width=\"15%\" " + "class=\"roundLeft\" " + "BGCOLOR=\"#0F73C6\"" + " >" + "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + getString(R.string.options_description) + "&nbsp</B></Th>";
                htmlTableHead = htmlTableHead + "<Th  width=\"25%\" " + "BGCOLOR=\"#0F73C6\"" + ">" + "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + getString(R.string.options_title) + "&nbsp</B></Th>";
                htmlTableHead = htmlTableHead + "<Th  width=\"15%\" " + "BGCOLOR=\"#0F73C6\"" + ">" + "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + getString(R.string.category) + "&nbsp</B></Th>";
                htmlTableHead = htmlTableHead + "<Th width=\"20%\" " + "BGCOLOR=\"#0F73C6\"" + ">" + "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + getString(R.string.final_result) + "&nbsp</B></Th>";
                htmlTableHead = htmlTableHead + "<Th  width=\"25%\" " + "class=\"roundRight\" " + "BGCOLOR=\"#0F73C6\"" + ">" + "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + getString(R.string.comment) + "&nbsp</B></Th>" + "</TR>";

            } else {
                htmlTableHead = htmlTableHead + "<Th width=\"15%\" " + "class=\"roundLeft\" " + "BGCOLOR=\"#0F73C6\"" + " >" + "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + getString(R.string.options_description) + "&nbsp</B></Th>";
                htmlTableHead = htmlTableHead + "<Th  width=\"35%\" " + "BGCOLOR=\"#0F73C6\"" + ">" + "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + getString(R.string.options_title) + "&nbsp</B></Th>";
                htmlTableHead = htmlTableHead + "<Th width=\"20%\" " + "BGCOLOR=\"#0F73C6\"" + ">" + "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + getString(R.string.final_result) + "&nbsp</B></Th>";
                htmlTableHead = htmlTableHead + "<Th  width=\"30%\" " + "class=\"roundRight\" " + "BGCOLOR=\"#0F73C6\"" + ">" + "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp" + getString(R.string.comment) + "&nbsp</B></Th>" + "</TR>";
            }
            // From here tableData accumulates the summary, the heading row and every assignment
            // row.
            String tableData = htmlTableHead;

            // Write assignment rows in the new HTML table
            int rowNumber = 0;
            for (int i = 0; i < eventCount; i++) {
                // Shading follows rowNumber, which counts only rows written, so striping stays
                // alternate after filtering.
                String backgroundColor = (rowNumber % 2) == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"";
                if (classFilter.equals("All") || (assignmentDates[sortOrder[i]] >= rangeStart && assignmentDates[sortOrder[i]] <= rangeEnd) && rowNumber < 200) {
                    tableData = tableData + "<TR " + backgroundColor + ">" + "<TD valign=\"top\">" + "<FONT SIZE=2>&nbsp&nbsp" + dateHelper.formatDate(ProgressReport.this, assignmentDates[sortOrder[i]]) + " " + dateHelper.formatTime(ProgressReport.this, assignmentDates[sortOrder[i]]) + "&nbsp&nbsp</TD>";
                    if (includeDescription) {
                        tableData = tableData + "<TD>" + "<FONT SIZE=2>&nbsp&nbsp" + assignmentTitles[sortOrder[i]].replace("*!", ",") + "<BR>" + "<FONT SIZE = \"1\"><I>" + assignmentDescriptions[sortOrder[i]].replace("*!", ",").replace("#!", "<BR>") + "</I>" + "</TD>";
                    } else {
                        tableData = tableData + "<TD>" + "<FONT SIZE=2>&nbsp&nbsp" + assignmentTitles[sortOrder[i]].replace("*!", ",") + "&nbsp&nbsp</TD>";
                    }
                    if (categoryEnabled2) {
                        tableData = tableData + "<TD vertical-align:top>" + "<FONT SIZE=2>&nbsp&nbsp" + assignmentCategories[sortOrder[i]] + "&nbsp&nbsp</TD>";
                    }
                    String theColor;
                    GradeCalculator rowCalculator = new GradeCalculator();
                    String grade2 = rowCalculator.getGradeDisplay(ProgressReport.this, assignmentGrades[sortOrder[i]], fullYear);
                    // Masking drops the alpha byte so "%06X" always yields six hex digits, e.g.
                    // 0xFF3D8E25 becomes "#3D8E25".
                    int grade3 = rowCalculator.getGradeColor(ProgressReport.this, assignmentGrades[sortOrder[i]], assignmentPoints[sortOrder[i]], fullYear) & 0xFFFFFF;
                    theColor = String.format("#%06X", grade3);
                    // An empty display value still writes a cell, so the comment column stays
                    // aligned.
                    if (grade2.equals("")) {
                        tableData = tableData + "<TD>" + "<FONT SIZE=2>&nbsp&nbsp&nbsp&nbsp</TD>";
                    } else {
                        // If a NumberFormatException comes out of this block, the grade is shown
                        // alone, without points.
                        try {
                            if (hidePercent) {
                                if (colorByStatus) {
                                    tableData = tableData + "<TD align=\"center\">" + "<FONT SIZE=" + "2 FONT COLOR = \"" + theColor + "\">&nbsp&nbsp" + grade2 + "&nbsp&nbsp</TD>";
                                } else {
                                    tableData = tableData + "<TD align=\"center\">" + "<FONT SIZE=2>&nbsp&nbsp" + grade2 + "&nbsp&nbsp</TD>";
                                }
                            } else {
                                if (colorByStatus) {
                                    // Unless percentages are hidden, the grade is followed by the
                                    // assignment's point total.
                                    tableData = tableData + "<TD align=\"center\">" + "<FONT SIZE=2 FONT COLOR = \"" + theColor + "\">&nbsp&nbsp" + grade2 + " / " + assignmentPoints[sortOrder[i]] + "&nbsp&nbsp</TD>";
                                } else {
                                    tableData = tableData + "<TD align=\"center\">" + "<FONT SIZE=2>&nbsp&nbsp" + grade2 + " / " + assignmentPoints[sortOrder[i]] + "&nbsp&nbsp</TD>";
                                }
                            }
                        } catch (NumberFormatException e) {
                            if (colorByStatus) {
                                tableData = tableData + "<TD align=\"center\">" + "<FONT SIZE=2 FONT COLOR = \"" + theColor + "\">&nbsp&nbsp" + grade2 + "&nbsp&nbsp</TD>";
                            } else {
                                tableData = tableData + "<TD align=\"center\">" + "<FONT SIZE=2>&nbsp&nbsp" + grade2 + "&nbsp&nbsp</TD>";
                            }
                        }
                    }
                    // Comments have their "*!" escapes turned back into commas.
                    tableData = tableData + "<TD>" + "<FONT SIZE=2>&nbsp&nbsp" + assignmentComments2[sortOrder[i]].replace("*!", ",") + "&nbsp&nbsp</TD>" + "</TR>";
                    rowNumber++;
                }
            }
            tableData = tableData + "</TABLE>";
            htmlBuilder.append(tableData + "<BR>");
        }

        // Write student notes info
        boolean hasNotes = false;
        for (int i = 0; i < noteCount; i++) {
            // Same inclusive range test as the other sections, written inverted: only records
            // outside the range under a non-"All" filter are skipped.
            if (!classFilter.equals("All") && (noteDates[i] < rangeStart || noteDates[i] > rangeEnd)) {
            } else {
                hasNotes = true;
            }
        }
        if (hasNotes && includeStudentNotes) {
            String htmlNoteHead = "<FONT SIZE=2>" + getString(R.string.note) + "</FONT>";
            String note3 = htmlNoteHead + "<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\">" + "<TR>";
            note3 = note3 + "<Th class=\"roundLeft\" width=\"20%\" BGCOLOR=\"#0F73C6\" width=\"10%\">" + "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp&nbsp" + getString(R.string.options_description) + "&nbsp&nbsp</B></TD>";
            htmlNoteHead = note3 + "<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\">" + "<FONT COLOR = \"FFFFFF\"><B><FONT SIZE=2>&nbsp&nbsp" + getString(R.string.note) + "&nbsp&nbsp</B></TD>" + "</TR>";

            int rowCount = 0;
            for (int i = 0; i < noteCount; i++) {
                if (classFilter.equals("All") || (noteDates[i] >= rangeStart && noteDates[i] <= rangeEnd)) {
                    String backgroundColor = (rowCount % 2) == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"";
                    String note4 = dateHelper.formatDate(ProgressReport.this, noteDates[i]);
                    note4 = note4 + "&nbsp" + dateHelper.formatTime(ProgressReport.this, noteDates[i]);
                    htmlNoteHead = htmlNoteHead + "<TR " + backgroundColor + ">" + "<TD valign=\"top\">" + "<FONT SIZE=2>&nbsp&nbsp" + note4 + "&nbsp&nbsp</TD>";
                    if (colorByStatus) {
                        // Author "P" takes the first status colour and "N" the second; any other
                        // author keeps the default colour.
                        if (noteAuthors[i].equals("P")) {
                            // In note text "*!" turns back into a comma and "|" into a line break.
                            htmlNoteHead = htmlNoteHead + "<TD>" + "<FONT SIZE=2 FONT COLOR = \"" + colorHexes[0] + "\">" + "&nbsp&nbsp" + noteTexts[i].replace("*!", ",").replace("|", "<br>") + "&nbsp&nbsp" + "</TD>" + "</TR>";
                        } else if (noteAuthors[i].equals("N")) {
                            htmlNoteHead = htmlNoteHead + "<TD>" + "<FONT SIZE=2 FONT COLOR = \"" + colorHexes[1] + "\">" + "&nbsp&nbsp" + noteTexts[i].replace("*!", ",").replace("|", "<br>") + "&nbsp&nbsp" + "</TD>" + "</TR>";
                        } else {
                            htmlNoteHead = htmlNoteHead + "<TD>" + "<FONT SIZE=2>" + "&nbsp&nbsp" + noteTexts[i].replace("*!", ",").replace("|", "<br>") + "&nbsp&nbsp" + "</TD>" + "</TR>";
                        }
                    } else {
                        htmlNoteHead = htmlNoteHead + "<TD>" + "<FONT SIZE=2>" + "&nbsp&nbsp" + noteTexts[i].replace("*!", ",").replace("|", "<br>") + "&nbsp&nbsp" + "</TD>" + "</TR>";
                    }
                    rowCount++;
                }
            }
            htmlNoteHead = htmlNoteHead + "</TABLE>";
            htmlBuilder.append(htmlNoteHead);
        }

        // Convert StringBuilder to String
        htmlContent = htmlBuilder.toString();
    }

	public int DotPix10;
	public int position;
	public AlertDialog waitDialog;
	public int yeay;
	public int temp2i;
	public int MaxNum = 200;
	/**
	 * Per-student parallel arrays: slot i of each belongs to the same student. Each has 200 slots,
	 * matching MaxNum.
	 */
	public String[] fname = new String[200];
	public String[] lname = new String[200];
	public String[] sidnum = new String[200];
	public String[] sdr = new String[200];
	public String[] sastu = new String[200];
	public String[] studentInfo15 = new String[200];
	public String[] studentInfo16 = new String[200];
	public String[] studentInfo18 = new String[200];
	public String[] studentInfo20 = new String[200];
	public String[] studentInfo21 = new String[200];
	public String[] studentInfo22 = new String[200];
	public String[] fw = new String[200];
	public String[] studentInfo26 = new String[200];
	public String[] su = new String[200];
	public String[] advisorName = new String[200];
	/**
	 * Advisor id, name and email, in parallel and filled by loadStudentRecords().
	 */
	public String[] SS = new String[30];
	public String[] SSNA = new String[30];
	public String[] SSL = new String[30];
	public int counter = 0;
	public long[] TSs = new long[200];
	public String[] ContV = new String[200];
	/**
	 * Chooses in loadStudentRecords() between loading all studentCount2 records (true) and loading only the
	 * record for sname (false).
	 */
	public boolean cg = false;
	public String sname = "";
	public String tmps = "";

	public void replaceClassPdf()
	{
		// Characters that are not allowed in file names (\ / ? : " * > < |) become "-". For
		// example, class "Math 7/8" maps to "Math 7-8_All_Students_Progress_Reports.pdf".
		final File oldpdf = new File(getExternalFilesDir(null) + "/PDF/ProgressReports/" + courseNames[selectedIndex].replaceAll("[\\\\/?:\"*><|]","-") + "_" + "All_Students_Progress_Reports.pdf");
		// Any earlier combined report for class courseNames[selectedIndex] is removed before exportAllReportsPdf() runs.
		if (oldpdf.exists()) oldpdf.delete();
		exportAllReportsPdf();
	}

	// Maps a two-letter country code to its telephone dialing code.
	public String getDial(String getcod)
	{
		String DialCod = "";
		String[][] PhCod = {{"AF","93"},// Afghanistan
			{"AE","971"}, // United Arab Emirates
			{"AL","355"},// Albania
			{"AN","599"},// Netherlands Antilles
			{"AS","1"},// America Samoa
			{"AD","376"},// Andorra
			{"AO","244"},// Angola
			{"AI","1"},// Anguilla
			{"AG","1"},// Antigua
			{"AR","54"},// Argentina
			{"AM","374"},// Armenia
			{"AW","297"},// Aruba
			{"AU","61"},// Australia
			{"AT","43"},// Austria
			{"AZ","994"},// Azerbaijan
			{"BS","1"},// Bahamas
			{"BH","973"},// Bahrain
			{"BF","226"},// Burkina Faso
			{"BI","257"},// Burundi
			{"BD","880"},// Bangladesh
			{"BB","1"},// Barbados
			{"BY","375"},// Belarus
			{"BE","32"},// Belgium
			{"BZ","501"},// Belize
			{"BJ","229"},// Benin
			{"BM","1"},// Bermuda Is.
			{"BT","975"},// Bhutan
			{"BA","387"},// Bosnia and Herzegovina
			{"BW","267"},// Botswana
			{"BR","55"},// Brazil
			{"BG","359"},// Bulgaria
			{"BO","591"},// Bolivia
			{"BL","590"},// Saint Barthelemy
			{"BN","673"},// Brunei
			{"CC","61"},// Cocos K.
			{"CD","243"},// Dem. Rep. of the Congo
			{"CI","225"},// Cote d'Ivoire
			{"KH","855"},// Cambodia
			{"CM","237"},// Cameroon
			{"CA","1"},// Canada
			{"CV","238"},// Cape Verde
			{"KY","345"},// Cayman Is.
			{"CF","236"},// Central African Rep.
			{"CH","41"},// Switzerland
			{"CL","56"},// Chile
			{"CN","86"},// China
			{"CX","61"},// Christmas Is.
			{"CO","57"},// Colombia
			{"KM","269"},// Comoros
			{"CG","242"},// Congo
			{"CK","682"},// Cook Is.
			{"CR","506"},// Costa Rica
			{"CU","53"},// Cuba
			{"CY","357"},// Cyprus
			{"CZ","420"},// Czech Republic
			{"DE","49"},// Germany
			{"DK","45"},// Denmark
			{"DJ","253"},// Djibouti
			{"DM","1"},// Dominica
			{"DO","1"},// Dominican Rep.
			{"DZ","213"},// Algeria
			{"EC","593"},// Ecuador
			{"EG","20"},// Egypt
			{"ER","291"},// Eritrea
			{"EE","372"},// Estonia
			{"ES","34"},// Spain
			{"ET","251"},// Ethiopia
			{"FM","691"},// Micronesia
			{"FK","500"},// Falkland Is.
			{"FO","298"},// Faroe Is.
			{"FJ","679"},// Fiji
			{"FI","358"},// Finland
			{"FR","33"},// France
			{"GB","44"},// United Kingdom
			{"GF","594"},// French Guiana
			{"GA","241"},// Gabon
			{"GS","500"},// South Georgia and the South Sandwich Is.
			{"GM","220"},// Gambia
			{"GE","995"},// Georgia
			{"GH","233"},// Ghana
			{"GI","350"},// Gibraltar
			{"GQ","240"},// Eq. Guinea
			{"GR","30"},// Greece
			{"GG","44"},// Guernsey
			{"GL","299"},// Greenland
			{"GD","1"},// Grenada
			{"GP","590"},// Guadeloupe
			{"GU","1"},// Guam
			{"GT","502"},// Guatemala
			{"GN","224"},// Guinea
			{"GW","245"},// Guinea Bissau
			{"GY","595"},// Guyana
			{"HT","509"},// Haiti
			{"HR","385"},// Croatia
			{"HN","504"},// Honduras
			{"HU","36"},// Hungary
			{"HK","852"},// Hong Kong
			{"IR","98"},// Iran
			{"IM","44"},// Isle of Man
			{"IL","972"},// Israel
			{"IO","246"},// British Indian O.Terr.
			{"IS","354"},// Iceland
			{"IN","91"},// India
			{"ID","62"},// Indonesia
			{"IQ","964"},// Iraq
			{"IE","353"},// Ireland
			{"IT","39"},// Italy
			{"JM","1"},// Jamaica
			{"JP","81"},// Japan
			{"JO","962"},// Jordan
			{"JE","44"},// Jersey
			{"KP","850"},// Korea North
			{"KR","82"},// Korea South
			{"KZ","7"},// Kazakhstan
			{"KE","254"},// Kenya
			{"KI","686"},// Kiribati
			{"KW","965"},// Kuwait
			{"KG","996"},// Kyrgyzstan
			{"KN","1"},// Saint Kitts and Nevis
			{"LC","1"},// Saint Lucia
			{"LV","371"},// Latvia
			{"LB","961"},// Lebanon
			{"LK","94"},// Sri Lanka
			{"LS","266"},// Lesotho
			{"LR","231"},// Liberia
			{"LI","423"},// Liechtenstein
			{"LT","370"},// Lithuania
			{"LU","352"},// Luxembourg
			{"LA","856"},// Laos
			{"LY","218"},// Libya
			{"MO","853"},// Macao
			{"MK","389"},// Macedonia
			{"MG","261"},// Madagascar
			{"MW","265"},// Malawi
			{"MY","60"},// Malaysia
			{"MV","960"},// Maldives
			{"ML","223"},// Mali
			{"MT","356"},// Malta
			{"MH","692"},// Marshall Is.
			{"MQ","596"},// Martinique
			{"MR","222"},// Mauritania
			{"MU","230"},// Mauritius
			{"MX","52"},// Mexico
			{"MC","377"},// Monaco
			{"MN","976"},// Mongolia
			{"ME","382"},// Montenegro
			{"MP","1"},// Saipan
			{"MS","1"},// Montserrat
			{"MA","212"},// Morocco
			{"MM","95"},// Myanmar
			{"MF","590"},// Saint Martin
			{"MD","373"},// Moldova
			{"MZ","258"},// Mozambique
			{"NA","264"},// Namibia
			{"NR","674"},// Nauru
			{"NP","977"},// Nepal
			{"NL","31"},// Netherlands
			{"NC","687"},// New Caledonia
			{"NZ","64"},// New Zealand
			{"NI","505"},// Nicaragua
			{"NE","227"},// Niger
			{"NG","234"},// Nigeria
			{"NU","683"},// Niue
			{"NF","672"},// Norfolk Is.
			{"NO","47"},// Norway
			{"OM","968"},// Oman
			{"PK","92"},// Pakistan
			{"PM","508"},// Saint Pierre and Miquelon
			{"PW","680"},// Palau
			{"PF","689"},// French Polynesia
			{"PA","507"},// Panama
			{"PG","675"},// Papua New Guinea
			{"PY","595"},// Paraguay
			{"PE","51"},// Peru
			{"PH","63"},// Philippines
			{"PL","48"},// Poland
			{"PN","872"},// Pitcairn
			{"PT","351"},// Portugal
			{"PR","1"},// Puerto Rico
			{"PS","970"},// Palestine
			{"QA","974"},// Qatar
			{"RO","40"},// Romania
			{"RE","262"},// Reunion
			{"RS","381"},// Serbia
			{"RU","7"},// Russia
			{"RW","250"},// Rwanda
			{"SM","378"},// San Marino
			{"SA","966"},// Saudi Arabia
			{"SN","221"},// Senegal
			{"SC","248"},// Seychelles
			{"SL","232"},// Sierra Leone
			{"SG","65"},// Singapore
			{"SK","421"},// Slovakia
			{"SI","386"},// Slovenia
			{"SB","677"},// Solomon Is.
			{"SH","290"},// St. Helena
			{"SD","249"},// Sudan
			{"SR","597"},// Suriname
			{"SZ","268"},// Swaziland
			{"SE","46"},// Sweden
			{"SV","503"},// El Salvador
			{"ST","239"},// Sao Tome and Principe
			{"SO","252"},// Somalia
			{"SJ","47"},// Svalbard
			{"SY","963"},// Syria
			{"TW","886"},// Taiwan
			{"TZ","255"},// Tanzania
			{"TL","670"},// Timor-Leste
			{"TD","235"},// Chad
			{"TJ","992"},// Tajikistan
			{"TH","66"},// Thailand
			{"TG","228"},// Togo
			{"TK","690"},// Tokelau
			{"TO","676"},// Tonga
			{"TT","1"},// Trinidad and Tobago
			{"TN","216"},// Tunisia
			{"TR","90"},// Turkey
			{"TM","993"},// Turkmenistan
			{"TC","1"},// Turks and Caicos Is.
			{"TV","688"},// Tuvalu
			{"UG","256"},// Uganda
			{"UA","380"},// Ukraine
			{"US","1"},// United States
			{"UY","598"},// Uruguay
			{"UZ","998"},// Uzbekistan
			{"VA","379"},// Vatican
			{"VE","58"},// Venezuela
			{"VN","84"},// Vietnam
			{"VG","1"},// British Virgin Is.
			{"VI","1"},// U.S. Virgin Is.
			{"VC","1"},// St. Vin. and Gren.
			{"VU","678"},// Vanuatu
			{"WS","685"},// Samoa
			{"WF","681"},// Wallis and Futuna
			{"YE","967"},// Yemen
			{"YT","262"},// Mayotte
			{"ZA","27"},// South Africa
			{"ZM","260"},// Zambia
			{"ZW","263"}}; // Zimbabwe
		// Each code appears once, so no entry overwrites another. The map is rebuilt on every
		// call.
		Map<String, String> cOut = new HashMap<>();
		for (int i = 0; i < PhCod.length; i++)
		{
			String cOuts = PhCod[i][0];
			String cOutp = PhCod[i][1];
			cOut.put(cOuts, cOutp);
		}
		// Lookup is exact and case-sensitive, and gives null for a code not in the table. For
		// example, "FR" gives "33", with no leading plus sign.
		DialCod = cOut.get(getcod);
		return DialCod;
	}

	public void showClassPdfDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LinearLayout lle = new LinearLayout(this);
		lle.setOrientation(LinearLayout.VERTICAL);
		lle.setGravity(Gravity.CENTER);
		// messageView is replaced on every call, so later updates reach the text view of the most
		// recently shown dialog.
		messageView = new TextView(this);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		messageView.setGravity(Gravity.CENTER);
		messageView.setTextColor(ContextCompat.getColor(this, R.color.black));
		messageView.setPadding(DotPix10, DotPix10, DotPix10, DotPix10);
		TextView pdfb = new TextView(this);
		pdfb.setText(this.getString(R.string.createpdf));
		pdfb.setTextColor(ContextCompat.getColor(this, R.color.blue));
		pdfb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		pdfb.setGravity(Gravity.CENTER);
		// The top padding is twice DotPix10 to separate the button from the dialog message.
		pdfb.setPadding(DotPix10, DotPix10 * 2, DotPix10, DotPix10);
		pdfb.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				replaceClassPdf();
			}
		});
		lle.addView(pdfb);
		lle.addView(messageView);
		String ac = this.getString(R.string.pdfcreate);
		// The OK button has no action of its own and only closes the dialog.
		builder.setTitle(this.getString(R.string.title)).setView(lle).setMessage(ac).setCancelable(true).setNegativeButton(this.getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
			}
		});
		builder.create().show();
	}

	public void loadStudentRecords()
	{
		// Advisors are stored as groups of four values: id, name and email follow each separator.
		String[] temp2 = prefs.getString("advisors", " , ").split(",");
		temp2i = 0;
		// Two leading parts are not counted as a group. For example, 10 parts give (10 - 2) / 4 =
		// 2 groups, read from indices 1-3 and 5-7. The default " , " splits into 2 parts, so no
		// advisors load.
		int fkk = ((temp2.length - 2) / 4);
		for (int i = 0; i < fkk; i++)
		{
			int i1 = i * 4;
			// Groups with an empty id are skipped, so SS, SSNA and SSL are packed and only their
			// first temp2i slots are valid.
			if (!temp2[i1 + 1].equals(""))
			{
				SS[temp2i] = temp2[i1 + 1];
				SSNA[temp2i] = temp2[i1 + 2];
				SSL[temp2i] = temp2[i1 + 3];
				temp2i++;
			}
		}
		if (cg)
		{
			for (int i = 0; i < studentCount2; i++)
			{
				// Each record is read from the comma-split value, up to field 26, so a stored
				// record needs at least 27 fields. The default ends with a space, which keeps its
				// trailing fields, because split drops trailing empty strings.
				String[] temp = prefs.getString("year" + yeay + fname[i] + lname[i] + sidnum[i], " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, ").split(",");
				sastu[i] = temp[7];
				sdr[i] = temp[8];
				su[i] = temp[10];
				advisorEmail[i] = "";
				studentInfo15[i] = temp[15];
				studentInfo16[i] = temp[16];
				studentInfo18[i] = temp[18];
				studentInfo20[i] = temp[20];
				studentInfo21[i] = temp[21];
				studentInfo22[i] = temp[22];
				fw[i] = temp[24];
				studentInfo26[i] = temp[26];
				advisorEmail[i] = "";
				advisorName[i] = "";
				// The loop does not stop at the first match, so if two advisors share an id, the
				// last one listed wins. With no match, the name and email stay empty.
				for (int j = 0; j < temp2i; j++)
				{
					if (su[i].equals(SS[j]))
					{
						advisorEmail[i] = SSL[j];
						advisorName[i] = SSNA[j];
					}
				}
			}
		}
		else
		{
			// When cg is false, only the record stored under sname is loaded, into slot 0. Its
			// name and id come from fields 1-3 of the record instead of being used to build the
			// key.
			String[] temp = prefs.getString("year" + yeay + sname, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, ").split(",");
			fname[0] = temp[1];
			lname[0] = temp[2];
			sidnum[0] = temp[3];
			sastu[0] = temp[7];
			sdr[0] = temp[8];
			studentInfo16[0] = temp[16];
			studentInfo18[0] = temp[18];
			studentInfo22[0] = temp[22];
			fw[0] = temp[24];
			su[0] = temp[10];
			advisorName[0] = "";
			advisorEmail[0] = "";
			for (int i = 0; i < temp2i; i++)
			{
				if (su[0].equals(SS[i]))
				{
					advisorEmail[0] = SSL[i];
					advisorName[0] = SSNA[i];
				}
			}
		}
	}

	/**
	 * Loads the contact data of every student of the class (loadStudentRecords) and hands it to the
	 * e-mail and WhatsApp choosers and the bulk e-mail, which read it under their own names.
	 */
	public void loadContacts()
	{
		fname = firstNames;
		lname = lastNames;
		sidnum = studentIds;
		yeay = currentYear;
		cg = true;
		loadStudentRecords();
		studentEmails = emails = sastu;
		studentPhoneNumbers = sdr;
		advisorId = su;
		parentOneNames = studentInfo15;
		parentOneEmails = parentOneAddresses = studentInfo16;
		parentOnePhones = studentInfo18;
		parentOneContactModes = studentInfo20;
		parentTwoNames = studentInfo21;
		parentTwoEmails = parentTwoAddresses = studentInfo22;
		parentTwoPhones = fw;
		parentTwoContactModes = studentInfo26;
		advisorNames = advisorName;
		advisorEmails = SSL;
		advisorCount = temp2i;
	}

	// Closes the wait dialog of showLoadingDialog, if it is showing
	public void hideProgressDialog()
	{
		if (waitDialog != null && waitDialog.isShowing()) waitDialog.dismiss();
	}

	public void showLoadingDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LinearLayout lle = new LinearLayout(this);
		lle.setOrientation(LinearLayout.VERTICAL);
		lle.setGravity(Gravity.CENTER);
		messageView = new TextView(this);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		messageView.setGravity(Gravity.CENTER);
		messageView.setTextColor(ContextCompat.getColor(this, R.color.black));
		messageView.setPadding(DotPix10, DotPix10, DotPix10, DotPix10);
		lle.addView(messageView);
		String ac = this.getString(R.string.loading);
		builder.setTitle(this.getString(R.string.title)).setView(lle).setMessage(ac).setCancelable(true).setNegativeButton(this.getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
			}
		});
		// The render is posted to a Handler made on the calling thread, so this method must run on
		// a thread with a Looper, and renderPage(0) runs on that same thread.
		(waitDialog = builder.create()).show();
		// Give the dialog time to appear before rendering starts.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				renderPage(0);
			}
		}, 50L);
	}

    public boolean hasRecordedEvents, emailPrimaryEnabled, isBlank;
    public String[] studentPhoneNumbers = new String[maxEntries];
    public String[] parentOnePhones = new String[maxEntries];
    public String[] advisorId = new String[maxEntries];
    public int[] gmcount = new int[10];
    /**
     * Half as many calendar week rows as entries: 200 / 2 = 100.
     */
    public RelativeLayout[] cellLayouts = new RelativeLayout[maxEntries/2];
    public LinearLayout[] layoutParentCaEr = new LinearLayout[maxEntries];
    public LinearLayout[] layoutCaEr = new LinearLayout[maxEntries];

    public String[] menuItemTag = new String[maxEntries];

    /**
     * With a filter other than "All", these bound the second average in buildSummaryText.
     */
    public long rangeStart = 0L, rangeEnd = 0L;

    public String buildSummaryText() {

        String report_text;

        GradeCalculator gradeCalculator = new GradeCalculator();

        // Whole range: from a fixed start date up to 90 days ahead
        double totalGrades = gradeCalculator.computeResult(this, exportName,
                classId, 1451635200000L, System.currentTimeMillis() + 7776000000L);
        // With the "All" filter the second average uses the same range as the first; otherwise it
        // is limited to rangeStart..rangeEnd. The tail past now is 90 × 86,400,000 = 7,776,000,000 ms.
        // classFilter must be non-null here.
        double totalGradesSemester = classFilter.equals("All") ?
                gradeCalculator.computeResult(this, exportName, classId, 1451635200000L,
                        System.currentTimeMillis() + 7776000000L) :
                gradeCalculator.computeResult(this, exportName, classId, rangeStart, rangeEnd);

        // The event count is fetched only in the case where the branches below append it;
        // everywhere else it stays empty.
        String eventCount = !hasRecordedEvents && !isBlank ?
                gradeCalculator.getTotalsText(this, exportName, classId) : "";

        // No average available
        if(totalGrades == -1.0) return getString(2131886586);

        // Four text layouts: showDetails adds the grade label next to each percentage, and the
        // !hasRecordedEvents && !isBlank case adds the event count in parentheses.
        if(showDetails) {
            if (!hasRecordedEvents && !isBlank) {
                if (classFilter.equals("All")) {
                    return getString(2131886583) + ": "
                            + gradeCalculator.getLetterGrade
                            (this, totalGrades, classId) + ", "
                            + formatDecimal(totalGrades) + "%  (" + eventCount + ")";
                }

                report_text = getString(2131886125) + ": "
                        + gradeCalculator.getLetterGrade
                        (this, totalGrades, classId) + " "
                        + formatDecimal(totalGrades) + "%  (" + eventCount + ") ";

                report_text = totalGradesSemester == -1.0 ? report_text + "\n"
                        + getString(2131886979) + ": N/A" :
                        report_text + "\n" + getString(2131886979) + ": "
                                + gradeCalculator.getLetterGrade
                                (this, totalGradesSemester, classId) + " "
                                + formatDecimal(totalGradesSemester) + "%";

                // Only branches that return two lines set the text size. The single-line "All"
                // returns leave whatever size the view already had.
                summaryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                return report_text;
            }

            if (classFilter.equals("All")) {
                return getString(2131886583) + ": "
                        + gradeCalculator.getLetterGrade
                        (this, totalGrades, classId) + "  (" + formatDecimal(totalGrades) + "%)";
            }

            report_text = getString(2131886125) + ": "
                    + gradeCalculator.getLetterGrade
                    (this, totalGrades, classId) + " "
                    + formatDecimal(totalGrades) + "%";

            report_text = totalGradesSemester == -1.0 ? report_text + "\n"
                    + getString(2131886979) + ": N/A" :
                    report_text + "\n" + getString(2131886979) + ": "
                            + gradeCalculator.getLetterGrade
                            (this, totalGradesSemester, classId) + " "
                            + formatDecimal(totalGradesSemester) + "%";

            summaryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            return report_text;
        }

        if (!hasRecordedEvents && !isBlank) {
            if (classFilter.equals("All")) {
                return getString(2131886583) + ": "
                        + formatDecimal(totalGrades) + "%  (" + eventCount + ")";
            }

            report_text = getString(2131886125) + ": "
                    + formatDecimal(totalGrades) + "%  (" + eventCount + ") ";

            report_text = totalGradesSemester == -1.0 ? report_text + "\n"
                    + getString(2131886979) + ": N/A" :
                    report_text + "\n" + getString(2131886979) + ": "
                            + formatDecimal(totalGradesSemester) + "%";

            summaryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            return report_text;
        }

        if (classFilter.equals("All")) {
            return getString(2131886583) + ": "
                    + formatDecimal(totalGrades) + "%";
        }

        report_text = getString(2131886125) + ": "
                + formatDecimal(totalGrades) + "%";

        report_text = totalGradesSemester == -1.0 ? report_text + "\n"
                + getString(2131886979) + ": N/A" :
                report_text + "\n" + getString(2131886979) + ": "
                        + formatDecimal(totalGradesSemester) + "%";

        summaryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        return report_text;
    }

    public void showItemChooser(){

        // The size n must be counted with the same four tests used to fill the array below. If a
        // test is added in one place only, the fill either overruns the array or leaves null
        // labels that make the click handler throw. Each tested entry at selectedIndex2 must be
        // non-null, because these arrays start out full of nulls.
        int n = 0;
        boolean hasStudentPhone = !studentPhoneNumbers[selectedIndex2].equals("");
        if(hasStudentPhone) n += 1;
        if(!parentOnePhones[selectedIndex2].equals("")) n += 1;
        if(!parentTwoPhones[selectedIndex2].equals("")) n += 1;

        boolean hasAdvisors = !advisorId[selectedIndex2].equals("");
        if(hasAdvisors) n += 1;

        String[] items = new String[n];

        final int[] counter = {0};

        if(!studentPhoneNumbers[selectedIndex2].equals("")) {
            items[counter[0]] = firstNames[selectedIndex2] + " "
                    + lastNames[selectedIndex2];
            counter[0] += 1;
        }

        if(!parentOnePhones[selectedIndex2].equals("")) {
            items[counter[0]] = getString(2131886918) + " 1";
            counter[0] += 1;
        }

        if(!parentTwoPhones[selectedIndex2].equals("")) {
            items[counter[0]] = getString(2131886918) + " 2";
            counter[0] += 1;
        }

        if (hasAdvisors) {
            items[counter[0]] = getString(2131886119);
            counter[0] += 1;
        }

        // With no non-empty field there is nothing to choose, so an empty string is sent straight
        // away and no dialog is shown.
        if(items.length > 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(2131887378));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {

                    // The choice is matched by label text, not by position, and every test runs
                    // with no else. If two labels were ever equal, one tap would send twice.
                    if(items[item].equals(firstNames[selectedIndex2] + " " +
                            lastNames[selectedIndex2]))
                        sendReportViaWhatsApp(studentPhoneNumbers[selectedIndex2]);

                    if (items[item].equals(getString(2131886918)
                            + " 1")) sendReportViaWhatsApp(parentOnePhones[selectedIndex2]);

                    if (items[item].equals(getString(2131886918)
                            + " 2")) sendReportViaWhatsApp(parentTwoPhones[selectedIndex2]);

                    if(items[item].equals(getString(2131886119)))
                        sendReportViaWhatsApp(advisorId[selectedIndex2]);
                }

            });
            AlertDialog alert = builder.create();
            alert.show();

        }

        else sendReportViaWhatsApp("");

    }

    /**
     * Returns the action button to its closed icon and tint, hides the hint, and animates out the
     * three menu rows.
     */
    public void resetActionButton(){

        Drawable icon = getDrawable(2131231019);
        icon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        actionButton.setBackgroundTintList(ColorStateList.valueOf
                (ContextCompat.getColor(this, 2131099739)));
        actionButton.setImageDrawable(icon);
        hintText.setVisibility(View.GONE);

        // A view animation moves only the drawing, not the hit area. Each hidden row is therefore
        // also made unclickable, so taps on its old place do nothing.
        firstActionWrapper.startAnimation(fabHideAnimation);
        firstActionRow.setClickable(false);

        emailMenuLayout.startAnimation(menuHideAnimation);
        emailButtonLayout.setClickable(false);

        saveMenuLayout.startAnimation(pageHideAnimation);
        saveButtonLayout.setClickable(false);

    }

    public void buildCounterViews(){

        // At density 2 this is 160 px. The text views use the same value for width and height, so
        // the counters are square.
        int counterWidth = (int) (80 * density);

        // Create content layout
        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Wide screens split the width in half before scaling. With screenWidthPx 1600 this
        // gives 640 px, against 1280 px on narrower screens.
        if(screenWidth > 900)
            contentLayout.setLayoutParams(new LinearLayout.LayoutParams((int)((screenWidthPx/2) * 0.8),
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        else
            contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    (int)(screenWidthPx * 0.8),
                    LinearLayout.LayoutParams.WRAP_CONTENT));

        contentLayout.setGravity(Gravity.CENTER);

        LinearLayout counterLayout1 = new LinearLayout(this);
        counterLayout1.setOrientation(LinearLayout.HORIZONTAL);
        counterLayout1.setPadding(paddingUnit * 4, paddingUnit, paddingUnit * 4, paddingUnit * 5);

        FrameLayout circleOne = new FrameLayout(this);
        circleOne.setBackgroundResource(2131230889);
        // One params object is shared by both circles, so a later change to it resizes both.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                (counterWidth, counterWidth);
        circleOne.setLayoutParams(layoutParams);
        counterOne = new TextView(this);
        counterOne.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
        counterOne.setWidth(counterWidth);
        counterOne.setHeight(counterWidth);
        counterOne.setGravity(Gravity.CENTER);
        counterOne.setTextColor(Color.WHITE);
        counterOne.setText("0");
        circleOne.addView(counterOne);
        counterLayout1.addView(circleOne);

        LinearLayout counterLayout2 = new LinearLayout(this);
        counterLayout2.setOrientation(LinearLayout.HORIZONTAL);
        counterLayout2.setPadding(paddingUnit * 4, paddingUnit, paddingUnit * 4, paddingUnit * 5);

        FrameLayout circleTwo = new FrameLayout(this);
        circleTwo.setBackgroundResource(2131231005);
        circleTwo.setLayoutParams(layoutParams);
        counterTwo = new TextView(this);
        counterTwo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
        counterTwo.setWidth(counterWidth);
        counterTwo.setHeight(counterWidth);
        counterTwo.setGravity(Gravity.CENTER);
        counterTwo.setTextColor(Color.WHITE);
        counterTwo.setText("0");
        circleTwo.addView(counterTwo);
        counterLayout2.addView(circleTwo);

        contentLayout.addView(counterLayout1);
        contentLayout.addView(counterLayout2);

    }

    public void buildRowViews() {

        int padding = paddingUnit, textSize = 14;
        int height = (int) (40 * density), width = (int) (20 * density);
        int smallHeight = (int) (35 * density);
        // Defaults, kept when screenWidth is 450 or less. With screenWidthPx 1000, padding 8
        // and density 2: 1000 − 80 − 100 = 820 px. valueRowWidth: 1000 − 280 − 32 − 32 = 656 px.
        // These fields must already be set, and bodyLayout must be non-null for the middle range.
        int bodyRowWidth = (int) (screenWidthPx - (padding * 10) - (50 * density));
        int smallRowWidth = (int) (140 * density), dateRowWidth = (int) (40 * density),
            valueRowWidth = screenWidthPx - smallRowWidth
                    - paddingUnit*4 - paddingUnit*4, textViewHeight = (int) (50 * density);

        // Medium-width screens
        if (screenWidth > 450 && screenWidth < 900) {
            // Bigger font size
            textSize = 15;

            bodyLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    (int)(screenWidthPx * 0.8),
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            // Same example at 80%: 800 − 80 − 100 = 620 px.
            bodyRowWidth = (int) ((screenWidthPx * 0.8) - (padding * 10) - (50 * density));

            // At density 2, 80 px becomes 104 and 40 px becomes 52; the casts truncate.
            height = (int) (height * 1.3);
            width = (int) (width * 1.3);
            smallRowWidth = (int) (160 * density);
            valueRowWidth = screenWidthPx - smallRowWidth
                    - (int) (screenWidthPx * 0.1) * 2
                    - paddingUnit*4;
            textViewHeight = (int) (35 * density);
        }

        // Wide screens
        else if (screenWidth >= 900) {
            // Bigger font size
            textSize = 15;
            height = (int) (height * 1.3);
            width = (int) (width * 1.3);

            // Integer divisions truncate. With 1000: 500 − 100 = 400, then minus 80 and 100 gives
            // 220 px.
            bodyRowWidth = (int) ((screenWidthPx / 2) - (screenWidthPx / 10)
                    - (padding * 10)
                    - (50 * density));
            smallRowWidth = (int) (180 * density);
            // Parsed as (screenWidthPx * 2) / 5, so 1000 gives 400 before the subtractions.
            valueRowWidth = (screenWidthPx * 2/5)
                    - smallRowWidth - (int) (10 * density) - (int) (10 * density)
                    - paddingUnit*4;
        }

        // Calendar that holds the month blocks of the attendance view
        calendarLayout = new LinearLayout(this);
        calendarLayout.setOrientation(LinearLayout.VERTICAL);

        // Instantiate cell layouts
        for(int i = 0; i < 100; i++)
            cellLayouts[i] = new RelativeLayout(this);

        // These literal bounds must match the array sizes: 100 in the loop above is maxEntries/2
        // and 200 here is maxEntries. If maxEntries changes without them, the loops throw
        // ArrayIndexOutOfBoundsException or leave null slots.
        for (int i = 0; i < 200; i++) {

            layoutItemList[i] = new LinearLayout(this);
            layoutItemList[i].setOrientation(LinearLayout.VERTICAL);
            // Tags use separate bands of 200: with i from 0 to 199, day cells get 200–399, score
            // cells 400–599, comment buttons 600–799, note texts 800–999. The tag alone tells both
            // the view kind and the row.
            layoutItemList[i].setTag(i + 200);
            layoutItemList[i].setClickable(true);
            // typedValue must already hold a resolved resourceId, or this throws.
            layoutItemList[i].setBackgroundResource(typedValue.resourceId);
            layoutItemList[i].setOnClickListener(onDayClickListener);

            // Date
            dateTV[i] = new TextView(this);
            dateTV[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize-2);
            dateTV[i].setTextColor(ContextCompat.getColor(this, 2131099763));
            dateTV[i].setBackgroundColor(ContextCompat.getColor(this, 2131099737));
            dateTV[i].setWidth(height - 4);
            dateTV[i].setHeight(width - 2);

            codeViews[i] = new TextView(this);
            codeViews[i].setBackgroundColor(ContextCompat.getColor(this, 2131099737));
            codeViews[i].setGravity(Gravity.CENTER);
            codeViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize+1);
            codeViews[i].setWidth(height - 4);
            codeViews[i].setHeight(width - 2);

            layoutItemList[i].addView(dateTV[i]);
            layoutItemList[i].addView(codeViews[i]);

            // Card layout holding the rows below
            layoutCaErDate[i] = new LinearLayout(this);
            layoutCaErDate[i].setOrientation(LinearLayout.VERTICAL);
            layoutCaErDate[i].setPadding(padding, padding, padding, padding);
            layoutCaErDate[i].setBackgroundResource(2131231092);
            layoutCaErDate[i].getBackground().setColorFilter
                    (ContextCompat.getColor(this, 2131099750),
                            PorterDuff.Mode.MULTIPLY);
            layoutCaErDate[i].setElevation(5.0f);

            layoutParentCaEr[i] = new LinearLayout(this);
            layoutParentCaEr[i].setOrientation(LinearLayout.HORIZONTAL);

            layoutCaEr[i] = new LinearLayout(this);
            layoutCaEr[i].setOrientation(LinearLayout.HORIZONTAL);

            dateCaEr[i] = new TextView(this);
            dateCaEr[i].setGravity(Gravity.START);
            dateCaEr[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            dateCaEr[i].setPadding(padding, 0, padding, 0);
            dateCaEr[i].setTextColor(ContextCompat.getColor(this, 2131099761));

            contentCaEr[i] = new TextView(this);
            contentCaEr[i].setWidth(valueRowWidth);
            contentCaEr[i].setHeight(textViewHeight);
            contentCaEr[i].setPadding(padding * 2, 0, padding, 0);
            contentCaEr[i].setGravity(Gravity.START);
            contentCaEr[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            contentCaEr[i].setTextColor(ContextCompat.getColor(this, 2131099762));

            gradeViews[i] = new TextView(this);
            gradeViews[i].setWidth(smallRowWidth);
            gradeViews[i].setHeight(dateRowWidth);
            gradeViews[i].setPadding(0,padding,0,padding);
            gradeViews[i].setGravity(Gravity.CENTER);
            gradeViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            gradeViews[i].setTextColor(Color.WHITE);
            gradeViews[i].setBackgroundResource(2131230842);
            gradeViews[i].setTextColor(ContextCompat.getColor(this, 2131099762));
            gradeViews[i].getBackground().setColorFilter
                    (ContextCompat.getColor(this, 2131099749), PorterDuff.Mode.MULTIPLY);
            gradeViews[i].setTag(i + 400);
            gradeViews[i].setOnClickListener(onScoreClickListener);

            descriptionViews[i] = new TextView(this);
            descriptionViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            descriptionViews[i].setWidth(valueRowWidth);
            descriptionViews[i].setPadding(padding*4, 0, padding, 0);
            descriptionViews[i].setGravity(Gravity.START);

            commentButtons[i] = new TextView(this);
            commentButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            commentButtons[i].setHeight(smallHeight);
            commentButtons[i].setWidth(valueRowWidth);
            commentButtons[i].setPadding(padding*2, 0, padding, 0);
            commentButtons[i].setGravity(Gravity.CENTER);
            commentButtons[i].setTag(i + 600);
            commentButtons[i].setClickable(true);
            commentButtons[i].setBackgroundResource(typedValue.resourceId);
            commentButtons[i].setOnClickListener(onCommentClickListener);

            layoutParentCaEr[i].addView(contentCaEr[i]);
            layoutParentCaEr[i].addView(gradeViews[i]);

            layoutCaEr[i].addView(descriptionViews[i]);
            layoutCaEr[i].addView(commentButtons[i]);

            layoutCaErDate[i].addView(dateCaEr[i]);
            layoutCaErDate[i].addView(layoutParentCaEr[i]);
            layoutCaErDate[i].addView(layoutCaEr[i]);

            layoutButton[i] = new LinearLayout(this);
            layoutButton[i].setOrientation(LinearLayout.HORIZONTAL);
            layoutButton[i].setGravity(Gravity.CENTER);
            layoutButton[i].setPadding(padding * 2, padding, 0, 0);

            rowLayouts2[i] = new LinearLayout(this);
            rowLayouts2[i].setOrientation(LinearLayout.VERTICAL);
            rowLayouts2[i].setBackgroundResource(2131231092);
            rowLayouts2[i].getBackground().setColorFilter
                    (ContextCompat.getColor(this, 2131099750),
                            PorterDuff.Mode.MULTIPLY);
            rowLayouts2[i].setPadding(padding, padding, padding, padding);
            rowLayouts2[i].setElevation(3.0f);

            countViews[i] = new TextView(this);
            countViews[i].setTextColor(ContextCompat.getColor(this, 2131099763));
            countViews[i].setPadding(padding, padding, padding,0);
            countViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

            gradeViews2[i] = new TextView(this);
            gradeViews2[i].setLayoutParams(new ViewGroup.LayoutParams(bodyRowWidth,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            gradeViews2[i].setPadding(padding*3, 0, padding, 0);
            gradeViews2[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            gradeViews2[i].setTextColor(ContextCompat.getColor(this, 2131099762));
            gradeViews2[i].setTag(i + 800);
            gradeViews2[i].setSingleLine(false);   // Can display multiple lines
            // Text wraps to at most two lines; anything longer is cut with an ellipsis at the end.
            gradeViews2[i].setMaxLines(2);
            gradeViews2[i].setEllipsize(TextUtils.TruncateAt.END);
            gradeViews2[i].setClickable(true);

            // Row menu button
            rowContainers[i] = new LinearLayout(this);
            rowContainers[i].setPadding(padding*2,padding,padding*2,padding);
            rowContainers[i].setBackgroundResource(typedValue.resourceId);
            // The anonymous listener can only capture an effectively final value. The loop
            // variable i keeps changing, so each row keeps its own copy.
            final int index_row_click = i;
            rowContainers[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // statusIcons is read when the click happens, not when the listener is made.
                    // That is why it can be filled after the listener is set.
                    showRowMenu(statusIcons[index_row_click], index_row_click);
                }
            });

            statusIcons[i] = new ImageView(this);
            statusIcons[i].setImageResource(2131231066);
            statusIcons[i].setColorFilter(ContextCompat.getColor(this, 2131099755),
                    PorterDuff.Mode.MULTIPLY);

            rowContainers[i].addView(statusIcons[i]);

            layoutButton[i].addView(gradeViews2[i]);
            layoutButton[i].addView(rowContainers[i]);

        }

    }

    public boolean isValidEmail(String email) {

        Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$",
                Pattern.CASE_INSENSITIVE);
        // A null email makes matcher throw NullPointerException rather than return false.
        java.util.regex.Matcher matcher = pattern.matcher(email);
        return matcher.matches();

    }

    public LinearLayout headerLayout, headerLayout2, bottomLayout, chartContainer, bodyLayout, notesActionRow,
            firstActionRow, emailButtonLayout, saveButtonLayout, firstActionWrapper, emailMenuLayout,
            saveMenuLayout, actionPanel;
    public int screenWidth, screenWidthPx, selectedIndex, selectedIndex2, pendingPosition, classId, classIndex,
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
    public MaterialButtonToggleGroup sectionToggleGroup,sortToggleGroup;
    public BottomNavigationView bottomNavigation;
    public Animation fabShowAnimation, fabHideAnimation, emailMenuAnimation, menuHideAnimation, pageShowAnimation, pageHideAnimation;
    public FloatingActionButton actionButton, firstActionFab, secondActionFab, thirdActionFab;
    public String[] parentTwoAddresses = new String[200];
    public String[] advisorKeys = new String[200];
    public String[] advisorRoles = new String[200];
    public String[] advisorTitles = new String[30];
    public String[] advisorEmails = new String[30];
    public int defaultSpacingPx = 200;
    public int selectedIndex3;
    public boolean includeAssignments, includeAttendance, firstPass;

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
        checkGoogleDocsInstalled();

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

        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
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
        DotPix10 = paddingUnit * 2;
        // Decimal separator: saved preference, or the locale's default
        decimalSeparator = "" +DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator();
        // A saved "dseparator" preference overrides the locale's separator computed just above.
        decimalSeparator = prefs.getString("dseparator",decimalSeparator);

        // ── Get screen dimensions and convert to dp (density-independent pixels) ──
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // The display's x extent (its width in pixels) goes into screenWidthPx and the y extent
        // into screenHeightPx.
        screenWidthPx = size.x;
        screenHeightPx = size.y;
        // screenWidth is the display width in dp; 1080 px at density 2.625 gives 411. That value
        // picks the single-column layout and the full-width header card. screenHeightDp is the
        // height in dp.
        screenWidth = (int) (screenWidthPx / density);
        screenHeightDp = (int) (screenHeightPx / density);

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
        headerLayout.setBackgroundColor(ContextCompat.getColor(this, 2131099742));
        headerLayout.setClipToPadding(false);

        // ── Bottom navigation (3 tabs: Assignments, Notes, Attendance) ──
        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setBackgroundColor(ContextCompat.getColor(this, 2131099754));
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
        toolbar.setBackgroundColor(ContextCompat.getColor(this, 2131099742));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setElevation(10f);
        headerLayout.addView(toolbar);

        // The top margin is replaced, not added to, on every inset pass, so repeated dispatches do
        // not push the toolbar further down.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, windowInsets) -> {
            Insets statusInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            Log.e("TAP4",statusInsets.top+"");
            Log.e("TAP4",windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom+"");

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = statusInsets.top; // This pushes the toolbar down
            v.setLayoutParams(mlp);
            return WindowInsetsCompat.CONSUMED;
        });

        // ── Title row: [headerText] | [classNameView] ──
        LinearLayout titleRow = new LinearLayout(this);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setBackgroundColor(ContextCompat.getColor(this, 2131099750));

        // Student name (left part of title row)
        headerText = new TextView(this);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        // Half the display width in pixels.
        headerText.setWidth(screenWidthPx/2);
        headerText.setMaxLines(2);
        headerText.setPadding(paddingUnit*2, paddingUnit*2, paddingUnit,paddingUnit);
        headerText.setTextColor(ContextCompat.getColor(this, 2131099755));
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
        classNameView.setWidth(screenWidthPx/2);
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
        summaryText.setWidth(screenWidthPx/2);
        summaryText.setTextColor(ContextCompat.getColor(this, 2131099762));
        summaryText.setPadding(paddingUnit*3, paddingUnit*2, paddingUnit,paddingUnit);
        counterLayout.addView(summaryText);

        // ── Date range row: label and range selector ──
        LinearLayout range2 = new LinearLayout(this);
        range2.setGravity(Gravity.CENTER);
        range2.setOrientation(LinearLayout.HORIZONTAL);
        range2.setPadding(paddingUnit*2, paddingUnit, paddingUnit, paddingUnit*2);

        TextView textView3 = new TextView(this);
        textView3.setText(getString(2131886382) + ":");
        textView3.setTextColor(ContextCompat.getColor(this, 2131099763));
        textView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        // Fixed 160 dp width, e.g. 420 px at density 2.625.
        int infoWidth = (int) (160.0f * density);

        dateRangeLabel = new TextView(this); // Text shows selected date range
        dateRangeLabel.setText(getString(2131886125));
        dateRangeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        dateRangeLabel.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        dateRangeLabel.setWidth(infoWidth);
        dateRangeLabel.setBackgroundResource(typedValue.resourceId);
        dateRangeLabel.setTextColor(ContextCompat.getColor(this, 2131099755));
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
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so going back one day less
            // lands on this week's Sunday, taken from midnight. Wednesday (4) goes back three
            // days. The range then covers 604,800,000 ms (7 days).
            int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            calendar.add(Calendar.DAY_OF_MONTH, 1 - currentDayOfWeek);
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

            rangeStart = calendar.getTimeInMillis();
            rangeEnd = rangeStart + 604800000L;
        } else if (classFilter.equals("Month")) { // filter for present month
            dateRangeLabel.setText(getString(2131887304));

            Calendar calendar = Calendar.getInstance();
            // The range runs from midnight on the first day of this month to the same time on the
            // first day of the next.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0, 0);

            rangeStart = calendar.getTimeInMillis();
            calendar.add(Calendar.MONTH, 1);
            rangeEnd = calendar.getTimeInMillis();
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
        headerLayout2.getBackground().setColorFilter(ContextCompat.getColor(this, 2131099750), PorterDuff.Mode.MULTIPLY);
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
        bottomLayout.getBackground().setColorFilter(ContextCompat.getColor(this, 2131099750), PorterDuff.Mode.MULTIPLY);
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
        leftLayout2.setLayoutParams(new LinearLayout.LayoutParams(screenWidthPx/2, ViewGroup.LayoutParams.MATCH_PARENT));
        leftLayout2.setPadding(4*paddingUnit, 0, 3*paddingUnit, 0);
        leftLayout2.setClipToPadding(false);

        LinearLayout rightLayout2 = new LinearLayout(this);
        rightLayout2.setOrientation(LinearLayout.VERTICAL);
        rightLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
        rightLayout2.setLayoutParams(new LinearLayout.LayoutParams(screenWidthPx/2, ViewGroup.LayoutParams.MATCH_PARENT));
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
            headerLayoutMain.setBackgroundColor(ContextCompat.getColor(this, 2131099750));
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
            classNameView.setWidth(screenWidthPx/4);
            headerText.setWidth(screenWidthPx/4);

            // ── Title row: [headerText] | [classNameView] | [dateRangeLabel] ──
            titleRow.setGravity(Gravity.CENTER_HORIZONTAL);
            titleRow.addView(headerText);
            titleRow.addView(classNameView);
            titleRow.addView(range2);

            // ── Header primary container (title + toggle, separated from header2 by elevation) ──
            LinearLayout headerLayoutMain = new LinearLayout(this);
            headerLayoutMain.setOrientation(LinearLayout.VERTICAL);
            headerLayoutMain.setBackgroundColor(ContextCompat.getColor(this, 2131099750));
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
            bodyLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidthPx * 4 / 10, LinearLayout.LayoutParams.WRAP_CONTENT));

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
        actionButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, 2131099739)));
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
                    actionPanel.setBackgroundColor(ContextCompat.getColor(ProgressReport.this, 2131099664));

                    openFabMenu();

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
        hintText.setTextColor(ContextCompat.getColor(this, 2131099762));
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
        actionIcon1.setColorFilter(ContextCompat.getColor(this, 2131099762), PorterDuff.Mode.MULTIPLY);
        firstActionFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, 2131099741)));
        firstActionFab.setImageDrawable(actionIcon1);
        firstActionFab.setSize(FloatingActionButton.SIZE_MINI);
        firstActionFab.setClickable(false);

        firstActionLabelView = new TextView(this);
        firstActionLabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        firstActionLabelView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        firstActionLabelView.setTextColor(ContextCompat.getColor(this, 2131099762));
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
        actionIcon2.setColorFilter(ContextCompat.getColor(this, 2131099762), PorterDuff.Mode.MULTIPLY);
        secondActionFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, 2131099741)));
        secondActionFab.setImageDrawable(actionIcon2);
        secondActionFab.setSize(FloatingActionButton.SIZE_MINI);
        secondActionFab.setClickable(false);

        secondActionLabelView = new TextView(this);
        secondActionLabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        secondActionLabelView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        secondActionLabelView.setTextColor(ContextCompat.getColor(this, 2131099762));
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
        actionIcon4.setColorFilter(ContextCompat.getColor(this, 2131099762), PorterDuff.Mode.MULTIPLY);
        thirdActionFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, 2131099741)));
        thirdActionFab.setImageDrawable(actionIcon4);
        thirdActionFab.setSize(FloatingActionButton.SIZE_MINI);
        thirdActionFab.setClickable(false);

        thirdActionLabelView = new TextView(this);
        thirdActionLabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        thirdActionLabelView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        thirdActionLabelView.setTextColor(ContextCompat.getColor(this, 2131099762));
        thirdActionLabelView.setText(getString(2131886352));
        // Caps this label at two thirds of the display width.
        thirdActionLabelView.setMaxWidth(screenWidthPx*2/3);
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

        buildRowViews();
        buildCounterViews();
        loadCourseNames();
        loadStudentNames();
        loadSettings();
        loadAttendance();
        loadAssignmentData();
        loadStudentNotes();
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
            headerText.setTextColor(ContextCompat.getColor(this, 2131099761));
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

    public static final String[] GMAIL_SCOPES = {
            "https://www.googleapis.com/auth/gmail.send"
    };
    public int firstClass;
    public boolean includeSummaryChart;
    public String[] advisorCodes = new String[30];

    //notes
    public long[] timestamps = new long[200];

    //custom grades
    public String[] optionLabels = new String[30];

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
                        showEmailSettingsPrompt(getString(2131886124),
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
                    showClassPdfDialog();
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
                    " "+ firstNames[selectedIndex2]);}else{
            actionEmailStudent.setVisible(false);}

        if ((!hasWhatsApp)&&(!hasWhatsAppBusiness)) {
            actionWhatsApp.setVisible(false);
        }

        if (!checkPlayServices()) {
            actionSaveAs.setVisible(false);
        }
        // Delete and save are hidden when Play Services is unavailable, when the list is not
        // selectable, or when a class other than firstClass is shown. Any one of these is enough.
        if (!isClassView) {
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

            whatsapp=new SpannableString(getString(2131887354)+" "+ firstNames[selectedIndex2]);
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

        if(firstClass!=selectedIndex){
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
        savedInstanceState.putInt("currentClassInt", selectedIndex);
        savedInstanceState.putInt("firstClassInt", firstClass);
        savedInstanceState.putInt("currentStudentInt", selectedIndex2);
        super.onSaveInstanceState(savedInstanceState);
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
        loadContacts();
        loadNoteOptions();

        // Screens 600 or wider use the toggle group instead of the bottom bar. Exactly one of the
        // two is visible.
        if(screenWidth>=600) {

            sectionToggleGroup.setVisibility(View.VISIBLE);
            bottomNavigation.setVisibility(View.GONE);

            // Any reportTitle other than "Attendance" or "Assignments" falls through to the notes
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

                bottomNavigation.setSelectedItemId(R.id.nav_assignments);

                sortToggleGroup.check(1);


            } else {

                bottomNavigation.setSelectedItemId(R.id.nav_notes);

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
            // Same layout as the assignment list. An entry with no stored code defaults to "E"
            // rather than an empty string.
            if(saveArray.length>(i+2)) {
                entryCodes[i] = saveArray[i + 1];
            }
            else{
                entryCodes[i]="E";
            }
            if(saveArray2.length>(i+2)){

                entryComments[i]=saveArray2[i+1];
            } else {
                entryComments[i]="";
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

                    // DAY_OF_WEEK is 1 on Sunday, so this steps back to this week's Sunday, taken
                    // from midnight. The window is then a fixed 7 days (604800000 ms).
                    week.add(Calendar.DATE, 1 - week.get(Calendar.DAY_OF_WEEK));
                    week.set(week.get(Calendar.YEAR), week.get(Calendar.MONTH), week.get(Calendar.DATE), 0, 0, 0);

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

                    // From midnight on the first day of this month to the first day of the next.
                    month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
                    rangeStart=month.getTimeInMillis();
                    month.add(Calendar.MONTH, 1);
                    rangeEnd=month.getTimeInMillis();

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
                    showCustomDateRangeDialog();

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
            popupMenu.getMenu().add(0, i, 0, courseNames[studentClassSlots[i]]);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Handle item selection

                selectedIndex = studentClassSlots[item.getItemId()];
                // Packs year, class group and class into one key, e.g. year 3, index 2, class 5
                // gives 30205. Ids stay distinct only while classIndex and selectedIndex are below
                // 100.
                classId = (currentYear * 10000) + (classIndex * 100) + selectedIndex;

                classNameView.setText((courseNames[selectedIndex]));

                // These loaders read keys built from classId, so classId must be updated before
                // they run. The tabs are refreshed only after all data is reloaded.
                loadSettings();
                loadAttendance();
                loadAssignmentData();
                loadStudentNotes();


                if (showSortToggle) {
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

                selectedIndex2=item.getItemId();
                // This name is appended to the attendance, assignment and note keys. It must be
                // set before the loaders below run, or they read the previous student's data.
                exportName=firstNames[selectedIndex2]+lastNames[selectedIndex2]+studentIds[selectedIndex2];

                if(firstNameFirst){headerText.setText(firstNames[selectedIndex2]+" "+lastNames[selectedIndex2]);}else {
                    headerText.setText(lastNames[selectedIndex2] + ", " + firstNames[selectedIndex2]);
                }
                // Picking a student always returns to firstClass. Delete and save are only offered
                // for that class.
                if(selectedIndex!=firstClass){
                    selectedIndex=firstClass;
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

    public boolean showStatusText;
    public String comments;
    public TextView headerTextView;
    public int pdfCreatedCount;
    public int parentEmailsSentCount;
    public int notesEmailsSentCount;
    public int advisorCount;
    public boolean uiInitialized;
    public boolean checkDifferent;
    public TypedValue typedValueColor;
    public boolean viewAverages;
    public boolean standardGradeRepresentationEnabled;
    public String[] parentOneAddresses = new String[200];
    public String[] parentOneContactModes = new String[200];
    public int[] studentOrder = new int[200];
    public String[] headerLabels = new String[10];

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
        attendanceRecordCount = dateList.length - 2;

        for (int b = 0; b < attendanceRecordCount; b++) {
            int entryIndex = b + 1;
            // A value with a decimal point is read as seconds and scaled to milliseconds, so
            // "1500.5" becomes 1500500. A value without one is already in milliseconds.
            if (dateList[entryIndex].contains(".")) {
                long date = (long) (Double.parseDouble(dateList[entryIndex]) * 1000);
                attendanceDates[b] = date;
            } else {
                attendanceDates[b] = Long.parseLong(dateList[entryIndex]);
            }
        }

        // student's attendance code list for each entry
        String attendanceStatusString = prefs.getString("attendance" + termKey + studentKey, " , ");
        String[] attendanceStatusStrings = attendanceStatusString.split(",");
        String attendanceCommentString = prefs.getString("attendanceCom" + termKey + studentKey, " , ");
        String[] attendanceCommentStrings = attendanceCommentString.split(",");
        for (int b = 0; b < attendanceRecordCount; b++) {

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
                ContextCompat.getColor(this, 2131099665) + "," +
                ContextCompat.getColor(this, 2131099666) + "," +
                ContextCompat.getColor(this, 2131099667) + "," +
                ContextCompat.getColor(this, 2131099668) + "," +
                ContextCompat.getColor(this, 2131099669) + ", ");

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
        // Students are stored as (first name, last name, id, status) quadruples, so 10 parts give
        // (10-2)/4 = 2 students.
        studentCount2 = (studentNameList.length - 2) / 4;

        for (int i = 0; i < studentCount2; i++) {
            firstNames[i] = studentNameList[(i * 4) + 1];
            lastNames[i] = studentNameList[(i * 4) + 2];
            studentIds[i] = studentNameList[(i * 4) + 3];
            studentStatuses[i] = studentNameList[(i * 4) + 4];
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

            if(emailPrimaryEnabled)
                overallProgressCount = overallProgressCount + studentCount2;

            if(emailSecondaryEnabled)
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
            if(emailPrimaryEnabled)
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
                    if(isValidEmail(parentOneAddresses[s]) && (parentOneContactModes[s].equals("Email") ||
                            parentOneContactModes[s].equals("Both")))
                    {
                        String pdfFilePath = getExternalFilesDir(null) + "/PDF/ProgressReports/" +
                                studentNameId + "_" + courseNameSanitized + "_Progress_Report.pdf";
                        File emailFile = new File(pdfFilePath);
                        if(emailFile.exists()) {
                            try {
                                sendMessage(gmailService, gmailAccountName,
                                        createEmail(parentOneAddresses[s], gmailAccountName, emailSubject, emailBody, emailFile));
                                parentEmailsSentCount += 1;
                            } catch (MessagingException | IOException e) {
                                e.printStackTrace();

                            }
                        }
                    }

                    if(isValidEmail(parentTwoAddresses[s]) && (parentTwoContactModes[s].equals("Email") ||
                            parentTwoContactModes[s].equals("Both")))
                    {
                        String pdfFilePath = getExternalFilesDir(null) + "/PDF/ProgressReports/" +
                                studentNameId + "_" + courseNameSanitized + "_Progress_Report.pdf";
                        File emailFile = new File(pdfFilePath);
                        if(emailFile.exists()) {
                            try {
                                sendMessage(gmailService, gmailAccountName,
                                        createEmail(parentTwoAddresses[s], gmailAccountName, emailSubject, emailBody, emailFile));
                                parentEmailsSentCount += 1;
                            } catch (MessagingException | IOException e) {
                                e.printStackTrace();

                            }
                        }
                    }
                }
            }
            if(emailSecondaryEnabled)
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
                            if(advisorEmail[s].equals(advisorEmails[a]))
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
                                        notesEmailsSentCount += 1;
                                    } catch (MessagingException | IOException e) {
                                        e.printStackTrace();

                                    }
                                }
                            }
                        }

                    }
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
            if(emailPrimaryEnabled)
                string = string + "\n" + getString(2131886921) + parentEmailsSentCount;
            if(emailSecondaryEnabled)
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
}
