package com.apps.ips.teacheraidepro3;

import android.graphics.Picture;
import android.webkit.WebView;

import java.io.File;

/**
 * Saves the seating chart as a PDF once the web view has finished rendering.
 * Tall pages are scaled down once before saving.
 */

public class SeatingChartPictureListener implements WebView.PictureListener {
    /**
     * fitPage is passed unchanged to savePdf.
     */
    public final SeatingChartNew seatingChart;
    public final WebView view;
    public final boolean fitPage;
    public final File file;
    public boolean pageScaled;
    
    public SeatingChartPictureListener(SeatingChartNew seatingChart, WebView view, boolean fitPage, File file) {
        this.seatingChart = seatingChart;
        this.view = view;
        this.fitPage = fitPage;
        this.file = file;
        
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
                
                // Scale is a percent chosen so tall pages shrink to about 1400 units. For example,
                // a height of 2000 gives 140000 / 2000 - 1 = 69.
                int scale = (int) (140000.0 / contentHeight) - 1;
                view.setInitialScale(scale);
                view.getSettings().setLoadWithOverviewMode(false);
                view.getSettings().setUseWideViewPort(false);
                view.invalidate();
                pageScaled = true;
                
                // Returning waits for the redraw at the new scale. pageScaled stops a second
                // rescale.
                return;
            }
            
            // Reset the listener
            view.setPictureListener(null);
        
            // The listener is cleared first so the save runs once. Characters not allowed in file
            // names become '-'. The callback opens this.file, so the caller must pass the File for
            // this same path.
            WebViewPdfSaver.savePdf(
                    seatingChart,
                    this.view,
                    seatingChart.getExternalFilesDir(null),
                    "/PDF/SeatingCharts/" + seatingChart.classNames[seatingChart.currentClass].replaceAll("[\\\\/?:\"*><|]", "-") + "_SeatingChart.pdf",
                    fitPage,
                    new OpenSeatingChartPdf(this));
        }
    }
}
