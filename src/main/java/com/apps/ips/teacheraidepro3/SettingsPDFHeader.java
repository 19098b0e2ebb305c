/*
 * Loads "pdfHeaderText" into a multi-line field, turning "#!" into line breaks and "*!" into
 * commas. It writes the text back in the stored form on every onPause. A missing pref shows an
 * empty field with the hint.
 */
package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Edits the report header lines that ProgressReport writes at the top of each PDF
 * ("pdfHeaderText": lines joined by "#!", commas stored as "*!"). Saved when the screen is left.
 */
public class SettingsPDFHeader extends ToolbarActivity {

    public float scale;
    public SharedPreferences prefs;
    public EditText headerInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        scale = getIntent().getExtras().getFloat("scale");
        int basePadding = (int) (5 * scale);

        LinearLayout rootLayout = toolbarLayout(getString(R.string.screens_pdf_header_title));

        headerInput = new EditText(this);
        headerInput.setHint(getString(R.string.screens_pdf_header_hint));
        headerInput.setMinLines(4);
        // Decoding happens only here, so the field always shows plain lines and commas.
        headerInput.setText(prefs.getString("pdfHeaderText", "").replace("#!", "\n").replace("*!", ","));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(2 * basePadding, basePadding, 2 * basePadding, basePadding);
        rootLayout.addView(headerInput, params);
        setContentView(rootLayout);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs each time the screen leaves the foreground. A "#!" or "*!" typed by the user comes
        // back as a line break or a comma on the next load.
        prefs.edit().putString("pdfHeaderText",
                headerInput.getText().toString().replace(",", "*!").replace("\n", "#!")).commit();
    }
}
