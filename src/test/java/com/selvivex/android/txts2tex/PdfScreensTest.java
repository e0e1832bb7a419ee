/*
 * Robolectric tests for the PDF side: MySettings stores the author, subject and keywords and hands
 * them back as a result; ListItemCurrentTab2GetPDF builds checked notes into .tex, .sty, .log and
 * .pdf files; OpenFileDial opens the PDF, explains a failed build or opens the log in LogFileView.
 * Settings move from MySettings to MainActivity as result extras, and MainActivity then passes
 * them on to the PDF screen. The build runs off the main thread, so its test waits for the next
 * started activity before reading the output files.
 */
package com.selvivex.android.txts2tex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** PDF settings, the PDF build, the open and log screens. */
@RunWith(RobolectricTestRunner.class)
public class PdfScreensTest {

    /**
     * Set fresh by Host.setUp before every test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.setUp();
    }

    private static void pressButton(Activity screen, String text) {
        // Clicks the first button in the window whose label matches the text exactly, then idles
        // so any dialog or started activity shows up.
        Host.findAll(screen.getWindow().getDecorView(), Button.class).stream()
                .filter(b -> text.equals(b.getText().toString())).findFirst().get().performClick();
        Host.idle(100);
    }

    @Test
    public void mySettingsStoresAndReturnsAuthorSubjectAndKeywords() {
        ItemRecords.addItem(app, "Work");
        ItemRecords.addCategoryItem(app, "Work", "Intro");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("pKW2", "Work")).setup().get();
        shadowOf(main).clickMenuItem(R.id.pdf_settings);
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        MySettings settings = Robolectric.buildActivity(MySettings.class, open).setup().get();
        // Before anything is stored, the author field shows the default "Name Surname".
        assertEquals("Name Surname", ((EditText) settings.findViewById(R.id.inpauthor)).getText().toString());

        ((EditText) settings.findViewById(R.id.inpauthor)).setText("Ada Lovelace");
        ((EditText) settings.findViewById(R.id.inpsub)).setText("");
        // Back returns the settings as the result instead of just closing.
        settings.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        Intent result = shadowOf(settings).getResultIntent();
        assertEquals("Ada Lovelace", result.getStringExtra("GetNAUTH"));
        // An emptied subject comes back as the default "Your Subjects", while the keywords left
        // untouched keep "My Keywords".
        assertEquals("Your Subjects", result.getStringExtra("GetNSUBJ"));
        assertEquals("My Keywords", result.getStringExtra("GetNKEY"));
        settings = Robolectric.buildActivity(MySettings.class, open).setup().get();
        // A reopened settings screen shows the stored author.
        assertEquals("Ada Lovelace", ((EditText) settings.findViewById(R.id.inpauthor)).getText().toString());

        // Hands the result to MainActivity, which passes author and subject on as "myNAUTH" and
        // "myNSUBJ" when get_pdf starts the PDF screen.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, result);
        shadowOf(main).clickMenuItem(R.id.get_pdf);
        Intent pdf = shadowOf(app).getNextStartedActivity();
        assertEquals(ListItemCurrentTab2GetPDF.class.getName(), pdf.getComponent().getClassName());
        assertEquals("Ada Lovelace", pdf.getStringExtra("myNAUTH"));
        assertEquals("Your Subjects", pdf.getStringExtra("myNSUBJ"));
    }

    @Test
    public void pdfScreenBuildsTheCheckedNotesIntoAPdf() throws Exception {
        // The first note's name and text hold LaTeX special characters and non-ASCII letters, so
        // they must be escaped on the way into the .tex file.
        ItemRecords.addReminder(app, "Work", "Intro", "R&D 50% note", "50% of $5 & #1 a_b {x} e^x ~user \\ done a < b | c \"q\" część", null, 1L, 0, ".txt");
        ItemRecords.addReminder(app, "Work", "Intro", "tex note", "\\section{Hello} \\textbf{bold}", null, 2L, 0, ".tex");
        // This note holds an undefined command and stays unchecked; a build that took it in would
        // fail.
        ItemRecords.addReminder(app, "Work", "Intro", "left out", "\\undefinedcommand", null, 3L, 0, ".tex");
        // The build needs READ_EXTERNAL_STORAGE, which is granted here.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, ListItemCurrentTab2GetPDF.class).putExtra("pKW2", "Work").putExtra("pKW0", "Intro")
                .putStringArrayListExtra("plistKW1", new ArrayList<>(Arrays.asList("R&D 50% note", "tex note", "left out")))
                .putExtra("myNAUTH", "Zoë Dupré").putExtra("myNSUBJ", "Sub").putExtra("myNKEY", "Key");
        ListItemCurrentTab2GetPDF screen = Robolectric.buildActivity(ListItemCurrentTab2GetPDF.class, intent).setup().get();
        Host.idle(100);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Only rows 0 and 1 are checked, so "left out" is not part of the build.
        for (int row = 0; row < 2; row++) {
            Host.findAll(list.getLayoutManager().findViewByPosition(row), CheckBox.class).get(0).performClick();
        }

        screen.findViewById(R.id.btn_get_pdf).performClick();
        // The build runs in the background; starting OpenFileDial marks its end.
        Host.await(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(OpenFileDial.class.getName(), open.getComponent().getClassName());
        assertEquals("myFILE", open.getStringExtra("myNAME"));
        String path = open.getStringExtra("myPATH");
        // path already ends with a separator, so file names are appended to it directly.
        assertTrue(new File(path + "myFILE.pdf").length() > 0);
        String tex = new String(Files.readAllBytes(new File(path + "myFILE.tex").toPath()));
        // In the chapter title, & and % appear as \& and \%.
        assertTrue(tex.contains("\\chapter{R\\&D 50\\% note}"));
        // A .tex note is pulled in by \input from the NOTES folder, with the space in its name
        // turned into an underscore.
        assertTrue(tex.contains("\\input{\\detokenize{ ./NOTES/tex_note.tex}}"));
        assertTrue(!tex.contains("left out"));
        String style = new String(Files.readAllBytes(new File(path + "defaultstyle.sty").toPath()));
        assertTrue(style.startsWith("\\def\\MyNameAuthor{Zoë Dupré}\n\\def\\MyTitle{Intro}\n\\def\\MySubject{Sub}\n\\def\\MyKeyWords{Key}"));
        String log = new String(Files.readAllBytes(new File(path + "myFILE.log").toPath()));
        assertTrue(log.contains("Output written on"));
        // No log line starts with "!", which is how TeX reports errors.
        assertTrue(!Pattern.compile("(?m)^!").matcher(log).find());
        // The info fields are PDF text strings: octal escapes, UTF-16 after a byte order mark.
        String pdf = new String(Files.readAllBytes(new File(path + "myFILE.pdf").toPath()), "ISO-8859-1");
        // Captures the /Author string up to the first ")/".
        Matcher author = Pattern.compile("/Author ?\\((.*?)\\)/").matcher(pdf);
        assertTrue(author.find());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String text = author.group(1);
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\\') {
                // A backslash starts a three-digit octal escape: "\376" gives byte 254; the index
                // then skips those three digits.
                bytes.write(Integer.parseInt(text.substring(i + 1, i + 4), 8));
                i += 3;
            } else bytes.write(text.charAt(i));
        }
        // Java's "UTF-16" decoder reads the byte order mark, so the bytes give back the exact
        // author name.
        assertEquals("Zoë Dupré", new String(bytes.toByteArray(), "UTF-16"));
    }

    private OpenFileDial openFileDial(File dir) {
        // myPATH gets a trailing "/" because the screen joins it directly with the file name.
        Intent intent = new Intent(app, OpenFileDial.class).putExtra("myPATH", dir.getPath() + "/").putExtra("myNAME", "myFILE");
        return Robolectric.buildActivity(OpenFileDial.class, intent).setup().get();
    }

    @Test
    public void openFileDialOpensThePdfOrTellsWhyThereIsNone() throws Exception {
        File dir = Files.createTempDirectory("out").toFile();
        // A log with an error but no PDF and no fatal line gives the generic "PDF File not found!"
        // dialog.
        Files.write(new File(dir, "myFILE.log").toPath(), "! Emergency stop.\nNo pages of output.\n".getBytes());
        pressButton(openFileDial(dir), "Open PDF");
        assertEquals("PDF File not found!", Host.dialogTitle());

        Files.write(new File(dir, "myFILE.log").toPath(), "Fatal error occurred, no output PDF file produced!\n".getBytes());
        pressButton(openFileDial(dir), "Open PDF");
        // When the log holds the fatal error line, the dialog shows that line instead.
        assertEquals("Fatal error occurred, no output PDF file produced!", Host.dialogTitle());

        // Once the PDF exists it is opened, even though the failing log from before is still
        // there.
        Files.write(new File(dir, "myFILE.pdf").toPath(), "%PDF-1.5".getBytes());
        pressButton(openFileDial(dir), "Open PDF");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The VIEW intent inside the chooser points at the PDF file with type "application/pdf".
        assertEquals(new File(dir, "myFILE.pdf").getPath(), view.getData().getPath());
    }

    @Test
    public void viewLogShowsTheLogFileText() throws Exception {
        File dir = Files.createTempDirectory("out").toFile();
        Files.write(new File(dir, "myFILE.log").toPath(), "This is pdfTeX\nOutput written on myFILE.pdf\n".getBytes());
        // "View log" starts LogFileView for the same file.
        pressButton(openFileDial(dir), "View log");

        Intent log = shadowOf(app).getNextStartedActivity();
        LogFileView screen = Robolectric.buildActivity(LogFileView.class, log).setup().get();
        // text1 shows the log's full path and text2 shows its content exactly as written.
        assertEquals(dir.getPath() + "/myFILE.log", ((TextView) screen.findViewById(R.id.text1)).getText().toString());
        assertEquals("This is pdfTeX\nOutput written on myFILE.pdf\n", ((TextView) screen.findViewById(R.id.text2)).getText().toString());
    }
}
