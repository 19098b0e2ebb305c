/*
 * Fills ten single-line fields for each list from its pref, or from a string resource when none is
 * saved. onPause rebuilds both lists with joinNotes and stores them in one commit. Encoding and
 * decoding are done only in addNotes and joinNotes, so the fields always show plain commas and
 * line breaks.
 */
package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Edits the ten positive and ten negative quick notes ("positiveNotes", "negativeNotes") that
 * ProgressReport offers. Both are sentinel lists " ,n1,...,n10, " with commas in a note stored
 * as "*!" and line breaks as "|". Saved when the screen is left.
 */
public class SettingsQuickNotes extends ToolbarActivity {

    public float scale;
    public String deviceType;
    public SharedPreferences prefs;
    /**
     * Always ten fields per list, and addNotes fills all of them.
     */
    public EditText[] positiveInputs = new EditText[10];
    public EditText[] negativeInputs = new EditText[10];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        int basePadding = (int) (5 * scale);

        LinearLayout rootLayout = toolbarLayout(getString(R.string.screens_quick_notes_title));

        LinearLayout listLayout = new LinearLayout(this);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setPadding(2 * basePadding, basePadding, 2 * basePadding, basePadding);
        addNotes(listLayout, getString(R.string.screens_positive_notes),
                prefs.getString("positiveNotes", getString(R.string.default_positive_notes)), positiveInputs);
        addNotes(listLayout, getString(R.string.screens_negative_notes),
                prefs.getString("negativeNotes", getString(R.string.default_negative_notes)), negativeInputs);

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(listLayout);
        rootLayout.addView(scrollView);
        setContentView(rootLayout);
    }

    public void addNotes(LinearLayout layout, String title, String saved, EditText[] inputs) {
        TextView header = new TextView(this);
        header.setText(title);
        header.setTextSize(18);
        header.setTextColor(ContextCompat.getColor(this, R.color.text_dark));
        layout.addView(header);
        // Index 0 is the leading sentinel, so field i shows item i + 1. When the list runs out,
        // the remaining fields are empty.
        String[] notes = saved.split(",");
        for (int i = 0; i < 10; i++) {
            inputs[i] = new EditText(this);
            inputs[i].setSingleLine(true);
            inputs[i].setText(i + 1 < notes.length ? notes[i + 1].replace("*!", ",").replace("|", "\n") : "");
            layout.addView(inputs[i]);
        }
    }

    public static String joinNotes(EditText[] inputs) {
        // Example: "Good, kind" plus nine empty fields gives " ,Good*! kind,,,,,,,,,, ". The
        // trailing " " sentinel keeps split from dropping the empty items when the list is read
        // back.
        StringBuilder list = new StringBuilder(" ,");
        for (EditText input : inputs) {
            list.append(input.getText().toString().replace(",", "*!").replace("\n", "|")).append(",");
        }
        return list.append(" ").toString();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both lists are stored in a single commit, so neither is saved without the other.
        prefs.edit().putString("positiveNotes", joinNotes(positiveInputs))
                .putString("negativeNotes", joinNotes(negativeInputs)).commit();
    }
}
