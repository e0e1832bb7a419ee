/*
 * Robolectric tests for the screens that manage whole notebooks and their titles: the notebook
 * list with its add, rename, open and sample actions, plus the screens that delete, reorder or
 * share notebooks and titles. Each test builds notebooks and titles with category(), seeds notes
 * through ItemRecords, launches a screen with string-list extras, acts through Host and then
 * checks stored keys. Host.items with 2 returns notebook names, with 0 title keys (notebook|title)
 * and with 1 note keys (notebook|title|name), as the assertions show. Alarms are read through the
 * AlarmManager shadow to confirm that a delete also cancels them.
 */
package com.selvivex.android.txts2tex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import app.tex.ReminderUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The notebook screens and the title screens. */
@RunWith(RobolectricTestRunner.class)
public class NotebookScreensTest {

    /**
     * Set fresh by Host.setUp before every test, so no records or alarms carry over between tests.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.setUp();
    }

    private void category(String name, String... titles) {
        // The notebook is stored first, then its titles in argument order, which fixes the title
        // order the reorder test starts from.
        ItemRecords.addItem(app, name);
        for (String title : titles) ItemRecords.addCategoryItem(app, name, title);
    }

    private ActivityController<ListCats> listCats() {
        // ListCats starts with an empty "plistKWcat" list; the controller is returned so a test
        // can drive the lifecycle.
        return Robolectric.buildActivity(ListCats.class, new Intent(app, ListCats.class)
                .putStringArrayListExtra("plistKWcat", new ArrayList<String>())).setup();
    }

    private static ArrayList<String> list(String... names) {
        return new ArrayList<>(Arrays.asList(names));
    }

    private void check(RecyclerView list, int row) {
        // The idle lets the list bind its rows before findViewByPosition, which gives null for a
        // row not yet laid out.
        Host.idle(100);
        Host.findAll(list.getLayoutManager().findViewByPosition(row), CheckBox.class).get(0).performClick();
    }

    @Test
    public void listCatsAddsRenamesAndOpensACategory() {
        category("Work", "Intro");
        ItemRecords.addReminder(app, "Work", "Intro", "a", "text", null, 1L, 0, ".txt");
        ListCats cats = listCats().get();

        cats.findViewById(R.id.floatingButtonCat).performClick();
        Host.type(" ");
        // A blank name " " is rejected with the cat_empty dialog and nothing is stored.
        Host.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.cat_empty), Host.dialogTitle());
        cats.findViewById(R.id.floatingButtonCat).performClick();
        Host.type("Work");
        Host.click(DialogInterface.BUTTON_POSITIVE);
        // A duplicate name gives a dialog titled with the name followed by item_ins, and no second
        // Work is stored.
        assertEquals("Work " + app.getString(R.string.item_ins), Host.dialogTitle());
        cats.findViewById(R.id.floatingButtonCat).performClick();
        Host.type("Home");
        Host.click(DialogInterface.BUTTON_POSITIVE);
        // New notebooks are appended after the existing ones.
        assertEquals(Arrays.asList("Work", "Home"), Host.items(app, 2));

        RecyclerView rows = cats.findViewById(R.id.rvAnimals);
        // A long touch on a row opens the rename dialog, which the typed text and positive button
        // complete.
        Host.touch(rows, 0, true);
        Host.type("Job");
        Host.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Job", "Home"), Host.items(app, 2));
        assertEquals(Arrays.asList("Job|Intro"), Host.items(app, 0));
        // The rename rewrites the notebook part of every title and note key, so the note a is
        // still reachable under Job.
        assertEquals(Arrays.asList("Job|Intro|a"), Host.items(app, 1));

        // A plain touch opens the notebook in MainActivity and also stores its name under spKW2.
        Host.touch(rows, 1, false);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Home", opened.getStringExtra("pKW2"));
        assertEquals("Home", PreferenceManager.getDefaultSharedPreferences(app).getString("spKW2", null));
    }

    @Test
    public void infoAddsTheSampleCategoryAndOpensIt() throws Exception {
        ActivityController<ListCats> controller = listCats();
        ListCats cats = controller.get();
        shadowOf(cats).clickMenuItem(R.id.info_app);
        // The info menu's positive button adds a sample notebook and opens it.
        Host.click(DialogInterface.BUTTON_POSITIVE);

        String sample = Host.items(app, 2).get(0);
        // The sample notebook's name is generated, so the test only checks its "CAT" prefix and
        // reuses the name it finds.
        assertTrue(sample.startsWith("CAT"));
        assertEquals(Arrays.asList(sample + "|Your title"), Host.items(app, 0));
        assertEquals(Arrays.asList(sample + "|Your title|A sample of .txt note", sample + "|Your title|A sample of .tex note"),
                Host.items(app, 1));
        ItemProvider.ItemLookup lookup = new ItemProvider.ItemLookup(app);
        assertTrue(lookup.getItemByName(sample + "|Your title|A sample of .tex note").getNote().contains("\\section"));
        assertEquals(".txt", lookup.getItemByName(sample + "|Your title|A sample of .txt note").getNoteExt());
        assertEquals(sample, shadowOf(app).getNextStartedActivity().getStringExtra("pKW2"));
        // After the screen is brought back through stop and restart, the list shows the new
        // notebook instead of the empty view.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, cats.findViewById(R.id.rvAnimals).getVisibility());
        assertEquals(View.GONE, cats.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void listRemoveCatsDeletesCheckedCategoriesWithTheirRowsAndReminders() {
        category("Work", "Intro");
        // "Work" and "work" differ only in case, to show that deletion matches notebook names
        // exactly.
        category("work", "Garden");
        ItemRecords.addReminder(app, "Work", "Intro", "a", "text", "2030-01-01 10:00", 42L, 1, ".txt");
        ReminderUtils.scheduleReminder(app, "2030-01-01 10:00", 42L, "Work", "Intro", "a");
        ItemRecords.addReminder(app, "work", "Garden", "b", "text", null, 43L, 0, ".txt");
        ListRemoveCats screen = Robolectric.buildActivity(ListRemoveCats.class, new Intent(app, ListRemoveCats.class)
                .putStringArrayListExtra("plistKWcat", list("Work", "work"))).setup().get();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // One alarm exists before the delete, from the reminder of Work's note a.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        screen.findViewById(R.id.btn_delete_sel_item).performClick();
        // Deleting with nothing checked shows no_item_sel and changes nothing.
        assertTrue(Host.shows(screen, app.getString(R.string.no_item_sel)));

        check(screen.findViewById(R.id.recycler_view), 0);
        screen.findViewById(R.id.btn_delete_sel_item).performClick();
        Host.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("work"), Host.items(app, 2));
        assertEquals(Arrays.asList("work|Garden"), Host.items(app, 0));
        assertEquals(Arrays.asList("work|Garden|b"), Host.items(app, 1));
        // Deleting Work removes its titles, its notes and the alarm of a, while everything under
        // "work" remains.
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void reorderCatsStoresTheDraggedOrder() {
        category("A");
        category("B");
        category("C");
        ReorderCats screen = Robolectric.buildActivity(ReorderCats.class, new Intent(app, ReorderCats.class)
                .putStringArrayListExtra("plistKWcat", list("A", "B", "C"))).setup().get();

        // Dragging row 0 by its R.id.imageView handle to position 1 swaps A and B.
        Host.drag(screen.findViewById(R.id.recycler_view), 0, R.id.imageView, 1);

        assertEquals(Arrays.asList("B", "A", "C"), Host.items(app, 2));
    }

    @Test
    public void listTabsDeletesCheckedTitlesWithTheirNotes() {
        category("Work", "Intro", "Ideas");
        ItemRecords.addReminder(app, "Work", "Intro", "a", "text", null, 1L, 0, ".txt");
        ItemRecords.addReminder(app, "Work", "Ideas", "b", "text", null, 2L, 0, ".txt");
        // A note stored under "hDdN|Work" in Intro goes too when Intro is deleted.
        ItemRecords.addReminder(app, "hDdN|Work", "Intro", "h", "text", null, 3L, 0, ".txt");
        ListTabs screen = Robolectric.buildActivity(ListTabs.class, new Intent(app, ListTabs.class)
                .putExtra("pKW2", "Work").putStringArrayListExtra("plistKW0", list("Intro", "Ideas"))).setup().get();

        check(screen.findViewById(R.id.recycler_view), 0);
        screen.findViewById(R.id.btn_delete_sel_item).performClick();
        Host.click(DialogInterface.BUTTON_POSITIVE);

        assertEquals(Arrays.asList("Work|Ideas"), Host.items(app, 0));
        // Only Ideas' note survives; neither a nor the "hDdN" note is left.
        assertEquals(Arrays.asList("Work|Ideas|b"), Host.items(app, 1));
        // The screen closes itself after the delete.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void reorderTabsStoresTheDraggedTitleOrder() {
        category("Work", "Intro", "Ideas", "End");
        category("Home", "Garden");
        ReorderTabs screen = Robolectric.buildActivity(ReorderTabs.class, new Intent(app, ReorderTabs.class)
                .putExtra("pKW2", "Work").putStringArrayListExtra("plistKW0", list("Intro", "Ideas", "End"))).setup().get();

        Host.drag(screen.findViewById(R.id.recycler_view), 0, R.id.imageView, 1);

        // Home's Garden comes first in the stored title order, followed by Work's titles in their
        // new order Ideas, Intro, End.
        assertEquals(Arrays.asList("Home|Garden", "Work|Ideas", "Work|Intro", "Work|End"), Host.items(app, 0));
    }

    @Test
    public void shareListTabsSendsTheCheckedTitlesWithTheirNotes() {
        // "Intro 2" starts with "Intro", to show that sharing collects notes by the exact title
        // only.
        category("Work", "Intro", "Ideas", "Intro 2");
        ItemRecords.addReminder(app, "Work", "Intro", "a", "text", null, 1L, 0, ".txt");
        ItemRecords.addReminder(app, "Work", "Intro", "b", "text", null, 2L, 0, ".tex");
        ItemRecords.addReminder(app, "Work", "Intro 2", "d", "text", null, 4L, 0, ".txt");
        ItemRecords.addReminder(app, "Work", "Ideas", "c", "text", null, 3L, 0, ".txt");
        ShareListTabs screen = Robolectric.buildActivity(ShareListTabs.class, new Intent(app, ShareListTabs.class)
                .putExtra("pKW2", "Work").putStringArrayListExtra("plistKW0", list("Intro", "Ideas"))).setup().get();

        check(screen.findViewById(R.id.recycler_view), 0);
        // On this screen the btn_delete_sel_item button starts the share, and the positive button
        // confirms it.
        screen.findViewById(R.id.btn_delete_sel_item).performClick();
        Host.click(DialogInterface.BUTTON_POSITIVE);

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Work", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text lists the title followed by its notes of both extensions, one tab-indented line
        // each; Intro 2's note d is left out.
        assertEquals("\nIntro:\n\n\t\t- a\n\t\t- b\n", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
