/*
 * Backs up and restores one year of class, student and seating data kept as delimited strings,
 * flags and numbers in the "UserDB" SharedPreferences. exportBackup writes the version 18 line
 * layout. importBackup picks a branch by the tag on a file's second line, and importVersion16
 * reads an older comma grid. Each accepted import first wipes the year through clearYearData and
 * clearClassData, then queues puts and commits. Class keys end in year*10000+section*100+period
 * and section keys in year*100+section. The prefs and editor fields are opened lazily and shared,
 * so edits queued by different calls all go out at the next commit.
 */
package app.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;

//current Backup Version 18

public class BackupManager extends AppCompatActivity {
    /**
     * Opened lazily on "UserDB" by each entry method that needs it. convertNotes reads it without
     * opening it, so it must already be set, as it is when importBackup calls it.
     */
    public SharedPreferences prefs;
    /**
     * One editor shared by every method. Removals queued by the clear helpers and puts queued by
     * an import sit in the same batch and reach storage together at the next commit. Reads through
     * prefs do not see queued edits until that commit.
     */
    public SharedPreferences.Editor editor;
    /**
     * Year index used in every key. Imports take it from their argument, while exportBackup
     * reloads it from the stored "currentYear" value with default 0. The file itself records no
     * year, so a backup is restored into whatever year the caller passes. The year-name handling
     * indexes currentYear+1 into a three-name list.
     */
    public int currentYear;
    public int prefsMode = Context.MODE_PRIVATE;
    /**
     * Class slots per section for the newer layouts. Class codes give the period two decimal
     * digits, so values up to 100 keep the codes of different periods distinct. The version 6 to
     * 11 branches of importBackup use a fixed 10 instead.
     */
    public int periodsPerSection = 20;

    /**
     * Rewrites a note list of value,label pairs into value,label,flag triples. The flag is P when
     * the label equals one of the ten stored positive labels, N when it equals a negative one, and
     * empty otherwise. Example: with "Helpful" among the positive labels, " ,3,Helpful, " becomes
     * " ,3,Helpful,P, ". The version 7 to 12 branches of importBackup call this on each student's
     * note line.
     */
    public String convertNotes(Context context, String notes){
        // Starts with the leading blank and comma that stored lists in this class carry. The
        // closing blank is added after the loop.
        String s=" ,";
        String[]positiveLabels=new String[10];
        String[]negativeLabels=new String[10];

        // Each label list is read from stored settings and falls back to a string resource. It is
        // split on commas and its entries 1 to 10 are used, so it needs at least eleven
        // comma-separated parts.
        String positiveNotes=prefs.getString("positiveNotes",context.getString(2131886388));
        String negativeNotes=prefs.getString("negativeNotes",context.getString(2131886386));

        String[]positiveParts=positiveNotes.split(",");
        String[]negativeParts=negativeNotes.split(",");

        // Copies entries 1 to 10 and skips entry 0, the leading blank of the list.
        for (int i=0;i<10;i++){
            positiveLabels[i]=positiveParts[i+1];
            negativeLabels[i]=negativeParts[i+1];
        }

        // After the split, the leading blank is index 0 and the closing blank is the last index,
        // so pairs start at index 1.
        String[] sNotes=notes.split(",");
        boolean matched=false;
        // Two is subtracted for the two blanks before halving. Example: " ,3,Helpful,5,Late, "
        // splits into 6 parts, giving (6-2)/2 = 2 pairs, at indices 1-2 and 3-4.
        int numberOfNoteItems=(sNotes.length-2)/2;
        for (int k=0;k<numberOfNoteItems;k++){
            // Reset for every pair, so a match on one pair does not suppress flagging of the next.
            matched=false;
            // Positive labels are tested first, so a label present in both lists is marked "P".
            // matched stops a later match from appending the same pair a second time.
            for (int ip=0;ip<10;ip++){
                if(!matched){
                    // Empty label slots are skipped, so an unused slot never matches a pair whose
                    // label is empty.
                    if(!positiveLabels[ip].equals("")){
                        if(sNotes[2+k*2].equals(positiveLabels[ip])){//if matches a positive prefix
                            matched=true;
                            // Appends the value at 1+2k, the label at 2+2k and the flag P, each
                            // followed by a comma, so the output keeps three fields per entry.
                            s+=sNotes[1+k*2]+","+sNotes[2+k*2]+",P,";
                        }
                    }
                }
            }
            for (int in=0;in<10;in++){
                if(!matched){
                    // Same empty-slot guard as the positive list.
                    if(!negativeLabels[in].equals("")){
                        if(sNotes[2+k*2].equals(negativeLabels[in])){//if matches a negative prefix
                            matched=true;
                            s+=sNotes[1+k*2]+","+sNotes[2+k*2]+",N,";
                        }
                    }
                }
            }
             // A label found in neither list keeps its pair with an empty third field, so the
             // output has three fields per entry and a reader can step by three.
             if(!matched) {
                s += sNotes[1 + k * 2] + "," + sNotes[2 + k * 2] + ",,";
             }
        }
        // The closing blank keeps empty trailing fields alive. String.split drops trailing empty
        // strings, so " ,3,Late,," would lose its empty flag field, while " ,3,Late,, " keeps it.
        s+=" ";
        return s;
    }

