/*
 * Builds three HTML reports for the class that ClassPdfActivity opened, from comma-split
 * preference lists keyed by classId. Each button builds the page and hands it to loadPage, which
 * shows the wait dialog and loads an off-screen WebView. It then attaches a listener that holds
 * the target file. Assignments and notes use picture listeners, while the class list uses a
 * WebViewClient that saves on onPageFinished. Stored lists carry a sentinel item at each end, so
 * loops start at index 1 and stop before the last item.
 */
package com.apps.ips.teacheraidepro3;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/**
 * Text reports of one class as PDFs: its assignments, its students' notes and its class list.
 * Each page is loaded in a WebView, saved as a PDF and opened in a viewer.
 */
public class PDFTextReports extends ClassPdfActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout rootLayout = toolbarLayout(getString(R.string.textreports_title));

        TextView classText = new TextView(this);
        // classNames always has 20 entries, so currentClass must be 0 to 19.
        classText.setText(classNames[currentClass]);
        rootLayout.addView(classText);
        addButton(rootLayout, getString(R.string.textreports_assignments), () -> {
            File file = pdfFile("_Assignments.pdf");
            WebView view = loadPage(assignmentsHtml(), 1000, 1400);
            view.setPictureListener(new AssignmentsPdfPictureListener(this, view, file));
        });
        addButton(rootLayout, getString(R.string.textreports_student_notes), () -> {
            File file = pdfFile("_Student_Notes.pdf");
            WebView view = loadPage(studentNotesHtml(), 1000, 1400);
            view.setPictureListener(new StudentNotesPdfPictureListener(this, view, file));
        });
        addButton(rootLayout, getString(R.string.textreports_class_list), () -> {
            File file = pdfFile("_Class_List.pdf");
            WebView view = loadPage(classListHtml(), 1000, 1400);
            // PDFTextReportsSaveListener uses only the file's name, saving it under /PDF/ in the
            // app's external files directory.
            view.setWebViewClient(new PDFTextReportsSaveListener(this, view, file));
        });
        setContentView(rootLayout);
    }

    public void addButton(LinearLayout layout, String label, Runnable action) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(v -> action.run());
        layout.addView(button);
    }

    /** The PDF the listeners save this class's page to: /PDF/<class name><suffix>. */
    public File pdfFile(String suffix) {
        // Each of \ / ? : " * > < | in the class name becomes "-", e.g. "Math 7/8" gives "Math
        // 7-8_Assignments.pdf".
        return new File(getExternalFilesDir(null), "/PDF/" + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + suffix);
    }

    public String assignmentsHtml() {
        // Four lists indexed alike by assignment. The default " , " splits into two sentinels, so
        // no rows are written.
        String[] titles = prefs.getString("title" + classId, " , ").split(",");
        String[] dates = prefs.getString("Adate" + classId, " , ").split(",");
        String[] points = prefs.getString("mxp" + classId, " , ").split(",");
        String[] categories = prefs.getString("Acat" + classId, " , ").split(",");
        StringBuilder html = new StringBuilder(heading(getString(R.string.textreports_assignments)));
        html.append("<table border=\"1\" cellpadding=\"4\" style=\"border-collapse:collapse;\"><tr><th>")
                .append(getString(R.string.textreports_assignment)).append("</th><th>")
                .append(getString(R.string.textreports_date)).append("</th><th>")
                .append(getString(R.string.textreports_points)).append("</th><th>")
                .append(getString(R.string.category)).append("</th></tr>");
        // Example: " ,Quiz,Test, " splits into 4 items, giving rows for items 1 and 2. A shorter
        // parallel list yields empty cells, because text and date return "" past the end.
        for (int i = 1; i < titles.length - 1; i++) {
            html.append("<tr><td>").append(text(titles, i)).append("</td><td>").append(date(dates, i))
                    .append("</td><td>").append(text(points, i)).append("</td><td>").append(text(categories, i)).append("</td></tr>");
        }
        return html.append("</table></body>").toString();
    }

    public String studentNotesHtml() {
        String[] roster = prefs.getString("classStudentNames" + classId, " , ").split(",");
        StringBuilder html = new StringBuilder(heading(getString(R.string.textreports_student_notes)));
        // Roster records have four fields. (length - 2) / 4 counts the records between the
        // sentinels, e.g. 10 items give 2 students.
        for (int s = 0; s < (roster.length - 2) / 4; s++) {
            html.append("<h3>").append(text(roster, 4 * s + 1)).append(" ").append(text(roster, 4 * s + 2)).append("</h3>");
            // Notes are (date, text, P|N|empty) triples.
            String[] notes = prefs.getString("sNotes" + classId + roster[4 * s + 1] + roster[4 * s + 2] + roster[4 * s + 3], " , ").split(",");
            // Only the date and text of each triple are printed, and the P/N mark is not. Example:
            // 8 items give 2 notes.
            for (int n = 0; n < (notes.length - 2) / 3; n++) {
                html.append("<p>").append(date(notes, 3 * n + 1)).append(": ").append(text(notes, 3 * n + 2)).append("</p>");
            }
        }
        return html.append("</body>").toString();
    }

    public String classListHtml() {
        String[] roster = prefs.getString("classStudentNames" + classId, " , ").split(",");
        StringBuilder html = new StringBuilder(heading(getString(R.string.textreports_class_list)));
        html.append("<table border=\"1\" cellpadding=\"4\" style=\"border-collapse:collapse;\"><tr><th>")
                .append(getString(R.string.textreports_student)).append("</th><th>")
                .append(getString(R.string.textreports_id)).append("</th></tr>");
        for (int s = 0; s < (roster.length - 2) / 4; s++) {
            // The first two fields form the name cell, and the third goes under the ID column.
            html.append("<tr><td>").append(text(roster, 4 * s + 1)).append(" ").append(text(roster, 4 * s + 2))
                    .append("</td><td>").append(text(roster, 4 * s + 3)).append("</td></tr>");
        }
        return html.append("</table></body>").toString();
    }

    public String heading(String report) {
        // The class name is HTML-encoded, but the report title is inserted as it is. Callers close
        // the body.
        return "<body style='margin:20;'><h2>" + TextUtils.htmlEncode(classNames[currentClass]) + ": " + report + "</h2>";
    }

    /** Item i of a stored list of times (ms, or seconds when it has a '.') as a date. */
    public static String date(String[] list, int i) {
        try {
            // A value with a '.' is read as seconds, e.g. "1.5" becomes 1500 ms. Any other value
            // is read as milliseconds.
            long time = list[i].contains(".") ? (long) (Double.parseDouble(list[i]) * 1000) : Long.parseLong(list[i]);
            return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(time));
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return "";
        }
    }
}
