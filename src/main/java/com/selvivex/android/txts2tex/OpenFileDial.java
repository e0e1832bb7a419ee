/*
 * Shows where the output files were saved and lets the user open the generated PDF or the compile
 * log, using a base name and a directory passed in as the myNAME and myPATH extras. openPDF builds
 * the PDF path from those two values and opens it through a chooser. When the PDF is absent,
 * openPDF scans the log for the fatal-error line to pick which dialog to show, and logs the
 * outcome. launchingLogFileView passes the log path on to LogFileView.
 */
package com.selvivex.android.txts2tex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 *
 *
 * @Dialog che permette di aprire il file PDF di output
 *
 * ------------------------------------------------------
 *
 */
public class OpenFileDial extends Activity {

    String fileName = " ", filePath = " ";

    final Context context = this;

    private TextView dialMessage;

    /**
     * Cerca nel file di log l'errore fatale di compilazione
     */
    private boolean hasFatalError(final String filePath) {

        // Any IOException, including a missing log file, leaves the result false, which leads
        // openPDF to the not-found dialog.
        boolean logFound = false;

        try {

            FileInputStream logFileInput = new FileInputStream(
                    filePath + "/myFILE.log");

            BufferedReader logBuffer =
                    new BufferedReader(new InputStreamReader(logFileInput));

            // Every line is scanned even after a match, so each matching line is written to the
            // error log.
            for (String logLine; (logLine = logBuffer.readLine()) != null; ) {

                if (logLine.contains("Fatal error occurred, no output PDF file produced")) {

                    logFound = true;
                    Log.e("OpenFileDial", "PROB: " + logLine);
                }
            }

            logBuffer.close();
        } catch (IOException e) {
        }

        return logFound;
    }

    /**
     * Showing Alert Message
     */
    private void showFatalErrorDialog() {
        // The only button cancels the dialog, and nothing else happens on dismissal.
        final AlertDialog.Builder erroDialog = new AlertDialog.Builder(context);

        // Setting Dialog Title
        erroDialog.setTitle("Fatal error occurred, no output PDF file produced!");

        // Setting Dialog Message
        erroDialog.setMessage("Look at the log file!");

        // Setting Negative "NO" Button
        erroDialog.setNegativeButton(getResources()
                .getString(R.string.negative_button), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }

        });

        erroDialog.show();
    }

    private void showNotFoundDialog() {
        final AlertDialog.Builder erroDialog = new AlertDialog.Builder(context);

        erroDialog.setTitle("PDF File not found!");

        erroDialog.setMessage("Look at the log file!");

        erroDialog.setNegativeButton(getResources()
                .getString(R.string.negative_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }

        });

        erroDialog.show();
    }

    public void launchingLogFileView(View view) {

        Intent viewLog = new Intent(getApplicationContext(), LogFileView.class);
        // The log name is appended to filePath with no separator added in between.
        viewLog.putExtra("myLOGFILE", filePath + "myFILE.log");
        startActivity(viewLog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        // getExtras is read without a null check, so the starting intent must carry extras holding
        // both keys.
        fileName = extras.getString("myNAME");
        filePath = extras.getString("myPATH");

        setContentView(R.layout.open_pdf_log);

        dialMessage = findViewById(R.id.dial_mess);
        dialMessage.setText("Files saved in:\n\n "+filePath);

        /* Policy VM vuota: consente l'apertura del PDF tramite URI file:// */

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();

        // setVmPolicy replaces the VM policy for the whole process, not only for this activity.
        StrictMode.setVmPolicy(builder.build());

        builder.detectFileUriExposure();

    }

    /**
     * Apertura File PDF in caso sia presente in questa ubicazione
     */
    public void openPDF(View view) {

        String madMess;

        // With a filePath of /docs/out/ and a fileName of thesis, this checks
        // /docs/out/thesis.pdf.
        File pdfFile = new File(filePath+fileName+".pdf");

        if(pdfFile.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
            // FLAG_ACTIVITY_NO_HISTORY keeps the viewer off the back stack once the user leaves
            // it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            Intent openPDF = Intent.createChooser(intent, "Open File");
            try {
                startActivity(openPDF);
                // Returning here skips the final Log.e, which is reached only by the failure
                // branches, and each of those sets madMess first.
                return;
            }
            catch (ActivityNotFoundException e) {
                madMess = "ERROR: " + e  + "\n";
            }
        }
        else {
            // A missing PDF is explained from the log: a fatal-error line selects the fatal
            // dialog, and anything else selects the generic not-found dialog.
            if (hasFatalError(filePath)) {
                showFatalErrorDialog();
                madMess = "ERROR: Fatal error occurred, no output PDF file produced!" + "\n";
            }
            else {
                showNotFoundDialog();
                madMess = "ERROR: PDF File not found!" + "\n";
            }
        }

        Log.e("OpenFileDial", madMess);    }

}
