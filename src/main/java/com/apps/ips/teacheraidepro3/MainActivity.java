package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import app.backup.BackupManager;

/**
 * The launcher: one entry for each part of the app, started with the extras that part reads.
 */
public class MainActivity extends AppCompatActivity {

    /** The store the app is sold in, which the screens read as "market". */
    public static final String MARKET = "Google";

    public SharedPreferences prefs;
    public LinearLayout entries;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);

        entries = new LinearLayout(this);
        entries.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(entries);
        setContentView(scrollView);

        addEntry("Export backup", () -> new BackupManager().exportBackup(this, backupFile().getPath(), deviceType()));
        addEntry("Import backup", () -> new BackupManager().importBackup(this, backupFile().getPath(),
                prefs.getInt("currentYear", 0), deviceType()));
        addEntry("Other apps", () -> startActivity(new Intent(this, OtherApps.class)
                .putExtra("market", MARKET).putExtra("deviceType", deviceType())));
        addEntry("Sign-in settings", () -> startActivity(new Intent(this, SettingsSignIn.class)
                .putExtra("scale", getResources().getDisplayMetrics().density).putExtra("market", MARKET)));
        addEntry("Progress report", this::openProgressReport);
        addEntry("Text reports", () -> openClassScreen(PDFTextReports.class));
        addEntry("Seating chart", () -> openClassScreen(SeatingChartNew.class));
    }

    /** Opens a class screen on the first class of the current year that has students. */
    public void openClassScreen(Class<?> screen) {
        int code = firstClassCode();
        if (code >= 0) startActivity(classIntent(screen, code));
    }

    /** Opens the progress report of the first student of the first class of the current year. */
    public void openProgressReport() {
        int code = firstClassCode();
        if (code < 0) return;
        String[] roster = roster(code);
        Intent intent = classIntent(ProgressReport.class, code);
        intent.putExtra("scale", getResources().getDisplayMetrics().density);
        intent.putExtra("currentStudent", 0);
        intent.putExtra("studentString", roster[1] + roster[2] + roster[3]);
        intent.putExtra("deviceType", deviceType());
        intent.putExtra("market", MARKET);
        intent.putExtra("isClassView", true);
        intent.putExtra("mode", "Attendance");
        startActivity(intent);
    }

    /** The class code (year*10000 + term*100 + class) of the first class of the current year that has students, or -1. */
    public int firstClassCode() {
        int year = prefs.getInt("currentYear", 0);
        for (int term = 0; term < 6; term++) {
            for (int slot = 0; slot < 20; slot++) {
                if (roster(year * 10000 + term * 100 + slot).length >= 6) return year * 10000 + term * 100 + slot;
            }
        }
        return -1;
    }

    public String[] roster(int classCode) {
        return prefs.getString("classStudentNames" + classCode, " , ").split(",");
    }

    /** An intent for the screen with the year, term and class of the class code. */
    public Intent classIntent(Class<?> screen, int classCode) {
        return new Intent(this, screen).putExtra("currentYear", classCode / 10000)
                .putExtra("currentTerm", classCode / 100 % 100).putExtra("currentClass", classCode % 100);
    }

    public void addEntry(String label, Runnable action) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(v -> action.run());
        entries.addView(button);
    }

    /** The one backup file that export writes and import reads. */
    public File backupFile() {
        return new File(getExternalFilesDir(null), "backup.txt");
    }

    /** The device class the app's screens and backups use, from the smallest screen width. */
    public String deviceType() {
        int width = getResources().getConfiguration().smallestScreenWidthDp;
        if (width >= 720) return "ltablet";
        if (width >= 600) return "mtablet";
        if (width >= 500) return "stablet";
        return "phone";
    }
}