    /**
     * Queues removal of every key that belongs to one class, including the per-student keys of
     * each student on its stored class list. Example: year 1, section 2, period 5 give code 10205,
     * so "title10205" is among the keys removed. With doCommit false nothing reaches storage here,
     * which lets clearClassSection and clearYearData batch many classes into one commit.
     */
    public void clearClassData(Context context,int year,int section,int period,boolean doCommit){
        // Opened here too, so the method can run before any import or export has opened storage.
        if(prefs==null){
            prefs=context.getSharedPreferences("UserDB",prefsMode);
        }
        if(editor==null){
            editor=prefs.edit();
        }
        int cd=year*10000+section*100+period;
        // Flags and seat template numbers go first. Imports write these only when they are set, so
        // after removal the getters fall back to the false and 0 defaults that exportBackup uses.
        editor.remove("categoryEnabled"+cd);
        editor.remove("weightingEnabled"+cd);
        editor.remove("standardEnabled"+cd);
        editor.remove("seatingChartTemplateInt"+cd);
        editor.remove("seatingChartTemplateIntTwo"+cd);
        // Per-class text values follow. Imports write them back only when the backup line is
        // non-empty.
        editor.remove("w"+cd);
        editor.remove("customGrades"+cd);
        editor.remove("gradeScale"+cd);
        editor.remove("date"+cd);
        editor.remove("title"+cd);
        editor.remove("Adescription"+cd);
        editor.remove("Adate"+cd);
        editor.remove("mxp"+cd);
        editor.remove("Acat"+cd);
        editor.remove("AclassroomId"+cd);
        editor.remove("classNotes"+cd);
        editor.remove("gradeScale"+cd);
        editor.remove("customGrades"+cd);

        // Read through prefs, which shows committed values only. A removal of this key already
        // queued in the editor therefore does not hide the students from the loop below. The
        // default " , " splits into two parts and yields zero students.
        String[] cl=prefs.getString("classStudentNames"+cd," , ").split(",");

        // Each student has four fields after the leading blank: the first three joined form the
        // student key and the fourth is a status. Example: " ,X,Y,7,active, " splits into 6 parts,
        // giving (6-2)/4 = 1 student with key "XY7".
        int classListSize=(cl.length-2)/4;
        for (int i=0;i<classListSize;i++){
            // The three fields are joined with no separator. Imports and exportBackup build the
            // same string, and these removals hit their keys only because of that.
            String studentKey=cl[1+i*4]+cl[2+i*4]+cl[3+i*4];
            String key="attendance"+cd+studentKey;
            editor.remove(key);
            key="attendanceCom"+cd+studentKey;
            editor.remove(key);
            key="as"+cd+studentKey;
            editor.remove(key);
            key="assignmentCom"+cd+studentKey;
            editor.remove(key);
            key="sNotes"+cd+studentKey;
            editor.remove(key);
        }
        // The class-level lists that are not per student are removed last. Their order in the
        // queue makes no difference, since nothing is written before the commit.
        editor.remove("classStudentNames"+cd);
        editor.remove("seatCoordinates"+cd);
        editor.remove("seatCoordinatesTwo"+cd);
        editor.remove("groupStudents"+cd);
        editor.remove("groupNumbers"+cd);
        // Callers that clear many classes pass false and commit once themselves.
        if(doCommit) {
            editor.commit();
        }
    }
    /**
     * Clears one section under code year*100+section. It removes the section's class-name and
     * classroom-id lists, then clears every slot 0 to periodsPerSection-1 through clearClassData
     * without committing, and commits once when doCommit is set. Example: year 1, section 3 gives
     * code 103, so "cn103" is removed and classes 10300 to 10319 are cleared.
     */
    public void clearClassSection(Context context,int year,int section,boolean doCommit){
        int cd=year*100+section;
        if(prefs==null){
            prefs=context.getSharedPreferences("UserDB",prefsMode);
        }
        if(editor==null){
            editor=prefs.edit();
        }

        editor.remove("cn"+cd);
        editor.remove("classClassroomIds"+cd);
        // Each call adds to the shared editor, so a single commit below covers the whole section.
        for(int period=0;period<periodsPerSection;period++){
            clearClassData(context,year,section,period,false);
        }
        if(doCommit) {
            editor.commit();
        }
    }
    /**
     * Removes everything one year owns, then always commits: template, title and term-name keys,
     * each student record, six sections with all their class slots, and the student list itself.
     * Every import calls this first. Imports write only non-empty values and only "true" flags, so
     * everything else must already be gone for the defaults to apply.
     */
    public void clearYearData(Context context,int year,String version){
        int s;
        int p;
        if(prefs==null){
            prefs=context.getSharedPreferences("UserDB",prefsMode);
        }
        if(editor==null) {
            editor = prefs.edit();
        }
        // Year-level keys use the bare year number, without the section and period digits that
        // class keys carry.
        editor.remove("templateCoordinates1-"+year);
        editor.remove("templateCoordinates2-"+year);
        editor.remove("customTitles"+year);
        editor.remove("termNames"+year);
        // Read from committed storage. Each student has three fields after the leading blank.
        // Joined and prefixed by "year" and the year, they form the per-student record key that
        // the imports write. The default " , " gives zero students.
        String[] m1=prefs.getString("allStudentsList"+year," , ").split(",");
        int numberOfStudents=(m1.length-2)/3;
        int i;
        for(i=0;i<numberOfStudents;i++){
            String el1;
            String el2;
            String el3;
            el1=m1[1+i*3];
            el2=m1[2+i*3];
            el3=m1[3+i*3];
            editor.remove("year"+year+el1+el2+el3);
        }
        // Covers sections 0 to 5, doing clearClassSection's work inline but without its commit, so
        // the whole year goes out in the single commit below.
        for(s=0;s<6;s++) {
            int cd=year*100+s;
            editor.remove("cn"+cd);
            editor.remove("classClassroomIds"+cd);
            for (p = 0; p < periodsPerSection; p++) {
                clearClassData(context,year,s,p,false);
            }
        }
        // The list is removed after it was read above. Since the removal is only queued, what
        // matters is that the read came from storage.
        editor.remove("allStudentsList"+year);

        // This commit also flushes any edits queued earlier in the shared editor.
        editor.commit();
    }
    /**
     * Imports an older comma-grid file whose first cell is "Version 16". It reads the file into a
     * string grid, clears the year, then walks six sections of thirty blocks each, building the
     * year's student records, per-class student lists and category weights. schoolLevel selects
     * one section s to import, or 10 for all six; with a single level, its classes are stored in
     * section 0 of the year. A missing path does nothing, and a different first cell shows a
     * toast.
     */
    public void importVersion16(Context context,String path,int year,int schoolLevel){
        // Set first, because clearYearData and every key below read it.
        currentYear=year;
        if(prefs==null){
            prefs=context.getSharedPreferences("UserDB",prefsMode);
        }
        if(editor==null) {
            editor = prefs.edit();
        }
        // When the path does not exist nothing happens at all, not even a toast.
        File csvFile= new File(path);
        if(csvFile.exists()) {
            int numberRows = 0;
            int sizeAll = 0;
            BufferedReader br;
            // The first pass only sizes the grid: it counts the rows and finds the widest row's
            // token count.
            try {// number of tokens
                br = new BufferedReader(new FileReader(csvFile));
                String myCurrentLine;
                while ((myCurrentLine = br.readLine()) != null) {
                   int m=0;
                    // StringTokenizer yields no empty tokens, so two commas in a row act as one
                    // separator. A cell that follows an empty cell lands one column to the left in
                    // both passes.
                    StringTokenizer st1=new StringTokenizer(myCurrentLine,",");
                    while (st1.hasMoreTokens()){
                        st1.nextToken();
                        m++;
                    }
                    // Tracks the widest row, so one column count fits every row.
                    if(sizeAll<m){
                        sizeAll=m;
                    }
                    numberRows++;
                }
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
                // On a read error the grid is sized as if the file had no rows.
                numberRows=0;
            }
            // Two spare rows and two spare columns beyond the counted size. Cells that are never
            // filled stay null.
            String[][] data = new String[2+numberRows][2+sizeAll];
            int row = 0;
            try {
                // The second pass fills the grid row by row, using the same tokenizing as the
                // first so every row fits within sizeAll columns.
                br = new BufferedReader(new FileReader(csvFile));
                String currentLine;
                while ((currentLine = br.readLine()) != null) {
                    StringTokenizer st = new StringTokenizer(currentLine, ",");
                    int column = 0;
                    while (st.hasMoreTokens()) {
                        String myToken = st.nextToken();
                        // Row r of the file lands in data[r], so the format tag is data[0][0].
                        data[row][column] = myToken;
                        column++;
                    }
                    row++;
                }
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            String h=data[0][0];
            // Only an exact match of the whole first cell is accepted. Nothing is cleared when it
            // differs.
            if (h.equals("Version 16")) {//execute transfer. Otherwise, it is likely not to be a backup file.
                // The clear is committed at once inside clearYearData, before anything below is
                // queued.
                clearYearData(context,currentYear,"Version 16");
                int lastRow;
                int limi;
                int rov;
                // Both lists start with the leading blank and comma. classList is reset for every
                // block, while allStudentsList grows across the whole file.
                String classList=" ,";
                String allStudentsList=" ,";
                String termNames;
                String lastName;
                String firstName;
                String pfid;
                String fl;
                String anecN;
                // rov points at the current block's header row. It starts at row 1, just below the
                // tag row, and advances by the previous block's length, which is held in lastRow.
                rov=1;
                lastRow=0;
                // A section in this file holds thirty blocks. Only the first twenty become classes
                // or term names.
                int maxParts=30;
                for (int s = 0; s <6; s++) {//section
                    // Term names restart for each section.
                    termNames=" ,";
                    for (int p = 0; p < maxParts; p++) {
                        // Moves to this block's header. Example: if the first block has 25
                        // students, lastRow becomes 55, so the second block's header is at row
                        // 1+55 = 56.
                        rov=rov+lastRow;//row
                        if (p<20) {
                            // Column 5 of each of the first twenty header rows joins the section's
                            // name list, which is stored under "cn" after the block loop.
                            termNames = termNames + data[rov][5].trim() + ",";
                        }
                        // Logs the section and block index as each block is reached.
                        Log.e("TAPRO", "s"+s + " p"+p);
                        // Class code for section s. It is replaced below by a section 0 code when
                        // a single level is imported.
                        int cdCw=currentYear*10000+s*100+p;
                        // Column 2 of the header holds the block's student count. It decides both
                        // how many student rows are read and how long the block is.
                        limi = Integer.parseInt(data[rov][2].trim());
                        // Students are read only for the selected level, but every block is still
                        // stepped over so the later sections stay aligned.
                        if (schoolLevel==s||schoolLevel==10) {
                            // Reset per block, so each class list holds only its own students.
                            classList = " ,";
                            for (int l = 0; l < limi; l++) {
                                // At most 200 students per block are read, and only in the first
                                // twenty blocks. The rows beyond that are still skipped by the
                                // block length.
                                if (l<200&&p<20) {
                                    // Student rows begin seven rows below the header.
                                    int dar = rov + l + 7;
                                    // Columns 0, 2 and 3 of a student row give the three values
                                    // that together identify the student.
                                    lastName = data[dar][0].trim();
                                    firstName = data[dar][2].trim();
                                    pfid = data[dar][3].trim();
                                    // The comma-joined form goes into the student lists. The
                                    // run-together form anecN becomes the record key suffix, the
                                    // same one clearYearData rebuilds from the year's list.
                                    fl = lastName + "," + firstName + "," + pfid;
                                    anecN = lastName + firstName + pfid;

                                    // Every entry in the list sits between commas, so a student
                                    // already seen in an earlier block is stored only once per
                                    // year, and one whose fields only begin another's is not taken
                                    // for it.
                                    if(!allStudentsList.contains(","+fl+",")){

                                        // The record starts with the leading blank and comma like
                                        // other stored lists.
                                        String allStudentInfo = " ,";
                                        allStudentsList = allStudentsList + fl + ",";
                                        // Fields follow the order of the appends: columns 0, 2, 3,
                                        // 1, a literal 0, then columns 7, 5 and 6. The stored
                                        // order differs from the file's column order.
                                        allStudentInfo += data[dar][0].trim() + ",";
                                        allStudentInfo += data[dar][2].trim() + ",";
                                        allStudentInfo += data[dar][3].trim() + ",";
                                        allStudentInfo += data[dar][1].trim() + ",";
                                        allStudentInfo+="0,";
                                        allStudentInfo+=data[dar][7].trim() + ",";
                                        allStudentInfo+=data[dar][5].trim() + ",";
                                        allStudentInfo+=data[dar][6].trim() + ",";
                                        // Columns 9 to 12 are joined with "!*" after each
                                        // non-empty value except column 12, and empty ones are
                                        // skipped. Example: "A", "", "C", "" gives "A!*C!*".
                                        String priNs = "";
                                        if (!data[dar][9].trim().equals("")) {
                                            priNs = data[dar][9].trim() + "!*";
                                        }
                                        if (!data[dar][10].trim().equals("")) {
                                            priNs += data[dar][10].trim() + "!*";
                                        }
                                        if (!data[dar][11].trim().equals("")) {
                                            priNs +=  data[dar][11].trim() + "!*";
                                        }
                                        if (!data[dar][12].trim().equals("")) {
                                            priNs += data[dar][12].trim();
                                        }
                                        allStudentInfo += priNs + ",";
                                        // Column 4 follows the joined values.
                                        allStudentInfo += data[dar][4].trim() + ",";
                                        // These literal fields fill record positions that the file
                                        // does not supply.
                                        allStudentInfo += "available,,,,";
                                        // Columns 19 to 23 and 25 to 29 fill the tail of the
                                        // record, with a literal 0 field before column 23 and
                                        // another before column 29. Column 24 is not read.
                                        allStudentInfo += data[dar][19].trim() + ",";
                                        allStudentInfo += data[dar][20].trim() + ",";
                                        allStudentInfo += data[dar][21].trim() + ",";
                                        allStudentInfo += data[dar][22].trim() + ",";
                                        allStudentInfo += "0,";
                                        allStudentInfo += data[dar][23].trim() + ",";
                                        allStudentInfo += data[dar][25].trim() + ",";
                                        allStudentInfo += data[dar][26].trim() + ",";
                                        allStudentInfo += data[dar][27].trim() + ",";
                                        allStudentInfo += data[dar][28].trim() + ",";
                                        allStudentInfo += "0,";
                                        // The record ends with ", " so it keeps the closing blank
                                        // that stored lists carry.
                                        allStudentInfo += data[dar][29].trim() + ", ";

                                        // The key is "year" + year + the run-together student
                                        // fields. clearYearData removes this form and exportBackup
                                        // reads it.
                                        String keyl=currentYear+anecN;
                                        editor.putString("year"+keyl, allStudentInfo);
                                    }
                                    // Entries in classList end with ",active,", so the
                                    // comma-wrapped test still finds a student already added to
                                    // this block and adds each student once.
                                    if (!classList.contains(","+fl+",")) {
                                        classList = classList + fl + ","+"active,";
                                    }
                                }
                            }
                        }
                        // Only the first twenty blocks of the selected level become classes.
                        if (p<20&&(schoolLevel==s||schoolLevel==10)) {
                            if(schoolLevel==s){
                                // A single-level import maps period p of section s to period p of
                                // section 0.
                                cdCw=currentYear*10000+p;
                            }
                            // Written even for a block with no students, as " , ".
                            editor.putString("classStudentNames" + cdCw, classList+" ");

                            // The category rows are looked for only in blocks that have students.
                            // An empty block keeps no category keys, since the clear removed them.
                            if (limi > 0) {
                                // The flag row sits at header + count + 18, and the ten weight
                                // rows follow it. Column 1 enables categories and column 0
                                // weighting. Example: a header at row 56 with 25 students puts the
                                // flag row at 99 and the weights at rows 100 to 109.
                                if (data[rov + limi + 18][1].equals("true")) {//limi are number of students
                                    // Both flags are written explicitly here, true or false, while
                                    // importBackup writes only true values.
                                    editor.putBoolean("categoryEnabled" + cdCw, true);
                                    if (data[rov + limi + 18][0].equals("true")) {
                                        editor.putBoolean("weightingEnabled" + cdCw, true);
                                    } else {
                                        editor.putBoolean("weightingEnabled" + cdCw, false);
                                    }
                                    String weightNumbers = " ,";
                                    // Ten weight rows with two columns each become twenty list
                                    // entries after the leading blank.
                                    for (int f = 0; f < 10; f++) {//converting weighting values
                                        int da = rov + limi + 19 + f;
                                        weightNumbers=weightNumbers+data[da][0].trim()+",";
                                        weightNumbers=weightNumbers+data[da][1].trim()+",";
                                    }
                                    String key="w"+cdCw;
                                    editor.putString(key, weightNumbers+" ");
                                } else {
                                    editor.putBoolean("categoryEnabled" + cdCw, false);
                                    editor.putBoolean("weightingEnabled" + cdCw, false);
                                }
                            }
                        }
                        // Block length is two rows for an empty block with no name, and otherwise
                        // the student count plus thirty. Every later header is found only by
                        // summing these lengths, so they must match the file exactly.
                        if (limi <= 0 && data[rov][5].trim().equals("")) {
                            lastRow = 2;
                        } else {
                            lastRow = limi + 30;
                        }
                    }
                    // Stored under the section code of s itself, year*100+s, with the closing
                    // blank added.
                    if(schoolLevel==s||schoolLevel==10) {//only the chosen school level, or all of them for 10
                        int sectionCode=currentYear*100+s;
                        editor.putString("cn" + sectionCode, termNames+" ");
                    }
                }
                // Built across every block read, with each student once.
                editor.putString("allStudentsList" + currentYear, allStudentsList+" ");

                // One commit covers all the records, lists and weights queued above.
                editor.commit();
            } else {
                // Shown for any first cell other than the exact tag. The year is left as it was.
                showToast(context,"This backup file is not supported.");
            }
        }
    }
    /**
     * Restores one year from a line-based backup file. The file is read whole into an array of
     * lines, and the first field of the second line is the version tag that picks a branch. Each
     * branch clears the year, walks a fixed sequence of lines with a running index, queues puts
     * into the shared editor and commits. Older layouts differ in which lines a class block holds,
     * so each branch has its own offsets and block length. phoneTablet, this device's form,
     * matters only for the seat rescale in the version 6 to 12 branches.
     */
    public void importBackup(Context context,String path,int year,String phoneTablet) {
        // Set before clearing, since clearYearData and every key below take the year from this
        // field.
        currentYear=year;
        if(prefs==null){
            prefs=context.getSharedPreferences("UserDB",prefsMode);

        }
        if(editor==null) {
            editor = prefs.edit();
        }

        File csvFile= new File(path);
        if(csvFile.exists()) {
            // The first pass only counts lines, to size the array.
            int numberRows = 0;
            int rows;
            BufferedReader br;
            try {
                br = new BufferedReader(new FileReader(csvFile));
                while (br.readLine() != null) {
                    numberRows++;
                }
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
                numberRows=0;
            }

            // Two spare slots past the last line stay null.
            String [] data=new String[numberRows+2];
            try {
                br = new BufferedReader(new FileReader(csvFile));
                String currentLine;
                rows=0;
                while ((currentLine = br.readLine()) != null) {
                    // Line r of the file is stored in data[r], so the offsets below count from the
                    // header line at 0.
                    data[rows]=currentLine;
                    rows++;
                }
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            String[] version=data[1].split(",");

            if(version[0].equals("TAP Backup Version 18")){
                clearYearData(context,currentYear,"TAP Backup Version 18");
                // An empty line means the key was absent on export. Skipping it leaves the key
                // removed by the clear, so the reader's default applies.
                if (!data[3].equals("")) {
                    editor.putString("templateCoordinates1-" + currentYear, data[3]);
                }
                if (!data[4].equals("")) {
                    editor.putString("templateCoordinates2-" + currentYear, data[4]);
                }
                if (!data[5].equals("")) {
                    editor.putString("customTitles" + currentYear, data[5]);
                }
                // The three year names come from storage or are built from a string resource plus
                // 1, 2 and 3. Only the current year's name is replaced from the file. Example: "
                // ,A,B,C, " with currentYear 1 has B replaced.
                String oldYearNames=prefs.getString("yearNames", " ,"+context.getString(2131887393)+" 1,"+context.getString(2131887393)+" 2,"+context.getString(2131887393)+" 3, ");
                String[]yearNames=oldYearNames.split(",");
                // Names sit at indices 1 to 3 of the split list, hence the +1, as in export.
                yearNames[currentYear+1]=data[6];
                String finalYearNames=" ,";
                // Rebuilt from the three names, with the leading and closing blanks of a stored
                // list.
                for(int yna=0;yna<3;yna++){
                    finalYearNames=finalYearNames+yearNames[yna+1]+",";
                }
                finalYearNames=finalYearNames+" ";
                // One key holds the names of all three years, so it is rewritten whole.
                editor.putString("yearNames",finalYearNames);

                int counter;
                int counterZero;
                int parts;
                int limit = Integer.parseInt(data[8]);
                String studentList=" ,";
                String an;
                // counterZero is only a loop index here. After the loop it becomes the running
                // line pointer.
                for (counterZero = 0; counterZero < limit; counterZero++) {
                    counter = 9 + counterZero;
                    // Logs each student line as it is read.
                    Log.e("TAP33","s"+(counterZero+1)+" "+data[counter]);
                    // A student line starts with the leading blank, so fields 1 to 3 are the three
                    // parts of the student key. The whole line is stored unchanged as the record.
                    String[] student = data[counter].split(",");
                    String id = student[1] + student[2] + student[3];
                    // Stored under "year" + year + key, the form clearYearData removes.
                    editor.putString("year" + currentYear + id, data[counter]);
                    // The year's student list gets the same three fields, so clearYearData can
                    // later rebuild each record key from it.
                    studentList = studentList + student[1] + ",";
                    studentList = studentList + student[2] + ",";
                    studentList = studentList + student[3] + ",";
                }
                an=studentList+" ";
                editor.putString("allStudentsList" + currentYear, an);
                counterZero = 10 + limit;
                // Collects the term name of each section into one list.
                String sections=" ,";
                String classNames;
                String classClassroomIds;
                // The largest student-by-item count over all classes. It decides the scroll
                // setting after the loop.
                int maxDaysStudent=0;
                // Blocks come in fixed order, six sections of periodsPerSection slots each, with no
                // index. A block of the wrong length shifts every block after it.
                for (int section = 0; section < 6; section++) {
                    // Section code for the class-name and classroom-id lists.
                    int forcn=currentYear*100+section;
                    classNames=" ,";
                    classClassroomIds=" ,";
                    for (int period = 0; period < periodsPerSection; period++) {
                        // Every class key in this block ends in this code.
                        int cde=currentYear*10000+section*100+period;
                        // The block's first line holds the term name, class name, classroom id,
                        // three true/false flags and two seat template numbers, in fields 0 to 7.
                        String[] clr=data[counterZero].split(",");
                        // The term name repeats on every block of a section, and only the
                        // section's first block supplies it.
                        if (period == 0) {
                            sections=sections+clr[0] + ",";
                        }
                        // Names and classroom ids gather one entry per slot, empty ones included,
                        // so entry n of the list belongs to slot n-1.
                        classNames=classNames+clr[1] + ",";
                        classClassroomIds=classClassroomIds+clr[2] + ",";
                        String key = "categoryEnabled" + cde;
                        // Only "true" is stored. Any other value leaves the key removed, which
                        // reads back as the false default that exportBackup uses.
                        if (clr[3].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "weightingEnabled" + cde;
                        if (clr[4].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "standardEnabled" + cde;
                        if (clr[5].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "seatingChartTemplateInt" + cde;
                        // Zero is exportBackup's default for a missing key, so it is not written
                        // back.
                        if(!clr[6].equals("0")){
                            // A value that does not parse is skipped and its key stays removed.
                            try {
                                int seat = Integer.parseInt(clr[6]);
                                editor.putInt(key, seat);
                            } catch (NumberFormatException exception) {
                            }
                        }
                        key = "seatingChartTemplateIntTwo" + cde;
                        if(!clr[7].equals("0")){
                            try {
                                int seat = Integer.parseInt(clr[7]);
                                editor.putInt(key, seat);
                            } catch (NumberFormatException exception) {
                            }
                        }
                        key = "w" + cde;
                        if(!data[1+counterZero].equals("")) {
                            editor.putString(key, data[1 + counterZero]);
                        }
                        key = "customGrades" + cde;
                        if(!data[2+counterZero].equals("")) {
                            editor.putString(key, data[2 + counterZero]);
                        }
                        key = "gradeScale" + cde;
                        if (!data[3+counterZero].equals("")) {
                            editor.putString(key, data[3 + counterZero]);
                        }
                        key = "date" + cde;
                        if (!data[4+counterZero].equals("")) {
                            editor.putString(key, data[4 + counterZero]);
                        }
                        key = "classNotes" + cde;
                        if (!data[5+counterZero].equals("")) {
                            editor.putString(key, data[5 + counterZero]);
                        }
                        key = "title" + cde;
                        if (!data[6+ counterZero].equals("")) {
                            editor.putString(key, data[6 + counterZero]);
                        }
                        key = "Adescription" + cde;
                        if (!data[7+counterZero].equals("")) {
                            editor.putString(key, data[7 + counterZero]);
                        }
                        key = "Adate" + cde;
                        if (!data[8+counterZero].equals("")) {
                            editor.putString(key, data[8 + counterZero]);
                        }
                        key = "mxp" + cde;
                        if (!data[9+counterZero].equals("")) {
                            editor.putString(key, data[9 + counterZero]);
                        }
                        key = "Acat" + cde;
                        if (!data[10+counterZero].equals("")) {
                            editor.putString(key, data[10 + counterZero]);
                        }
                        key = "AclassroomId" + cde;
                        if (!data[11+counterZero].equals("")) {
                            editor.putString(key, data[11 + counterZero]);
                        }
                        counter = counterZero + 12;
                        parts = Integer.parseInt(data[counter]);
                        int assignments=data[counterZero+6].split(",").length-2;

                        // An empty line splits into one part, giving -1, so its product never
                        // raises the maximum.
                        int days=data[counterZero+4].split(",").length-2;
                        int maxI=parts*assignments;

                        if (maxDaysStudent<maxI){
                            maxDaysStudent=maxI;
                        }
                        // The date-based product is checked the same way.
                        maxI=parts*days;

                        if (maxDaysStudent<maxI){
                            maxDaysStudent=maxI;
                        }

                        an = " ,";
                        for (int l = 0; l < parts; l++) {
                            counter = counterZero + 13 + l * 6;
                            // Name lines end with a comma, so appending them one after another
                            // yields a well-formed class list after the leading blank.
                            an = an + data[counter];
                            String fl;
                            String fn;
                            String pfid;
                            // The name line's fourth field is kept only in the class list.
                            String[] data2 = data[counter].split(",");
                            fl=data2[0];
                            fn=data2[1];
                            pfid=data2[2];
                            // The first three fields joined form the student key, matching the
                            // keys clearClassData removes.
                            fl=fl+fn+pfid;
                            // The five per-student values follow the name line in a fixed order.
                            // Empty ones leave their keys removed.
                            key = "attendance"+cde+fl;
                            if(!data[1+counter].equals("")){
                                editor.putString(key, data[1+counter]);
                            }
                            key = "attendanceCom"+cde+fl;
                            if(!data[2+counter].equals("")){
                                editor.putString(key, data[2+counter]);
                            }
                            key = "as"+cde+fl;
                            if(!data[3+counter].equals("")){
                                editor.putString(key, data[3+counter]);
                            }
                            key = "assignmentCom"+cde+fl;
                            if(!data[4+counter].equals("")){
                                editor.putString(key, data[4+counter]);
                            }
                            key = "sNotes"+cde+fl;
                            if(!data[5+counter].equals("")){
                                editor.putString(key, data[5+counter]);
                            }
                        }
                        // A class with no students gets no list key.
                        if(parts>0){
                            editor.putString("classStudentNames"+cde, an+" ");
                        }
                        counter = counterZero + 13 + parts * 6;
                        key="seatCoordinates"+cde;
                        if(!data[counter].equals("")){
                            editor.putString(key, data[counter]);
                        }
                        counter++;
                        key="seatCoordinatesTwo"+cde;
                        if(!data[counter].equals("")){
                            editor.putString(key, data[counter]);
                        }
                        counter++;
                        key="groupStudents"+cde;
                        if(!data[counter].equals("")){
                            editor.putString(key, data[counter]);
                        }
                        counter++;
                        key="groupNumbers"+cde;

                        if(!data[counter].equals("")) {
                            editor.putString(key, data[counter]);
                        }
                        // Block length is 13 header lines, six lines per student, four trailing
                        // values and the two blank lines exportBackup writes. Example: 25 students
                        // give 19+150 = 169 lines.
                        counterZero=counterZero+19+parts*6;
                    }
                    an=classNames+" ";
                    // The literal is " ," followed by 20 empty names and the closing blank. When a
                    // section's 20 names are all empty, the key stays removed instead of storing
                    // that string. The literal must grow or shrink if periodsPerSection changes.
                    if(!an.equals(" ,,,,,,,,,,,,,,,,,,,,, ")) {
                        editor.putString("cn" + forcn, an);
                    }
                    // The section's classroom ids are stored the same way, under their own key.
                    an=classClassroomIds+" ";
                    if(!an.equals(" ,,,,,,,,,,,,,,,,,,,,, ")) {
                        editor.putString("classClassroomIds" + forcn, an);
                    }
                }
                // One term name per section, each taken from that section's first block.
                an=sections+" ";
                editor.putString("termNames"+currentYear,an);
                // The form is "tablet" only when Build.MANUFACTURER equals the literal tested
                // below, and "phone" otherwise.
                String dv="phone";
                if (Build.MANUFACTURER.equals("Amazon")) {
                    dv="tablet";
                }
                boolean useS=true;

                // The setting is turned off when the largest grid passes 1000 cells on that device
                // kind, or 2000 on any device. The flag is only ever set to false here; below the
                // limits the stored value is left as it was.
                if(maxDaysStudent>1000&&dv.equals("tablet")){
                    useS=false;
                }
                else if (maxDaysStudent>2000){
                    useS=false;
                }
                if(!useS){
                    editor.putBoolean("useScrollView",false);
                }
                // A single commit for the whole restore.
                editor.commit();
            }
            else if(version[0].equals("TAP Backup Version 17")){
                clearYearData(context,currentYear,"TAP Backup Version 17");
                if (!data[3].equals("")) {
                    editor.putString("templateCoordinates1-" + currentYear, data[3]);
                }
                if (!data[4].equals("")) {
                    editor.putString("templateCoordinates2-" + currentYear, data[4]);
                }
                if (!data[5].equals("")) {
                    editor.putString("customTitles" + currentYear, data[5]);
                }
                // Year-name handling is the same as in version 18.
                String oldYearNames=prefs.getString("yearNames", " ,"+context.getString(2131887393)+" 1,"+context.getString(2131887393)+" 2,"+context.getString(2131887393)+" 3, ");
                String[]yearNames=oldYearNames.split(",");
                // Names sit at indices 1 to 3 of the split list, hence the +1, as in export.
                yearNames[currentYear+1]=data[6];
                String finalYearNames=" ,";
                for(int yna=0;yna<3;yna++){
                    finalYearNames=finalYearNames+yearNames[yna+1]+",";
                }
                finalYearNames=finalYearNames+" ";
                editor.putString("yearNames",finalYearNames);

                int counter;
                int counterZero;
                int parts;
                int limit = Integer.parseInt(data[8]);
                String studentList=" ,";
                String an;
                // Student lines are read as in version 18.
                for (counterZero = 0; counterZero < limit; counterZero++) {
                    counter = 9 + counterZero;
                    String[] student = data[counter].split(",");
                    String id = student[1] + student[2] + student[3];
                    editor.putString("year" + currentYear + id, data[counter]);
                    studentList = studentList + student[1] + ",";
                    studentList = studentList + student[2] + ",";
                    studentList = studentList + student[3] + ",";
                }
                an=studentList+" ";
                editor.putString("allStudentsList" + currentYear, an);
                counterZero = 10 + limit;
                String sections=" ,";
                String classNames;
                String classClassroomIds;
                int maxDaysStudent=0;
                for (int section = 0; section < 6; section++) {
                    int forcn=currentYear*100+section;
                    classNames=" ,";
                    classClassroomIds=" ,";
                    for (int period = 0; period < periodsPerSection; period++) {
                        int cde=currentYear*10000+section*100+period;
                        // The first line has the same fields as in version 18.
                        String[] clr=data[counterZero].split(",");
                        if (period == 0) {
                            sections=sections+clr[0] + ",";
                        }
                        classNames=classNames+clr[1] + ",";
                        classClassroomIds=classClassroomIds+clr[2] + ",";
                        String key = "categoryEnabled" + cde;
                        if (clr[3].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "weightingEnabled" + cde;
                        if (clr[4].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "standardEnabled" + cde;
                        if (clr[5].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "seatingChartTemplateInt" + cde;
                        if(!clr[6].equals("0")){
                            try {
                                int seat = Integer.parseInt(clr[6]);
                                editor.putInt(key, seat);
                            } catch (NumberFormatException exception) {
                            }
                        }
                        key = "seatingChartTemplateIntTwo" + cde;
                        if(!clr[7].equals("0")){
                            try {
                                int seat = Integer.parseInt(clr[7]);
                                editor.putInt(key, seat);
                            } catch (NumberFormatException exception) {
                            }
                        }
                        key = "w" + cde;
                        if(!data[1+counterZero].equals("")) {
                            editor.putString(key, data[1 + counterZero]);
                        }
                        key = "customGrades" + cde;
                        if(!data[2+counterZero].equals("")) {
                            editor.putString(key, data[2 + counterZero]);
                        }
                        key = "gradeScale" + cde;
                        if (!data[3+counterZero].equals("")) {
                            editor.putString(key, data[3 + counterZero]);
                        }
                        key = "date" + cde;
                        if (!data[4+counterZero].equals("")) {
                            editor.putString(key, data[4 + counterZero]);
                        }
                        key = "classNotes" + cde;
                        if (!data[5+counterZero].equals("")) {
                            editor.putString(key, data[5 + counterZero]);
                        }
                        key = "title" + cde;
                        if (!data[6+ counterZero].equals("")) {
                            editor.putString(key, data[6 + counterZero]);
                        }
                        key = "Adate" + cde;
                        if (!data[7+counterZero].equals("")) {
                            editor.putString(key, data[7 + counterZero]);
                        }
                        key = "mxp" + cde;
                        if (!data[8+counterZero].equals("")) {
                            editor.putString(key, data[8 + counterZero]);
                        }
                        key = "Acat" + cde;
                        if (!data[9+counterZero].equals("")) {
                            editor.putString(key, data[9 + counterZero]);
                        }
                        key = "AclassroomId" + cde;
                        if (!data[10+counterZero].equals("")) {
                            editor.putString(key, data[10 + counterZero]);
                        }
                        counter = counterZero + 11;
                        parts = Integer.parseInt(data[counter]);
                        int assignments=data[6+counterZero].split(",").length-2;
                        int days=data[4+counterZero].split(",").length-2;
                        int maxI=parts*assignments;

                        if (maxDaysStudent<maxI){
                            maxDaysStudent=maxI;
                        }
                        maxI=parts*days;

                        if (maxDaysStudent<maxI){
                            maxDaysStudent=maxI;
                        }

                        an = " ,";
                        for (int l = 0; l < parts; l++) {
                            counter = counterZero + 12 + l * 6;
                            an = an + data[counter];
                            String fl;
                            String fn;
                            String pfid;
                            String[] data2 = data[counter].split(",");
                            fl=data2[0];
                            fn=data2[1];
                            pfid=data2[2];
                            fl=fl+fn+pfid;
                            key = "attendance"+cde+fl;
                            if(!data[1+counter].equals("")){
                                editor.putString(key, data[1+counter]);
                            }
                            key = "attendanceCom"+cde+fl;
                            if(!data[2+counter].equals("")){
                                editor.putString(key, data[2+counter]);
                            }
                            key = "as"+cde+fl;
                            if(!data[3+counter].equals("")){
                                editor.putString(key, data[3+counter]);
                            }
                            key = "assignmentCom"+cde+fl;
                            if(!data[4+counter].equals("")){
                                editor.putString(key, data[4+counter]);
                            }
                            key = "sNotes"+cde+fl;
                            if(!data[5+counter].equals("")){
                                editor.putString(key, data[5+counter]);
                            }
                        }
                        if(parts>0){
                            editor.putString("classStudentNames"+cde, an+" ");
                        }
                        // The trailing values begin at 12 + 6 per student.
                        counter = counterZero + 12 + parts * 6;
                        key="seatCoordinates"+cde;
                        if(!data[counter].equals("")){
                            editor.putString(key, data[counter]);
                        }
                        counter++;
                        key="seatCoordinatesTwo"+cde;
                        if(!data[counter].equals("")){
                            editor.putString(key, data[counter]);
                        }
                        counter++;
                        key="groupStudents"+cde;
                        if(!data[counter].equals("")){
                            editor.putString(key, data[counter]);
                        }
                        counter++;
                        key="groupNumbers"+cde;
                        if(!data[counter].equals("")) {
                            editor.putString(key, data[counter]);
                        }
                        // Block length is 12 header lines, six per student, four trailing values
                        // and two blank lines, that is 18 + 6 per student.
                        counterZero=counterZero+18+parts*6;
                    }
                    an=classNames+" ";
                    // Twenty empty names leave the key removed. The literal depends on
                    // periodsPerSection being 20.
                    if(!an.equals(" ,,,,,,,,,,,,,,,,,,,,, ")) {
                        editor.putString("cn" + forcn, an);
                    }
                    an=classClassroomIds+" ";
                    if(!an.equals(" ,,,,,,,,,,,,,,,,,,,,, ")) {
                        editor.putString("classClassroomIds" + forcn, an);
                    }
                }
                an=sections+" ";
                editor.putString("termNames"+currentYear,an);
                String dv="phone";
                if (Build.MANUFACTURER.equals("Amazon")) {
                    dv="tablet";
                }
                boolean useS=true;

                // Same scroll thresholds as in version 18.
                if(maxDaysStudent>1000&&dv.equals("tablet")){
                    useS=false;
                }
                else if (maxDaysStudent>2000){
                    useS=false;
                }
                if(!useS){
                    editor.putBoolean("useScrollView",false);
                }
                editor.commit();
            }

            else if(version[0].equals("TAP Backup Version 16")){
                // Version 16 is version 17 without classroom ids. The first line holds its flags
                // in fields 2 to 4 and its seat template numbers in 5 and 6, and the block has no
                // AclassroomId line.
                clearYearData(context,currentYear,"TAP Backup Version 16");
                if (!data[3].equals("")) {
                    editor.putString("templateCoordinates1-" + currentYear, data[3]);
                }
                if (!data[4].equals("")) {
                    editor.putString("templateCoordinates2-" + currentYear, data[4]);
                }
                if (!data[5].equals("")) {
                    editor.putString("customTitles" + currentYear, data[5]);
                }
                String oldYearNames=prefs.getString("yearNames", " ,"+context.getString(2131887393)+" 1,"+context.getString(2131887393)+" 2,"+context.getString(2131887393)+" 3, ");
                String[]yearNames=oldYearNames.split(",");
                yearNames[currentYear+1]=data[6];
                String finalYearNames=" ,";
                for(int yna=0;yna<3;yna++){
                    finalYearNames=finalYearNames+yearNames[yna+1]+",";
                }
                finalYearNames=finalYearNames+" ";
                editor.putString("yearNames",finalYearNames);

                int counter;
                int counterZero;
                int parts;
                int limit = Integer.parseInt(data[8]);
                String studentList=" ,";
                String an;
                for (counterZero = 0; counterZero < limit; counterZero++) {
                    counter = 9 + counterZero;
                    String[] student = data[counter].split(",");
                    String id = student[1] + student[2] + student[3];
                    editor.putString("year" + currentYear + id, data[counter]);
                    studentList = studentList + student[1] + ",";
                    studentList = studentList + student[2] + ",";
                    studentList = studentList + student[3] + ",";
                }
                an=studentList+" ";
                editor.putString("allStudentsList" + currentYear, an);
                counterZero = 10 + limit;
                String sections=" ,";
                String classNames;
                int maxDaysStudent=0;
                for (int section = 0; section < 6; section++) {
                    classNames=" ,";
                    for (int period = 0; period < periodsPerSection; period++) {
                        int cde=currentYear*10000+section*100+period;
                        // Fields are the term name, class name, three flags and two seat template
                        // numbers.
                        String[] clr=data[counterZero].split(",");
                        if (period == 0) {
                            sections=sections+clr[0] + ",";
                        }
                        classNames=classNames+clr[1] + ",";
                        String key = "categoryEnabled" + cde;
                        if (clr[2].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "weightingEnabled" + cde;
                        if (clr[3].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "standardEnabled" + cde;
                        if (clr[4].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "seatingChartTemplateInt" + cde;
                        if(!clr[5].equals("0")){
                            try {
                                int seat = Integer.parseInt(clr[5]);
                                editor.putInt(key, seat);
                            } catch (NumberFormatException exception) {
                            }
                        }
                        key = "seatingChartTemplateIntTwo" + cde;
                        if(!clr[6].equals("0")){
                            try {
                                int seat = Integer.parseInt(clr[6]);
                                editor.putInt(key, seat);
                            } catch (NumberFormatException exception) {
                            }
                        }
                        key = "w" + cde;
                        if(!data[1+counterZero].equals("")) {
                            editor.putString(key, data[1 + counterZero]);
                        }
                        key = "customGrades" + cde;
                        if(!data[2+counterZero].equals("")) {
                            editor.putString(key, data[2 + counterZero]);
                        }
                        key = "gradeScale" + cde;
                        if (!data[3+counterZero].equals("")) {
                            editor.putString(key, data[3 + counterZero]);
                        }
                        key = "date" + cde;
                        if (!data[4+counterZero].equals("")) {
                            editor.putString(key, data[4 + counterZero]);
                        }
                        key = "classNotes" + cde;
                        if (!data[5+counterZero].equals("")) {
                            editor.putString(key, data[5 + counterZero]);
                        }
                        key = "title" + cde;
                        if (!data[6+ counterZero].equals("")) {
                            editor.putString(key, data[6 + counterZero]);
                        }
                        key = "Adate" + cde;
                        if (!data[7+counterZero].equals("")) {
                            editor.putString(key, data[7 + counterZero]);
                        }
                        key = "mxp" + cde;
                        if (!data[8+counterZero].equals("")) {
                            editor.putString(key, data[8 + counterZero]);
                        }
                        key = "Acat" + cde;
                        if (!data[9+counterZero].equals("")) {
                            editor.putString(key, data[9 + counterZero]);
                        }
                        counter = counterZero + 10;
                        parts = Integer.parseInt(data[counter]);
                        int assignments=data[6+counterZero].split(",").length-2;
                        int days=data[4+counterZero].split(",").length-2;
                        int maxI=parts*assignments;

                        if (maxDaysStudent<maxI){
                            maxDaysStudent=maxI;
                        }
                        maxI=parts*days;

                        if (maxDaysStudent<maxI){
                            maxDaysStudent=maxI;
                        }

                        an = " ,";
                        for (int l = 0; l < parts; l++) {
                            counter = counterZero + 11 + l * 6;
                            an = an + data[counter];
                            String fl;
                            String fn;
                            String pfid;
                            String[] data2 = data[counter].split(",");
                            fl=data2[0];
                            fn=data2[1];
                            pfid=data2[2];
                            fl=fl+fn+pfid;
                            key = "attendance"+cde+fl;
                            if(!data[1+counter].equals("")){
                                editor.putString(key, data[1+counter]);
                            }
                            key = "attendanceCom"+cde+fl;
                            if(!data[2+counter].equals("")){
                                editor.putString(key, data[2+counter]);
                            }
                            key = "as"+cde+fl;
                            if(!data[3+counter].equals("")){
                                editor.putString(key, data[3+counter]);
                            }
                            key = "assignmentCom"+cde+fl;
                            if(!data[4+counter].equals("")){
                                editor.putString(key, data[4+counter]);
                            }
                            key = "sNotes"+cde+fl;
                            if(!data[5+counter].equals("")){
                                editor.putString(key, data[5+counter]);
                            }
                        }
                        if(parts>0){
                            editor.putString("classStudentNames"+cde, an+" ");
                        }
                        // The trailing values follow the students at 11 + 6 per student.
                        counter = counterZero + 11 + parts * 6;
                        key="seatCoordinates"+cde;
                        if(!data[counter].equals("")){
                            editor.putString(key, data[counter]);
                        }
                        counter++;
                        key="seatCoordinatesTwo"+cde;
                        if(!data[counter].equals("")){
                            editor.putString(key, data[counter]);
                        }
                        counter++;
                        key="groupStudents"+cde;
                        if(!data[counter].equals("")){
                            editor.putString(key, data[counter]);
                        }
                        counter++;
                        key="groupNumbers"+cde;
                        if(!data[counter].equals("")) {
                            editor.putString(key, data[counter]);
                        }
                        // Block length is 11 header lines, six per student, four trailing values
                        // and two blank lines, that is 17 + 6 per student.
                        counterZero=counterZero+17+parts*6;
                    }
                    an=classNames+" ";
                    int forcn=currentYear*100+section;
                    // Written for every section, even when all its names are empty, while versions
                    // 17 and 18 skip that case.
                    editor.putString("cn" + forcn, an);
                }
                editor.putString("termNames"+currentYear,sections+" ");
                String dv="phone";
                if (Build.MANUFACTURER.equals("Amazon")) {
                    dv="tablet";
                }
                boolean useS=true;

                // Same scroll thresholds as in version 18.
                if(maxDaysStudent>1000&&dv.equals("tablet")){
                    useS=false;
                }
                else if (maxDaysStudent>2000){
                    useS=false;
                }
                if(!useS){
                    editor.putBoolean("useScrollView",false);
                }
                editor.commit();
            }

            else if(version[0].equals("TAP Backup Version 15")){
                clearYearData(context,currentYear,"TAP Backup Version 15");
                if (!data[3].equals("")) {
                    editor.putString("templateCoordinates1-" + currentYear, data[3]);
                }

                if (!data[4].equals("")) {
                    editor.putString("templateCoordinates2-" + currentYear, data[4]);
                }

                int counter;
                int counterZero;
                int parts;
                int limit = Integer.parseInt(data[6]);
                String studentList=" ,";
                String an;
                for (counterZero = 0; counterZero < limit; counterZero++) {
                    counter = 7 + counterZero;
                    String[] student = data[counter].split(",");
                    String id = student[1] + student[2] + student[3];
                    editor.putString("year" + currentYear + id, data[counter]);
                    studentList = studentList + student[1] + ",";
                    studentList = studentList + student[2] + ",";
                    studentList = studentList + student[3] + ",";
                }
                an=studentList+" ";
                editor.putString("allStudentsList" + currentYear, an);
                // One blank line follows the students, so the blocks start at 8+limit.
                counterZero = 8 + limit;
                String sections=" ,";
                String classNames;
                for (int section = 0; section < 6; section++) {
                    classNames=" ,";
                    for (int period = 0; period < periodsPerSection; period++) {
                        int cde=currentYear*10000+section*100+period;
                        // The first line has the same fields as in version 16.
                        String[] clr=data[counterZero].split(",");
                        if (period == 0) {
                            sections=sections+clr[0] + ",";
                        }
                        classNames=classNames+clr[1] + ",";
                        String key = "categoryEnabled" + cde;
                        if (clr[2].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "weightingEnabled" + cde;
                        if (clr[3].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "standardEnabled" + cde;
                        if (clr[4].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "seatingChartTemplateInt" + cde;
                        if(!clr[5].equals("0")){
                            try {
                                int seat = Integer.parseInt(clr[5]);
                                editor.putInt(key, seat);
                            } catch (NumberFormatException exception) {
                            }
                        }
                        key = "seatingChartTemplateIntTwo" + cde;
                        if(!clr[6].equals("0")){
                            try {
                                int seat = Integer.parseInt(clr[6]);
                                editor.putInt(key, seat);
                            } catch (NumberFormatException exception) {
                            }
                        }
                        key = "w" + cde;
                        if(data[1+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[1+counterZero]);
                        }
                        key = "customGrades" + cde;
                        if(data[2+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[2+counterZero]);
                        }
                        key = "gradeScale" + cde;
                        if(data[3+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[3+counterZero]);
                        }
                        key = "date" + cde;
                        if(data[4+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[4+counterZero]);
                        }
                        key = "classNotes" + cde;
                        if(data[5+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[5+counterZero]);
                        }
                        key = "title" + cde;
                        if(data[6+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[6+counterZero]);
                        }
                        key = "Adate" + cde;
                        if(data[7+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[7+counterZero]);
                        }
                        key = "mxp" + cde;
                        if(data[8+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[8+counterZero]);
                        }
                        key = "Acat" + cde;
                        if(data[9+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[9+counterZero]);
                        }
                        counter = counterZero + 10;
                        parts = Integer.parseInt(data[counter]);
                        an = " ,";
                        for (int l = 0; l < parts; l++) {
                            counter = counterZero + 11 + l * 6;
                            an = an + data[counter];
                            String fl;
                            String fn;
                            String pfid;
                            String[] data2 = data[counter].split(",");
                            fl=data2[0];
                            fn=data2[1];
                            pfid=data2[2];
                            fl=fl+fn+pfid;
                            key = "attendance"+cde+fl;
                            if(data[1+counter].equals("")==false){
                                editor.putString(key, data[1+counter]);
                            }
                            key = "attendanceCom"+cde+fl;
                            if(data[2+counter].equals("")==false){
                                editor.putString(key, data[2+counter]);
                            }
                            key = "as"+cde+fl;
                            if(data[3+counter].equals("")==false){
                                editor.putString(key, data[3+counter]);
                            }
                            key = "assignmentCom"+cde+fl;
                            if(data[4+counter].equals("")==false){
                                editor.putString(key, data[4+counter]);
                            }
                            key = "sNotes"+cde+fl;
                            if(data[5+counter].equals("")==false){
                                editor.putString(key, data[5+counter]);
                            }
                        }
                        if(parts>0){
                            editor.putString("classStudentNames"+cde, an+" ");
                        }
                        // Four trailing values follow the students.
                        counter = counterZero + 11 + parts * 6;
                        key="seatCoordinates"+cde;
                        if(data[counter].equals("")==false){
                            editor.putString(key, data[counter]);
                        }
                        counter++;
                        key="seatCoordinatesTwo"+cde;
                        if(data[counter].equals("")==false){
                            editor.putString(key, data[counter]);
                        }
                        counter++;
                        key="groupStudents"+cde;
                        if(data[counter].equals("")==false){
                            editor.putString(key, data[counter]);
                        }
                        counter++;
                        key="groupNumbers"+cde;
                        if(data[counter].equals("")==false) {
                            editor.putString(key, data[counter]);
                        }
                        // Same 17 + 6 per student length as in version 16.
                        counterZero=counterZero+17+parts*6;
                    }
                    an=classNames+" ";
                    int forcn=currentYear*100+section;
                    editor.putString("cn" + forcn, an);
                }
                editor.putString("termNames"+currentYear,sections+" ");
                // This branch has no scroll-setting check.
                editor.commit();
            }
            else if(version[0].equals("TAP Backup Version 14")){
                clearYearData(context,currentYear,"TAP Backup Version 14");
                if (!data[3].equals("")) {
                    editor.putString("templateCoordinates1-" + currentYear, data[3]);
                }

                if (!data[4].equals("")) {
                    editor.putString("templateCoordinates2-" + currentYear, data[4]);
                }

                int counter;
                int counterZero;
                int parts;
                int limit = Integer.parseInt(data[6]);
                String studentList=" ,";
                String an;
                for (counterZero = 0; counterZero < limit; counterZero++) {
                    counter = 7 + counterZero;
                    String[] student = data[counter].split(",");
                    String id = student[1] + student[2] + student[3];
                    editor.putString("year" + currentYear + id, data[counter]);
                    studentList = studentList + student[1] + ",";
                    studentList = studentList + student[2] + ",";
                    studentList = studentList + student[3] + ",";
                }
                an=studentList+" ";
                editor.putString("allStudentsList" + currentYear, an);
                counterZero = 8 + limit;
                String sections=" ,";
                String classNames;
                for (int section = 0; section < 6; section++) {
                    classNames=" ,";
                    for (int period = 0; period < periodsPerSection; period++) {
                        int cde=currentYear*10000+section*100+period;
                        String[] clr=data[counterZero].split(",");
                        if (period == 0) {
                            sections=sections+clr[0] + ",";
                        }
                        classNames=classNames+clr[1] + ",";
                        String key = "categoryEnabled" + cde;
                        if (clr[2].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "weightingEnabled" + cde;
                        if (clr[3].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "standardEnabled" + cde;
                        if (clr[4].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "seatingChartTemplateInt" + cde;
                        if(!clr[5].equals("0")){
                            try {
                                int seat = Integer.parseInt(clr[5]);
                                editor.putInt(key, seat);
                            } catch (NumberFormatException exception) {
                            }
                        }
                        key = "seatingChartTemplateIntTwo" + cde;
                        if(!clr[6].equals("0")){
                            try {
                                int seat = Integer.parseInt(clr[6]);
                                editor.putInt(key, seat);
                            } catch (NumberFormatException exception) {
                            }
                        }
                        key = "w" + cde;
                        if(data[1+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[1+counterZero]);
                        }
                        key = "customGrades" + cde;
                        if(data[2+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[2+counterZero]);
                        }
                        key = "gradeScale" + cde;
                        if(data[3+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[3+counterZero]);
                        }
                        key = "date" + cde;
                        if(data[4+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[4+counterZero]);
                        }
                        key = "title" + cde;
                        if(data[5+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[5+counterZero]);
                        }
                        key = "Adate" + cde;
                        if(data[6+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[6+counterZero]);
                        }
                        key = "mxp" + cde;
                        if(data[7+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[7+counterZero]);
                        }
                        key = "Acat" + cde;
                        if(data[8+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[8+counterZero]);
                        }
                        counter = counterZero + 9;
                        parts = Integer.parseInt(data[counter]);
                        an = " ,";
                        for (int l = 0; l < parts; l++) {
                            counter = counterZero + 10 + l * 6;
                            an = an + data[counter];
                            String fl;
                            String fn;
                            String pfid;
                            String[] data2 = data[counter].split(",");
                            fl=data2[0];
                            fn=data2[1];
                            pfid=data2[2];
                            fl=fl+fn+pfid;
                            key = "attendance"+cde+fl;
                            if(data[1+counter].equals("")==false){
                                editor.putString(key, data[1+counter]);
                            }
                            key = "attendanceCom"+cde+fl;
                            if(data[2+counter].equals("")==false){
                                editor.putString(key, data[2+counter]);
                            }
                            key = "as"+cde+fl;
                            if(data[3+counter].equals("")==false){
                                editor.putString(key, data[3+counter]);
                            }
                            key = "assignmentCom"+cde+fl;
                            if(data[4+counter].equals("")==false){
                                editor.putString(key, data[4+counter]);
                            }
                            key = "sNotes"+cde+fl;
                            if(data[5+counter].equals("")==false){
                                editor.putString(key, data[5+counter]);
                            }
                        }
                        if(parts>0){
                            editor.putString("classStudentNames"+cde, an+" ");
                        }
                        // The trailing values begin at 10 + 6 per student.
                        counter = counterZero + 10 + parts * 6;
                        key="seatCoordinates"+cde;
                        if(data[counter].equals("")==false){
                            editor.putString(key, data[counter]);
                        }
                        counter++;
                        key="seatCoordinatesTwo"+cde;
                        if(data[counter].equals("")==false){
                            editor.putString(key, data[counter]);
                        }
                        counter++;
                        key="groupStudents"+cde;
                        if(data[counter].equals("")==false){
                            editor.putString(key, data[counter]);
                        }
                        counter++;
                        key="groupNumbers"+cde;
                        if(data[counter].equals("")==false) {
                            editor.putString(key, data[counter]);
                        }
                        // Block length is 10 header lines, six per student, four trailing values
                        // and two blank lines, that is 16 + 6 per student.
                        counterZero=counterZero+16+parts*6;
                    }
                    an=classNames+" ";
                    int forcn=currentYear*100+section;
                    editor.putString("cn" + forcn, an);
                }
                editor.putString("termNames"+currentYear,sections+" ");
                editor.commit();
            }
            else if(version[0].equals("TAP Backup Version 13")){
                clearYearData(context,currentYear,"TAP Backup Version 13");

                int counter;
                int counterZero;
                int parts;
                int limit = Integer.parseInt(data[3]);
                String studentList=" ,";
                String an;
                for (counterZero = 0; counterZero < limit; counterZero++) {
                    counter = 4 + counterZero;
                    String[] student = data[counter].split(",");
                    String id = student[1] + student[2] + student[3];
                    editor.putString("year" + currentYear + id, data[counter]);
                    studentList = studentList + student[1] + ",";
                    studentList = studentList + student[2] + ",";
                    studentList = studentList + student[3] + ",";
                }
                an=studentList+" ";
                editor.putString("allStudentsList" + currentYear, an);
                counterZero = 5 + limit;
                String sections=" ,";
                String classNames;
                for (int section = 0; section < 6; section++) {
                    classNames=" ,";
                    for (int period = 0; period < periodsPerSection; period++) {
                        int cde=currentYear*10000+section*100+period;
                        // The first line has the term name, the class name and three flags only.
                        String[] clr=data[counterZero].split(",");
                        if (period == 0) {
                            sections=sections+clr[0] + ",";
                        }
                        classNames=classNames+clr[1] + ",";
                        String key = "categoryEnabled" + cde;
                        if (clr[2].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "weightingEnabled" + cde;
                        if (clr[3].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "standardEnabled" + cde;
                        if (clr[4].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        // There are no seat template numbers here, and the block's second line
                        // already holds the weights.
                        key = "w" + cde;
                        if(data[1+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[1+counterZero]);
                        }
                        key = "customGrades" + cde;
                        if(data[2+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[2+counterZero]);
                        }
                        key = "gradeScale" + cde;
                        if(data[3+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[3+counterZero]);
                        }
                        key = "date" + cde;
                        if(data[4+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[4+counterZero]);
                        }
                        key = "title" + cde;
                        if(data[5+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[5+counterZero]);
                        }
                        key = "Adate" + cde;
                        if(data[6+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[6+counterZero]);
                        }
                        key = "mxp" + cde;
                        if(data[7+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[7+counterZero]);
                        }
                        key = "Acat" + cde;
                        if(data[8+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[8+counterZero]);
                        }
                        counter = counterZero + 9;
                        parts = Integer.parseInt(data[counter]);
                        an = " ,";
                        for (int l = 0; l < parts; l++) {
                            counter = counterZero + 10 + l * 6;
                            an = an + data[counter];
                            String fl;
                            String fn;
                            String pfid;
                            String[] data2 = data[counter].split(",");
                            fl=data2[0];
                            fn=data2[1];
                            pfid=data2[2];
                            fl=fl+fn+pfid;
                            key = "attendance"+cde+fl;
                            if(data[1+counter].equals("")==false){
                                editor.putString(key, data[1+counter]);
                            }
                            key = "attendanceCom"+cde+fl;
                            if(data[2+counter].equals("")==false){
                                editor.putString(key, data[2+counter]);
                            }
                            key = "as"+cde+fl;
                            if(data[3+counter].equals("")==false){
                                editor.putString(key, data[3+counter]);
                            }
                            key = "assignmentCom"+cde+fl;
                            if(data[4+counter].equals("")==false){
                                editor.putString(key, data[4+counter]);
                            }
                            key = "sNotes"+cde+fl;
                            if(data[5+counter].equals("")==false){
                                editor.putString(key, data[5+counter]);
                            }
                        }
                        if(parts>0){
                            editor.putString("classStudentNames"+cde, an+" ");
                        }
                        // Three trailing values follow the students: seat coordinates, group
                        // students and group numbers.
                        counter = counterZero + 10 + parts * 6;
                        key="seatCoordinates"+cde;
                        if(data[counter].equals("")==false){
                            editor.putString(key, data[counter]);
                        }
                        counter++;
                        key="groupStudents"+cde;
                        if(data[counter].equals("")==false){
                            editor.putString(key, data[counter]);
                        }
                        counter++;
                        key="groupNumbers"+cde;
                        if(data[counter].equals("")==false) {
                            editor.putString(key, data[counter]);
                        }
                        // Block length is 10 header lines, six per student, three trailing values
                        // and two blank lines, that is 15 + 6 per student.
                        counterZero=counterZero+15+parts*6;
                    }
                    an=classNames+" ";
                    int forcn=currentYear*100+section;
                    editor.putString("cn" + forcn, an);
                }
                editor.putString("termNames"+currentYear,sections+" ");
                // Committed before the rescale, because the rescale reads the seat coordinates
                // back through prefs, which does not show queued edits.
                editor.commit();
                // The factor depends only on the form recorded in the file, not on this device.
                // Files marked ltablet are kept as they are, mtablet files are multiplied by 1.2,
                // and files of any other form by 1.5.
                if(!version[1].equals("ltablet")){
                    double ratio=1.5;
                    if(version[1].equals("mtablet")){
                        ratio=1.2;
                    }
                    int size=0;
                    String[]sC=null;
                    // Walks the same periodsPerSection slots that the import filled.
                    for (int section = 0; section < 6; section++) {
                        for (int period = 0; period < periodsPerSection; period++) {
                            int cde=currentYear*10000+section*100+period;
                            String sCn="seatCoordinates"+cde;
                            // The default " , " marks a class with no stored coordinates, and such
                            // a class is skipped.
                            String classMapSpacing=prefs.getString(sCn," , ");
                            if(!classMapSpacing.equals(" , ")){
                                sC=classMapSpacing.split(",");
                                // Each seat has five fields after the leading blank, and fields 4
                                // and 5 of each seat are scaled. Example: " ,a,b,c,100,40, " holds
                                // one seat, which with ratio 1.5 becomes " ,a,b,c,150,60, ".
                                size=(sC.length-2)/5;
                                for(int n=0;n<size;n++){
                                    // Values with a decimal point are parsed as doubles. Both
                                    // kinds are truncated toward zero after scaling. Example: 33.3
                                    // × 1.2 = 39.96 becomes 39.
                                    if(sC[4+n*5].contains(".")){
                                        double nI=Double.parseDouble(sC[4+n*5])*ratio;
                                        int tImp=(int)(nI);
                                        String wNu=""+tImp;
                                        sC[4+n*5]=wNu;
                                    }
                                    else {
                                        // Whole numbers are parsed as int and scaled in double.
                                        // Example: 100 × 1.2 = 120.
                                        double nI=Integer.parseInt(sC[4+n*5])*ratio;
                                        int tImp=(int)(nI);
                                        String wNu=""+tImp;
                                        sC[4+n*5]=wNu;
                                    }
                                    if(sC[5+n*5].contains(".")){
                                        double nI=Double.parseDouble(sC[5+n*5])*ratio;
                                        int tImp=(int)(nI);
                                        String wNu=""+tImp;
                                        sC[5+n*5]=wNu;
                                    }
                                    else {
                                        double nI=Integer.parseInt(sC[5+n*5])*ratio;
                                        int tImp=(int)(nI);
                                        String wNu=""+tImp;
                                        sC[5+n*5]=wNu;
                                    }
                                }
                                // The list is rebuilt from five fields per whole seat, and then
                                // the closing blank is restored.
                                an=" ,";
                                for(int n=0;n<size;n++){
                                    an=an+sC[1+n*5]+",";
                                    an=an+sC[2+n*5]+",";
                                    an=an+sC[3+n*5]+",";
                                    an=an+sC[4+n*5]+",";
                                    an=an+sC[5+n*5]+",";
                                }
                                an=an+" ";
                                // Replaces the stored list with the scaled one through the same
                                // editor.
                                editor.putString(sCn,an);
                            }
                        }
                    }
                    // A second commit writes the scaled coordinates.
                    editor.commit();
                }
            }
            else if(version[0].equals("TAP Backup Version 12")){
                // Version 12 has the same layout as version 13. Its student notes are converted
                // into flagged triples, and its seat scale factor depends on both the file's form
                // and this device's.
                clearYearData(context,currentYear,"TAP Backup Version 12");

                int counter;
                int counterZero;
                int parts;
                // Same header layout as version 13.
                int limit = Integer.parseInt(data[3]);
                String studentList=" ,";
                String an;
                for (counterZero = 0; counterZero < limit; counterZero++) {
                    counter = 4 + counterZero;
                    String[] student = data[counter].split(",");
                    String id = student[1] + student[2] + student[3];
                    editor.putString("year" + currentYear + id, data[counter]);
                    studentList = studentList + student[1] + ",";
                    studentList = studentList + student[2] + ",";
                    studentList = studentList + student[3] + ",";
                }
                an=studentList+" ";
                editor.putString("allStudentsList" + currentYear, an);
                counterZero = 5 + limit;
                String sections=" ,";
                String classNames;
                for (int section = 0; section < 6; section++) {
                    classNames=" ,";
                    for (int period = 0; period < periodsPerSection; period++) {
                        int cde=currentYear*10000+section*100+period;
                        String[] clr=data[counterZero].split(",");
                        if (period == 0) {
                            sections=sections+clr[0] + ",";
                        }
                        classNames=classNames+clr[1] + ",";
                        String key = "categoryEnabled" + cde;
                        if (clr[2].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "weightingEnabled" + cde;
                        if (clr[3].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "standardEnabled" + cde;
                        if (clr[4].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "w" + cde;
                        if(data[1+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[1+counterZero]);
                        }
                        key = "customGrades" + cde;
                        if(data[2+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[2+counterZero]);
                        }
                        key = "gradeScale" + cde;
                        if(data[3+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[3+counterZero]);
                        }
                        key = "date" + cde;
                        if(data[4+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[4+counterZero]);
                        }
                        key = "title" + cde;
                        if(data[5+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[5+counterZero]);
                        }
                        key = "Adate" + cde;
                        if(data[6+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[6+counterZero]);
                        }
                        key = "mxp" + cde;
                        if(data[7+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[7+counterZero]);
                        }
                        key = "Acat" + cde;
                        if(data[8+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[8+counterZero]);
                        }
                        counter = counterZero + 9;
                        parts = Integer.parseInt(data[counter]);
                        an = " ,";
                        for (int l = 0; l < parts; l++) {
                            counter = counterZero + 10 + l * 6;
                            an = an + data[counter];
                            String fl;
                            String fn;
                            String pfid;
                            String[] data2 = data[counter].split(",");
                            fl=data2[0];
                            fn=data2[1];
                            pfid=data2[2];
                            fl=fl+fn+pfid;
                            key = "attendance"+cde+fl;
                            if(data[1+counter].equals("")==false){
                                editor.putString(key, data[1+counter]);
                            }
                            key = "attendanceCom"+cde+fl;
                            if(data[2+counter].equals("")==false){
                                editor.putString(key, data[2+counter]);
                            }
                            key = "as"+cde+fl;
                            if(data[3+counter].equals("")==false){
                                editor.putString(key, data[3+counter]);
                            }
                            key = "assignmentCom"+cde+fl;
                            if(data[4+counter].equals("")==false){
                                editor.putString(key, data[4+counter]);
                            }
                            key = "sNotes"+cde+fl;
                            if(data[5+counter].equals("")==false){
                                // Notes in this layout are value,label pairs. convertNotes turns
                                // them into the value,label,flag triples stored now.
                                editor.putString(key, convertNotes(context,data[5+counter]));
                            }
                        }
                        if(parts>0){
                            editor.putString("classStudentNames"+cde, an+" ");
                        }
                        counter = counterZero + 10 + parts * 6;
                        key="seatCoordinates"+cde;
                        if(data[counter].equals("")==false){
                            editor.putString(key, data[counter]);
                        }
                        counter++;
                        // Group students and group numbers follow the seat coordinates, and there
                        // is no second seat line.
                        key="groupStudents"+cde;
                        if(data[counter].equals("")==false){
                            editor.putString(key, data[counter]);
                        }
                        counter++;
                        key="groupNumbers"+cde;
                        if(data[counter].equals("")==false) {
                            editor.putString(key, data[counter]);
                        }
                        counterZero=counterZero+15+parts*6;
                    }
                    an=classNames+" ";
                    int forcn=currentYear*100+section;
                    editor.putString("cn" + forcn, an);
                }
                editor.putString("termNames"+currentYear,sections+" ");
                // Committed first, so the rescale below can read the imported coordinates.
                editor.commit();
                // The first matching branch wins. "phone" and "stablet" take 1/1.2 from mtablet
                // files and 1/1.5 from tablet files.
                // "mtablet" takes 1.2 from phone files and 1.2/1.5 = 0.8 from tablet files.
                // "ltablet" takes 1.5 from phone files and 1.25 from mtablet files. Any other pair
                // keeps 1 and skips the rescale.
                double ratio=1;
                if((phoneTablet.equals("phone")||phoneTablet.equals("stablet"))&&version[1].equals("mtablet")){
                    ratio=1.0/1.2;
                }
                else if((phoneTablet.equals("phone")||phoneTablet.equals("stablet"))&&version[1].equals("tablet")){
                    ratio=1.0/1.5;
                }
                else if(phoneTablet.equals("mtablet")&&version[1].equals("phone")) {
                    ratio = 1.2;
                }
                else if(phoneTablet.equals("mtablet")&&version[1].equals("tablet")) {
                    ratio = 1.2/1.5;
                }
                else if(phoneTablet.equals("ltablet")&&version[1].equals("phone")) {
                    ratio = 1.5;
                }
                else if(phoneTablet.equals("ltablet")&&version[1].equals("mtablet")) {
                    ratio = 1.25;
                }
                // Only a pair listed above rescales. Example: a file from a phone imported on an
                // mtablet turns a coordinate of 250 into 300.
                if(ratio!=1){
                    int size=0;
                    String[]sC=null;
                    for (int section = 0; section < 6; section++) {
                        for (int period = 0; period < periodsPerSection; period++) {
                            int cde=currentYear*10000+section*100+period;
                            String sCn="seatCoordinates"+cde;
                            String classMapSpacing=prefs.getString(sCn," , ");
                            if(!classMapSpacing.equals(" , ")){
                                sC=classMapSpacing.split(",");
                                // Same five-field seat layout as in the version 13 branch.
                                size=(sC.length-2)/5;
                                for(int n=0;n<size;n++){
                                    if(sC[4+n*5].contains(".")){
                                        double nI=Double.parseDouble(sC[4+n*5])*ratio;
                                        int tImp=(int)(nI);
                                        String wNu=""+tImp;
                                        sC[4+n*5]=wNu;
                                    }
                                    else {
                                        // Truncated to int. Example: 100 × (1/1.5) = 66.67 becomes
                                        // 66.
                                        double nI=Integer.parseInt(sC[4+n*5])*ratio;
                                        int tImp=(int)(nI);
                                        String wNu=""+tImp;
                                        sC[4+n*5]=wNu;
                                    }
                                    if(sC[5+n*5].contains(".")){
                                        double nI=Double.parseDouble(sC[5+n*5])*ratio;
                                        int tImp=(int)(nI);
                                        String wNu=""+tImp;
                                        sC[5+n*5]=wNu;
                                    }
                                    else {
                                        double nI=Integer.parseInt(sC[5+n*5])*ratio;
                                        int tImp=(int)(nI);
                                        String wNu=""+tImp;
                                        sC[5+n*5]=wNu;
                                    }
                                }
                                an=" ,";
                                for(int n=0;n<size;n++){
                                    an=an+sC[1+n*5]+",";
                                    an=an+sC[2+n*5]+",";
                                    an=an+sC[3+n*5]+",";
                                    an=an+sC[4+n*5]+",";
                                    an=an+sC[5+n*5]+",";
                                }
                                an=an+" ";
                                editor.putString(sCn,an);
                            }
                        }
                    }
                    // A second commit writes the scaled coordinates.
                    editor.commit();
                }
            }
            else if(version[0].equals("TAP Backup Version 10")||version[0].equals("TAP Backup Version 11")){
                // Versions 10 and 11 share one layout: version 12's block shape, but with ten
                // class slots per section, so the file holds 60 blocks.
                clearYearData(context,currentYear,"TAP Backup Version 10");

                int counter;
                int counterZero;
                int parts;
                int limit = Integer.parseInt(data[3]);
                String studentList=" ,";
                String an;
                for (counterZero = 0; counterZero < limit; counterZero++) {
                    counter = 4 + counterZero;
                    String[] student = data[counter].split(",");
                    String id = student[1] + student[2] + student[3];
                    editor.putString("year" + currentYear + id, data[counter]);
                    studentList = studentList + student[1] + ",";
                    studentList = studentList + student[2] + ",";
                    studentList = studentList + student[3] + ",";
                }
                an=studentList+" ";
                editor.putString("allStudentsList" + currentYear, an);
                counterZero = 5 + limit;
                String sections=" ,";
                String classNames;
                for (int section = 0; section < 6; section++) {
                    classNames=" ,";
                    // Ten slots here, not periodsPerSection, so the stride walks only 60 blocks.
                    for (int period = 0; period < 10; period++) {
                        int cde=currentYear*10000+section*100+period;
                        String[] clr=data[counterZero].split(",");
                        if (period == 0) {
                            sections=sections+clr[0] + ",";
                        }
                        classNames=classNames+clr[1] + ",";
                        String key = "categoryEnabled" + cde;
                        if (clr[2].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "weightingEnabled" + cde;
                        if (clr[3].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "standardEnabled" + cde;
                        if (clr[4].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "w" + cde;
                        if(data[1+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[1+counterZero]);
                        }
                        key = "customGrades" + cde;
                        if(data[2+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[2+counterZero]);
                        }
                        key = "gradeScale" + cde;
                        if(data[3+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[3+counterZero]);
                        }
                        key = "date" + cde;
                        if(data[4+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[4+counterZero]);
                        }
                        key = "title" + cde;
                        if(data[5+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[5+counterZero]);
                        }
                        key = "Adate" + cde;
                        if(data[6+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[6+counterZero]);
                        }
                        key = "mxp" + cde;
                        if(data[7+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[7+counterZero]);
                        }
                        key = "Acat" + cde;
                        if(data[8+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[8+counterZero]);
                        }
                        counter = counterZero + 9;
                        parts = Integer.parseInt(data[counter]);
                        an = " ,";
                        for (int l = 0; l < parts; l++) {
                            counter = counterZero + 10 + l * 6;
                            an = an + data[counter];
                            String fl;
                            String fn;
                            String pfid;
                            String[] data2 = data[counter].split(",");
                            fl=data2[0];
                            fn=data2[1];
                            pfid=data2[2];
                            fl=fl+fn+pfid;
                            key = "attendance"+cde+fl;
                            if(data[1+counter].equals("")==false){
                                editor.putString(key, data[1+counter]);
                            }
                            key = "attendanceCom"+cde+fl;
                            if(data[2+counter].equals("")==false){
                                editor.putString(key, data[2+counter]);
                            }
                            key = "as"+cde+fl;
                            if(data[3+counter].equals("")==false){
                                editor.putString(key, data[3+counter]);
                            }
                            key = "assignmentCom"+cde+fl;
                            if(data[4+counter].equals("")==false){
                                editor.putString(key, data[4+counter]);
                            }
                            key = "sNotes"+cde+fl;
                            if(data[5+counter].equals("")==false){
                                // Notes are converted into flagged triples as in version 12.
                                editor.putString(key, convertNotes(context,data[5+counter]));
                            }
                        }
                        if(parts>0){
                            editor.putString("classStudentNames"+cde, an+" ");
                        }
                        counter = counterZero + 10 + parts * 6;
                        key="seatCoordinates"+cde;
                        if(data[counter].equals("")==false){
                            editor.putString(key, data[counter]);
                        }
                        counter++;
                        key="groupStudents"+cde;
                        if(data[counter].equals("")==false){
                            editor.putString(key, data[counter]);
                        }
                        counter++;
                        key="groupNumbers"+cde;
                        if(data[counter].equals("")==false) {
                            editor.putString(key, data[counter]);
                        }
                        // Same 15 + 6 per student length as in version 12.
                        counterZero=counterZero+15+parts*6;
                    }
                    an=classNames+" ";
                    int forcn=currentYear*100+section;
                    editor.putString("cn" + forcn, an);
                }
                // Writes one term name for each of the six sections.
                editor.putString("termNames"+currentYear,sections+" ");
                editor.commit();
                double ratio=1;
                // Same factor table as in version 12.
                if((phoneTablet.equals("phone")||phoneTablet.equals("stablet"))&&version[1].equals("mtablet")){
                    ratio=1.0/1.2;
                }
                else if((phoneTablet.equals("phone")||phoneTablet.equals("stablet"))&&version[1].equals("tablet")){
                    ratio=1.0/1.5;
                }
                else if(phoneTablet.equals("mtablet")&&version[1].equals("phone")) {
                    ratio = 1.2;
                }
                else if(phoneTablet.equals("mtablet")&&version[1].equals("tablet")) {
                    ratio = 1.2/1.5;
                }
                else if(phoneTablet.equals("ltablet")&&version[1].equals("phone")) {
                    ratio = 1.5;
                }
                else if(phoneTablet.equals("ltablet")&&version[1].equals("mtablet")) {
                    ratio = 1.25;
                }
                if(ratio!=1){
                    int size=0;
                    String[]sC=null;
                    for (int section = 0; section < 6; section++) {
                        // The rescale also walks only the ten slots that this layout fills.
                        for (int period = 0; period < 10; period++) {
                            int cde=currentYear*10000+section*100+period;
                            String sCn="seatCoordinates"+cde;
                            String classMapSpacing=prefs.getString(sCn," , ");
                            if(!classMapSpacing.equals(" , ")){
                                sC=classMapSpacing.split(",");
                                size=(sC.length-2)/5;
                                for(int n=0;n<size;n++){
                                    if(sC[4+n*5].contains(".")){
                                        double nI=Double.parseDouble(sC[4+n*5])*ratio;
                                        int tImp=(int)(nI);
                                        String wNu=""+tImp;
                                        sC[4+n*5]=wNu;
                                    }
                                    else {
                                        double nI=Integer.parseInt(sC[4+n*5])*ratio;
                                        int tImp=(int)(nI);
                                        String wNu=""+tImp;
                                        sC[4+n*5]=wNu;
                                    }
                                    if(sC[5+n*5].contains(".")){
                                        double nI=Double.parseDouble(sC[5+n*5])*ratio;
                                        int tImp=(int)(nI);
                                        String wNu=""+tImp;
                                        sC[5+n*5]=wNu;
                                    }
                                    else {
                                        double nI=Integer.parseInt(sC[5+n*5])*ratio;
                                        int tImp=(int)(nI);
                                        String wNu=""+tImp;
                                        sC[5+n*5]=wNu;
                                    }
                                }
                                an=" ,";
                                for(int n=0;n<size;n++){
                                    an=an+sC[1+n*5]+",";
                                    an=an+sC[2+n*5]+",";
                                    an=an+sC[3+n*5]+",";
                                    an=an+sC[4+n*5]+",";
                                    an=an+sC[5+n*5]+",";
                                }
                                an=an+" ";
                                editor.putString(sCn,an);
                            }
                        }
                    }
                    editor.commit();
                }
            }
            else if(version[0].equals("TAP Backup Version 9")){
                // Version 9 also has ten slots per section, but the first field of each block's
                // first line is not read and no termNames key is written. Group numbers are
                // widened on import.
                clearYearData(context,currentYear,"TAP Backup Version 9");

                int counter;
                int counterZero;
                int parts;
                int limit = Integer.parseInt(data[3]);
                String studentList=" ,";
                String an;
                for (counterZero = 0; counterZero < limit; counterZero++) {
                    counter = 4 + counterZero;
                    String[] student = data[counter].split(",");
                    String id = student[1] + student[2] + student[3];
                    editor.putString("year" + currentYear + id, data[counter]);
                    studentList = studentList + student[1] + ",";
                    studentList = studentList + student[2] + ",";
                    studentList = studentList + student[3] + ",";
                }
                an=studentList+" ";
                editor.putString("allStudentsList" + currentYear, an);
                // The blocks start at 5 + count.
                counterZero = 5 + limit;
                String classNames;
                for (int section = 0; section < 6; section++) {
                    classNames=" ,";
                    // Ten slots per section, as in versions 10 and 11.
                    for (int period = 0; period < 10; period++) {
                        int cde=currentYear*10000+section*100+period;
                        String[] clr=data[counterZero].split(",");
                        // Field 0 of the first line is not read, and the class name is field 1.
                        classNames=classNames+clr[1] + ",";
                        String key = "categoryEnabled" + cde;
                        if (clr[2].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "weightingEnabled" + cde;
                        if (clr[3].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "standardEnabled" + cde;
                        if (clr[4].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "w" + cde;
                        if(data[1+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[1+counterZero]);
                        }
                        key = "customGrades" + cde;
                        if(data[2+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[2+counterZero]);
                        }
                        key = "gradeScale" + cde;
                        if(data[3+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[3+counterZero]);
                        }
                        key = "date" + cde;
                        if(data[4+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[4+counterZero]);
                        }
                        key = "title" + cde;
                        if(data[5+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[5+counterZero]);
                        }
                        key = "Adate" + cde;
                        if(data[6+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[6+counterZero]);
                        }
                        key = "mxp" + cde;
                        if(data[7+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[7+counterZero]);
                        }
                        key = "Acat" + cde;
                        if(data[8+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[8+counterZero]);
                        }
                        counter = counterZero + 9;
                        parts = Integer.parseInt(data[counter]);
                        an = " ,";
                        for (int l = 0; l < parts; l++) {
                            counter = counterZero + 10 + l * 6;
                            an = an + data[counter];
                            String fl;
                            String fn;
                            String pfid;
                            String[] data2 = data[counter].split(",");
                            fl=data2[0];
                            fn=data2[1];
                            pfid=data2[2];
                            fl=fl+fn+pfid;
                            key = "attendance"+cde+fl;
                            if(data[1+counter].equals("")==false){
                                editor.putString(key, data[1+counter]);
                            }
                            key = "attendanceCom"+cde+fl;
                            if(data[2+counter].equals("")==false){
                                editor.putString(key, data[2+counter]);
                            }
                            key = "as"+cde+fl;
                            if(data[3+counter].equals("")==false){
                                editor.putString(key, data[3+counter]);
                            }
                            key = "assignmentCom"+cde+fl;
                            if(data[4+counter].equals("")==false){
                                editor.putString(key, data[4+counter]);
                            }
                            key = "sNotes"+cde+fl;
                            if(data[5+counter].equals("")==false){
                                editor.putString(key, convertNotes(context,data[5+counter]));
                            }
                        }
                        if(parts>0){
                            editor.putString("classStudentNames"+cde, an+" ");
                        }
                        counter = counterZero + 10 + parts * 6;
                        key="seatCoordinates"+cde;
                        if(data[counter].equals("")==false){
                            editor.putString(key, data[counter]);
                        }
                        counter++;
                        key="groupStudents"+cde;
                        if(data[counter].equals("")==false){
                            editor.putString(key, data[counter]);
                        }
                        counter++;
                        key="groupNumbers"+cde;
                        if(data[counter].equals("")==false) {
                            // Group entries have four fields in this layout, and an empty fifth
                            // field is appended to each. Example: " ,a,b,c,d, " becomes "
                            // ,a,b,c,d,, ".
                            String nts=data[counter];
                            String[] ng=nts.split(",");
                            String newNg=" ,";
                            int nss=(ng.length-2)/4;
                            // One pass per four-field group, so a trailing partial group is
                            // dropped.
                            for(int l=0;l<nss;l++){
                                newNg+=ng[1+l*4]+",";
                                newNg+=ng[2+l*4]+",";
                                newNg+=ng[3+l*4]+",";
                                newNg+=ng[4+l*4]+",,";// adds an empty field
                            }
                            // The closing blank keeps the empty last field from being dropped by
                            // split when the list is read back.
                            newNg+=" ";
                            editor.putString(key,newNg);
                        }
                        // Same 15 + 6 per student length as in versions 10 to 12.
                        counterZero=counterZero+15+parts*6;
                    }
                    an=classNames+" ";
                    int forcn=currentYear*100+section;
                    editor.putString("cn" + forcn, an);
                }
                // No termNames key is written in this layout.
                editor.commit();
                double ratio=1;
                // Same factor table as in version 12.
                if((phoneTablet.equals("phone")||phoneTablet.equals("stablet"))&&version[1].equals("mtablet")){
                    ratio=1.0/1.2;
                }
                else if((phoneTablet.equals("phone")||phoneTablet.equals("stablet"))&&version[1].equals("tablet")){
                    ratio=1.0/1.5;
                }
                else if(phoneTablet.equals("mtablet")&&version[1].equals("phone")) {
                    ratio = 1.2;
                }
                else if(phoneTablet.equals("mtablet")&&version[1].equals("tablet")) {
                    ratio = 1.2/1.5;
                }
                else if(phoneTablet.equals("ltablet")&&version[1].equals("phone")) {
                    ratio = 1.5;
                }
                else if(phoneTablet.equals("ltablet")&&version[1].equals("mtablet")) {
                    ratio = 1.25;
                }
                if(ratio!=1){
                    int size=0;
                    String[]sC=null;
                    for (int section = 0; section < 6; section++) {
                        // Ten slots are walked, matching the import above.
                        for (int period = 0; period < 10; period++) {
                            int cde=currentYear*10000+section*100+period;
                            String sCn="seatCoordinates"+cde;
                            String classMapSpacing=prefs.getString(sCn," , ");
                            if(!classMapSpacing.equals(" , ")){
                                sC=classMapSpacing.split(",");
                                size=(sC.length-2)/5;
                                for(int n=0;n<size;n++){
                                    if(sC[4+n*5].contains(".")){
                                        double nI=Double.parseDouble(sC[4+n*5])*ratio;
                                        int tImp=(int)(nI);
                                        String wNu=""+tImp;
                                        sC[4+n*5]=wNu;
                                    }
                                    else {
                                        double nI=Integer.parseInt(sC[4+n*5])*ratio;
                                        int tImp=(int)(nI);
                                        String wNu=""+tImp;
                                        sC[4+n*5]=wNu;
                                    }
                                    if(sC[5+n*5].contains(".")){
                                        double nI=Double.parseDouble(sC[5+n*5])*ratio;
                                        int tImp=(int)(nI);
                                        String wNu=""+tImp;
                                        sC[5+n*5]=wNu;
                                    }
                                    else {
                                        double nI=Integer.parseInt(sC[5+n*5])*ratio;
                                        int tImp=(int)(nI);
                                        String wNu=""+tImp;
                                        sC[5+n*5]=wNu;
                                    }
                                }
                                an=" ,";
                                for(int n=0;n<size;n++){
                                    an=an+sC[1+n*5]+",";
                                    an=an+sC[2+n*5]+",";
                                    an=an+sC[3+n*5]+",";
                                    an=an+sC[4+n*5]+",";
                                    an=an+sC[5+n*5]+",";
                                }
                                an=an+" ";
                                editor.putString(sCn,an);
                            }
                        }
                    }
                    editor.commit();
                }
            }

            else if(version[0].equals("TAP Backup Version 8")){
                // Version 8 has ten slots per section and no group lines. Only the seat
                // coordinates follow the students.
                clearYearData(context,currentYear,"TAP Backup Version 8");

                int counter;
                int counterZero;
                int parts;
                int limit = Integer.parseInt(data[3]);
                String studentList=" ,";
                String an;
                for (counterZero = 0; counterZero < limit; counterZero++) {
                    counter = 4 + counterZero;
                    String[] student = data[counter].split(",");
                    String id = student[1] + student[2] + student[3];
                    editor.putString("year" + currentYear + id, data[counter]);
                    studentList = studentList + student[1] + ",";
                    studentList = studentList + student[2] + ",";
                    studentList = studentList + student[3] + ",";
                }
                an=studentList+" ";
                editor.putString("allStudentsList" + currentYear, an);
                counterZero = 5 + limit;
                String classNames;
                for (int section = 0; section < 6; section++) {
                    classNames=" ,";
                    for (int period = 0; period < 10; period++) {
                        int cde=currentYear*10000+section*100+period;
                        String[] clr=data[counterZero].split(",");
                        classNames=classNames+clr[1] + ",";
                        String key = "categoryEnabled" + cde;
                        if (clr[2].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "weightingEnabled" + cde;
                        if (clr[3].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "standardEnabled" + cde;
                        if (clr[4].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "w" + cde;
                        if(data[1+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[1+counterZero]);
                        }
                        key = "customGrades" + cde;
                        if(data[2+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[2+counterZero]);
                        }
                        key = "gradeScale" + cde;
                        if(data[3+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[3+counterZero]);
                        }
                        key = "date" + cde;
                        if(data[4+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[4+counterZero]);
                        }
                        key = "title" + cde;
                        if(data[5+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[5+counterZero]);
                        }
                        key = "Adate" + cde;
                        if(data[6+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[6+counterZero]);
                        }
                        key = "mxp" + cde;
                        if(data[7+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[7+counterZero]);
                        }
                        key = "Acat" + cde;
                        if(data[8+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[8+counterZero]);
                        }
                        counter = counterZero + 9;
                        parts = Integer.parseInt(data[counter]);
                        an = " ,";
                        for (int l = 0; l < parts; l++) {
                            counter = counterZero + 10 + l * 6;
                            an = an + data[counter];
                            String fl;
                            String fn;
                            String pfid;
                            String[] data2 = data[counter].split(",");
                            fl=data2[0];
                            fn=data2[1];
                            pfid=data2[2];
                            fl=fl+fn+pfid;
                            key = "attendance"+cde+fl;
                            if(data[1+counter].equals("")==false){
                                editor.putString(key, data[1+counter]);
                            }
                            key = "attendanceCom"+cde+fl;
                            if(data[2+counter].equals("")==false){
                                editor.putString(key, data[2+counter]);
                            }
                            key = "as"+cde+fl;
                            if(data[3+counter].equals("")==false){
                                editor.putString(key, data[3+counter]);
                            }
                            key = "assignmentCom"+cde+fl;
                            if(data[4+counter].equals("")==false){
                                editor.putString(key, data[4+counter]);
                            }
                            key = "sNotes"+cde+fl;
                            if(data[5+counter].equals("")==false){
                                editor.putString(key, convertNotes(context,data[5+counter]));
                            }
                        }
                        if(parts>0){
                            editor.putString("classStudentNames"+cde, an+" ");
                        }
                        // There is only one trailing value, the seat coordinates.
                        counter = counterZero + 10 + parts * 6;
                        key="seatCoordinates"+cde;
                        if(data[counter].equals("")==false){
                            editor.putString(key, data[counter]);
                        }
                        // Block length is 10 header lines, six per student, one trailing value and
                        // two blank lines, that is 13 + 6 per student.
                        counterZero=counterZero+13+parts*6;
                    }
                    an=classNames+" ";
                    int forcn=currentYear*100+section;
                    editor.putString("cn" + forcn, an);
                }
                // No termNames key is written in this layout either.
                editor.commit();
                double ratio=1;
                // Same factor table as in version 12.
                if((phoneTablet.equals("phone")||phoneTablet.equals("stablet"))&&version[1].equals("mtablet")){
                    ratio=1.0/1.2;
                }
                else if((phoneTablet.equals("phone")||phoneTablet.equals("stablet"))&&version[1].equals("tablet")){
                    ratio=1.0/1.5;
                }
                else if(phoneTablet.equals("mtablet")&&version[1].equals("phone")) {
                    ratio = 1.2;
                }
                else if(phoneTablet.equals("mtablet")&&version[1].equals("tablet")) {
                    ratio = 1.2/1.5;
                }
                else if(phoneTablet.equals("ltablet")&&version[1].equals("phone")) {
                    ratio = 1.5;
                }
                else if(phoneTablet.equals("ltablet")&&version[1].equals("mtablet")) {
                    ratio = 1.25;
                }
                if(ratio!=1){
                    int size=0;
                    String[]sC=null;
                    for (int section = 0; section < 6; section++) {
                        // Ten slots are walked, matching the import above.
                        for (int period = 0; period < 10; period++) {
                            int cde=currentYear*10000+section*100+period;
                            String sCn="seatCoordinates"+cde;
                            String classMapSpacing=prefs.getString(sCn," , ");
                            if(!classMapSpacing.equals(" , ")){
                                sC=classMapSpacing.split(",");
                                size=(sC.length-2)/5;
                                for(int n=0;n<size;n++){
                                    if(sC[4+n*5].contains(".")){
                                        double nI=Double.parseDouble(sC[4+n*5])*ratio;
                                        int tImp=(int)(nI);
                                        String wNu=""+tImp;
                                        sC[4+n*5]=wNu;
                                    }
                                    else {
                                        double nI=Integer.parseInt(sC[4+n*5])*ratio;
                                        int tImp=(int)(nI);
                                        String wNu=""+tImp;
                                        sC[4+n*5]=wNu;
                                    }
                                    if(sC[5+n*5].contains(".")){
                                        double nI=Double.parseDouble(sC[5+n*5])*ratio;
                                        int tImp=(int)(nI);
                                        String wNu=""+tImp;
                                        sC[5+n*5]=wNu;
                                    }
                                    else {
                                        double nI=Integer.parseInt(sC[5+n*5])*ratio;
                                        int tImp=(int)(nI);
                                        String wNu=""+tImp;
                                        sC[5+n*5]=wNu;
                                    }
                                }
                                an=" ,";
                                for(int n=0;n<size;n++){
                                    an=an+sC[1+n*5]+",";
                                    an=an+sC[2+n*5]+",";
                                    an=an+sC[3+n*5]+",";
                                    an=an+sC[4+n*5]+",";
                                    an=an+sC[5+n*5]+",";
                                }
                                an=an+" ";
                                editor.putString(sCn,an);
                            }
                        }
                    }
                    editor.commit();
                }
            }
            else if(version[0].equals("TAP Backup Version 7")){
                clearYearData(context,currentYear,"TAP Backup Version 7");

                int counter;
                int counterZero;
                int parts;
                int limit = Integer.parseInt(data[3]);
                String studentList=" ,";
                String an;
                for (counterZero = 0; counterZero < limit; counterZero++) {
                    counter = 4 + counterZero;
                    String[] student = data[counter].split(",");
                    String id = student[1] + student[2] + student[3];
                    editor.putString("year" + currentYear + id, data[counter]);
                    studentList = studentList + student[1] + ",";
                    studentList = studentList + student[2] + ",";
                    studentList = studentList + student[3] + ",";
                }
                an=studentList+" ";
                editor.putString("allStudentsList" + currentYear, an);
                counterZero = 5 + limit;
                String classNames;
                for (int section = 0; section < 6; section++) {
                    classNames=" ,";
                    for (int period = 0; period < 10; period++) {
                        int cde=currentYear*10000+section*100+period;
                        // The class name and three flags are fields 1 to 4, and field 0 is not
                        // read.
                        String[] clr=data[counterZero].split(",");
                        classNames=classNames+clr[1] + ",";
                        String key = "categoryEnabled" + cde;
                        if (clr[2].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "weightingEnabled" + cde;
                        if (clr[3].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "standardEnabled" + cde;
                        if (clr[4].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "w" + cde;
                        if(data[1+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[1+counterZero]);
                        }
                        // The date follows the weights directly in this layout.
                        key = "date" + cde;
                        if(data[2+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[2+counterZero]);
                        }
                        key = "title" + cde;
                        if(data[3+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[3+counterZero]);
                        }
                        key = "Adate" + cde;
                        if(data[4+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[4+counterZero]);
                        }
                        key = "mxp" + cde;
                        if(data[5+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[5+counterZero]);
                        }
                        key = "Acat" + cde;
                        if(data[6+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[6+counterZero]);
                        }
                        counter = counterZero + 7;
                        parts = Integer.parseInt(data[counter]);
                        an = " ,";
                        for (int l = 0; l < parts; l++) {
                            counter = counterZero + 8 + l * 6;
                            an = an + data[counter];
                            String fl;
                            String fn;
                            String pfid;
                            String[] data2 = data[counter].split(",");
                            fl=data2[0];
                            fn=data2[1];
                            pfid=data2[2];
                            fl=fl+fn+pfid;
                            key = "attendance"+cde+fl;
                            if(data[1+counter].equals("")==false){
                                editor.putString(key, data[1+counter]);
                            }
                            key = "attendanceCom"+cde+fl;
                            if(data[2+counter].equals("")==false){
                                editor.putString(key, data[2+counter]);
                            }
                            key = "as"+cde+fl;
                            if(data[3+counter].equals("")==false){
                                editor.putString(key, data[3+counter]);
                            }
                            key = "assignmentCom"+cde+fl;
                            if(data[4+counter].equals("")==false){
                                editor.putString(key, data[4+counter]);
                            }
                            key = "sNotes"+cde+fl;
                            if(data[5+counter].equals("")==false){
                                editor.putString(key, convertNotes(context,data[5+counter]));
                            }
                        }
                        if(parts>0){
                            editor.putString("classStudentNames"+cde, an+" ");
                        }
                        // The seat coordinates come directly after the students.
                        counter = counterZero + 8 + parts * 6;
                        key="seatCoordinates"+cde;
                        if(data[counter].equals("")==false){
                            editor.putString(key, data[counter]);
                        }
                        // Block length is 8 header lines, six per student, one trailing value and
                        // two blank lines, that is 11 + 6 per student. Example: 20 students give
                        // 131 lines.
                        counterZero=counterZero+11+parts*6;
                    }
                    an=classNames+" ";
                    int forcn=currentYear*100+section;
                    editor.putString("cn" + forcn, an);
                }
                // Committed before the rescale reads the coordinates back.
                editor.commit();
                double ratio=1;
                // Same factor table as in version 12.
                if((phoneTablet.equals("phone")||phoneTablet.equals("stablet"))&&version[1].equals("mtablet")){
                    ratio=1.0/1.2;
                }
                else if((phoneTablet.equals("phone")||phoneTablet.equals("stablet"))&&version[1].equals("tablet")){
                    ratio=1.0/1.5;
                }
                else if(phoneTablet.equals("mtablet")&&version[1].equals("phone")) {
                    ratio = 1.2;
                }
                else if(phoneTablet.equals("mtablet")&&version[1].equals("tablet")) {
                    ratio = 1.2/1.5;
                }
                else if(phoneTablet.equals("ltablet")&&version[1].equals("phone")) {
                    ratio = 1.5;
                }
                else if(phoneTablet.equals("ltablet")&&version[1].equals("mtablet")) {
                    ratio = 1.25;
                }
                if(ratio!=1){
                    int size=0;
                    String[]sC=null;
                    for (int section = 0; section < 6; section++) {
                        for (int period = 0; period < 10; period++) {
                            int cde=currentYear*10000+section*100+period;
                            String sCn="seatCoordinates"+cde;
                            String classMapSpacing=prefs.getString(sCn," , ");
                            if(!classMapSpacing.equals(" , ")){
                                sC=classMapSpacing.split(",");
                                size=(sC.length-2)/5;
                                for(int n=0;n<size;n++){
                                    if(sC[4+n*5].contains(".")){
                                        double nI=Double.parseDouble(sC[4+n*5])*ratio;
                                        int tImp=(int)(nI);
                                        String wNu=""+tImp;
                                        sC[4+n*5]=wNu;
                                    }
                                    else {
                                        double nI=Integer.parseInt(sC[4+n*5])*ratio;
                                        int tImp=(int)(nI);
                                        String wNu=""+tImp;
                                        sC[4+n*5]=wNu;
                                    }
                                    if(sC[5+n*5].contains(".")){
                                        double nI=Double.parseDouble(sC[5+n*5])*ratio;
                                        int tImp=(int)(nI);
                                        String wNu=""+tImp;
                                        sC[5+n*5]=wNu;
                                    }
                                    else {
                                        double nI=Integer.parseInt(sC[5+n*5])*ratio;
                                        int tImp=(int)(nI);
                                        String wNu=""+tImp;
                                        sC[5+n*5]=wNu;
                                    }
                                }
                                an=" ,";
                                for(int n=0;n<size;n++){
                                    an=an+sC[1+n*5]+",";
                                    an=an+sC[2+n*5]+",";
                                    an=an+sC[3+n*5]+",";
                                    an=an+sC[4+n*5]+",";
                                    an=an+sC[5+n*5]+",";
                                }
                                an=an+" ";
                                editor.putString(sCn,an);
                            }
                        }
                    }
                    editor.commit();
                }
            }
            else if(version[0].equals("TAP Backup Version 6")){
                // Version 6 is version 7 with five lines per student, since it has no sNotes line.
                clearYearData(context,currentYear,"TAP Backup Version 6");

                int counter;
                int counterZero;
                int parts;
                int limit = Integer.parseInt(data[3]);
                String studentList=" ,";
                String an;
                for (counterZero = 0; counterZero < limit; counterZero++) {
                    counter = 4 + counterZero;
                    String[] student = data[counter].split(",");
                    String id = student[1] + student[2] + student[3];
                    editor.putString("year" + currentYear + id, data[counter]);
                    studentList = studentList + student[1] + ",";
                    studentList = studentList + student[2] + ",";
                    studentList = studentList + student[3] + ",";
                }
                an=studentList+" ";
                editor.putString("allStudentsList" + currentYear, an);
                counterZero = 5 + limit;
                String classNames;
                for (int section = 0; section < 6; section++) {
                    classNames=" ,";
                    for (int period = 0; period < 10; period++) {
                        int cde=currentYear*10000+section*100+period;
                        String[] clr=data[counterZero].split(",");
                        classNames=classNames+clr[1] + ",";
                        String key = "categoryEnabled" + cde;
                        if (clr[2].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "weightingEnabled" + cde;
                        if (clr[3].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "standardEnabled" + cde;
                        if (clr[4].equals("true")) {
                            editor.putBoolean(key, true);
                        }
                        key = "w" + cde;
                        if(data[1+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[1+counterZero]);
                        }
                        key = "date" + cde;
                        if(data[2+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[2+counterZero]);
                        }
                        key = "title" + cde;
                        if(data[3+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[3+counterZero]);
                        }
                        key = "Adate" + cde;
                        if(data[4+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[4+counterZero]);
                        }
                        key = "mxp" + cde;
                        if(data[5+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[5+counterZero]);
                        }
                        key = "Acat" + cde;
                        if(data[6+counterZero].equals("")==false)
                        {
                            editor.putString(key, data[6+counterZero]);
                        }
                        counter = counterZero + 7;
                        parts = Integer.parseInt(data[counter]);
                        an = " ,";
                        for (int l = 0; l < parts; l++) {
                            // Five lines per student, so the offset steps by 5.
                            counter = counterZero + 8 + l * 5;
                            an = an + data[counter];
                            String fl;
                            String fn;
                            String pfid;
                            String[] data2 = data[counter].split(",");
                            fl=data2[0];
                            fn=data2[1];
                            pfid=data2[2];
                            fl=fl+fn+pfid;
                            key = "attendance"+cde+fl;
                            if(data[1+counter].equals("")==false){
                                editor.putString(key, data[1+counter]);
                            }
                            key = "attendanceCom"+cde+fl;
                            if(data[2+counter].equals("")==false){
                                editor.putString(key, data[2+counter]);
                            }
                            key = "as"+cde+fl;
                            if(data[3+counter].equals("")==false){
                                editor.putString(key, data[3+counter]);
                            }
                            // There is no sNotes line in this layout, so the notes keys stay
                            // removed.
                            key = "assignmentCom"+cde+fl;
                            if(data[4+counter].equals("")==false){
                                editor.putString(key, data[4+counter]);
                            }
                        }
                        if(parts>0){
                            editor.putString("classStudentNames"+cde, an+" ");
                        }
                        // The seat coordinates sit at 8 + 5 per student.
                        counter = counterZero + 8 + parts * 5;
                        key="seatCoordinates"+cde;
                        if(data[counter].equals("")==false){
                            editor.putString(key, data[counter]);
                        }
                        // Block length is 11 + 5 per student.
                        counterZero=counterZero+11+parts*5;
                    }
                    an=classNames+" ";
                    int forcn=currentYear*100+section;
                    editor.putString("cn" + forcn, an);
                }
                // Committed before the rescale reads the coordinates back.
                editor.commit();
                double ratio=1;
                // Same factor table as in version 12.
                if((phoneTablet.equals("phone")||phoneTablet.equals("stablet"))&&version[1].equals("mtablet")){
                    ratio=1.0/1.2;
                }
                else if((phoneTablet.equals("phone")||phoneTablet.equals("stablet"))&&version[1].equals("tablet")){
                    ratio=1.0/1.5;
                }
                else if(phoneTablet.equals("mtablet")&&version[1].equals("phone")) {
                    ratio = 1.2;
                }
                else if(phoneTablet.equals("mtablet")&&version[1].equals("tablet")) {
                    ratio = 1.2/1.5;
                }
                else if(phoneTablet.equals("ltablet")&&version[1].equals("phone")) {
                    ratio = 1.5;
                }
                else if(phoneTablet.equals("ltablet")&&version[1].equals("mtablet")) {
                    ratio = 1.25;
                }
                if(ratio!=1){
                    int size=0;
                    String[]sC=null;
                    for (int section = 0; section < 6; section++) {
                        for (int period = 0; period < 10; period++) {
                            int cde=currentYear*10000+section*100+period;
                            String sCn="seatCoordinates"+cde;
                            String classMapSpacing=prefs.getString(sCn," , ");
                            if(!classMapSpacing.equals(" , ")){
                                sC=classMapSpacing.split(",");
                                size=(sC.length-2)/5;
                                for(int n=0;n<size;n++){
                                    if(sC[4+n*5].contains(".")){
                                        double nI=Double.parseDouble(sC[4+n*5])*ratio;
                                        int tImp=(int)(nI);
                                        String wNu=""+tImp;
                                        sC[4+n*5]=wNu;
                                    }
                                    else {
                                        double nI=Integer.parseInt(sC[4+n*5])*ratio;
                                        int tImp=(int)(nI);
                                        String wNu=""+tImp;
                                        sC[4+n*5]=wNu;
                                    }
                                    if(sC[5+n*5].contains(".")){
                                        double nI=Double.parseDouble(sC[5+n*5])*ratio;
                                        int tImp=(int)(nI);
                                        String wNu=""+tImp;
                                        sC[5+n*5]=wNu;
                                    }
                                    else {
                                        double nI=Integer.parseInt(sC[5+n*5])*ratio;
                                        int tImp=(int)(nI);
                                        String wNu=""+tImp;
                                        sC[5+n*5]=wNu;
                                    }
                                }
                                an=" ,";
                                for(int n=0;n<size;n++){
                                    an=an+sC[1+n*5]+",";
                                    an=an+sC[2+n*5]+",";
                                    an=an+sC[3+n*5]+",";
                                    an=an+sC[4+n*5]+",";
                                    an=an+sC[5+n*5]+",";
                                }
                                an=an+" ";
                                editor.putString(sCn,an);
                            }
                        }
                    }
                    // A second commit writes the scaled coordinates.
                    editor.commit();
                }
            }
            else{
                // Any other tag ends here, and nothing is cleared.
                showToast(context,"Not a valid backup file.");
            }
        }
        else{
            // When the path does not exist, nothing is read or cleared.
            showToast(context,"File does not exist.");
        }
     }

    /**
     * Writes the current year in the version 18 layout that importBackup reads back: header, tag
     * line, templates and titles, year name, students, then six sections of periodsPerSection class
     * blocks. Every value sits on its own line, so empty values still hold their place.
     */
    public void exportBackup(Context context,String path,String phoneTablet) {
        // Opened lazily as in the other entry points. No editor is needed, because nothing is
        // written to storage.
        if(prefs==null){
            prefs=context.getSharedPreferences("UserDB",prefsMode);
        }
      // The year exported is the stored current year, with default 0, not an argument.
      currentYear=prefs.getInt("currentYear",0);
      try{
            File file=new File(path);
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            writer.write("Teacher Aide Pro");
            writer.newLine();
          writer.write("TAP Backup Version 18"+","); //tells the importer which backup version it is reading
            // The device form is reduced to three values. phone and stablet write "phone", mtablet
            // writes "mtablet", and anything else, ltablet included, writes "tablet".
            if(phoneTablet.equals("phone")||phoneTablet.equals("stablet")){
                writer.write("phone");
            }
            else if (phoneTablet.equals("mtablet")){
                writer.write("mtablet");
            }
            else{
                writer.write("tablet");
            }
          writer.newLine();
          writer.newLine();

          // Missing keys default to empty strings. They are written as empty lines, which the
          // importer skips.
          String templateCoordinates1=prefs.getString("templateCoordinates1-"+currentYear,"");
          String templateCoordinates2=prefs.getString("templateCoordinates2-"+currentYear,"");
          String customTitles=prefs.getString("customTitles"+currentYear,"");

          // Same default as the importers, so the name written for the current year comes from the
          // same list they update.
          String oldYearNames=prefs.getString("yearNames", " ,"+context.getString(2131887393)+" 1,"+context.getString(2131887393)+" 2,"+context.getString(2131887393)+" 3, ");
          String[] yearNames=oldYearNames.split(",");
          writer.write(templateCoordinates1);
          writer.newLine();
          writer.write(templateCoordinates2);
          writer.newLine();
          writer.write(customTitles);
          writer.newLine();
          writer.write(yearNames[currentYear+1]);
          writer.newLine();
          writer.newLine();

          String idd="allStudentsList"+currentYear;
          String[] m1=prefs.getString(idd," , ").split(",");
          // Each student has three fields after the leading blank. The default " , " gives 0.
          int numberStudents=(m1.length-2)/3;
          writer.write(""+numberStudents);
          writer.newLine();

          for(int c=0;c<numberStudents;c++){
              String el1;
              String el2;
              String el3;
              el1=m1[1+c*3];
              el2=m1[2+c*3];
              el3=m1[3+c*3];
              String cd=currentYear+el1+el2+el3;
              String key="year"+cd;
              String defaultValue=" , ";
              // The whole stored record is written as one line. A missing record is written as " ,
              // ".
              String sv=prefs.getString(key,defaultValue);
              writer.write(sv);
              writer.newLine();
          }

          writer.newLine();
          int cd;
          String defaultValue;
          String idd2;
          int maxStudentsClass;
          String termNames="termNames"+currentYear;
          // The default holds six empty term names between the leading and closing blanks, so
          // indices 1 to 6 exist for the six sections.
          String termName=prefs.getString(termNames," ,,,,,,, ");
          String[]comList=termName.split(",");
          String cn;
          String[]clL;
          String[]clC;
          // Per-section scratch arrays, refilled for each section before its blocks are written.
          String[]slotNames=new String[periodsPerSection];
          String[]slotClassroomIds=new String[periodsPerSection];
          for(int s=0;s<6;s++){

            cd=currentYear*100+s;
            cn="cn"+cd;
            // The default is a leading blank, twenty empty names and a closing blank, so indices 1
            // to 20 exist.
            defaultValue=" ,,,,,,,,,,,,,,,,,,,,, ";
            String classNames=prefs.getString(cn, defaultValue);
            clL=classNames.split(",");
            cn="classClassroomIds"+cd;
            defaultValue=" ,,,,,,,,,,,,,,,,,,,,, ";
            classNames=prefs.getString(cn, defaultValue);
            clC=classNames.split(",");
            for(int s2=0;s2<periodsPerSection;s2++){
                int n=s2+1;
                // A stored list shorter than the slot count, or an empty name, gets a fallback
                // name: a string resource followed by the slot number, 1 to 20.
                if(clL.length>n){
                    if(!clL[n].equals("")) {
                        slotNames[s2]=clL[n];
                    }
                    else{
                        slotNames[s2]=context.getString(2131886934)+" "+n;
                    }
                }
                else{
                    slotNames[s2]=context.getString(2131886934)+" "+n;
                }
                // Classroom ids are copied as stored, empty ones included.
                slotClassroomIds[s2]=clC[n];
            }
            for(int p=0;p<periodsPerSection;p++){
              // cd is reused here as the class code after holding the section code above.
              cd=currentYear*10000+s*100+p;
              String categoryEnabled="categoryEnabled"+cd;
              Boolean cat=prefs.getBoolean(categoryEnabled, false);
              String weightingEnabled="weightingEnabled"+cd;
              Boolean weight=prefs.getBoolean(weightingEnabled, false);
              String standardEnabled="standardEnabled"+cd;
              Boolean stan=prefs.getBoolean(standardEnabled, false);
              String seatingChartTemplateInt="seatingChartTemplateInt"+cd;
              // A missing seat template number exports as 0, which the importer treats as absent.
              int sct=prefs.getInt(seatingChartTemplateInt, 0);
              String seatingChartTemplateIntTwo="seatingChartTemplateIntTwo"+cd;
              int sctT=prefs.getInt(seatingChartTemplateIntTwo, 0);
              String w="w"+cd;
              String wd=prefs.getString(w,"");
              String cg="customGrades"+cd;
              String ggs=prefs.getString(cg,"");
              String gradeScale="gradeScale"+cd;
              String gsc=prefs.getString(gradeScale,"");
              String date="date"+cd;
              String da=prefs.getString(date,"");
              String classNotes="classNotes"+cd;
              String cn2=prefs.getString(classNotes,"");
              String title="title"+cd;
              String ti=prefs.getString(title,"");
              String aDescription="Adescription"+cd;
              String exa=prefs.getString(aDescription,"");
              String aDate="Adate"+cd;
              String ac=prefs.getString(aDate,"");
              String mxp="mxp"+cd;
              String ma=prefs.getString(mxp,"");
              String acat="Acat"+cd;
              String aca=prefs.getString(acat,"");
              String aClassroomId="AclassroomId"+cd;
              String aCI=prefs.getString(aClassroomId,"");
              // Reset per class, so it ends up as this class's student count.
              maxStudentsClass=0;
                String classStudentNames="classStudentNames"+cd;
              String classListNames= prefs.getString(classStudentNames, "");
              String[] cl=classListNames.split(",");
              // Each student has four fields after the leading blank. A missing list defaults to
              // "", which splits into one part, and (1-2)/4 is 0 in integer division, so no
              // students are written.
              int classList=(cl.length-2)/4;
              if(maxStudentsClass<classList){
                  maxStudentsClass=classList;
              }
              String backupCoordinate="seatCoordinates"+cd;
              String bc=prefs.getString(backupCoordinate, "");
              String backupCoordinateTwo="seatCoordinatesTwo"+cd;
              String bcT=prefs.getString(backupCoordinateTwo, "");
              idd2="groupStudents"+cd;
              defaultValue="";
              String groupStudents=prefs.getString(idd2, defaultValue);
              idd2="groupNumbers"+cd;
              defaultValue="";
              String groupNumbers=prefs.getString(idd2, defaultValue);
              int t=s+1;
              // An empty term name exports as a string resource plus the section number, 1 to 6,
              // so a block's first field is not empty.
              if(comList[t].equals("")){
                  writer.write(context.getString(2131887298)+" "+t+",");
              }
              else{
                  writer.write(comList[t]+",");
              }
              // Fields 1 and 2 of the first line. The three flags and the two seat numbers follow
              // as fields 3 to 7.
              writer.write(slotNames[p]+","+slotClassroomIds[p]+",");
              // Booleans print as "true" or "false", which matches the importer's test for "true".
              writer.write(""+cat+","+weight+","+stan+","+sct+","+sctT);
              writer.newLine();
              writer.write(wd);
              writer.newLine();
              writer.write(ggs);
              writer.newLine();
              writer.write(gsc);
              writer.newLine();
              writer.write(da);
              writer.newLine();
              writer.write(cn2);
              writer.newLine();
              writer.write(ti);
              writer.newLine();
              writer.write(exa);
              writer.newLine();
              writer.write(ac);
              writer.newLine();
              writer.write(ma);
              writer.newLine();
              writer.write(aca);
              writer.newLine();
              writer.write(aCI);
              writer.newLine();
              writer.write(""+maxStudentsClass);
              writer.newLine();
                // Students are written in class-list order. Each gets a four-field name line and
                // five value lines, matching the six-line groups importBackup reads.
                for(int ko=0;ko<maxStudentsClass;ko++){
                    String fname=cl[1+ko*4];
                    String lname=cl[2+ko*4];
                    String pfid=cl[3+ko*4];
                    // The same run-together key that the imports and clearClassData build.
                    String key=fname+lname+pfid;
                    String key1="attendance"+cd+key;
                    String key2="attendanceCom"+cd+key;
                    String key3="as"+cd+key;
                    String key4="assignmentCom"+cd+key;
                    String key5="sNotes"+cd+key;
                    String defaultValue2="";
                    String sn1=prefs.getString(key1,defaultValue2);
                    String sn2=prefs.getString(key2,defaultValue2);
                    String sn3=prefs.getString(key3,defaultValue2);
                    String sn4=prefs.getString(key4,defaultValue2);
                    String sn5=prefs.getString(key5,defaultValue2);
                    // The name line ends with a comma after its fourth field, so the importer can
                    // concatenate name lines into a class list.
                    writer.write(fname+",");
                    writer.write(lname+",");
                    writer.write(pfid+",");
                    // The fourth field of the class-list entry, written back unchanged.
                    String nsts=cl[4+ko*4];
                    writer.write(nsts+",");
                    writer.newLine();
                    writer.write(sn1);
                    writer.newLine();
                    writer.write(sn2);
                    writer.newLine();
                    writer.write(sn3);
                    writer.newLine();
                    writer.write(sn4);
                    writer.newLine();
                    writer.write(sn5);
                    writer.newLine();
                }
              // Four trailing values and then two blank lines complete the 19 + 6 per student
              // block that the importer steps over.
              writer.write(bc);
              writer.newLine();
              writer.write(bcT);
              writer.newLine();
              writer.write(groupStudents);
              writer.newLine();
              writer.write(groupNumbers);
              writer.newLine();
              writer.newLine();
              writer.newLine();
            }//p
          }//s
        // Flushed and closed only after every block is written.
        writer.flush();
        writer.close();
      } catch (IOException e) {
          // An I/O error stops the export where it occurred and shows a toast.
          e.printStackTrace();
          showToast(context,"The backup could not be written.");
      }
  }
    /**
     * Shows a long toast through the application context of the passed context. It reports the
     * import and export outcomes that are not written to storage.
     */
    public void showToast(Context context,String t){
        Toast.makeText(context.getApplicationContext(), t, Toast.LENGTH_LONG).show();
    }
}
