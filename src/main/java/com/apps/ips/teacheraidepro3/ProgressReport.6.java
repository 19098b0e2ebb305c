package com.apps.ips.teacheraidepro3;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import app.backup.GradeCalculator;
import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Screen that builds a progress report for one student: notes in a date range, attendance codes
 * and scores, with PDF export. Arrays indexed by category (size 12) line up position by position
 * with categoryCodes. Student and entry arrays hold up to 200 slots, so indexes must stay below
 * 200.
 */
public class ProgressReport extends e.b_2 {
    public LinearLayout fabThirdRow;
    public float scale;
    public LinearLayout fabFirstLayout;
    public String deviceType;
    public LinearLayout fabSecondLayout;
    public String market;
    public LinearLayout fabThirdLayout;
    public int paddingUnit;
    public String decimalSeparator;
    public TextView infoText;
    public Animation fabFirstAnimation;
    public Animation fabSecondAnimation;
    public boolean scoreOnly;
    public Animation fabThirdAnimation;
    public FloatingActionButton actionButton;
    public boolean reportFlag;
    public TextView dateRangeText;
    public String dateRangeString;
    public String reportTitle;
    public TextView positiveCountText;
    public TextView negativeCountText;
    public WebView pdfWebView;
    public TextView startDateText;
    public TextView endDateText;
    public long pendingStartDate;
    public Calendar calendar;
    public long pendingEndDate;
    public DateDialog dateDialog;
    public int selectedIndex;
    public SharedPreferences.Editor editor;
    public int screenWidthDp;
    public int optionCount;
    public boolean colorByStatus;
    public boolean googleDocsInstalled;
    public String htmlContent;
    public int periodIndex;
    public int gradingType;
    public boolean includeDescription;
    public TypedValue typedValue;
    public TextView fabMenuBackground;
    public int studentIndex;
    public int noteIndex;
    public LinearLayout fabFirstRow;
    public LinearLayout fabSecondRow;
    public int maxStudents = 200;
    public int maxEntries = 200;
    /**
     * The order here fixes the category index used by categoryLabels, attendanceTexts,
     * categoryColors and the other 12-slot arrays.
     */
    public final String[] categoryCodes = {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
    public String[] categoryLabels = new String[12];
    public String[] attendanceTexts = new String[12];
    public boolean[] categoryActive = new boolean[12];
    public boolean[] categoryEnabled = new boolean[12];
    public int[] categoryColors = new int[12];
    public int[] eventStyles = new int[5];
    public int matchCount = 0;
    public int[] categoryWeights = new int[20];
    public String[] firstNames = new String[200];
    public String[] lastNames = new String[200];
    public String[] studentIds = new String[200];
    public String[] gradeLevels = new String[200];
    public String[] studentComments = new String[200];
    public String[] advisorNames = new String[200];
    public String[] entryCodes = new String[200];
    public String[] entryNotes = new String[200];
    public int[] maxScores = new int[200];
    public String[] assignmentScores = new String[200];
    public TextView[] gradeViews = new TextView[200];
    public String[] periodNames = new String[20];
    public TextView[] codeViews = new TextView[200];
    public LinearLayout[] cardLayouts = new LinearLayout[200];
    public RelativeLayout[] cellLayouts = new RelativeLayout[100];
    public LinearLayout[] rowLayouts = new LinearLayout[200];
    public LinearLayout[] bodyLayouts = new LinearLayout[200];
    public LinearLayout[] commentRowLayouts = new LinearLayout[200];
    public TextView[] noteDateViews = new TextView[200];
    public TextView[] cellTextViews = new TextView[200];
    public TextView[] descriptionViews = new TextView[200];
    public TextView[] countViews = new TextView[200];
    public LinearLayout[] rowContainers = new LinearLayout[200];
    public ImageView[] statusIcons = new ImageView[200];
    public int noteCount = 0;
    public long[] noteTimestamps = new long[200];
    public String[] noteTexts = new String[200];
    public String[] noteTypes = new String[200];
    public String[] categories = new String[10];
    public String[] optionLabels = new String[30];
    public long reportStartDate = 0L;
    public long reportEndDate = 0L;
    public String dateTarget = "";
    public int[] entryOrder = new int[200];

    public interface OnChoiceListener {
        void onChoice(int year, int month, int day);
    }

    // dialog for choosing a custom report date range
    public void showCustomDateRangeDialog() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        // Zero means no range has been stored yet. The dialog then starts both ends at the current
        // time.
        long startMillis = pendingStartDate = reportStartDate;
        pendingEndDate = reportEndDate;
        if (startMillis == 0L) {
            pendingStartDate = System.currentTimeMillis();
        }
        if (pendingEndDate == 0L) {
            pendingEndDate = System.currentTimeMillis();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(1);
        int labelWidth = (int) (scale * 140.0F);
        LinearLayout startRow = new LinearLayout(this);
        startRow.setOrientation(0);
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
        this.startDateText.setTextColor(z.a_2.getColor(this, 2131099755));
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
        endRow.setOrientation(0);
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
        this.endDateText.setTextColor(z.a_2.getColor(this, 2131099755));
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
                // Any value other than "All" makes updateNoteCounts filter by reportStartDate and
                // reportEndDate.
                report.dateRangeString = "Custom";
                report.reportStartDate = report.pendingStartDate;
                report.reportEndDate = report.pendingEndDate;
                String startString = dateFormat.format(new Date(ProgressReport.this.pendingStartDate));
                String endString = dateFormat.format(new Date(ProgressReport.this.pendingEndDate));
                ProgressReport.this.dateRangeText.setText(startString + " - " + endString);
                ProgressReport report1 = ProgressReport.this;
                report1.editor.putString("dateRangeString", report1.dateRangeString);
                ProgressReport report2 = ProgressReport.this;
                report2.editor.putLong("reportStartDate", report2.reportStartDate);
                ProgressReport report3 = ProgressReport.this;
                report3.editor.putLong("reportEndDate", report3.reportEndDate);
                // commit writes synchronously, so the stored range is in place before it is
                // applied and the report is rebuilt.
                ProgressReport.this.editor.commit();
                ProgressReport.this.applyDateRange();
                ProgressReport.this.refreshReport();
            }
        }).setNegativeButton(getString(2131886435), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {}
        });
        Dialog dialog = builder.create();
        dialog.show();
        // On screens 600 dp or wider the dialog is fixed at 500 dp wide. -2 keeps the height at
        // wrap content.
        if (screenWidthDp >= 600) {
            dialog.getWindow().setLayout((int) (scale * 500.0F), -2);
        }
    }

    // count positive and negative notes inside the selected date range
    public void updateNoteCounts() {
        int positiveCount = 0;
        int negativeCount = 0;
        for (int index = 0; index < noteCount; index++) {
            // With "All" every note counts. Otherwise both ends of the range are inclusive.
            if (!dateRangeString.equals("All")) {
                long timestamp = this.noteTimestamps[index];
                if (timestamp < reportStartDate || timestamp > reportEndDate) {
                    continue;
                }
            }
            // Types other than "P" and "N" are counted in neither total.
            if (noteTypes[index].equals("P")) {
                positiveCount++;
            }
            if (noteTypes[index].equals("N")) {
                negativeCount++;
            }
        }
        positiveCountText.setText("" + positiveCount);
        negativeCountText.setText("" + negativeCount);
    }

    public void showMessage(String title, String message) {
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
                    report.codeViews[position].setTextColor(-1);
                    ProgressReport.this.codeViews[position].setTextColor(colors[item.getItemId()]);
                } else {
                    report.codeViews[position].setTextColor(z.a_2.getColor(report, 2131099762));
                }
                // Store the code before saving, then recount and refresh the summary from the
                // stored codes.
                ProgressReport.this.entryCodes[position] = codes[item.getItemId()];
                ProgressReport.this.saveEntryCodes();
                ProgressReport.this.updateCodeCounts();
                ProgressReport.this.refreshSummary();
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
                intent.putExtra("scale", ProgressReport.this.scale);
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
    public void createPdf(String action) {
        // Characters not allowed in file names are replaced by "-" so names and IDs cannot break
        // the path. Example: "A/B" becomes "A-B".
        String studentPart = firstNames[studentIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_"
                + lastNames[studentIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_"
                + studentIds[studentIndex].replaceAll("[\\\\/?:\"*><|]", "-");
        String periodPart = periodNames[periodIndex].replaceAll("[\\\\/?:\"*><|]", "-");
        File pdfFile = new File(getExternalFilesDir(null) + "/PDF/ProgressReports/" + studentPart + "_" + periodPart
                + "_Progress_Report.pdf");
        if (pdfFile.exists()) {
            pdfFile.delete();
        }
        String[] names = firstNames;
        int student = studentIndex;
        buildReportHtml(names[student], lastNames[student], studentIds[student], periodIndex);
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
                        view.setInitialScale((int) (double) (140000 / view.getContentHeight() - 1));
                        view.getSettings().setLoadWithOverviewMode(false);
                        view.getSettings().setUseWideViewPort(false);
                        view.invalidate();
                        rescaled = true;
                        return;
                    }
                    // Detach first so later pictures cannot start a second print of the same file.
                    view.setPictureListener(null);
                    try {
                        ProgressReport report = ProgressReport.this;
                        // This relative path must name the same file as pdfFile, because onSaved
                        // builds the shared URI from pdfFile and not from the saved path.
                        PdfPrinter.print(report, report.pdfWebView, report.getExternalFilesDir(null),
                                "/PDF/ProgressReports/" + studentPart + "_" + periodPart + "_Progress_Report.pdf", false,
                                new PdfPrinter.Callback() {
                            @Override
                            public void onSaved(String path) {
                                // The authority is the package name plus ".provider". It must
                                // match the FileProvider declared for this app, or getUriForFile
                                // throws.
                                Uri uri = FileProvider.getUriForFile(ProgressReport.this,
                                        ProgressReport.this.getApplicationContext().getPackageName() + ".provider",
                                        pdfFile);
                                if (action.equals("view")) {
                                    ProgressReport.this.onBeforeViewPdf();
                                    Intent intent = new Intent("android.intent.action.VIEW");
                                    intent.setDataAndType(uri, "application/pdf");
                                    // The Google Docs package is used only when it is known to be
                                    // installed. Otherwise the system picks the viewer.
                                    if (ProgressReport.this.googleDocsInstalled) {
                                        intent.setPackage("com.google.android.apps.docs");
                                    }
                                    // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION. Without it the
                                    // viewer cannot open the content URI.
                                    intent.setFlags(1);
                                    ProgressReport.this.startActivity(intent);
                                    return;
                                }
                                if (action.equals("email")) {
                                    ProgressReport.this.emailReport(uri);
                                    return;
                                }
                                ProgressReport.this.onReportSaved();
                            }

                            @Override
                            public void onFailed() {}
                        });
                        return;
                    } catch (ActivityNotFoundException exception) {
                        ProgressReport.this.showPdfViewerMissing();
                        return;
                    }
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
    public String formatWhole(Float value) {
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
                        // Calendar fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND. The
                        // note gets the picked day at the current time of day, so notes on the
                        // same day still keep an order.
                        int hour = now.get(11);
                        int minute = now.get(12);
                        int second = now.get(13);
                        Calendar chosen = Calendar.getInstance();
                        chosen.set(year, month, day, hour, minute, second);
                        ProgressReport report = ProgressReport.this;
                        report.noteTimestamps[report.noteIndex] = chosen.getTimeInMillis();
                        // A changed timestamp can move the note, so sort before redrawing.
                        ProgressReport.this.sortNotes();
                        ProgressReport.this.displayNotes();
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
                        // 23 hours later so the end day is included
                        ProgressReport.this.pendingEndDate = chosen.getTimeInMillis() + 82800000L;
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
    public String formatOneDecimal(double value) {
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
        // Multiplying by white (-1) leaves the drawable's own colours as they are.
        drawable.setColorFilter(-1, PorterDuff.Mode.MULTIPLY);
        actionButton.setImageDrawable(drawable);
        // The rows accept clicks only while the menu is open.
        fabFirstRow.setClickable(true);
        fabSecondRow.setClickable(true);
        fabThirdRow.setClickable(true);
        fabMenuBackground.setVisibility(0);
        fabFirstLayout.startAnimation(fabFirstAnimation);
        fabSecondLayout.startAnimation(fabSecondAnimation);
        fabThirdLayout.startAnimation(fabThirdAnimation);
    }

    // remove a note and shift the later ones down
    public void deleteNote(int index) {
        int count;
        while (true) {
            count = this.noteCount;
            if (index >= count - 1) {
                break;
            }
            long[] timestamps = this.noteTimestamps;
            int next = index + 1;
            timestamps[index] = timestamps[next];
            String[] texts = this.noteTexts;
            texts[index] = texts[next];
            String[] types = this.noteTypes;
            types[index] = types[next];
            index = next;
        }
        count--;
        this.noteCount = count;
        saveNotes();
        // The empty-state view is set up before the list is redrawn.
        if (this.noteCount == 0) {
            showEmptyNotes();
        }
        displayNotes();
    }

    // offer to install a pdf viewer
    public void showPdfViewerMissing() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(2131886124)).setMessage(getString(2131886915)).setCancelable(true)
                .setPositiveButton(getString(2131886907), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                Uri uri = Uri.parse("market://details?id=com.google.android.apps.pdfviewer");
                ProgressReport.this.startActivity(new Intent("android.intent.action.VIEW", uri));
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
        String display = calculator.getGradeDisplay(this, assignmentScores[entryOrder[position]], gradingType);
        String[] scores = assignmentScores;
        int entry = entryOrder[position];
        int scoreColor = calculator.getGradeColor(this, scores[entry], maxScores[entry], gradingType);
        // An empty grade display shows placeholder text on a neutral background colour instead of
        // the score colour.
        if (display.equals("")) {
            gradeViews[position].setText(getString(2131886830));
            String colorHex;
            if (colorByStatus) {
                gradeViews[position].setTextColor(-1);
                // Masking with 0xffffff drops the alpha, so the parsed colour is always opaque.
                // Example: 0x80FF0000 becomes "#FF0000", which parses to 0xFFFF0000.
                colorHex = String.format("#%06X", Integer.valueOf(z.a_2.getColor(this, 2131099650) & 0xffffff));
            } else {
                gradeViews[position].setTextColor(z.a_2.getColor(this, 2131099762));
                colorHex = String.format("#%06X", Integer.valueOf(z.a_2.getColor(this, 2131099749) & 0xffffff));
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
            gradeViews[position].setTextColor(-1);
            gradeViews[position].getBackground().setColorFilter(scoreColor, PorterDuff.Mode.MULTIPLY);
        } else {
            gradeViews[position].setTextColor(z.a_2.getColor(this, 2131099762));
            String colorHex = String.format("#%06X", Integer.valueOf(z.a_2.getColor(this, 2131099749) & 0xffffff));
            gradeViews[position].getBackground().setColorFilter(Color.parseColor(colorHex), PorterDuff.Mode.MULTIPLY);
        }
    }
}
