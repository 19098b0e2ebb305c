package com.apps.ips.teacheraidepro3;

/**
 * Saves reports one student at a time: each successful save starts the next.
 */
public class NextReportPageListener implements WebViewPdfSaver.Callback {
    
    /** The listener that saved the PDF; it holds the activity and the student index */
    public final ProgressReportPictureListener owner;
    
    // Pass in our parameters with our constructor
    public NextReportPageListener(ProgressReportPictureListener owner) {
        this.owner = owner;
    }
    
    @Override
    public void onSuccess(String result) {
        // The last index is studentCount2 - 1. Once it is saved, ReportGenerationTask runs instead of
        // another report.
        if (owner.pageIndex < owner.report.studentCount2 - 1) {
            
            // Move on to the next report
            owner.report.renderPage(owner.pageIndex + 1);
            
        }
        else {
            owner.report.new ReportGenerationTask().execute("hi", null, null);
        }
    }
    
    @Override
    public void onFailure() { }
}
