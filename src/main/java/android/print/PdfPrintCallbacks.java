/*
 * Drives a PrintDocumentAdapter through layout and then write into a given file descriptor, and
 * reports one boolean to Done. The write starts only from onLayoutFinished, so it never begins
 * before layout is done. Done receives true only when the write finishes with at least one page
 * range; failure or cancellation at either stage reports false.
 */
package android.print;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

/**
 * Runs a PrintDocumentAdapter's layout and write steps without the print dialog. It sits in
 * android.print because the constructors of the layout and write callbacks are hidden outside
 * this package.
 */
public class PdfPrintCallbacks {

    public interface Done {
        void onDone(boolean written);
    }

    public static void layoutAndWrite(final PrintDocumentAdapter adapter, PrintAttributes attributes,
                                      final ParcelFileDescriptor output, final Done done) {
        // Old attributes, the layout cancellation signal and the extras are all passed as null.
        adapter.onLayout(null, attributes, null, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                // Asks for all pages, with a fresh CancellationSignal that nothing here ever
                // cancels.
                adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, output, new CancellationSignal(),
                        new PrintDocumentAdapter.WriteResultCallback() {
                            @Override
                            public void onWriteFinished(PageRange[] pages) {
                                // An empty page array counts as not written, so it reports false.
                                done.onDone(pages.length > 0);
                            }

                            @Override
                            public void onWriteFailed(CharSequence error) {
                                done.onDone(false);
                            }

                            @Override
                            public void onWriteCancelled() {
                                done.onDone(false);
                            }
                        });
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                // Layout failure reports false, and onWrite is never called.
                done.onDone(false);
            }

            @Override
            public void onLayoutCancelled() {
                done.onDone(false);
            }
        }, null);
    }
}
