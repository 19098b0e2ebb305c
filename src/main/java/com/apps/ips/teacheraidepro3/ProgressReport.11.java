package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.backup.GradeCalculator;
import base.BackupBase;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import compat.ContextColors;
import java.util.regex.Pattern;

/**
 * Progress report screen: builds the summary text of grade averages and the view arrays for up to
 * maxEntries rows, and sends a chosen field of the selected entry through sendReportViaWhatsApp.
 */
public class ProgressReport extends BackupBase {

    public LinearLayout first_action_wrapper, email_button_layout,
                       save_button_layout, body_layout, email_menu_layout,
                       save_menu_layout, first_action_row, content_layout;
    public FloatingActionButton actionButton;
    public boolean hasRecordedEvents, emailPrimaryEnabled, isBlank;
    public String REPORT_TITLE, CLASS_FILTER, export_name = "";
    public TextView summary_text, hint_text, counterOne, counterTwo;

    public TypedValue typedValue;
    public float density;
    public int available_height, paddingUnit, advisorCount, class_id, screen_width,
            selected_index2;

    public Animation fabHideAnimation, pageHideAnimation, menuHideAnimation;

    public boolean includeDescription, showDetails;

    /**
     * Field initializers run in order, so maxEntries must stay above the arrays it sizes. Changing
     * it at runtime does not resize them.
     */
    public int maxEntries = 200;
    public String[] firstName = new String[maxEntries];
    public String[] lastName = new String[maxEntries];
    public String[] grade = new String[maxEntries];
    public String[] comments2 = new String[maxEntries];
    public String[] comments6 = new String[maxEntries];
    public String[] comments8 = new String[maxEntries];
    public String[] advisorName = new String[maxEntries];
    public String[] advisorEmail = new String[maxEntries];
    public String[] advisorId = new String[maxEntries];
    public int[] gmcount = new int[10];

    public TextView[] deleteCaEr = new TextView[maxEntries];
    public TextView[] addOns = new TextView[maxEntries];
    public TextView[] codeTV = new TextView[maxEntries];
    public TextView[] dateTV = new TextView[maxEntries];

    public LinearLayout[] layoutItemList = new LinearLayout[maxEntries];
    /**
     * Half as many advisor rows as entries: 200 / 2 = 100.
     */
    public RelativeLayout[] layoutRowAdvisor = new RelativeLayout[maxEntries/2];
    public LinearLayout[] layoutCaErDate = new LinearLayout[maxEntries];
    public LinearLayout[] layoutParentCaEr = new LinearLayout[maxEntries];
    public LinearLayout[] layoutCaEr = new LinearLayout[maxEntries];
    public TextView[] dateCaEr = new TextView[maxEntries];
    public TextView[] contentCaEr = new TextView[maxEntries];
    public TextView[] actualTextView = new TextView[maxEntries];

    public LinearLayout[] layoutButton = new LinearLayout[maxEntries];
    public TextView[] countViews = new TextView[maxEntries];
    public TextView[] gradeViews2 = new TextView[maxEntries];
    public LinearLayout[] layoutButtonText = new LinearLayout[maxEntries];
    public LinearLayout[] rowContainers = new LinearLayout[maxEntries];
    public ImageView[] statusIcons = new ImageView[maxEntries];

    public String[] menuItemTag = new String[maxEntries];

    /**
     * With a filter other than "All", these bound the second average in buildSummaryText.
     */
    public long timeFrom = 0L, timeTo = 0L;
    public String active_tab = "";
    public int[] entryOrder = new int[maxEntries];

