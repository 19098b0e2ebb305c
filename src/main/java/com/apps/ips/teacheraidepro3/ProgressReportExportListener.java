package com.apps.ips.teacheraidepro3;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

/**
 * Saves one student's report of all classes once its WebView has loaded it, then views or shares
 * the PDF as action says ("view" views it).
 */
public class ProgressReportExportListener extends WebViewClient {
    public final ProgressReport report;
    public final WebView webView;
    public final String name;
    public final File file;
    public final String action;

    public ProgressReportExportListener(ProgressReport report, WebView webView, String name, File file, String action) {
        this.report = report;
        this.webView = webView;
        this.name = name;
        this.file = file;
        this.action = action;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        WebViewPdfSaver.savePdf(report, webView, report.getExternalFilesDir(null),
                "/PDF/ProgressReports/" + name + "_All_Classes_Progress_Report.pdf", false, new ViewOrSharePdf(this));
    }
}
