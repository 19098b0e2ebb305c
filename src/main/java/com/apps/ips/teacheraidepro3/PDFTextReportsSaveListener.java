package com.apps.ips.teacheraidepro3;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

/**
 * Saves the class list page once its WebView has loaded it, then opens the PDF.
 */
public class PDFTextReportsSaveListener extends WebViewClient {
    public final PDFTextReports reports;
    public final WebView webView;
    public final File file;

    public PDFTextReportsSaveListener(PDFTextReports reports, WebView webView, File file) {
        this.reports = reports;
        this.webView = webView;
        this.file = file;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        WebViewPdfSaver.savePdf(reports, webView, reports.getExternalFilesDir(null),
                "/PDF/" + file.getName(), false, new OpenGeneratedPdf(this));
    }
}
