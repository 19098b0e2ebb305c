package com.apps.ips.teacheraidepro3;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import java.io.File;
import java.text.Collator;

/**
 * Progress report screen. Rows are shown in the order given by entryOrder, while the per-entry
 * arrays are indexed by storage slot. Handlers receive a display row and map it through entryOrder
 * before touching stored data.
 */
public class ProgressReport extends e.b_2 {

    public float density;
    public String deviceType;
    public String market;
    public int padding1;
    public String titleString;
    public TextView headerText2;
    public TextView headerText3;
    public TextView summaryText;
    public LinearLayout contentLayout;
    public TextView counterOne;
    public TextView counterTwo;
    public boolean includeFirstOption;
    public boolean emailPrimaryEnabled;
    public boolean emailSecondaryEnabled;
    public int itemPosition;
    public int selectedIndex;
    public boolean dragMode;
    public TypedValue typedValue;
    public int studentCount;
    public int studentCount2;
    public boolean editMode;

    /**
     * Field initializers run in order, so this must stay above the arrays it sizes. Changing it
     * later does not resize them.
     */
    public int maxEntries = 200;
    /**
     * Has 12 slots, one per colorHexes entry.
     */
    public int[] categoryColors = new int[12];
    public String[] colorHexes = {
            "#3D8E25", "#B14143", "#DF713B", "#FF7A7A", "#FFCE89", "#3A3B92",
            "#B4B4B4", "#646464", "#8A45AE", "#57AFE3", "#89DD83", "#1E1E1E"
    };
    public String[] eventLabels = new String[5];
    public String[] firstNames = new String[maxEntries];
    public String[] lastNames = new String[maxEntries];
    public String[] studentIds = new String[maxEntries];
    public String[] dates = new String[maxEntries];
    public String[] emails = new String[maxEntries];
    public String[] comments8 = new String[maxEntries];

    public String[] assignmentCategories2 = new String[maxEntries];
    public Long[] timestamps2 = new Long[maxEntries];
    public String[] assignmentDescriptions2 = new String[maxEntries];

    public String[] assignmentScores = new String[maxEntries];
    public String[] assignmentComments = new String[maxEntries];
    public TextView[] commentButtons = new TextView[maxEntries];

    /**
     * Has 20 slots, so selectedIndex must stay below 20.
     */
    public String[] courseNames = new String[20];
    public LinearLayout[] rowLayouts = new LinearLayout[maxEntries];
    public int nextIndex = 0;

    public long[] timestamps = new long[maxEntries];
    public String[] noteTexts2 = new String[maxEntries];
    public String[] commentStatuses = new String[maxEntries];
    public String activeTab = "";

    /**
     * Maps a display row to a storage slot. Only the first studentCount entries are rewritten by
     * the sort methods.
     */
    public int[] entryOrder = new int[maxEntries];

    public class ScrollParallaxListener implements ViewTreeObserver.OnScrollChangedListener {
        /**
         * Read once when the listener is constructed, so density must already be set. With density
         * 2 this is 300 px.
         */
        public int maxScrollOffset = (int)(150*density);

        @Override
        public void onScrollChanged() {
            int scrollY = scrollView.getScrollY();
            // Clamping keeps overscroll (negative) and long scrolls from pushing alpha outside
            // 0..1.
            int clampedScroll = Math.min(Math.max(scrollY, 0), maxScrollOffset);
            // The header moves at half the scroll speed. Integer division makes a scroll of 151
            // move it by 75.
            headerLayout2.setTranslationY(clampedScroll / 2);
            // With a 300 px limit, a scroll of 150 gives a factor of 0.5, so the header is half
            // faded. At 300 or more it is fully transparent.
            float fadeFactor = (float) clampedScroll / maxScrollOffset;
            headerLayout2.setAlpha(1 - fadeFactor);
        }
    }

