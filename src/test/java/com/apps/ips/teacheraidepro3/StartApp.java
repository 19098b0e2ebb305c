/*
 * Drives the app from system properties and prints what it ends on. It first copies an optional
 * backup file to where the launcher's import reads it. Then it taps each label in turn through
 * tap. Each intent a tap starts is printed; one aimed at this app's package opens the new screen
 * and pushes the old one onto a back stack, and a finishing screen brings back the one below. At
 * the end it prints the view tree of the top screen and of any dialog or popup menu still showing.
 * The other tests reuse find to locate views by their text.
 */
package com.apps.ips.teacheraidepro3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Starts the app under Robolectric and prints what it shows. Not one of the tests: run it with
 * {@code mvn -q test -Dtest=StartApp -Dbackup=src/test/resources/sample-backup.txt
 * -Dclicks="Import backup,Progress report"}. backup is copied to the file that the launcher's
 * import reads. Each label in clicks is tapped in turn, in the popup menu or dialog on top if one
 * shows, else on the screen or in its toolbar menu ("Up" goes back); "hint=text" types text into
 * the field with that hint. A screen that a tap starts is opened; other intents are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String backup = System.getProperty("backup", "");
        if (!backup.isEmpty()) {
            File target = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "backup.txt");
            // REPLACE_EXISTING lets a second run overwrite the file that an earlier run copied.
            Files.copy(Path.of(backup), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Screens below the current one, most recent first; each is paused and stopped while it
        // waits here.
        Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity activity = controller.get();
        // Labels are split on commas, so a label cannot contain one. An empty property gives one
        // empty label, which the next check skips.
        for (String label : System.getProperty("clicks", "").split(",")) {
            label = label.trim();
            if (label.isEmpty()) continue;
            // The count is taken before the tap, so only a toast that this tap caused is printed.
            int toasts = ShadowToast.shownToastCount();
            boolean done = tap(activity, label);
            System.out.println("> " + label + (done ? "" : ": not shown"));
            settle();
            Intent next;
            // Every intent the tap started is drained. An intent aimed at another package, or with
            // no component, such as a share or a PDF viewer, is printed but not opened.
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                printIntent(next);
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    // The order follows a device: pause the current screen, create and resume the
                    // new one, then stop the old one.
                    screens.push(controller.pause());
                    controller = Robolectric.buildActivity(type, next).setup();
                    screens.peek().stop();
                    activity = controller.get();
                    settle();
                }
            }
            // A finishing screen with nothing below it stays current, so its views are still
            // printed at the end.
            if (activity.isFinishing() && !screens.isEmpty()) {
                // As on a device, the screen below comes back through onRestart, onStart and onResume.
                controller.pause();
                controller = screens.pop().restart().resume();
                activity = controller.get();
                settle();
            }
            if (ShadowToast.shownToastCount() > toasts) System.out.println("  message: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog or popup that is still showing is printed; the latest one may already be
        // dismissed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "");
        }
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            System.out.println("== popup menu");
            for (int i = 0; i < popup.getMenu().size(); i++) System.out.println("  " + popup.getMenu().getItem(i).getTitle());
        }
    }

    /** Lets posted work and background tasks finish. */
    static void settle() throws InterruptedException {
        // 40 rounds of running posted work and sleeping 25 ms give real background threads about a
        // second to post their results back.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /**
     * Looks in this order: an open popup menu, an open dialog, the screen's views, then the
     * toolbar menu. The first place that has the label takes the tap, and false means no place had
     * it.
     */
    static boolean tap(Activity activity, String label) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            MenuItem item = item(popup.getMenu(), label);
            if (item != null) {
                // Dismissed first, as a real tap does, so the popup no longer counts as showing
                // when the next label is tapped.
                popup.dismiss();
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                return true;
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && tapIn(dialog.getWindow().getDecorView(), label)) return true;
        if (tapIn(activity.getWindow().getDecorView(), label)) return true;
        Toolbar toolbar = toolbar(activity.getWindow().getDecorView());
        MenuItem item = toolbar == null ? null : item(toolbar.getMenu(), label);
        // "Up" always maps to the home id. A toolbar item counts only when it is visible, and 0
        // means nothing matched, so no menu click is made.
        int id = label.equals("Up") ? android.R.id.home : item != null && item.isVisible() ? item.getItemId() : 0;
        if (id != 0) shadowOf(activity).clickMenuItem(id);
        return id != 0;
    }

    /**
     * Returns the first item whose trimmed title equals the label, or null when none does.
     */
    static MenuItem item(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            if (String.valueOf(menu.getItem(i).getTitle()).trim().equals(title)) return menu.getItem(i);
        }
        return null;
    }

    static boolean tapIn(View root, String label) {
        // Splits at the first '=', so the typed text may itself contain '='; for example
        // "Name=Amy" types Amy into the field hinted Name.
        int typed = label.indexOf('=');
        View view = find(root, typed < 0 ? label : label.substring(0, typed), typed >= 0);
        if (view == null) return false;
        if (typed >= 0) {
            ((EditText) view).setText(label.substring(typed + 1));
            return true;
        }
        // Climbs from the matched text to its nearest clickable ancestor. It stops at a row of a
        // list, because a row is tapped through the list so that the list's item click listener
        // fires with that row's position and id.
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AbsListView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AbsListView) {
            AbsListView list = (AbsListView) view.getParent();
            int position = list.getPositionForView(view);
            return list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
        return view.performClick();
    }

    /** The shown view with this text, or the clickable view holding it. */
    static View find(View root, String text) {
        // Unlike tapIn, this climbs past list rows to any clickable ancestor, and may return the
        // matched view itself when no ancestor is clickable.
        View view = find(root, text, false);
        while (view != null && !view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        return view;
    }

    static View find(View view, String text, boolean hint) {
        // isShown is false for a hidden view or one under a hidden ancestor, so whole hidden
        // subtrees are skipped.
        if (!view.isShown()) return null;
        if (view instanceof TextView) {
            CharSequence shown = hint ? ((TextView) view).getHint() : ((TextView) view).getText();
            // A hint search matches only EditText views. Text is compared trimmed, and the search
            // is depth first, so the first match in child order wins.
            if ((!hint || view instanceof EditText) && shown != null && shown.toString().trim().equals(text)) return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, hint);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Returns the first Toolbar found depth first, or null when the window has none.
     */
    static Toolbar toolbar(View view) {
        if (view instanceof Toolbar) return (Toolbar) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Toolbar found = toolbar(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Prints an intent; a PDF that it views or sends is printed as its text. */
    static void printIntent(Intent intent) throws Exception {
        System.out.println("  started " + intent + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
        // A view intent carries the PDF in its data and a send intent in EXTRA_STREAM, so both are
        // tried. Any type containing "pdf" counts.
        Uri pdf = intent.getType() != null && intent.getType().contains("pdf")
                ? (intent.getData() != null ? intent.getData() : intent.getParcelableExtra(Intent.EXTRA_STREAM)) : null;
        if (pdf == null) return;
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(pdf)) {
            System.out.println("  PDF text:\n" + new PDFTextStripper().getText(Loader.loadPDF(in.readAllBytes())));
        }
    }

    static void print(View view, String indent) {
        // Views that are invisible or gone are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof EditText && ((EditText) view).getHint() != null) {
            System.out.println(indent + "EditText hint: " + ((EditText) view).getHint());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
