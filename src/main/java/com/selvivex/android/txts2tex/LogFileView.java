/*
 * Shows a log file: the path from the "myLOGFILE" extra becomes the title, and the text read by
 * FileUtils.readFile fills the body.
 */
package com.selvivex.android.txts2tex;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import app.tex.FileUtils;

import java.io.IOException;

public class LogFileView extends Activity {
    String logFileName = " ";
    String logContent = " ";
    private TextView titleView;
    private TextView contentView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The intent must carry extras, because getExtras returns null otherwise and this call
        // would then throw.
        logFileName = extras.getString("myLOGFILE");
        setContentView(R.layout.logfile);
        titleView = findViewById(R.id.text1);
        titleView.setText(logFileName);
        contentView = findViewById(R.id.text2);
        // If reading fails, the stack trace is printed and the view shows the error's message.
        try {
            logContent = FileUtils.readFile(logFileName);
        } catch (IOException e) {
            e.printStackTrace();
            logContent = e.getMessage();
        }
        contentView.setText(logContent);
    }
}
