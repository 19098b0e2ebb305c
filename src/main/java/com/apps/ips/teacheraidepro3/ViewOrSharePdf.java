package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

/**
 * On success, either opens or shares the saved PDF, depending on owner.action. Failure is ignored.
 */
public class ViewOrSharePdf implements WebViewPdfSaver.Callback {
    
    /** The listener that saved the PDF; it holds the activity, the PDF file
     * and whether the file is to be viewed or shared */
    public final ProgressReportExportListener owner;
    
    // Pass in our parameters with our constructor
    public ViewOrSharePdf(ProgressReportExportListener owner) {
        this.owner = owner;
    }
    
    @Override
    public void onSuccess(String result) {

        // get's the file uri using the FileProvider class.
        Uri path = FileProvider.getUriForFile(owner.report, "com.apps.ips.teacheraidepro3.provider", owner.file);
        
        //  This is used to view the file
        if (owner.action.equals("view")) {

            // Open the saved PDF in a viewer
            owner.report.hideProgressDialog();
            // Only the action "view" opens a viewer; any other action value shares the file.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path, "application/pdf");
            if (owner.report.googleDocsInstalled) {
                intent.setPackage("com.google.android.apps.docs");
            }
            // Without this read grant the viewer cannot open the content URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            owner.report.startActivity(intent);
        }
        
        //  This is used to share the file
        else {
            
            // The content URI is passed on, not the file path.
            owner.report.shareReportPdf(path);
            
        }
    }
    
    @Override
    public void onFailure() { }
}