    public String buildSummaryText() {

        String report_text;

        GradeCalculator gradeCalculator = new GradeCalculator();

        // Whole range: from a fixed start date up to 90 days ahead
        double totalGrades = gradeCalculator.calculateAverage(this, export_name,
                class_id, 1451635200000L, System.currentTimeMillis() + 7776000000L);
        // With the "All" filter the second average uses the same range as the first; otherwise it
        // is limited to timeFrom..timeTo. The tail past now is 90 × 86,400,000 = 7,776,000,000 ms.
        // CLASS_FILTER must be non-null here.
        double totalGradesSemester = CLASS_FILTER.equals("All") ?
                gradeCalculator.calculateAverage(this, export_name, class_id, 1451635200000L,
                        System.currentTimeMillis() + 7776000000L) :
                gradeCalculator.calculateAverage(this, export_name, class_id, timeFrom, timeTo);

        // The event count is fetched only in the case where the branches below append it;
        // everywhere else it stays empty.
        String eventCount = !hasRecordedEvents && !isBlank ?
                gradeCalculator.getEventCountText(this, export_name, class_id) : "";

        // No average available
        if(totalGrades == -1.0) return getString(2131886586);

        // Four text layouts: showDetails adds the grade label next to each percentage, and the
        // !hasRecordedEvents && !isBlank case adds the event count in parentheses.
        if(showDetails) {
            if (!hasRecordedEvents && !isBlank) {
                if (CLASS_FILTER.equals("All")) {
                    return getString(2131886583) + ": "
                            + gradeCalculator.getGradeLabel
                            (this, totalGrades, class_id) + ", "
                            + formatDecimal(totalGrades) + "%  (" + eventCount + ")";
                }

                report_text = getString(2131886125) + ": "
                        + gradeCalculator.getGradeLabel
                        (this, totalGrades, class_id) + " "
                        + formatDecimal(totalGrades) + "%  (" + eventCount + ") ";

                report_text = totalGradesSemester == -1.0 ? report_text + "\n"
                        + getString(2131886979) + ": N/A" :
                        report_text + "\n" + getString(2131886979) + ": "
                                + gradeCalculator.getGradeLabel
                                (this, totalGradesSemester, class_id) + " "
                                + formatDecimal(totalGradesSemester) + "%";

                // Only branches that return two lines set the text size. The single-line "All"
                // returns leave whatever size the view already had.
                summary_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                return report_text;
            }

            if (CLASS_FILTER.equals("All")) {
                return getString(2131886583) + ": "
                        + gradeCalculator.getGradeLabel
                        (this, totalGrades, class_id) + "  (" + formatDecimal(totalGrades) + "%)";
            }

            report_text = getString(2131886125) + ": "
                    + gradeCalculator.getGradeLabel
                    (this, totalGrades, class_id) + " "
                    + formatDecimal(totalGrades) + "%";

            report_text = totalGradesSemester == -1.0 ? report_text + "\n"
                    + getString(2131886979) + ": N/A" :
                    report_text + "\n" + getString(2131886979) + ": "
                            + gradeCalculator.getGradeLabel
                            (this, totalGradesSemester, class_id) + " "
                            + formatDecimal(totalGradesSemester) + "%";

            summary_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            return report_text;
        }

        if (!hasRecordedEvents && !isBlank) {
            if (CLASS_FILTER.equals("All")) {
                return getString(2131886583) + ": "
                        + formatDecimal(totalGrades) + "%  (" + eventCount + ")";
            }

            report_text = getString(2131886125) + ": "
                    + formatDecimal(totalGrades) + "%  (" + eventCount + ") ";

            report_text = totalGradesSemester == -1.0 ? report_text + "\n"
                    + getString(2131886979) + ": N/A" :
                    report_text + "\n" + getString(2131886979) + ": "
                            + formatDecimal(totalGradesSemester) + "%";

            summary_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            return report_text;
        }

        if (CLASS_FILTER.equals("All")) {
            return getString(2131886583) + ": "
                    + formatDecimal(totalGrades) + "%";
        }

        report_text = getString(2131886125) + ": "
                + formatDecimal(totalGrades) + "%";

        report_text = totalGradesSemester == -1.0 ? report_text + "\n"
                + getString(2131886979) + ": N/A" :
                report_text + "\n" + getString(2131886979) + ": "
                        + formatDecimal(totalGradesSemester) + "%";

        summary_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        return report_text;
    }

