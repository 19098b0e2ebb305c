package com.apps.ips.teacheraidepro3;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

/**
 * Saves the report page of all students once its WebView has loaded it, then opens the PDF.
 */
public class ProgressReportSaveListener extends WebViewClient {
    public final ProgressReport report;
    public final WebView webView;
    public final File file;

    public ProgressReportSaveListener(ProgressReport report, WebView webView, File file) {
        this.report = report;
        this.webView = webView;
        this.file = file;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        WebViewPdfSaver.savePdf(report, webView, report.getExternalFilesDir(null),
                "/PDF/ProgressReports/" + file.getName(), false, new OpenProgressPdf(this));
    }
}
