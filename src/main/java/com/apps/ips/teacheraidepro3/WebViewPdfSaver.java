package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.print.PdfPrintCallbacks;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;

/**
 * Saves the page loaded in a WebView as a PDF file through the WebView's print adapter, then
 * tells the callback on the main thread.
 */
public class WebViewPdfSaver {

    public interface Callback {
        void onSuccess(String result);

        void onFailure();
    }

    /**
     * Writes the page to new File(dir, relativeName), replacing any file there. fitPage lays the
     * page out on a landscape A4 sheet, otherwise portrait A4.
     */
    public static void savePdf(Context context, WebView view, File dir, String relativeName, boolean fitPage,
                               final Callback callback) {
        final File file = new File(dir, relativeName);
        file.getParentFile().mkdirs();
        final PrintDocumentAdapter adapter = view.createPrintDocumentAdapter(file.getName());
        if (adapter == null) {
            callback.onFailure();
            return;
        }
        final ParcelFileDescriptor output;
        try {
            output = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE
                    | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
        } catch (IOException e) {
            callback.onFailure();
            return;
        }
        PrintAttributes.MediaSize size = fitPage ? PrintAttributes.MediaSize.ISO_A4.asLandscape()
                : PrintAttributes.MediaSize.ISO_A4;
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(size)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build();
        adapter.onStart();
        PdfPrintCallbacks.layoutAndWrite(adapter, attributes, output, written -> {
            adapter.onFinish();
            try {
                output.close();
            } catch (IOException e) {
                written = false;
            }
            if (written) {
                callback.onSuccess(file.getPath());
            } else {
                callback.onFailure();
            }
        });
    }
}
