/*
 * Builds a PDF from the checked items of a list passed in the launching intent. onCreate reads the
 * item names, title, project name, author, subject and keywords, and setupViews binds the list and
 * wires a select-all box and the GET PDF button. A press goes through a storage-permission check
 * on Android Q and later, then a CPU ABI check, and then generatePdf. generatePdf collects the
 * checked names into the static selectedItems list, prepares a work folder under the app files
 * directory and a timestamped output folder, and starts an AsyncTask. In the background it writes
 * the preamble, style file, one chapter per item and the ending into myFILE.tex, copies the
 * sources out and runs pdflatex. On completion it removes the work NOTES folder and opens
 * OpenFileDial on the result. The preamble step must come first because it truncates the source
 * file, while the chapter and ending steps append to it.
 */
package com.selvivex.android.txts2tex;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tex.CheckItem;
import app.tex.CheckItemAdapter;
import app.tex.FileUtils;
import app.tex.ReminderItem;
import app.tex.ReminderReceiver;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ListItemCurrentTab2GetPDF extends AppCompatActivity {
    /**
     * Filled from the "pmPage" extra, defaulting to 0; being static, the latest launch overwrites
     * it.
     */
    private static int page=0;
    private String title;
    private String projectName;
    private RecyclerView recyclerView;
    private CheckItemAdapter adapter;
    private ArrayList<CheckItem> items = new ArrayList<>();
    private ArrayList<String> itemNames = new ArrayList<>();

    /**
     * Static and shared; generatePdf clears and refills it, and the background task reads it while
     * writing chapters.
     */
    static ArrayList<String> selectedItems = new ArrayList<String>();
    private static String separator = "|";
    /**
     * Characters that TeX cannot read in a label or an \input file name. Each one, like a space,
     * becomes "_", so the note file written and the file name put into the source always agree.
     */
    private static String NAME_CHARS_TO_REPLACE = "[ ~^#%\\\\{}]";

    private CheckBox selectAllBox;
    private Button getPdfButton;

    private ReminderReceiver helper;
    final Context context = this;
    String spareTextOne = " ";
    String spareTextTwo = " ";

    private ProgressDialog progressDialog;
    /**
     * The onCreate extras overwrite these defaults, and writeStyleFiles puts them unescaped into
     * TeX \def lines.
     */
    String author=" ";
    String subject=" ";
    String keywords=" ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        itemNames = extras.getStringArrayList("plistKW1");
        title = extras.getString("pKW0");
        projectName = extras.getString("pKW2");
        page = getIntent().getIntExtra("pmPage",0);

        // ------------------
        author = extras.getString("myNAUTH");
        subject = extras.getString("myNSUBJ");
        keywords= extras.getString("myNKEY");
        // ---------------------

        setContentView(R.layout.list_item_one_2_get_pdf);
        setupViews();

        helper = new ReminderReceiver();
    }

    private void setupViews() {
        recyclerView = findViewById(R.id.recycler_view);
        selectAllBox = findViewById(R.id.chk_select_all);
        getPdfButton = findViewById(R.id.btn_get_pdf);

        for (int i = 0; i < itemNames.size(); i++) {
            items.add(new CheckItem(itemNames.get(i),false));
        }

        // This sets the layout direction of the items
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CheckItemAdapter(items);
        recyclerView.setAdapter(adapter);

        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectAllBox.isChecked()) {
                    for (CheckItem item : items) {
                        item.setChecked(true);
                    }
                } else {
                    for (CheckItem item : items) {
                        item.setChecked(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        getPdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGetPdfClicked(view);
            }
        });
    }

    /**
     * GET PDF button flow: request permission if needed, otherwise start.
     */
    private void onGetPdfClicked(View view) {
        // Below Android Q, generation proceeds with no permission prompt; from Q on,
        // READ_EXTERNAL_STORAGE must already be granted or is requested first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            checkAbiAndStart();
        } else {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                checkAbiAndStart();
            } else {
                requestStoragePermission(view);
            }
        }
    }

    /**
     * Request READ_EXTERNAL_STORAGE. If a rationale should be shown,
     * show a dialog first; otherwise go straight to the system prompt.
     */
    private void requestStoragePermission(View view) {
        // True when the system advises an explanation before asking again. The OK button then
        // makes the same request with code 23, which onRequestPermissionsResult expects.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ListItemCurrentTab2GetPDF.this.context);
            builder.setTitle(getResources().getString(R.string.read_storage_required));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    ActivityCompat.requestPermissions(ListItemCurrentTab2GetPDF.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 23);
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.negative_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 23);
        }
    }

    private void checkAbiAndStart() {
        String aabi = getAbi();
        // Only these three primary ABIs continue to generatePdf; any other, such as "x86", shows a
        // message and nothing is built.
        if (!aabi.equals("x86_64") && !aabi.equals("arm64-v8a") && !aabi.equals("armeabi-v7a")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getResources().getString(R.string.not_arch_allowed));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        } else {
            generatePdf();  // call the method to create the PDF
        }
    }

    /**
     * Called after the user responds to a permission request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // A cancelled request gives an empty grantResults, so the length check sends it to the
        // denied dialog like a refusal.
        if (requestCode == 23) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkAbiAndStart();   // permission granted — start now
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ListItemCurrentTab2GetPDF.this.context);
                builder.setTitle(getResources().getString(R.string.storage_perm_denied));
                builder.setNegativeButton(getResources().getString(R.string.negative_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Copies the raw preamble byte for byte into the source file. The stream is opened without
     * append, so it truncates any earlier myFILE.tex, and the chapter and ending steps then append
     * to it. available() is taken as the full resource size. On an IOException nothing is
     * reported.
     */
    private void writePreamble(String SOURCEFILE, String inparth) {
        Resources res1 = this.getResources();

        try (InputStream inputStream1 = res1.openRawResource(R.raw.preamble)) {
            byte[] buffer1 = new byte[inputStream1.available()];
            DataInputStream dis = new DataInputStream(inputStream1);
            dis.readFully(buffer1);
            try (FileOutputStream outStr = new FileOutputStream(inparth + "/" + SOURCEFILE)) {
                outStr.write(buffer1);
            }
        } catch (IOException e) {
        }
    }
    // -----------------------------
    private void writeStyleFiles(String inparth) {
        // Saves the raw default style as enddefaultstyle.sty and writes the four \def lines into
        // defaultstyle.sty. Only then does it call FileUtils.copyFile from the saved file into
        // defaultstyle.sty with the flag true.
        String DEFAULTSTYLEFILE = inparth + "/defaultstyle.sty";
        String TEMPFILE = inparth + "/enddefaultstyle.sty";

        // Read the default style file from resources
        Resources res = getResources();

        try (InputStream inputStream = res.openRawResource(R.raw.defaultstyle)) {
            byte[] buffer = new byte[inputStream.available()];
            DataInputStream dis = new DataInputStream(inputStream);
            dis.readFully(buffer);
            try (FileOutputStream outStr = new FileOutputStream(TEMPFILE)) {
                outStr.write(buffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // If the resource copy fails, neither the \def block nor the copy runs, and
            // defaultstyle.sty keeps whatever it held before.
            return;
        }
        // For example, author "Ann" gives \def\MyNameAuthor{Ann}. The values are not passed
        // through escapeLatex, so TeX special characters reach the style file as they are.
        String MyText = "\\def\\MyNameAuthor{" + author + "}\n" ;
        MyText = MyText + "\\def\\MyTitle{" + title + "}\n" ;
        MyText = MyText + "\\def\\MySubject{" + subject + "}\n" ;
        MyText = MyText + "\\def\\MyKeyWords{" + keywords + "}" ;

        FileUtils.writeFile(MyText, DEFAULTSTYLEFILE);

        FileUtils.copyFile(TEMPFILE, DEFAULTSTYLEFILE, true);
    }
    // -----------------------------
    private void writeChapters(String SOURCEFILE, String inparth, String outpath, ArrayList<String> selectCh) {
        // ------------------------
        ReminderItem inch;
        // Each selected item becomes one \chapter, with the name escaped, a label and an \input of
        // its note file; spaces and ~ ^ # % \ { } become underscores in the label and file name,
        // so "My note" gives sec:My_note and NOTES/My_note.txt.
        for (int i=0;i < selectCh.size();i++) {

            // A new lookup is built for each item. The key joins project, title and item name with
            // "|", and a non-null ReminderItem is expected back.
            ItemProvider.ItemLookup loadReminderItem = new ItemProvider.ItemLookup(context);
            inch = loadReminderItem.getItemByName(projectName + separator + title + separator + selectCh.get(i));

            // Notes with extension ".txt" are escaped and written as wrapped plain text. Any other
            // note is written as is into a .tex file, so its TeX markup is compiled.
            if (inch.getNoteExt().equals(".txt")) {
                // The chapter title is escaped, but the label only has the NAME_CHARS_TO_REPLACE
                // set swapped for "_". So "a_b & c" gives the chapter a\_b \& c and the label
                // sec:a_b_&_c, because "&" is not in that set.
                FileUtils.appendLine("\\chapter{" + escapeLatex(selectCh.get(i)) + "}" + "\\label{sec:" + selectCh.get(i).replaceAll(NAME_CHARS_TO_REPLACE, "_") + "}", inparth + "/" + SOURCEFILE);
                // create the escaped txt file in the NOTES folder and input it in the source
                String escapedNote = escapeLatex(inch.getNote());
                FileUtils.writeWrappedLines(escapedNote, inparth + "/NOTES/" + selectCh.get(i).replaceAll(NAME_CHARS_TO_REPLACE, "_") + ".txt");
                // \detokenize turns the path into plain characters, so the underscores produced by
                // the renaming are not read as TeX subscripts.
                FileUtils.appendLine("\\input" + "{\\detokenize{ ./NOTES/" + selectCh.get(i).replaceAll(NAME_CHARS_TO_REPLACE, "_") + ".txt}}", inparth + "/" + SOURCEFILE);
                // ---------------------------------
                FileUtils.copyFileToDirectory(inparth + "/NOTES/", selectCh.get(i).replaceAll(NAME_CHARS_TO_REPLACE, "_") + ".txt", outpath + "/NOTES/");
                // ---------------------------------
            } else {
                // create the TEX file in the NOTES folder and input it in the source
                // --------------------------
                FileUtils.appendLine("\\chapter{" + escapeLatex(selectCh.get(i)) + "}" + "\\label{sec:" + selectCh.get(i).replaceAll(NAME_CHARS_TO_REPLACE, "_") + "}", inparth + "/" + SOURCEFILE);
                String texDoc = inch.getNote();
                // Unlike the .txt branch, the note text is not escaped here.
                FileUtils.writeFile(texDoc, inparth + "/NOTES/" + selectCh.get(i).replaceAll(NAME_CHARS_TO_REPLACE, "_") + ".tex");
                FileUtils.appendLine("\\input" + "{\\detokenize{ " + "./NOTES/" + selectCh.get(i).replaceAll(NAME_CHARS_TO_REPLACE, "_") + ".tex}}", inparth + "/" + SOURCEFILE);
                // ---------------------------------
                FileUtils.copyFileToDirectory(inparth + "/NOTES/", selectCh.get(i).replaceAll(NAME_CHARS_TO_REPLACE, "_") + ".tex", outpath + "/NOTES/");
                // ---------------------------------
            }
        }
        // ------------------------

    }
    // -----------------------------
    private void writeEnding(String SOURCEFILE, String inparth) {
        // Opens the source with append set to true, so the ending lands after the chapters; it
        // must run after writeChapters.
        try (InputStream inputStream = getResources().openRawResource(R.raw.ending)) {
            byte[] buffer = new byte[inputStream.available()];
            DataInputStream dis = new DataInputStream(inputStream);
            dis.readFully(buffer);
            // append the ending to the main TEX file
            try (FileOutputStream outStr = new FileOutputStream(inparth + "/" + SOURCEFILE, true)) {
                outStr.write(buffer);
            }
        } catch (IOException e) {
        }
    }
    // -----------------------------

    private static String escapeLatex(String s) {
        // The map is rebuilt on every call. Each input character is looked at once, so braces
        // added by a replacement such as \textbackslash{} are not escaped again. For example, "50%
        // & $5" gives "50\% \& \$5".
        Map<Character, String> maps = new HashMap<Character, String>();
        maps.put('&', "\\&");
        maps.put('%', "\\%");
        maps.put('$', "\\$");
        maps.put('#', "\\#");
        maps.put('_', "\\_");
        maps.put('{', "\\{");
        maps.put('}', "\\}");
        maps.put('~', "\\textasciitilde{}");
        maps.put('^', "\\textasciicircum{}");
        maps.put('\\', "\\textbackslash{}");
        final StringBuilder builder = new StringBuilder();
        Character currentChar;
        int len = s.length();
        for (int i = 0; i<len; i++){
            currentChar = s.charAt(i);
            boolean found = false;
            // currentChar and key are both boxed Characters compared with ==. This matches here
            // because all ten keys are ASCII, and Character.valueOf returns cached objects for
            // values up to 127.
            for (Iterator<Character> iter = maps.keySet().iterator(); iter.hasNext();) {
                Character key = iter.next();
                if (currentChar == key) {
                    builder.append(maps.get(key));
                    found = true;
                    break;
                }
            }
            if (!found) {
                builder.append(currentChar);
            }
        }
        return builder.toString();
    }

    /**
     * Runs a command through "sh -c" and logs its output and error streams.
     */
    private void runShellCommand(String SOURCEFILE, String inparth, String command)
    {
        try{
            String[] cmd = {
                    "sh",
                    "-c",
                    command
            };

            // Running "sh -c" with a single string lets the shell read the whole multi-line
            // script, including cd, the TEXMFCNF assignment and the echo lines.
            Process p = Runtime.getRuntime().exec(cmd);

            // Standard output is read to its end before standard error, and only then does the
            // call wait for the process to exit.
            String logs= readProcessOutput(p);
            Log.e("ListItemCurrentTab2GetPDF", logs);
            p.waitFor();

        }catch (Exception e){
            // Failures are only logged, and the caller goes on as though compilation had finished.
            Log.e("ListItemCurrentTab2GetPDF",e.getMessage());
        }
    }

    /**
     * Runs pdflatex three times over the main TEX file in the work path,
     * writing the PDF into the output path.
     */
    private void compilePdf(String SOURCEFILE, String inparth, String libBase, String outpath) {
        // Resets the log file in the work folder to a single space before each build.
        FileUtils.writeFile(" ", inparth + "/myScriptLog.txt");

        int sdk = Build.VERSION.SDK_INT;
        String lib;
        // Lollipop and later use lib_pdftex_.so from the native library folder; older releases use
        // lib_pdftexOLD_.so.
        if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
            lib = "lib_pdftex_.so";
        } else {
            lib = "lib_pdftexOLD_.so";
        }
        Log.e("ListItemCurrentTab2GetPDF", "Compiling: " + inparth + "/" + SOURCEFILE + " with: " + libBase + "/" + lib);
        Log.e("ListItemCurrentTab2GetPDF", "ABI: " + getAbi() + " Android: " + sdk);

        // TEXMFCNF points at the work folder for this command only. The prebuilt pdflatex.fmt
        // comes from the work folder, and the PDF goes to the output folder.
        String pdflatexRun = " TEXMFCNF=" + inparth + "  " + libBase + "/" + lib
                + " --interaction=nonstopmode -fmt=" + inparth
                + "/pdflatex.fmt -output-format=pdf -output-directory=" + outpath + "/ " + inparth + "/" + SOURCEFILE;

        // The script first moves into the work folder so the relative ./NOTES/ inputs resolve.
        // pdflatex runs three times so labels and references written in one pass can be read in
        // the next, and nonstopmode keeps errors from waiting for input.
        runShellCommand(inparth, libBase,
                "echo Compiling: \n echo withLIBRARY: " + libBase + "/" + lib + "\ncd " + inparth
                        + "; \n echo in_aPath: \n pwd \n echo --------------------\n"
                        + pdflatexRun + "\n" + pdflatexRun + "\n" + pdflatexRun + "\necho END\n");
    }

    /**
     * Collects the checked items and builds the PDF from them in the background.
     */
    private void generatePdf() {
        // The list is cleared first so the background task sees only this press's checked items,
        // in list order.
        selectedItems.clear();

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isChecked()){
                selectedItems.add(items.get(i).getText());
            }
        }

        // With nothing checked, the method returns without any message.
        if (selectedItems.size() != 0) {
            // proceed with PDF generation
            final String projectDir = this.getFilesDir().getPath()+"/projectfile.mjt";

            // path with the libraries from the app
            final String nativeLibDir = this.getApplicationInfo().nativeLibraryDir;

            // The NOTES work folder has to exist before writeChapters writes note files into it;
            // onPostExecute deletes it afterwards.
            File fmFile = new File(projectDir+"/NOTES/");
            FileUtils.ensureDirectory(fmFile);
            // Create the PDF archive
            Date date = new Date() ;
            // SimpleDateFormat can help us to format the date
            SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyyMMdd_HHmmss") ;
            final File files;
            // Above Android Q the output goes to the public Downloads folder; on Q and below it
            // goes to the app's own Documents folder.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                        + "/PDF_" + dateFormat.format(date) );
            } else {
                files = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                        + "/PDF_" + dateFormat.format(date) );
            }

            final String outputPath = files.toString();
            FileUtils.ensureDirectory(new File(outputPath+"/NOTES/"));

            if (!files.exists()) {
                files.mkdirs();
            }

            // onPreExecute runs on the UI thread before doInBackground, and onPostExecute runs on
            // the UI thread after it returns.
            new AsyncTask<Void, Void, Void>() {
                String texFileName = "myFILE.tex";
                String baseFileName = "myFILE";

                @Override
                protected Void doInBackground(Void... params) {
                    // function to create PDF
                    writePreamble(texFileName, projectDir);
                    writeStyleFiles(projectDir);
                    writeChapters(texFileName, projectDir, outputPath, selectedItems);
                    writeEnding(texFileName, projectDir);

                    // The source and style file are copied beside the PDF so the output folder
                    // holds everything needed to rebuild it.
                    FileUtils.copyFileToDirectory(projectDir + "/", "myFILE.tex", outputPath + "/");
                    FileUtils.copyFileToDirectory(projectDir + "/", "defaultstyle.sty", outputPath + "/");

                    // Compilation runs last, after every source file is complete in the work
                    // folder.
                    compilePdf(texFileName, projectDir, nativeLibDir, outputPath);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // The null check keeps the dialog dismissal and button re-enabling from
                    // running without a dialog.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        getPdfButton.setEnabled(true);
                    }
                    // Only the work NOTES folder is removed; myFILE.tex and the style files stay
                    // in the work folder and are rewritten on the next run.
                    FileUtils.deleteRecursive(fmFile);

                    unlockOrientation();
                    // The viewer gets "myFILE", the base name passed to pdflatex, which names the
                    // PDF it writes.
                    ListItemCurrentTab2GetPDF.this.openPdfFile(baseFileName, outputPath);
                }

                @Override
                protected void onPreExecute() {
                    // Locking the orientation keeps a rotation from recreating the activity while
                    // the task still refers to its dialog and button.
                    lockOrientation();
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setTitle("Processing...");
                    progressDialog.setMessage("Please wait.");
                    progressDialog.setCancelable(false);
                    progressDialog.setIndeterminate(true);
                    progressDialog.show();
                }

            }.execute((Void[]) null);
        }
    }

    // ----------- Lock/unlock screen orientation during PDF generation -----------

    private void lockOrientation() {
        // Any orientation other than portrait, including undefined, is locked as landscape.
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void unlockOrientation() {
        // Hands rotation back to the device sensor once generation ends.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    public String getAbi() {
        String abi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The first entry of SUPPORTED_ABIS is the device's preferred ABI, and it is the one
            // checked against the allowed list.
            abi = Build.SUPPORTED_ABIS[0];
        } else {
            abi = Build.CPU_ABI;
        }
        return abi;
    }

    /**
     * Standard output and then standard error are collected under two header lines. Any exception
     * is dropped, and whatever was read so far is returned.
     */
    public String readProcessOutput(Process process){
        String output="";

        try{
            output+= ""
                    +"\nOUTPUT ------------------------------------------------------------------------------------\n";
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line = "";
            while ((line = reader.readLine())!= null) {
                output += line + "\n";
            }

            reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            line = "";

            output+= "\nERROR ------------------------------------------------------------------------------------\n";


            while ((line = reader.readLine())!= null) {
                output += line + "\n";
            }
        }catch(Exception ex){}


        return output;
    }

    // ------------------
    public void openPdfFile(String lcSubject, String outpth) {
        // OpenFileDial receives the output folder with a trailing "/" and the file name without an
        // extension.
        final Intent intent = new Intent(getApplicationContext(), OpenFileDial.class);
        intent.putExtra("myPATH", outpth+"/");
        intent.putExtra("myNAME", lcSubject);
        startActivity(intent);
    }
    // ------------------

}
