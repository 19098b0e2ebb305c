package com.apps.ips.teacheraidepro3;

import android.graphics.Picture;
import android.webkit.WebView;

/**
 * Saves the progress report of one student as a PDF once the web view has
 * finished rendering. Tall pages are scaled down once before saving.
 */

public class ProgressReportPictureListener implements WebView.PictureListener {
    public final ProgressReport report;
    /**
     * Index of the student this page belongs to. It selects the name and id used in the file name.
     */
    public final int pageIndex;
    public boolean pageScaled;

    public ProgressReportPictureListener(ProgressReport report, int pageIndex) {
        this.report = report;
        this.pageIndex = pageIndex;

        pageScaled = false;
    }

    @Override
    public void onNewPicture(WebView view, Picture picture) {

        // Get if the page has finished loading
        int progress = view.getProgress();
        int contentHeight = view.getContentHeight();

        // onNewPicture fires on every redraw. Act only once loading reaches 100 and the content
        // has height.
        if ((progress == 100) && (contentHeight > 0)) {
            
            // Make sure we only execute this code once
            if (contentHeight > 1400 && !pageScaled) {
    
                pageScaled = true;
                // Scale is a percent chosen so tall pages shrink to about 1400 units. For example,
                // a height of 2000 gives 140000 / 2000 - 1 = 69.
                int scale = (int) (140000.0 / contentHeight) - 1;
                report.pageWebView.invalidate();
                report.pageWebView.setInitialScale(scale);
                report.pageWebView.getSettings().setLoadWithOverviewMode(false);
                report.pageWebView.getSettings().setUseWideViewPort(false);
                
                // Returning waits for the redraw at the new scale. pageScaled stops a second
                // rescale.
                return;
            }
            
            // Reset the listener
            view.setPictureListener(null);
    
            // Each part is cleaned of characters not allowed in file names, then joined with '_'.
            // For example, Ann, Lee and id 42 in class Math give
            // Ann_Lee_42_Math_Progress_Report.pdf.
            String studentName = report.firstNames[pageIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + report.lastNames[pageIndex].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + report.studentIds[pageIndex].replaceAll("[\\\\/?:\"*><|]", "-");
            String course = report.courseNames[report.selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
            
            // The listener is cleared first so only one save starts per page.
            WebViewPdfSaver.savePdf(report, report.pageWebView, report.getExternalFilesDir(null), "/PDF/ProgressReports/" + studentName + "_" + course + "_Progress_Report.pdf", false, new NextReportPageListener(this));
        }
    }
}
