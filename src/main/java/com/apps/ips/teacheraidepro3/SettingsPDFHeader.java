package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

/**
 * Edits the report header lines that ProgressReport writes at the top of each PDF
 * ("pdfHeaderText": lines joined by "#!", commas stored as "*!"). Saved when the screen is left.
 */
public class SettingsPDFHeader extends AppCompatActivity {

    public float scale;
    public SharedPreferences prefs;
    public EditText headerInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        scale = getIntent().getExtras().getFloat("scale");
        int basePadding = (int) (5 * scale);

        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.background_light));

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.screens_pdf_header_title));
        rootLayout.addView(toolbar);

        headerInput = new EditText(this);
        headerInput.setHint(getString(R.string.screens_pdf_header_hint));
        headerInput.setMinLines(4);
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
        prefs.edit().putString("pdfHeaderText",
                headerInput.getText().toString().replace(",", "*!").replace("\n", "#!")).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