    /**
     * Builds one menu entry per non-empty event label, then four fixed entries. Every eventLabels
     * element must be non-null.
     */
    public void showStatusMenu(View anchorView, int index) {
        PopupMenu statusMenu = new PopupMenu(this, anchorView);
        int dynamicCount = 0;
        for (int j = 0; j < 5; j++) {
            if (!eventLabels[j].equals("")) {
                dynamicCount++;
            }
        }
        // The four extra slots hold the fixed MISSING, ABSENT, EXEMPT and clear entries, so the
        // arrays are filled exactly.
        int totalCount = dynamicCount + 4;
        String[] menuLabels = new String[totalCount];
        String[] statusKeys = new String[totalCount];
        int pos = 0;
        for (int j = 0; j < 5; j++) {
            if (!eventLabels[j].equals("")) {
                menuLabels[pos] = eventLabels[j];
                // Keys use the label's original slot, not its menu position. Labels in slots 1 and
                // 3 only give keys S1 and S3 at menu ids 0 and 1.
                statusKeys[pos] = "S" + (j + 1);
                pos++;
            }
        }
        menuLabels[pos] = getString(2131886775);
        statusKeys[pos] = "MISSING";
        pos++;
        menuLabels[pos] = getString(2131886085);
        statusKeys[pos] = "ABSENT";
        pos++;
        menuLabels[pos] = getString(2131886507);
        statusKeys[pos] = "EXEMPT";
        pos++;
        menuLabels[pos] = getString(2131886489);
        // An empty key clears the stored score.
        statusKeys[pos] = "";
        pos++;

        for (int j = 0; j < pos; j++) {
            // The menu item id is the index into statusKeys that the click handler reads back.
            statusMenu.getMenu().add(0, j, 0, menuLabels[j]);
        }

        statusMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The score goes to the mapped storage slot. The cell refresh and the row views
                // use the display row.
                assignmentScores[entryOrder[index]] = statusKeys[menuItem.getItemId()];
                updateScoreCell(index);
                saveAssignments();
                summaryText.setText(buildSummaryText());
                updateGradeLegend();
                buildChart();
                return true;
            }
        });
        statusMenu.show();
    }

    /**
     * Edits the one-line comment for a display row.
     */
    public void showNoteDialog(final int index) {
        AlertDialog.Builder noteDialog = new AlertDialog.Builder(this);
        noteDialog.setTitle(assignmentCategories2[entryOrder[index]].replace("*!", ",") + " " + getString(2131886321));

        LinearLayout dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.setPadding(padding1 * 2, padding1, padding1 * 2, padding1);

        final EditText noteInput = new EditText(this);
        noteInput.setSingleLine(true);
        noteInput.setMaxLines(2);
        noteInput.setHint(getString(2131886100));
        noteInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Stored text holds "*!" in place of commas. It is turned back into commas for editing.
        noteInput.setText(assignmentComments[entryOrder[index]].toString().replace("*!", ","));
        // Places the cursor at the end of the existing text.
        noteInput.setSelection(noteInput.length(), noteInput.length());
        dialogLayout.addView(noteInput);
        noteDialog.setView(dialogLayout);

        noteDialog.setPositiveButton(getString(2131887044), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String commentText = noteInput.getText().toString();
                // An empty comment shows the hint text in italic with the placeholder colour
                // instead of blank text.
                if (commentText.equals("")) {
                    commentButtons[index].setText(getString(2131886100));
                    commentButtons[index].setTypeface(null, Typeface.ITALIC);
                    commentButtons[index].setTextColor(z.a_2.getColor(ProgressReport.this, 2131099761));
                } else {
                    commentButtons[index].setText(commentText);
                    commentButtons[index].setTypeface(null, Typeface.NORMAL);
                    commentButtons[index].setTextColor(z.a_2.getColor(ProgressReport.this, 2131099763));
                }
                // Commas become "*!" and line breaks become spaces, so the saved comment never
                // holds a comma or a line break.
                assignmentComments[entryOrder[index]] = noteInput.getText().toString().replace(",", "*!").replace("\n", " ").replace("\r", " ");

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(noteInput.getWindowToken(), 0);
                saveAssignmentComments();
            }
        });

        noteDialog.setNegativeButton(getString(2131886270), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(noteInput.getWindowToken(), 0);
            }
        });

        Dialog dialog = noteDialog.create();
        // Lets the dialog resize above the keyboard instead of being covered by it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        noteInput.requestFocus();
    }

    public void showSubscriptionDialog(String message) {
        AlertDialog.Builder subscriptionDialog = new AlertDialog.Builder(this);
        subscriptionDialog.setTitle(getString(2131886124)).setMessage(message).setCancelable(true)
                .setPositiveButton(getString(2131887263), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(ProgressReport.this, SettingsSubscription.class);
                        // The density travels under the extra key "scale".
                        intent.putExtra("scale", density);
                        intent.putExtra("deviceType", deviceType);
                        intent.putExtra("market", market);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(2131886435), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {}
                });
        subscriptionDialog.create().show();
    }

    /**
     * Edits or creates note slot index. For a new note, index is expected to be nextIndex, because
     * saving advances nextIndex to index + 1.
     */
    public void showCommentDialog(boolean isNewNote, final int index) {
        // Kept so Cancel can undo status taps on an existing note. The buttons write
        // commentStatuses immediately, not on OK.
        final String previousStatus = isNewNote ? "" : commentStatuses[index];
        String initialText = "";

        AlertDialog.Builder commentDialog = new AlertDialog.Builder(this);
        commentDialog.setMessage(getString(2131886462));

        LinearLayout dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.setPadding(padding1 * 2, padding1, padding1 * 2, padding1);

        final EditText noteInput = new EditText(this);
        noteInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        if (!isNewNote) {
            // Notes store commas as "*!" and line breaks as "|". Both are reversed for editing.
            initialText = noteTexts2[index].replace("*!", ",").replace("|", "\n");
            noteInput.setText(initialText);
        }
        noteInput.setMaxLines(4);
        noteInput.setSingleLine(false);
        dialogLayout.addView(noteInput);

        // Widths are in pixels. With density 2 the three buttons are 180, 240 and 180 px wide.
        int halfWidth = (int) (100 * density);
        final TextView passButton = new TextView(this);
        final TextView naButton = new TextView(this);
        final TextView exemptButton = new TextView(this);

        passButton.setText(getString(2131886955));
        passButton.setWidth(halfWidth - 20);
        passButton.setPadding(padding1 * 2, padding1, padding1 * 2, padding1);
        passButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentStatuses[index] = "P";
                passButton.setTextColor(z.a_2.getColor(ProgressReport.this, 2131099674));
                passButton.setTypeface(null, Typeface.BOLD);
                naButton.setTextColor(Color.rgb(100, 100, 100));
                naButton.setTypeface(null, Typeface.NORMAL);
                exemptButton.setTextColor(Color.rgb(100, 100, 100));
                exemptButton.setTypeface(null, Typeface.NORMAL);
            }
        });

        naButton.setText(getString(2131886793));
        naButton.setPadding(padding1 * 2, padding1, padding1 * 2, padding1);
        naButton.setWidth(halfWidth + 40);
        naButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentStatuses[index] = "N";
                passButton.setTextColor(z.a_2.getColor(ProgressReport.this, 2131099761));
                exemptButton.setTextColor(z.a_2.getColor(ProgressReport.this, 2131099761));
                passButton.setTypeface(null, Typeface.NORMAL);
                naButton.setTextColor(z.a_2.getColor(ProgressReport.this, 2131099756));
                naButton.setTypeface(null, Typeface.BOLD);
                exemptButton.setTypeface(null, Typeface.NORMAL);
            }
        });

        exemptButton.setText(getString(2131886795));
        exemptButton.setWidth(halfWidth - 20);
        exemptButton.setPadding(padding1 * 2, padding1, padding1 * 2, padding1);
        exemptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button stores an empty status. The display code below treats any value
                // other than "P" or "N" the same way.
                commentStatuses[index] = "";
                passButton.setTextColor(z.a_2.getColor(ProgressReport.this, 2131099761));
                naButton.setTextColor(z.a_2.getColor(ProgressReport.this, 2131099761));
                exemptButton.setTextColor(z.a_2.getColor(ProgressReport.this, 2131099762));
                passButton.setTypeface(null, Typeface.NORMAL);
                naButton.setTypeface(null, Typeface.NORMAL);
                exemptButton.setTypeface(null, Typeface.BOLD);
            }
        });

        if (isNewNote) {
            commentStatuses[nextIndex] = "";
        }

        // Highlights whichever of the three statuses is current when the dialog opens.
        if (commentStatuses[index].equals("P")) {
            passButton.setTypeface(null, Typeface.BOLD);
            naButton.setTypeface(null, Typeface.NORMAL);
            exemptButton.setTypeface(null, Typeface.NORMAL);
            passButton.setTextColor(z.a_2.getColor(this, 2131099674));
            naButton.setTextColor(z.a_2.getColor(this, 2131099761));
            exemptButton.setTextColor(z.a_2.getColor(this, 2131099761));
        } else if (commentStatuses[index].equals("N")) {
            naButton.setTextColor(z.a_2.getColor(this, 2131099756));
            passButton.setTextColor(z.a_2.getColor(this, 2131099761));
            exemptButton.setTextColor(z.a_2.getColor(this, 2131099761));
            passButton.setTypeface(null, Typeface.NORMAL);
            naButton.setTypeface(null, Typeface.BOLD);
            exemptButton.setTypeface(null, Typeface.NORMAL);
        } else {
            passButton.setTextColor(z.a_2.getColor(this, 2131099761));
            naButton.setTextColor(z.a_2.getColor(this, 2131099761));
            exemptButton.setTextColor(z.a_2.getColor(this, 2131099762));
            passButton.setTypeface(null, Typeface.NORMAL);
            naButton.setTypeface(null, Typeface.NORMAL);
            exemptButton.setTypeface(null, Typeface.BOLD);
        }

        LinearLayout statusLayout = new LinearLayout(this);
        statusLayout.setGravity(Gravity.CENTER);
        statusLayout.setPadding(padding1, padding1, padding1, padding1 * 2);
        statusLayout.addView(passButton);
        statusLayout.addView(naButton);
        statusLayout.addView(exemptButton);
        dialogLayout.addView(statusLayout);

        commentDialog.setView(dialogLayout);
        // Only the two buttons can close the dialog, so the Cancel path that restores the status
        // cannot be skipped.
        commentDialog.setCancelable(false);

        commentDialog.setPositiveButton(getString(2131887044), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Encoded the same way it is decoded above, so a reopened note shows the same
                // text.
                noteTexts2[index] = noteInput.getText().toString().replace(",", "*!").replace("\n", "|");
                if (isNewNote == true) {
                    // Only new notes get a creation time and advance nextIndex. Edits keep both.
                    timestamps[index] = System.currentTimeMillis();
                    nextIndex = index + 1;
                }
                saveNotes();
                buildNoteList();
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(noteInput.getWindowToken(), 0);
            }
        });
        final String savedStatus = previousStatus;
        commentDialog.setNegativeButton(getString(2131886270), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A new note keeps whatever status was tapped even when cancelled.
                if (!isNewNote) {
                    commentStatuses[index] = savedStatus;
                }
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(noteInput.getWindowToken(), 0);
            }
        });

        Dialog dialog = commentDialog.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        noteInput.requestFocus();
    }

    /**
     * Orders rows by description using the locale's Collator, with ties kept in timestamp order.
     * Timestamps are compared with unboxing, so the first studentCount entries must be non-null.
     */
    public void sortByNameAndTime() {
        for (int i = 0; i < studentCount; i++) {
            entryOrder[i] = i;
        }

        boolean sorted;
        do {
            sorted = false;
            for (int i = 0; i < studentCount - 1; i++) {
                if (timestamps2[entryOrder[i]] > timestamps2[entryOrder[i + 1]]) {
                    int temp = entryOrder[i + 1];
                    entryOrder[i + 1] = entryOrder[i];
                    entryOrder[i] = temp;
                    sorted = true;
                }
            }
        } while (sorted);

        // Bubble sort swaps only on a strict greater-than, so it is stable. Rows with equal
        // descriptions keep the timestamp order from the first pass.
        Collator collator = Collator.getInstance();
        do {
            sorted = false;
            for (int i = 0; i < studentCount - 1; i++) {
                if (collator.compare(assignmentDescriptions2[entryOrder[i]], assignmentDescriptions2[entryOrder[i + 1]]) > 0) {
                    int temp = entryOrder[i + 1];
                    entryOrder[i + 1] = entryOrder[i];
                    entryOrder[i] = temp;
                    sorted = true;
                }
            }
        } while (sorted);
    }

    /**
     * Asks which of three options to include, then deletes any existing report files for every
     * student before regeneration starts.
     */
    public void exportSelectedPdfs() {
        String[] options = {getString(2131887242), getString(2131886924), getString(2131886123)};
        // Starts all false, matching the null initial checked state passed to the dialog.
        boolean[] selections = new boolean[3];

        AlertDialog.Builder optionsDialog = new AlertDialog.Builder(this);
        optionsDialog.setTitle(getString(2131886136));
        optionsDialog.setMultiChoiceItems(options, null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                if (isChecked) {
                    selections[which] = true;
                } else {
                    selections[which] = false;
                }
            }
        });

        optionsDialog.setPositiveButton(getString(2131887151), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int whichButton) {
                if (selections[0]) {
                    includeFirstOption = true;
                } else {
                    includeFirstOption = false;
                }
                if (selections[1]) {
                    emailPrimaryEnabled = true;
                } else {
                    emailPrimaryEnabled = false;
                }
                if (selections[2]) {
                    emailSecondaryEnabled = true;
                } else {
                    emailSecondaryEnabled = false;
                }

                // Backslash, slash, ?, :, quote, *, <, > and | become '-'. For example "Math/Sci"
                // becomes "Math-Sci". The names built below must match the names the report
                // generator writes, or old files remain.
                String courseName = courseNames[selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");

                // Remove previously generated reports before regenerating them
                for (int i = 0; i < studentCount2; i++) {
                    String shortName = firstNames[i].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + lastNames[i].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + studentIds[i].replaceAll("[\\\\/?:\"*><|]", "-");
                    // Path form: <external
                    // files>/PDF/ProgressReports/First_Last_Id_Course_Progress_Report.pdf. The
                    // name parts are sanitized the same way.
                    File file = new File(getExternalFilesDir(null) + "/PDF/ProgressReports/" + shortName + "_" + courseName + "_Progress_Report.pdf");
                    if (file.exists()) {
                        file.delete();
                    }
                }
                showWaitDialog();
            }
        });

        optionsDialog.setNegativeButton(getString(2131886270), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {}
        });
        optionsDialog.show();
    }

    /**
     * Stable ascending sort of the first studentCount rows by timestamp, starting from the
     * identity order. It is a bubble sort, so cost grows quadratically, with at most maxEntries
     * rows.
     */
    public void sortByTimestamp() {
        for (int i = 0; i < studentCount; i++) {
            entryOrder[i] = i;
        }

        boolean sorted;
        do {
            sorted = false;
            for (int i = 0; i < studentCount - 1; i++) {
                if (timestamps2[entryOrder[i]] > timestamps2[entryOrder[i + 1]]) {
                    int temp = entryOrder[i + 1];
                    entryOrder[i + 1] = entryOrder[i];
                    entryOrder[i] = temp;
                    sorted = true;
                }
            }
        } while (sorted);
    }
}
