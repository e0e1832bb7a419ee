/*
 * Edits the author, subject and keyword strings in three text fields. It loads them from the
 * default shared preferences when the screen is created and writes them back when the user presses
 * back. On back, empty fields become placeholder text, each value is committed under its
 * sh-prefixed key, and all three go back to the calling activity in a RESULT_OK intent.
 * onSaveInstanceState keeps the current field text in the bundle under My-prefixed keys, and
 * onCreate reads them before loadPreferences assigns the fields again. The views must be looked up
 * in onCreate first, since back handling and state saving both read the EditText fields.
 */
package com.selvivex.android.txts2tex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.TextView;

import app.tex.InputFilters;

/**
 *
 *
 * @Struttura principale per gestione maschera attuale
 *
 * ----------------------------------------------------
 *
 */
public class MySettings extends Activity {

    TextView authorLabel, subjectLabel,keywordLabel;
    
    EditText authorInput,subjectInput, keywordInput;

    private String inputDir = " ",outputDir = " ", unusedPathA = " ", unusedPathB = " ",
            author = " ", subject = " ",keyword = " ";

    final Context context = this;

    int unusedCount =  0;

    /**
     * This is the cap applied by the LengthFilter on every field in onCreate: a 75-character paste
     * into an empty field keeps only its first 70 characters.
     */
    private int maxLength = 70;

    /**
     * Passes each edit to InputFilters.filterNoteText together with the application context, and
     * returns whatever that method yields as the filter result.
     */
    private InputFilter textFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            return InputFilters.filterNoteText(source, start, end, dest, dstart, dend,
                    MySettings.this.getApplicationContext());
        }
    };

    /**
     * Has the same shape as textFilter but delegates to InputFilters.filterFileName.
     */
    private InputFilter strictTextFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            return InputFilters.filterFileName(source, start, end, dest, dstart, dend,
                    MySettings.this.getApplicationContext());
        }
    };

    /**
     *
     *
     * @Procedure onBackPressed-> salva i dati inseriti e li restituisce all'activity chiamante
     *
     * ------------------------------------------------
     *
     */
    @Override
    public void onBackPressed() {

            // length() counts the characters in the field, so only a completely empty field gets
            // the placeholder, and a single typed space is kept as it is.
            author = (authorInput.length() == 0)
                    ? "Name Surname"
                    : authorInput.getText().toString();

            subject = (subjectInput.length() == 0)
                    ? "Your Subjects"
                    : subjectInput.getText().toString();

            keyword = (keywordInput.length() == 0)
                    ? "Your Keywords"
                    : keywordInput.getText().toString();

            // The three values go to the caller under the GetN keys and are stored under the shN
            // keys, which loadPreferences reads the next time this screen opens.
            Intent goBack = new Intent();
            goBack.putExtra("GetNAUTH", author);
            goBack.putExtra("GetNSUBJ", subject);
            goBack.putExtra("GetNKEY", keyword);

            savePreference("shNAUTH", author);
            savePreference("shNSUBJ", subject);
            savePreference("shNKEY", keyword);

            // setResult has to run before super.onBackPressed, which finishes the activity and
            // delivers the result that has been set by then.
            setResult(RESULT_OK,goBack);

        super.onBackPressed();
    }
    
    /**
     *
     *
     * @Procedure onCreate->override
     *
     * ------------------------------
     *
     */
    @Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mysettingl);

        authorLabel = findViewById(R.id.authset);
        authorInput = findViewById(R.id.inpauthor);

        subjectLabel = findViewById(R.id.subjset);
        subjectInput = findViewById(R.id.inpsub);

        keywordLabel = findViewById(R.id.keyset);
        keywordInput = findViewById(R.id.inpkey);

        // Android applies filters in array order, so text is first trimmed to maxLength and then
        // passed through FILENAME_FILTER.
        authorInput.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(maxLength),
                    InputFilters.FILENAME_FILTER
        });

        subjectInput.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(maxLength),
                    InputFilters.FILENAME_FILTER
        });

        keywordInput.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(maxLength),
                    InputFilters.FILENAME_FILTER
        });

        // A bundle exists only when the activity is being recreated, for example after rotation,
        // and loadPreferences below assigns these three fields again.
        if (savedInstanceState != null) {
            author  = savedInstanceState.getString("MyNAUTH");
            subject  = savedInstanceState.getString("MyNSUBJ");
            keyword  = savedInstanceState.getString("MyNKEY");
        }

        // This runs last because it writes into the EditText fields found above and sets author,
        // subject and keyword from preferences, replacing any value read from the bundle.
        loadPreferences();
    }

    /**
     *
     *
     * @Procedure onSaveInstanceState->se necessario salva lo stato dell'activity
     *   attuale
     *
     * --------------------------------------------------------------------------
     *
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        // These are saved under MyNAUTH, MyNSUBJ and MyNKEY, the keys onCreate reads from a
        // restored bundle.
        author = authorInput.getText().toString();
        outState.putString("MyNAUTH", author);

        subject = subjectInput.getText().toString();
        outState.putString("MyNSUBJ", subject);

        keyword = keywordInput.getText().toString();
        outState.putString("MyNKEY", keyword);

        super.onSaveInstanceState(outState);
    }

    /**
     *
     *
     * @Procedure onRestoreInstanceState->legge lo stato salvato dell'activity
     *   attuale
     *
     * --------------------------------------------------------------------------
     *
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        savedInstanceState.getString("MyNAUTH");
        savedInstanceState.getString("MyNSUBJ");
        savedInstanceState.getString("MyNKEY");
    }

    /**
     *
     *
     * @Procedure loadPreferences->recupera le informazioni salvate nelle
     *   preferenze
     *
     * ------------------------------------------------------------------------
     *
     */
    private void loadPreferences() {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        /* Personal Save Information */

        inputDir = prefs.getString("shINPUTDIR", Environment
                .getExternalStorageDirectory().getAbsolutePath() + "/Txt2TexINPUT/");

        outputDir = prefs.getString("shOUTPUTDIR", Environment
                .getExternalStorageDirectory().getAbsolutePath() + "/Txt2TexOUTPUT/");

        // These defaults apply only while a key has never been written, and after the first back
        // press all three shN keys exist because onBackPressed saves each one.
        author = prefs.getString("shNAUTH", "Name Surname");
        subject = prefs.getString("shNSUBJ", "My Subjects");
        keyword = prefs.getString("shNKEY", "My Keywords");

        authorInput.setText(author);
        subjectInput.setText(subject);
        keywordInput.setText(keyword);
    }

    /**
     *
     *
     * @Procedure savePreference->salva la preferenza attuale
     *   attuale
     *
     * ---------------------------------------------------------
     *
     */
    private void savePreference(final String key, final String value) {

        final SharedPreferences prefs =

                PreferenceManager.getDefaultSharedPreferences(this);
        // Each call opens its own editor, so onBackPressed performs three separate commits, and
        // commit writes on the calling thread with its boolean result left unchecked.
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }
    
}
