// Stand-in for the WebView renderer, which Robolectric doesn't have: a shadow of WebView for tests
// and tries (registered in src/test/resources/robolectric.properties). Once a page is loaded it
// reports it loaded (progress 100 and a content height), calls the WebViewClient's onPageFinished
// and the picture listener, and its print adapter writes the loaded page's text into a PDF file.
package webview;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.webkit.WebView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.jsoup.Jsoup;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Implements(WebView.class)
public class ShadowRenderingWebView extends ShadowWebView {

    static final int LINE_HEIGHT = 20;
    static final int LINES_PER_PAGE = 60;

    @RealObject WebView webView;
    private WebView.PictureListener pictureListener;
    private List<String> lines = new ArrayList<>();
    private boolean loaded;

    @Implementation
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        loaded = false;
        lines = textLines(data);
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (getWebViewClient() != null) getWebViewClient().onPageFinished(webView, historyUrl);
            draw();
        });
    }

    @Implementation
    protected void setPictureListener(WebView.PictureListener listener) {
        pictureListener = listener;
    }

    /** A new scale redraws the page. */
    @Implementation
    protected void setInitialScale(int scaleInPercent) {
        // The scale itself is never applied, unlike a real WebView; a finished page only gets
        // another picture-listener call.
        if (loaded) new Handler(Looper.getMainLooper()).post(this::draw);
    }

    @Implementation
    protected int getProgress() {
        return loaded ? 100 : 0;
    }

    @Implementation
    protected int getContentHeight() {
        // Reports text lines times LINE_HEIGHT (3 lines give 60, never less than 20 once loaded)
        // rather than the laid-out height a real WebView measures, and 0 until the posted load
        // runs.
        return loaded ? Math.max(1, lines.size()) * LINE_HEIGHT : 0;
    }

    @Implementation
    protected PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
        return new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancel,
                                 LayoutResultCallback callback, Bundle extras) {
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(documentName)
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancel,
                                WriteResultCallback callback) {
                try (FileOutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                    // Writes the page's text lines in Helvetica whatever page range and print
                    // attributes were asked for, where a real WebView's adapter prints the
                    // rendered page.
                    writePdf(lines, out);
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (IOException e) {
                    callback.onWriteFailed(e.getMessage());
                }
            }
        };
    }

    private void draw() {
        if (pictureListener != null) pictureListener.onNewPicture(webView, null);
    }

    /** The page's visible text, a line for each line break, paragraph, row, heading or item. */
    static List<String> textLines(String html) {
        String marked = html.replaceAll("(?i)<br\\s*/?>|</(p|div|tr|h\\d|li|table|th|td)>", "$0\n");
        List<String> result = new ArrayList<>();
        for (String line : Jsoup.parse(marked).wholeText().split("\n")) {
            line = line.replace('\u00a0', ' ').replaceAll("\\s+", " ").trim();
            if (!line.isEmpty()) result.add(line);
        }
        return result;
    }

    static void writePdf(List<String> lines, FileOutputStream out) throws IOException {
        try (PDDocument document = new PDDocument()) {
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            for (int start = 0; start == 0 || start < lines.size(); start += LINES_PER_PAGE) {
                PDPage page = new PDPage(PDRectangle.A4);
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.beginText();
                    content.setFont(font, 9);
                    content.setLeading(12);
                    content.newLineAtOffset(36, 800);
                    for (String line : lines.subList(start, Math.min(lines.size(), start + LINES_PER_PAGE))) {
                        content.showText(line.replaceAll("[^\\x20-\\x7e\\xa0-\\xff]", "?"));
                        content.newLine();
                    }
                    content.endText();
                }
            }
            document.save(out);
        }
    }
}
