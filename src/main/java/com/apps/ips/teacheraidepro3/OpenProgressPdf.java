package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

/**
 * On success, opens the progress report PDF saved by the owner. Failure is ignored.
 */
public class OpenProgressPdf implements WebViewPdfSaver.Callback {
    
    /** The listener that saved the PDF; it holds the activity and the PDF file */
    public final ProgressReportSaveListener owner;
    
    // Pass in our parameters with our constructor
    public OpenProgressPdf(ProgressReportSaveListener owner) {
        this.owner = owner;
    }
    
    @Override
    public void onSuccess(String result) {
        // Open the saved PDF in a viewer
        Uri path = FileProvider.getUriForFile(owner.report, "com.apps.ips.teacheraidepro3.provider", owner.file);
        owner.report.hideProgressDialog();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, "application/pdf");
        // Restricts the intent to that one viewer package when googleDocsInstalled is set.
        if (owner.report.googleDocsInstalled) {
            intent.setPackage("com.google.android.apps.docs");
        }
        // Without this read grant the viewer cannot open the content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        owner.report.startActivity(intent);
    }
    
    @Override
    public void onFailure() { }
}
