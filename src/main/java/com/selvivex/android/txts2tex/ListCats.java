/*
 * Lets the user browse, add, rename, remove and reorder note categories, which are stored as
 * level-2 rows of the item content provider. onCreate and onResume both fill the shared categories
 * list from the provider. Tapping a row opens MainActivity for that category, and long-pressing it
 * opens a rename dialog. The floating button adds a new category, and the menu opens the remove
 * and reorder screens with the current list. Renaming also rewrites the level-0 and level-1 rows
 * whose item text starts with the old name and the separator, so a category's notes move with it.
 */
package com.selvivex.android.txts2tex;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import app.tex.InputFilters;
import app.tex.StorageUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Scanner;

public class ListCats extends AppCompatActivity {

    /**
     * Holds the category names in display order. The adapter is built with this list object, and
     * later loads clear and refill it in place rather than replacing it.
     */
    ArrayList<String> categories = new ArrayList<String>();
    TextListAdapter adapter;
    /**
     * Delimiter between the fields of stored item strings, such as category|title|name. Because
     * split takes a regular expression, the code escapes it as "\\|".
     */
    private static String SEPARATOR = "|";
    String emptyLabel = "Empty";
    String newCatName = "";
    String editedCatName = null;
    String renamedCatName = null;
    private CoordinatorLayout coordinatorLayout;
    private int pendingCount = 0;
    boolean busy = false;
    final Context context = this;
    /**
     * Longest category name the dialogs' LengthFilter accepts, in characters.
     */
    private int maxLength = 50;
    /**
     * Once the list holds this many categories, the add button shows an error instead of the input
     * dialog.
     */
    private int maxCategories = 15;
    // Rejects the separator character and tells the user it is not allowed
    private InputFilter separatorFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                char current = source.charAt(i);
                // Each character in the range is checked one at a time, so pasting "a|b" is caught
                // at the "|".
                if (SEPARATOR.contains(Character.toString(current))) {
                    AlertDialog.Builder notAllowedDialog = new AlertDialog.Builder(context);
                    notAllowedDialog.setTitle(getResources().getString(R.string.not_all_char) + "  "
                            + Character.toString(current));
                    notAllowedDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    notAllowedDialog.show();
                    // An empty result drops the whole incoming chunk, not just the bad character.
                    return "";
                }
            }
            // Returning null tells the framework to accept the input unchanged.
            return null;
        }
    };

    /**
     * Turns epoch milliseconds into local time in the yyyy-MM-dd HH:mm:ss pattern, which is used
     * to make sample category names unique to the second.
     */
    private String formatTimestamp(Long timestamp){
        Date date = new Date(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return  sdf.format(date);
    }

    /**
     * Runs when the user confirms the info dialog. It creates a category named CAT plus the
     * current time, adds a title row "Your title", adds two notes loaded from raw resources, then
     * opens the category in MainActivity. The category is inserted into the provider and into the
     * in-memory list before the notes that refer to it are added.
     */
    private void addSampleCategory(){
        String nCat = "CAT" + formatTimestamp(System.currentTimeMillis());
        insertCategory(nCat);
        categories.add(nCat);
        ItemRecords.addCategoryItem(this, nCat, "Your title");

        ArrayList<String> sampleNames = new ArrayList<String>();
        ArrayList<Integer> sampleIds = new ArrayList<Integer>();
        sampleNames.add("A_sample_of_" + ".txt" + "_note.txt");
        sampleNames.add("A_sample_of_" + ".tex" + "_note.tex");
        sampleIds.add(R.raw.indsampletxt);
        sampleIds.add(R.raw.indsampletexnote);

        int i;
        String name;
        String text;
        // Each resource is read line by line with a newline appended, so the stored text always
        // ends in "\n", even if the resource did not.
        for (i = 0; i < sampleNames.size(); i++) {
            StringBuilder builder = new StringBuilder();
            Scanner in = new Scanner(getResources().openRawResource(sampleIds.get(i)));
            while (in.hasNextLine()) {
                builder.append(in.nextLine() + "\n");
            }
            in.close();
            text = builder.toString();
            // Every sample name ends in a four-character extension. For
            // "A_sample_of_.txt_note.txt", cutting the last 4 characters and replacing underscores
            // gives the display name "A sample of .txt note", and the extension becomes ".txt".
            name = sampleNames.get(i).substring(0, sampleNames
                    .get(i).length() - 4);
            name = name.replaceAll("_", " ");
            String ext = sampleNames.get(i).substring(sampleNames.get(i).length() - 4,
                    sampleNames.get(i).length());
            // Both notes get the same creation time from the clock at that moment, a null field, a
            // 0 flag, and the extension split off above.
            ItemRecords.addReminder(this, nCat,
                    "Your title", name, text, null, System.currentTimeMillis(), 0, ext);
        }
        // Opens the new category
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("pKW2", nCat);
        // Stores the new category as the selected one under the same key used when a row is
        // tapped.
        saveSelectedCategory("spKW2", nCat);
        startActivity(intent);
    }

    /**
     * Writes one string to the default shared preferences. commit() writes synchronously before
     * returning, unlike apply().
     */
    private void saveSelectedCategory(String key, String text) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(key, text);
        editor.commit();
    }

    /**
     * Shows a blocking dialog with the given text as its title and only a cancel-style button;
     * back-press cannot dismiss it.
     */
    private void showErrorDialog(String text) {
        AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
        errorDialog.setTitle(text);
        errorDialog
                .setCancelable(false)
                .setNegativeButton(
                        getResources().getString(R.string.negative_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = errorDialog.create();
        alert.show();
    }

    private void showInfoDialog() {
        AlertDialog.Builder infoDialog = new AlertDialog.Builder(this);
        infoDialog.setTitle(getResources()
                .getString(R.string.info_app));
        // The message joins a localized label with a fixed version text.
        infoDialog.setMessage(getResources().getString(R.string.vers_app) + " 2.0.49");
        infoDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Confirming this dialog creates a sample category, not just closes it.
                addSampleCategory();
            }
        });
        infoDialog.setNegativeButton(getResources().getString(R.string.negative_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        infoDialog.show();
    }

    // Inserts a new category
    public void insertCategory(String newCatName) {
        // New category actual insertion
        ContentValues mNewValues;
        // A category row holds the name in "item", an empty "note", and level 2. The level is what
        // separates categories from level-0 titles and level-1 notes in the shared table.
        mNewValues = new ContentValues();
        mNewValues.put("item", newCatName);
        mNewValues.put("note", "");
        mNewValues.put("level", 2);

        getContentResolver().insert(ItemProvider.CONTENT_URI, mNewValues);
    }

    /**
     * Opens ListRemoveCats with the current names, or shows a snackbar when the list is empty.
     */
    public void openRemoveCategories() {
        if (categories.size() == 0) {
            Snackbar.make(getWindow().getDecorView(), getResources()
                    .getString(R.string.no_cats), Snackbar.LENGTH_LONG).show();
        } else {
            Intent mIntentRemoveCat = new Intent(ListCats.this, ListRemoveCats.class);
            mIntentRemoveCat.putStringArrayListExtra("plistKWcat", categories);
            startActivity(mIntentRemoveCat);
        }
    }

    /**
     * Opens ReorderCats with the current names, or shows a snackbar when the list is empty. The
     * menu hides this action below two categories.
     */
    public void reorderCategories() {
        if (categories.size() == 0) {
            Snackbar.make(getWindow().getDecorView(), getResources()
                    .getString(R.string.no_cats), Snackbar.LENGTH_LONG).show();
        } else {
            Intent mIntentReord = new Intent(ListCats.this, ReorderCats.class);
            mIntentReord.putStringArrayListExtra("plistKWcat", categories);
            startActivity(mIntentReord);
        }
    }

    /**
     * Scans every provider row, sorted by item, and rewrites those that belong to oldCat. Each
     * update is matched on the exact old item text and level, so only the row just read is
     * changed. For example, renaming "Work" to "Job" turns level 2 "Work" into "Job", level 0
     * "Work|Notes" into "Job|Notes", and level 1 "Work|Notes|a.txt" into "Job|Notes|a.txt".
     */
    public void renameCategory(String oldCat, String newCat) {
        Uri tmp_storage = Uri.parse("content://com.selvivex.android.txts2tex.provider.Level/items");
        Cursor cursor_tmp = getContentResolver().query(tmp_storage, null,
                null,
                null, "item");
        if (cursor_tmp.moveToFirst()) {
            do {
                String item_tmp = cursor_tmp.
                        getString(cursor_tmp.getColumnIndex("item"));
                if (item_tmp.equals(oldCat)) {
                    ContentValues levelCategoryValues = new ContentValues();
                    levelCategoryValues.put("item", newCat);
                    levelCategoryValues.put("level", 2);
                    getContentResolver().update(ItemProvider.CONTENT_URI, levelCategoryValues,
                            "item=? AND level=?", new String[]{item_tmp, Integer.toString(2)});
                }
                // Requiring the separator after the name keeps "Workshop|Notes" from matching when
                // "Work" is renamed. The second test also catches hidden notes stored with the
                // "hDdN|" prefix.
                if (item_tmp.startsWith(oldCat + SEPARATOR)
                        || item_tmp.startsWith("hDdN" + "|" + oldCat + SEPARATOR)) {
                    String level_tmp = cursor_tmp.
                            getString(cursor_tmp.getColumnIndex("level"));
                    if (level_tmp.equals(Integer.toString(0))) {
                        ContentValues levelCategoryValues = new ContentValues();
                        String[] itemsSingleArray = item_tmp.split("\\" + SEPARATOR);
                        // For a level-0 pair, the fields are category and title, so index 1 is the
                        // title kept under the new name.
                        levelCategoryValues.put("item", newCat + SEPARATOR + itemsSingleArray[1]);
                        levelCategoryValues.put("level", 0);
                        getContentResolver().update(ItemProvider.CONTENT_URI, levelCategoryValues,
                                "item=? AND level=?", new String[]{item_tmp, Integer.toString(0)});
                    }
                    if (level_tmp.equals(Integer.toString(1))) {
                        ContentValues levelCategoryValues = new ContentValues();
                        String[] itemsSingleArray = item_tmp.split("\\" + SEPARATOR);
                        // A hidden note splits into four fields, [hDdN, cat, title, name]. The
                        // prefix is kept, and only the category field is swapped:
                        // "hDdN|Work|Notes|a.txt" becomes "hDdN|Job|Notes|a.txt".
                        if (item_tmp.startsWith("hDdN" + "|")) {
                            levelCategoryValues.put("item", "hDdN" + "|"
                                    + newCat + SEPARATOR + itemsSingleArray[2] + SEPARATOR + itemsSingleArray[3]);
                        } else {
                            // A visible note splits into three fields, [cat, title, name], and the
                            // title and name are kept.
                            levelCategoryValues.put("item", newCat + SEPARATOR
                                    + itemsSingleArray[1] + SEPARATOR + itemsSingleArray[2]);
                        }
                        levelCategoryValues.put("level", 1);
                        getContentResolver().update(ItemProvider.CONTENT_URI, levelCategoryValues,
                                "item=? AND level=?", new String[]{item_tmp, Integer.toString(1)});
                    }
                }
            } while (cursor_tmp.moveToNext());
        }
        if (!cursor_tmp.isClosed()) {
            cursor_tmp.close();
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen in a new task instead of finishing this activity,
        // so this screen is not popped off the stack.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get the list of categories for which to take notes.
        Intent intent = getIntent();
        // This list from the launching intent is cleared and reloaded from the provider further
        // down, so the intent only supplies the list object.
        categories = intent.getExtras().getStringArrayList("plistKWcat");

        setContentView(R.layout.list_cats);

        // Loading the toolbar
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        getSupportActionBar().setTitle(getResources()
                .getString(R.string.titCat));

        RecyclerView recyclerView = findViewById(R.id.rvAnimals);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        adapter = new TextListAdapter(this, categories);
        // Row clicks are detected by a touch listener on the RecyclerView, not by the adapter, so
        // positions index directly into categories.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.RowClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // Highlights the tapped row before MainActivity opens.
                view.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                Intent mIntentSelCat = new Intent(view.getContext(), MainActivity.class);
                mIntentSelCat.putExtra("pKW2", categories.get(position));
                // In this way, you can provide the previously selected category
                // the next time the program starts.
                saveSelectedCategory("spKW2", categories.get(position));
                startActivity(mIntentSelCat);

            }
            @Override
            public void onItemLongClick(View view, final int position) {
                // Renaming writes to storage, so it is blocked when the free-space check fails.
                // The error dialog's OK button does nothing besides closing it.
                if (!StorageUtils.hasFreeDataSpaceAlt()) {
                    AlertDialog.Builder errorDialog = new AlertDialog.Builder(context);
                    errorDialog.setTitle(getResources().getString(R.string.not_enough_storage));
                    errorDialog.setMessage("Free up space on your device!").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    errorDialog.setCancelable(false);
                    AlertDialog alrtDialog = errorDialog.create();
                    alrtDialog.show();
                } else {
                    // The user can rename the category
                    final AlertDialog.Builder aDialog = new AlertDialog.Builder(ListCats.this);
                    aDialog.setTitle(getResources()
                            .getString(R.string.edit_cat));
                    LinearLayout layout = new LinearLayout(context);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(10, 10, 10, 10);
                    // Set up the input
                    final EditText text = new EditText(ListCats.this);
                    text.setLayoutParams(params);
                    // Keeps the name as it was before editing, because the OK listener needs it to
                    // find the rows to rename.
                    editedCatName = categories.get(position);
                    text.setText(editedCatName);
                    // Same filters as the add dialog: at most maxLength characters, plus filename
                    // and single-line restrictions.
                    text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength),
                            InputFilters.FILENAME_FILTER, InputFilters.SINGLE_LINE_FILTER});
                    layout.addView(text, params);
                    aDialog.setView(layout);
                    aDialog
                            .setPositiveButton(
                                    "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            //Remove surrounding spaces and blank lines
                                            renamedCatName = text.getText().toString()
                                                    .trim().replaceAll("(?m)^[ \t]*\r?\n", "");
                                            if (TextUtils.isEmpty(renamedCatName)) {
                                                showErrorDialog(getResources()
                                                        .getString(R.string.cat_empty));
                                            } else if (categories.contains(renamedCatName)) {
                                                showErrorDialog(
                                                        renamedCatName
                                                                + " "
                                                                + getResources()
                                                                .getString(R.string.item_ins));
                                            } else {
                                                // The in-memory list is updated before the provider
                                                // rows. Both use the same position and the same new
                                                // name.
                                                categories.set(position,renamedCatName);

                                                // Personalized function for renaming the category
                                                // The function also changes the pairs and the triplets.
                                                renameCategory(editedCatName,renamedCatName);

                                                // A full refresh is used because the renamed row may
                                                // not be the only changed view.
                                                adapter.notifyDataSetChanged();

                                            }
                                        }
                                    });
                    aDialog
                            .setNegativeButton(
                                    getResources().getString(
                                            R.string.negative_button),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                    aDialog.show();
                }
            }
        }));

        // Retrieve Categories and add to category list if any
        Uri mCats = Uri.parse("content://com.selvivex.android.txts2tex.provider.Level/items");
        // Only "item" is read from these columns, and the level filter is applied by the provider
        // query.
        String[] columns_cats = new String[]{"id", "item", "level",
                "remdate", "creadate", "note",
                "remstatus"};

        String selection_cats = "level =? ";
        String[] selectionArgs_cats = new String[]{Integer.toString(2)};
        Cursor cursor_tmp_cats = getContentResolver().query(mCats, columns_cats, selection_cats,
                selectionArgs_cats, null);
        // The query sets no sort order, so this first load keeps whatever order the provider
        // returns. onResume, which runs next, reloads the list sorted by item.
        categories.clear();
        if (cursor_tmp_cats.moveToFirst()) {
            do {
                categories.add(cursor_tmp_cats.getString
                        (cursor_tmp_cats.getColumnIndex("item")));

            } while (cursor_tmp_cats.moveToNext());
        }
        cursor_tmp_cats.close();

        coordinatorLayout = findViewById(R.id.myCoordinatorLayout);

        FloatingActionButton fab = findViewById(R.id.floatingButtonCat);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding is blocked when free data space is too low. This uses a different storage
                // check from the rename path.
                if (!StorageUtils.hasFreeDataSpace()) {
                    AlertDialog.Builder errorDialog = new AlertDialog.Builder(context);
                    errorDialog.setTitle(getResources().getString(R.string.not_enough_storage));
                    errorDialog.setMessage("Free up space on your device!")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    errorDialog.setCancelable(false);
                    AlertDialog alrtDialog = errorDialog.create();
                    alrtDialog.show();
                } else {
                    // Maximum number of notebooks reached, new notebooks not allowed
                    if (categories.size() >= maxCategories) {
                        showErrorDialog(
                                getResources().getString(R.string.cat_max_num));
                    } else {
                        final AlertDialog.Builder aDialog = new AlertDialog.Builder(context);
                        aDialog.setTitle(getResources()
                                .getString(R.string.BtnAddCat));
                        // Layout holding the input field
                        LinearLayout layout = new LinearLayout(context);
                        layout.setOrientation(LinearLayout.VERTICAL);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(10, 10, 10, 10);
                        // Set up the input
                        final EditText text = new EditText(context);
                        text.setLayoutParams(params);
                        text.setHint(getResources().getString(R.string.hintTxtItemCat));
                        text.setHintTextColor(getResources().getColor(R.color.blue_grey));
                        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength),
                                InputFilters.FILENAME_FILTER, InputFilters.SINGLE_LINE_FILTER});
                        layout.addView(text, params);
                        aDialog.setView(layout);
                        aDialog
                                .setPositiveButton(
                                        "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                newCatName = text.getText().toString()
                                                        .trim().replaceAll("(?m)^[ \t]*\r?\n", ""); //Remove surrounding spaces and blank lines
                                                if (TextUtils.isEmpty(newCatName)) {
                                                    showErrorDialog(getResources()
                                                            .getString(R.string.cat_empty));
                                                } else if (categories.contains(newCatName)) {
                                                    showErrorDialog(
                                                            newCatName
                                                                    + " "
                                                                    + getResources()
                                                                    .getString(R.string.item_ins));
                                                } else {
                                                    // The row is stored first, then appended to the
                                                    // list. The adapter is told about a single insert at
                                                    // the old size, so with 3 categories the new one is
                                                    // reported at index 3.
                                                    insertCategory(newCatName);
                                                    int curSize = categories.size();
                                                    categories.add(newCatName);
                                                    adapter.notifyItemInserted(curSize);
                                                    // Needed because the first category switches the
                                                    // screen from the empty text to the list.
                                                    showListOrEmptyText();
                                                    // Emptying the word edit text box
                                                    text.setText("");
                                                }
                                            }
                                        });
                        aDialog
                                .setNegativeButton(
                                        getResources().getString(
                                                R.string.negative_button),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                        // Showing Alert Message
                        aDialog.show();
                    }
                }
            }
        });

        // The adapter is attached after the provider load, so the first layout already sees the
        // filled list.
        recyclerView.setAdapter(adapter);
        showListOrEmptyText();
    }

    // When there are no categories, an empty textview
    // shows that the list of categories is empty.
    private void showListOrEmptyText() {
        // Looks the views up on each call instead of keeping fields. It is called after the layout
        // is set, from onCreate, from the add dialog, and from onResume.
        RecyclerView recyclerView = findViewById(R.id.rvAnimals);
        TextView emptyText = findViewById(R.id.empty_view);
        if (categories.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_listcat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Click on a specified icon.
        switch (item.getItemId()) {
            case R.id.rem_sel_cat:
                openRemoveCategories();
                return true;
            case R.id.reord_cat:
                reorderCategories();
                return true;
            case R.id.info_app:
                showInfoDialog();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Remove needs at least one category and reorder needs at least two. The info item is
        // always shown.
        int sizeList = categories.size();
        // Gets references to the menu items in the action bar.
        final MenuItem rem_selCat = menu.findItem(R.id.rem_sel_cat);
        final MenuItem reordCat = menu.findItem(R.id.reord_cat);
        final MenuItem infoApp = menu.findItem(R.id.info_app);
        // Hides the items that need more categories than there are.
        if (sizeList >= 1) {
            rem_selCat.setVisible(true);
        } else {
            rem_selCat.setVisible(false);
        }
        if (sizeList >= 2) {
            reordCat.setVisible(true);
        } else {
            reordCat.setVisible(false);
        }
        infoApp.setVisible(true);
        // Returning true lets the menu be displayed.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads all rows sorted by item and keeps only those whose level column reads "2". So
        // after any return to this screen, categories appear in alphabetical order, including
        // changes made by the remove and reorder screens.
        Uri mCats = Uri.parse("content://com.selvivex.android.txts2tex.provider.Level/items");
        String order = "item";
        Cursor cursor_tmp = getContentResolver().query(mCats, null,null,null, order);
        categories.clear();
        if (cursor_tmp.moveToFirst()) {
            do {
                String level_tmp = cursor_tmp.getString(cursor_tmp.getColumnIndex("level"));
                if (level_tmp.equals(Integer.toString(2))) {
                    categories.add(cursor_tmp.getString(cursor_tmp.getColumnIndex("item")));
                }
            } while (cursor_tmp.moveToNext());
        }
        if (!cursor_tmp.isClosed()) {
            cursor_tmp.close();
        }
        // Refreshes the whole list, because any row may have changed while another activity was in
        // front.
        adapter.notifyDataSetChanged();
        showListOrEmptyText();

    }
}
