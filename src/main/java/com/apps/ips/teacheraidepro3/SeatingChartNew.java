package com.apps.ips.teacheraidepro3;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The seating chart of one class as a PDF: each student's name at the seat the class's seat
 * coordinates give, saved (on one landscape page when fit to page is ticked) and opened.
 */
public class SeatingChartNew extends ClassPdfActivity {

    public CheckBox fitPageBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout rootLayout = toolbarLayout(getString(R.string.seatingchart_title));

        TextView classText = new TextView(this);
        classText.setText(classNames[currentClass]);
        rootLayout.addView(classText);
        fitPageBox = new CheckBox(this);
        fitPageBox.setText(getString(R.string.seatingchart_fit_page));
        fitPageBox.setChecked(true);
        rootLayout.addView(fitPageBox);
        Button pdfButton = new Button(this);
        pdfButton.setText(getString(R.string.createpdf));
        pdfButton.setOnClickListener(v -> createPdf());
        rootLayout.addView(pdfButton);
        setContentView(rootLayout);
    }

    public void createPdf() {
        File file = new File(getExternalFilesDir(null), "/PDF/SeatingCharts/"
                + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_SeatingChart.pdf");
        WebView view = loadPage(chartHtml(), 1400, 1000);
        view.setPictureListener(new SeatingChartPictureListener(this, view, fitPageBox.isChecked(), file));
    }

    /** Each roster student that has a seat, as a box at its seat's x and y (in px). */
    public String chartHtml() {
        // Seat records have five fields: the three parts of the student key, then x and y.
        String[] seats = prefs.getString("seatCoordinates" + classId, " , ").split(",");
        Map<String, int[]> seatOf = new HashMap<>();
        for (int n = 0; n < (seats.length - 2) / 5; n++) {
            seatOf.put(seats[5 * n + 1] + seats[5 * n + 2] + seats[5 * n + 3],
                    new int[]{(int) Double.parseDouble(seats[5 * n + 4]), (int) Double.parseDouble(seats[5 * n + 5])});
        }
        String[] roster = prefs.getString("classStudentNames" + classId, " , ").split(",");
        StringBuilder html = new StringBuilder();
        int height = 0;
        for (int s = 0; s < (roster.length - 2) / 4; s++) {
            int[] seat = seatOf.get(roster[4 * s + 1] + roster[4 * s + 2] + roster[4 * s + 3]);
            if (seat == null) continue;
            height = Math.max(height, seat[1] + 50);
            html.append("<div style=\"position:absolute;left:").append(seat[0]).append("px;top:").append(seat[1])
                    .append("px;border:1px solid #808080;padding:4px;\">").append(text(roster, 4 * s + 1))
                    .append(" ").append(text(roster, 4 * s + 2)).append("</div>");
        }
        return "<body style='margin:20;'><h2>" + text(classNames, currentClass)
                + "</h2><div style=\"position:relative;height:" + height + "px;\">" + html + "</div></body>";
    }
}
