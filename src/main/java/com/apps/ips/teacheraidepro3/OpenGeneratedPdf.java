package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

/**
 * Callback for WebViewPdfSaver. On success it opens the owner's saved PDF in a viewer; failure is
 * ignored.
 */
public class OpenGeneratedPdf implements WebViewPdfSaver.Callback {
    
    /** The listener that saved the PDF; it holds the activity and the PDF file */
    public final PDFTextReportsSaveListener owner;
    
    // Pass in our parameters with our constructor
    public OpenGeneratedPdf(PDFTextReportsSaveListener owner) {
        this.owner = owner;
    }
    
    @Override
    public void onSuccess(String result) {
        
        // Open the saved PDF in a viewer
        Uri path = FileProvider.getUriForFile(owner.reports, "com.apps.ips.teacheraidepro3.provider", owner.file);
        owner.reports.hideProgressDialog();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, "application/pdf");
        // When useDriveViewer is set, only that one package may handle the intent.
        if (owner.reports.useDriveViewer) {
            intent.setPackage("com.google.android.apps.docs");
        }
        // Without this read grant the viewer cannot open the content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        owner.reports.startActivity(intent);
    }
    
    @Override
    public void onFailure() { }
}
