package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

/**
 * A screen that saves pages of one class as PDFs and opens them: the class its extras name
 * ("currentYear", "currentTerm", "currentClass"), the class names of its term and the wait dialog
 * that the PDF helpers close.
 */
public class ClassPdfActivity extends ToolbarActivity {

    public SharedPreferences prefs;
    public int currentClass;
    /** Class code of the class shown: year*10000 + term*100 + class. */
    public int classId;
    public String[] classNames;
    public boolean useDriveViewer;
    public AlertDialog waitDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        Bundle bundle = getIntent().getExtras();
        int currentYear = bundle.getInt("currentYear");
        int currentTerm = bundle.getInt("currentTerm");
        currentClass = bundle.getInt("currentClass");
        classId = currentYear * 10000 + currentTerm * 100 + currentClass;
        classNames = loadClassNames(currentYear * 100 + currentTerm);
        try {
            getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
            useDriveViewer = true;
        } catch (PackageManager.NameNotFoundException e) {
            useDriveViewer = false;
        }
    }

    /** Shows the wait dialog, and a WebView of the given size, never attached to a window, loaded with the page. */
    public WebView loadPage(String html, int width, int height) {
        waitDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.textreports_creating)).show();
        WebView view = new WebView(this);
        view.getSettings().setLoadWithOverviewMode(true);
        view.getSettings().setUseWideViewPort(true);
        view.layout(0, 0, width, height);
        view.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        return view;
    }

    public void hideProgressDialog() {
        if (waitDialog != null && waitDialog.isShowing()) waitDialog.dismiss();
    }

    /** Item i of a stored list as page text: "*!" stands for a comma; a missing item is empty. */
    public static String text(String[] list, int i) {
        return i < list.length ? TextUtils.htmlEncode(list[i].replace("*!", ",")) : "";
    }

    /** Names of the 20 classes of one term (cn + year*100 + term); an empty name is "Class n". */
    public String[] loadClassNames(int termKey) {
        String[] stored = prefs.getString("cn" + termKey, " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
        String[] names = new String[20];
        for (int x = 0; x < 20; x++) {
            names[x] = x + 1 < stored.length && !stored[x + 1].equals("") ? stored[x + 1].replace("*!", ",")
                    : getString(2131886934) + " " + (x + 1);
        }
        return names;
    }
}