    public void showItemChooser(){

        // The size n must be counted with the same four tests used to fill the array below. If a
        // test is added in one place only, the fill either overruns the array or leaves null
        // labels that make the click handler throw. Each tested entry at selected_index2 must be
        // non-null, because these arrays start out full of nulls.
        int n = 0;
        boolean hasAdditionalGradeLevels = !grade[selected_index2].equals("");
        if(hasAdditionalGradeLevels) n += 1;
        if(!comments2[selected_index2].equals("")) n += 1;
        if(!comments6[selected_index2].equals("")) n += 1;

        boolean hasAdvisors = !advisorId[selected_index2].equals("");
        if(hasAdvisors) n += 1;

        String[] items = new String[n];

        final int[] counter = {0};

        if(!grade[selected_index2].equals("")) {
            items[counter[0]] = firstName[selected_index2] + " "
                    + lastName[selected_index2];
            counter[0] += 1;
        }

        if(!comments2[selected_index2].equals("")) {
            items[counter[0]] = getString(2131886918) + " 1";
            counter[0] += 1;
        }

        if(!comments6[selected_index2].equals("")) {
            items[counter[0]] = getString(2131886918) + " 2";
            counter[0] += 1;
        }

        if (hasAdvisors) {
            items[counter[0]] = getString(2131886119);
            counter[0] += 1;
        }

        // With no non-empty field there is nothing to choose, so an empty string is sent straight
        // away and no dialog is shown.
        if(items.length > 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(2131887378));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {

                    // The choice is matched by label text, not by position, and every test runs
                    // with no else. If two labels were ever equal, one tap would send twice.
                    if(items[item].equals(firstName[selected_index2] + " " +
                            lastName[selected_index2]))
                        sendReportViaWhatsApp(grade[selected_index2]);

                    if (items[item].equals(getString(2131886918)
                            + " 1")) sendReportViaWhatsApp(comments2[selected_index2]);

                    if (items[item].equals(getString(2131886918)
                            + " 2")) sendReportViaWhatsApp(comments6[selected_index2]);

                    if(items[item].equals(getString(2131886119)))
                        sendReportViaWhatsApp(advisorId[selected_index2]);
                }

            });
            AlertDialog alert = builder.create();
            alert.show();

        }

        else sendReportViaWhatsApp("");

    }

    /**
     * Returns the action button to its closed icon and tint, hides the hint, and animates out the
     * three menu rows.
     */
    public void resetActionButton(){

        Drawable icon = getDrawable(2131231019);
        icon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        actionButton.setBackgroundTintList(ColorStateList.valueOf
                (ContextColors.getColor(this, 2131099739)));
        actionButton.setImageDrawable(icon);
        hint_text.setVisibility(View.GONE);

        // A view animation moves only the drawing, not the hit area. Each hidden row is therefore
        // also made unclickable, so taps on its old place do nothing.
        first_action_wrapper.startAnimation(fabHideAnimation);
        first_action_row.setClickable(false);

        email_menu_layout.startAnimation(menuHideAnimation);
        email_button_layout.setClickable(false);

        save_menu_layout.startAnimation(pageHideAnimation);
        save_button_layout.setClickable(false);

    }

    public void buildCounterViews(){

        // At density 2 this is 160 px. The text views use the same value for width and height, so
        // the counters are square.
        int counterWidth = (int) (80 * density);

        // Create content layout
        content_layout = new LinearLayout(this);
        content_layout.setOrientation(LinearLayout.HORIZONTAL);
        // Wide screens split the height in half before scaling. With available_height 1600 this
        // gives 640 px, against 1280 px on narrower screens.
        if(screen_width > 900)
            content_layout.setLayoutParams(new LinearLayout.LayoutParams((int)((available_height/2) * 0.8),
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        else
            content_layout.setLayoutParams(new LinearLayout.LayoutParams(
                    (int)(available_height * 0.8),
                    LinearLayout.LayoutParams.WRAP_CONTENT));

        content_layout.setGravity(Gravity.CENTER);

        LinearLayout counterLayout1 = new LinearLayout(this);
        counterLayout1.setOrientation(LinearLayout.HORIZONTAL);
        counterLayout1.setPadding(paddingUnit * 4, paddingUnit, paddingUnit * 4, paddingUnit * 5);

        FrameLayout circleOne = new FrameLayout(this);
        circleOne.setBackgroundResource(2131230889);
        // One params object is shared by both circles, so a later change to it resizes both.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                (counterWidth, counterWidth);
        circleOne.setLayoutParams(layoutParams);
        counterOne = new TextView(this);
        counterOne.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
        counterOne.setWidth(counterWidth);
        counterOne.setHeight(counterWidth);
        counterOne.setGravity(Gravity.CENTER);
        counterOne.setTextColor(Color.WHITE);
        counterOne.setText("0");
        circleOne.addView(counterOne);
        counterLayout1.addView(circleOne);

        LinearLayout counterLayout2 = new LinearLayout(this);
        counterLayout2.setOrientation(LinearLayout.HORIZONTAL);
        counterLayout2.setPadding(paddingUnit * 4, paddingUnit, paddingUnit * 4, paddingUnit * 5);

        FrameLayout circleTwo = new FrameLayout(this);
        circleTwo.setBackgroundResource(2131231005);
        circleTwo.setLayoutParams(layoutParams);
        counterTwo = new TextView(this);
        counterTwo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
        counterTwo.setWidth(counterWidth);
        counterTwo.setHeight(counterWidth);
        counterTwo.setGravity(Gravity.CENTER);
        counterTwo.setTextColor(Color.WHITE);
        counterTwo.setText("0");
        circleTwo.addView(counterTwo);
        counterLayout2.addView(circleTwo);

        content_layout.addView(counterLayout1);
        content_layout.addView(counterLayout2);

    }

    public void buildRowViews() {

        int padding = paddingUnit, textSize = 14;
        int height = (int) (40 * density), width = (int) (20 * density);
        int smallHeight = (int) (35 * density);
        // Defaults, kept when screen_width is 450 or less. With available_height 1000, padding 8
        // and density 2: 1000 − 80 − 100 = 820 px. valueRowWidth: 1000 − 280 − 32 − 32 = 656 px.
        // These fields must already be set, and body_layout must be non-null for the middle range.
        int bodyRowWidth = (int) (available_height - (padding * 10) - (50 * density));
        int smallRowWidth = (int) (140 * density), dateRowWidth = (int) (40 * density),
            valueRowWidth = available_height - smallRowWidth
                    - paddingUnit*4 - paddingUnit*4, textViewHeight = (int) (50 * density);

        // Medium-width screens
        if (screen_width > 450 && screen_width < 900) {
            // Bigger font size
            textSize = 15;

            body_layout.setLayoutParams(new LinearLayout.LayoutParams(
                    (int)(available_height * 0.8),
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            // Same example at 80%: 800 − 80 − 100 = 620 px.
            bodyRowWidth = (int) ((available_height * 0.8) - (padding * 10) - (50 * density));

            // At density 2, 80 px becomes 104 and 40 px becomes 52; the casts truncate.
            height = (int) (height * 1.3);
            width = (int) (width * 1.3);
            smallRowWidth = (int) (160 * density);
            valueRowWidth = available_height - smallRowWidth
                    - (int) (available_height * 0.1) * 2
                    - paddingUnit*4;
            textViewHeight = (int) (35 * density);
        }

        // Wide screens
        else if (screen_width >= 900) {
            // Bigger font size
            textSize = 15;
            height = (int) (height * 1.3);
            width = (int) (width * 1.3);

            // Integer divisions truncate. With 1000: 500 − 100 = 400, then minus 80 and 100 gives
            // 220 px.
            bodyRowWidth = (int) ((available_height / 2) - (available_height / 10)
                    - (padding * 10)
                    - (50 * density));
            smallRowWidth = (int) (180 * density);
            // Parsed as (available_height * 2) / 5, so 1000 gives 400 before the subtractions.
            valueRowWidth = (available_height * 2/5)
                    - smallRowWidth - (int) (10 * density) - (int) (10 * density)
                    - paddingUnit*4;
        }

        // Instantiate cell layouts
        for(int i = 0; i < 100; i++)
            layoutRowAdvisor[i] = new RelativeLayout(this);

        // These literal bounds must match the array sizes: 100 in the loop above is maxEntries/2
        // and 200 here is maxEntries. If maxEntries changes without them, the loops throw
        // ArrayIndexOutOfBoundsException or leave null slots.
        for (int i = 0; i < 200; i++) {

            layoutItemList[i] = new LinearLayout(this);
            layoutItemList[i].setOrientation(LinearLayout.VERTICAL);
            // Tags use separate bands of 200: with i from 0 to 199, rows get 200–399, delete views
            // 400–599, add-on views 600–799 and grade views 800–999. The tag alone then tells both
            // the view kind and the row.
            layoutItemList[i].setTag(i + 200);
            layoutItemList[i].setClickable(true);
            // typedValue must already hold a resolved resourceId, or this throws.
            layoutItemList[i].setBackgroundResource(typedValue.resourceId);
            layoutItemList[i].setOnClickListener(onItemClickListener);

            // Date
            dateTV[i] = new TextView(this);
            dateTV[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize-2);
            dateTV[i].setTextColor(ContextColors.getColor(this, 2131099763));
            dateTV[i].setBackgroundColor(ContextColors.getColor(this, 2131099737));
            dateTV[i].setWidth(height - 4);
            dateTV[i].setHeight(width - 2);

            codeTV[i] = new TextView(this);
            codeTV[i].setBackgroundColor(ContextColors.getColor(this, 2131099737));
            codeTV[i].setGravity(Gravity.CENTER);
            codeTV[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize+1);
            codeTV[i].setWidth(height - 4);
            codeTV[i].setHeight(width - 2);

            layoutItemList[i].addView(dateTV[i]);
            layoutItemList[i].addView(codeTV[i]);

            // Card layout holding the rows below
            layoutCaErDate[i] = new LinearLayout(this);
            layoutCaErDate[i].setOrientation(LinearLayout.VERTICAL);
            layoutCaErDate[i].setPadding(padding, padding, padding, padding);
            layoutCaErDate[i].setBackgroundResource(2131231092);
            layoutCaErDate[i].getBackground().setColorFilter
                    (ContextColors.getColor(this, 2131099750),
                            PorterDuff.Mode.MULTIPLY);
            layoutCaErDate[i].setElevation(5.0f);

            layoutParentCaEr[i] = new LinearLayout(this);
            layoutParentCaEr[i].setOrientation(LinearLayout.HORIZONTAL);

            layoutCaEr[i] = new LinearLayout(this);
            layoutCaEr[i].setOrientation(LinearLayout.HORIZONTAL);

            dateCaEr[i] = new TextView(this);
            dateCaEr[i].setGravity(Gravity.START);
            dateCaEr[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            dateCaEr[i].setPadding(padding, 0, padding, 0);
            dateCaEr[i].setTextColor(ContextColors.getColor(this, 2131099761));

            contentCaEr[i] = new TextView(this);
            contentCaEr[i].setWidth(valueRowWidth);
            contentCaEr[i].setHeight(textViewHeight);
            contentCaEr[i].setPadding(padding * 2, 0, padding, 0);
            contentCaEr[i].setGravity(Gravity.START);
            contentCaEr[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            contentCaEr[i].setTextColor(ContextColors.getColor(this, 2131099762));

            deleteCaEr[i] = new TextView(this);
            deleteCaEr[i].setWidth(smallRowWidth);
            deleteCaEr[i].setHeight(dateRowWidth);
            deleteCaEr[i].setPadding(0,padding,0,padding);
            deleteCaEr[i].setGravity(Gravity.CENTER);
            deleteCaEr[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            deleteCaEr[i].setTextColor(Color.WHITE);
            deleteCaEr[i].setBackgroundResource(2131230842);
            deleteCaEr[i].setTextColor(ContextColors.getColor(this, 2131099762));
            deleteCaEr[i].getBackground().setColorFilter
                    (ContextColors.getColor(this, 2131099749), PorterDuff.Mode.MULTIPLY);
            deleteCaEr[i].setTag(i + 400);
            deleteCaEr[i].setOnClickListener(onTitleClickListener);

            actualTextView[i] = new TextView(this);
            actualTextView[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            actualTextView[i].setWidth(valueRowWidth);
            actualTextView[i].setPadding(padding*4, 0, padding, 0);
            actualTextView[i].setGravity(Gravity.START);

            addOns[i] = new TextView(this);
            addOns[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            addOns[i].setHeight(smallHeight);
            addOns[i].setWidth(valueRowWidth);
            addOns[i].setPadding(padding*2, 0, padding, 0);
            addOns[i].setGravity(Gravity.CENTER);
            addOns[i].setTag(i + 600);
            addOns[i].setClickable(true);
            addOns[i].setBackgroundResource(typedValue.resourceId);
            addOns[i].setOnClickListener(onDeleteClickListener);

            layoutParentCaEr[i].addView(contentCaEr[i]);
            layoutParentCaEr[i].addView(deleteCaEr[i]);

            layoutCaEr[i].addView(actualTextView[i]);
            layoutCaEr[i].addView(addOns[i]);

            layoutCaErDate[i].addView(dateCaEr[i]);
            layoutCaErDate[i].addView(layoutParentCaEr[i]);
            layoutCaErDate[i].addView(layoutCaEr[i]);

            layoutButton[i] = new LinearLayout(this);
            layoutButton[i].setOrientation(LinearLayout.HORIZONTAL);
            layoutButton[i].setGravity(Gravity.CENTER);
            layoutButton[i].setPadding(padding * 2, padding, 0, 0);

            layoutButtonText[i] = new LinearLayout(this);
            layoutButtonText[i].setOrientation(LinearLayout.VERTICAL);
            layoutButtonText[i].setBackgroundResource(2131231092);
            layoutButtonText[i].getBackground().setColorFilter
                    (ContextColors.getColor(this, 2131099750),
                            PorterDuff.Mode.MULTIPLY);
            layoutButtonText[i].setPadding(padding, padding, padding, padding);
            layoutButtonText[i].setElevation(3.0f);

            countViews[i] = new TextView(this);
            countViews[i].setTextColor(ContextColors.getColor(this, 2131099763));
            countViews[i].setPadding(padding, padding, padding,0);
            countViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

            gradeViews2[i] = new TextView(this);
            gradeViews2[i].setLayoutParams(new ViewGroup.LayoutParams(bodyRowWidth,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            gradeViews2[i].setPadding(padding*3, 0, padding, 0);
            gradeViews2[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            gradeViews2[i].setTextColor(ContextColors.getColor(this, 2131099762));
            gradeViews2[i].setTag(i + 800);
            gradeViews2[i].setSingleLine(false);   // Can display multiple lines
            // Text wraps to at most two lines; anything longer is cut with an ellipsis at the end.
            gradeViews2[i].setMaxLines(2);
            gradeViews2[i].setEllipsize(TextUtils.TruncateAt.END);
            gradeViews2[i].setClickable(true);

            // Row menu button
            rowContainers[i] = new LinearLayout(this);
            rowContainers[i].setPadding(padding*2,padding,padding*2,padding);
            rowContainers[i].setBackgroundResource(typedValue.resourceId);
            // The anonymous listener can only capture an effectively final value. The loop
            // variable i keeps changing, so each row keeps its own copy.
            final int index_row_click = i;
            rowContainers[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // statusIcons is read when the click happens, not when the listener is made.
                    // That is why it can be filled after the listener is set.
                    showRowMenu(statusIcons[index_row_click], index_row_click);
                }
            });

            statusIcons[i] = new ImageView(this);
            statusIcons[i].setImageResource(2131231066);
            statusIcons[i].setColorFilter(ContextColors.getColor(this, 2131099755),
                    PorterDuff.Mode.MULTIPLY);

            rowContainers[i].addView(statusIcons[i]);

            layoutButton[i].addView(gradeViews2[i]);
            layoutButton[i].addView(rowContainers[i]);

        }

    }

    public boolean isValidEmail(String email) {

        Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$",
                Pattern.CASE_INSENSITIVE);
        // A null email makes matcher throw NullPointerException rather than return false.
        java.util.regex.Matcher matcher = pattern.matcher(email);
        return matcher.matches();

    }

}
