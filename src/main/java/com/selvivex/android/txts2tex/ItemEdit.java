/*
 * Edits one level-1 reminder row whose item column holds the key "course|unit|item", while rows
 * with the same key behind a "hDdN|" prefix count as hidden. onCreate reads the course, unit, page
 * and position from the intent extras. It then scans every provider row to collect the sibling
 * item names and the edited row's note and date. save checks the edited text and takes one of
 * three paths: a name clash with another visible item, a plain rename, or the restore of a hidden
 * row with that name. Each path ends with finish(), apart from the Cancel buttons. The options
 * menu deletes the row by the same key, or calls save.
 */
package com.selvivex.android.txts2tex;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.tex.StorageUtils;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class ItemEdit extends AppCompatActivity {
	
	/**
	 * Joins course, unit and item into one key, e.g. "Math", "U1", "Sum" give "Math|U1|Sum". It is
	 * also the only character charFilter rejects, and updateReminder splits keys with the regex
	 * "\\|", which matches this literal.
	 */
	private static String SEPARATOR = "|";
	/**
	 * The activity itself, kept so that anonymous listeners can build dialogs and intents with it.
	 */
	final Context context = this;
	private EditText itemEditText;
	private EditText noteEditText;
	private TextView dateTimeView;
	private String unit;
	private String course;
	/**
	 * Item text as received in extra "pKW1"; it stays the lookup key for rename and delete after
	 * the field is edited.
	 */
	private String originalItem;
	private String note = "";
	/**
	 * Bare names of every level-1 row for this course and unit, in provider order (by id); save
	 * expects index itemPosition to be the edited item.
	 */
	private ArrayList<String> items = new ArrayList<String>();
	private ArrayList<String> pendingItems = new ArrayList<String>();
	private int pageNumber;
	private int itemPosition;
	/**
	 * Shown as the date when no row matches originalItem.
	 */
	private String reminderDate = " ";
	String previousItem = null;
	/**
	 * Kept in fields because the dialog listeners in save read them after save has returned.
	 */
	String newItem= null;
	String newNote = null;
	
	/**
	 * Applied through InputFilter.LengthFilter in onCreate.
	 */
	private int maxItemLength = 100; // maximum chars allowed in item field
	private int maxNoteLength = 1000; // maximum chars allowed in note field
	
	   
	/**
	 * Reads the database file directly by its absolute path, not through ItemProvider, and counts
	 * rows of any level whose item equals the hidden key; one or more gives true.
	 */
	public static boolean existsItem(String course, String unit, String item) {

	    // Open database
	    String path = Environment.getDataDirectory().getAbsolutePath() + "/data/com.selvivex.android.txts2tex/databases/LevelReminder";
	    SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null,SQLiteDatabase.OPEN_READONLY);

	    // Query existence of the hidden item
	    String Query = "Select * from levTable where item=?";
	    // Example: course "Math", unit "U1", item "Sum" give the parameter "hDdN|Math|U1|Sum".
	    String[] params = {"hDdN"+SEPARATOR+course+SEPARATOR+unit+SEPARATOR+item};
	    Cursor cursor = db.rawQuery(Query,params);
	    int cnt = cursor.getCount();

	    // Close cursor and database
	    cursor.close();
	    db.close();

	    if (cnt > 0) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Item field filter that rejects the separator character
	 */
	
	private InputFilter charFilter = new InputFilter() {
		
		// Validate input characters
	    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

	    	// Checks only the inserted range start..end. Returning "" drops the whole insertion,
	    	// so pasting "a|b" inserts nothing. Returning null keeps the text as typed.
	    	for (int i = start; i < end; i++) {
	    		
	    		char c = source.charAt(i); 
				
				if (SEPARATOR.contains(Character.toString(c))) {
					
					AlertDialog.Builder simple_dialog = new AlertDialog.Builder(context);
			        // The title names the rejected character after the localized message.
			        simple_dialog.setTitle(getResources().getString(R.string.not_all_char) + "  " + Character.toString(c));
			        simple_dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
			        public void onClick(DialogInterface dialog, int arg1) {
							
							dialog.cancel();
			            }
			        });
			        simple_dialog.show();
					return "";
				}
	    	}
	    	return null;
	    }
	};
	
	/**
	 * On low storage nothing is written and OK closes the activity. An empty item returns before
	 * any dialog; the plain rename starts MainActivity and returns early. The clash and hidden
	 * paths only configure builder, which the last line of the method shows.
	 */
	private void save() {
		
		AlertDialog.Builder builder;
		
		if (!StorageUtils.hasFreeDataSpaceAlt()) {
			
			builder = new AlertDialog.Builder(this);		       
			
			// set dialog title and message   
	        builder.setTitle(getResources().getString(R.string.not_enough_storage));
	        builder.setMessage("Free up space on your device!");
	        builder.setCancelable(false)
	        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,int id) {

	          		finish();
	            }
	        });
	        builder.setCancelable(false);
		}
		
		else{
			
	      // Hide keyboard
			InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Closes the keyboard before any Snackbar, Toast or dialog appears.
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			
			// Get contents to save
			newItem = itemEditText.getText().toString();
	        newNote = noteEditText.getText().toString();
			
	        // if item text empty
	 		if (TextUtils.isEmpty(newItem.trim())) {
	 			Snackbar.make(getWindow().getDecorView(), getResources().getString(R.string.item_empty), Snackbar.LENGTH_LONG).show();
	 			return;
	 		}
	 		
		        // if any duplication
		        if (items.contains(newItem) && itemPosition != items.indexOf(newItem)){ 
		        	
		        	builder = new AlertDialog.Builder(this);
		       
		            // set dialog title and message
		            builder.setTitle(newItem+" "+getResources().getString(R.string.item_ins));
		            builder.setMessage(getResources()
		                    .getString(R.string.ok_rep)).setCancelable(
		                    false)
		                    .setPositiveButton("OK",
		                            new DialogInterface.OnClickListener() {
		                                public void onClick(
		                                        DialogInterface dialog,
		                                        int id) {
		                                    
		                                	// updateReminder writes the key course|unit|newItem.
		                                	// Because item is UNIQUE ON CONFLICT REPLACE, the row
		                                	// that already holds that key is replaced by the
		                                	// edited one.
		                                	items.set(itemPosition, newItem);
		            	                	updateReminder(originalItem, newItem, newNote);
		            	                	
		                                    dialog.cancel();
		                        			
		                        			Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_rep), Toast.LENGTH_LONG).show();
		                        	        finish();
		                                }
		                            })
		                    .setNeutralButton(
		                            getResources()
		                                    .getString(
		                                            R.string.discard_button),
		                            new DialogInterface.OnClickListener() {
		                                public void onClick(
		                                        DialogInterface dialog,
		                                        int which) {
		                                    // Discard leaves the database untouched and closes the
		                                    // editor.
		                                    dialog.cancel();
		                                    
		                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_disc), Toast.LENGTH_SHORT).show();
		    								finish();
		                                }
		                            })
		                    .setNegativeButton(
		                            getResources()
		                                    .getString(
		                                            R.string.negative_button),
		                            new DialogInterface.OnClickListener() {
		                                // Cancel only closes the dialog, so the editor stays open
		                                // for more changes.
		                                public void onClick(DialogInterface dialog,int which) {
		                                dialog.cancel();
		                            }
		                    })
		            ;
		        }	
		        else if (!existsItem(course, unit, newItem)) {   //No duplication and No hidden item
		        	
		        	items.set(itemPosition, newItem);
	            	updateReminder(originalItem, newItem, newNote);
            	
	        		Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_sav), Toast.LENGTH_LONG).show();
	                // Returns to MainActivity with the page and course it was opened with, under
	                // the same extra keys that onCreate reads.
	                Intent homeIntent = new Intent(context, MainActivity.class);
	                homeIntent.putExtra("pmPage", pageNumber);
	                homeIntent.putExtra("pKW2", course);
	                startActivity(homeIntent);
	                finish();
	                return;
		        }
		        else{  //No duplication but hidden item
		        	 // Visible name is free but a hidden row "hDdN|course|unit|newItem" exists.
		        	 builder = new AlertDialog.Builder(this);
        		       
		            // set dialog title and message
		            builder.setTitle(newItem+" "+getResources().getString(R.string.item_hid));
		            builder.setMessage(getResources()
		                    .getString(R.string.ok_rep_hid)).setCancelable(
		                    false)
		                    .setPositiveButton("OK",
		                            new DialogInterface.OnClickListener() {
		                                public void onClick(
		                                        DialogInterface dialog,
		                                        int id) {
		                                    
		                                	// Restores the hidden row for the new name and
		                                	// copies the edited note onto it. The visible row
		                                	// under the old name is then deleted, unless the
		                                	// restored row took that name.
		                                	updateNote(newItem,newNote);

		                    			    Uri uri = Uri
		                    			            .parse(ItemProvider.URL);

		                    			   // Removes the visible row under the old name.
		                    			   if (!newItem.equals(originalItem)) getContentResolver().delete(
		                    			        uri,
		                    			        "item=? AND level=?",
		                    			        new String[] {
		                    			            course
		                    			                    + SEPARATOR
		                    			                    + unit
		                    			                    + SEPARATOR
		                    			                    + originalItem,
		                    			            "1" });
		                    			    
		                                    dialog.cancel();
		                        			
		                        			Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_rep_hid), Toast.LENGTH_LONG).show();
		                        	        finish();
		                                }
		                            })
		                    .setNeutralButton(
		                            getResources()
		                                    .getString(
		                                            R.string.discard_button),
		                            new DialogInterface.OnClickListener() {
		                                public void onClick(
		                                        DialogInterface dialog,
		                                        int which) {
		                                    dialog.cancel();
		                                    
		                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_disc), Toast.LENGTH_SHORT).show();
		    								finish();
		                                }
		                            })
		                    .setNegativeButton(
		                            getResources()
		                                    .getString(
		                                            R.string.negative_button),
		                            new DialogInterface.OnClickListener() {
		                                public void onClick(DialogInterface dialog,int which) {
		                                dialog.cancel();
		                            }
		                    })
		            ;
		        }
		}
		// show it
		builder.create().show();
	}
    
	/**
	 * Update Reminder only for item change
	 * */
	public void updateReminder(String originalItem, String newItem, String note) {
		
		// Scans all rows for level "1" and the exact key built from the course and unit fields
		// plus the parameter originalItem. It then rewrites that row's key, note and level through
		// the provider. The parameters shadow the fields of the same names.
		ContentValues values = new ContentValues();
		
		Uri uri = Uri.parse(ItemProvider.URL);

	    // ItemProvider.query ignores this sort order and always sorts by id.
	    Cursor cursor = getContentResolver().query(uri, null,
	            null, null,
	            ItemProvider.ITEM);
	    String code;
	    String itemInTable;

	    if (cursor.moveToFirst()) {
	        do{

	        	itemInTable = cursor.getString(cursor.getColumnIndex(ItemProvider.ITEM));
	            // level is a TEXT column, so it is compared with the string "1".
	            code = cursor.getString(cursor.getColumnIndex(ItemProvider.LEVEL));

	            // If same item, update item and note
	            if(code.equals("1") && itemInTable.equals(course+SEPARATOR+unit+SEPARATOR+originalItem)){
	            	// Example: "Math|U1|Sum" splits into ["Math","U1","Sum"], and the new key
	            	// becomes "Math|U1|" plus newItem.
	            	String[] words = itemInTable.split("\\|");
	            	String prefix = words[0];
	            	String levelV = words[1];
	            	
	            	values.put(ItemProvider.ITEM, prefix+SEPARATOR+levelV+SEPARATOR+newItem);
	            	values.put(ItemProvider.NOTE, note);
	            	// The integer 1 is stored as text "1" because of the column's TEXT affinity,
	            	// so later comparisons with "1" still match.
	            	values.put(ItemProvider.LEVEL, 1);
	            	
	            	// Update through the provider
					getContentResolver().update(
							ItemProvider.CONTENT_URI,
							values,
							"item=? AND level=?",
							new String[] { itemInTable, "1" });
					
	            	
	            }
	        } while (cursor.moveToNext());
	    }
	    cursor.close();
	}
	
	/**
	 * Update Hidden Reminder
	 * */
	public void updateNote(String originalItem, String note) {
			
		// Same scan as updateReminder, but for the hidden key "hDdN|course|unit|originalItem". The
		// row is restored under the visible key "course|unit|originalItem" with the new note. save
		// passes the new item text as originalItem.
		ContentValues values = new ContentValues();
		
		Uri uri = Uri.parse(ItemProvider.URL);

	    // A full table scan, as in updateReminder, since the key is matched in Java rather than in
	    // the selection.
	    Cursor cursor = getContentResolver().query(uri, null,
	            null, null,
	            ItemProvider.ITEM);
	    String code;
	    String itemInTable;

	    if (cursor.moveToFirst()) {
	        do{

	        	itemInTable = cursor.getString(cursor.getColumnIndex(ItemProvider.ITEM));
	            code = cursor.getString(cursor.getColumnIndex(ItemProvider.LEVEL));

	            // If same hidden item, update note
	            if(code.equals("1") && itemInTable.equals("hDdN"+SEPARATOR+course+SEPARATOR+unit+SEPARATOR+originalItem)){
	            	
	            	// Dropping the "hDdN|" prefix makes the row visible. If a visible row already
	            	// has that key, ON CONFLICT REPLACE removes it during this update.
	            	values.put(ItemProvider.ITEM, course+SEPARATOR+unit+SEPARATOR+originalItem);
	            	values.put(ItemProvider.NOTE, note);
	            	values.put(ItemProvider.LEVEL, 1);
	            	
	            	// Update through the provider
					getContentResolver().update(
							ItemProvider.CONTENT_URI,
							values,
							"item=? AND level=?",
							new String[] { itemInTable, "1" });
	            	
	            }
	        } while (cursor.moveToNext());
	    }
	    cursor.close();
	}
	
	// Back button in device
	@Override
	public void onBackPressed() {
		
		// super.onBackPressed is not called, so the back key closes the editor only through the
		// finish() calls reached from save.
		save();
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Retrieve data from main activity
	    Bundle extras = getIntent().getExtras();
	    // Both default to 0 when the extra is absent.
	    pageNumber = getIntent().getIntExtra("pmPage", 0);
	    itemPosition = getIntent().getIntExtra("pmpos", 0);
	    unit = extras.getString("pKW0");
	    originalItem = extras.getString("pKW1");
	    course = extras.getString("pKW2");
	    
	    // Target items to be updated or deleted
	    Uri uri = Uri.parse(ItemProvider.URL);

	    Cursor cursor = getContentResolver().query(uri, null,	
	            null, null,
	            ItemProvider.ITEM);
	    String code;
	    String itemInTable;
	    
	    // items is filled only here. note and reminderDate keep their defaults when no row matches
	    // originalItem.
	    items.clear();
	    note = "";
	    
	    if (cursor.moveToFirst()) {
	    	
	        do{
	        	code = cursor.getString(cursor.getColumnIndex(ItemProvider.LEVEL));
	        	itemInTable = cursor.getString(cursor.getColumnIndex(ItemProvider.ITEM));
	        	
	        	// Level 1 items of the current course and unit
	        	if(code.equals("1") && itemInTable.startsWith(course + SEPARATOR + unit + SEPARATOR)) {

		               // Strips the prefix to the bare name, e.g. "Math|U1|Sum" becomes "Sum".
		               items.add(cursor.getString(cursor.getColumnIndex(ItemProvider.ITEM)).replace(course + SEPARATOR + unit + SEPARATOR, ""));

				       // Retrieve note
		               if (itemInTable.equals(course + SEPARATOR + unit + SEPARATOR + originalItem)) {
						// Taken only from the row whose key matches originalItem exactly.
						note = cursor.getString(cursor.getColumnIndex(ItemProvider.NOTE));
				        reminderDate = cursor.getString(cursor.getColumnIndex(ItemProvider.REMDATE));
		               }
	        	}
	        	
	        } while (cursor.moveToNext());
	    }
	    cursor.close();
		
	    // Inflate current activity
		setContentView(R.layout.edit_item);
		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar); // set Toolbar as Action Bar
		
		//Enable navigation up click
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// The toolbar's up arrow runs save instead of plain navigation.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
	        @Override
	        public void onClick(View v) {
	            // Save edit
	    	   save();
	        }
	    });
		
		// No app title
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		itemEditText = findViewById(R.id.curr_item);
		noteEditText = findViewById(R.id.item_note);
		
		itemEditText.setText(""+originalItem);
		
		// The length cap applies together with charFilter, so separator checks and the
		// 100-character limit both govern typing and pasting.
		itemEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxItemLength), charFilter});
		
		noteEditText.setHint(getResources().getString(R.string.hintTxtNote));
		noteEditText.setText(note);
		// The note has only the length cap and may contain the separator, because it is stored in
		// its own column.
		noteEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxNoteLength)});
		
		dateTimeView = findViewById(R.id.date_time_view);
		// Shows the stored remdate text as read, or " ".
		dateTimeView.setText(reminderDate);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu){
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.editor_options_menu, menu);	
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item){
		
		int id = item.getItemId();
		
		switch (id) {
	    // Deletion waits for OK. Cancel dismisses the dialog and keeps the editor open.
	    case R.id.menu_delete: // Delete after confirmation
	    	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        
	        // set delete dialog title and message
	        builder.setTitle(getResources().getString(R.string.ad_delete_item));
	        builder.setMessage(getResources()
	                .getString(R.string.ok_delete))
	                .setCancelable(false)
	                .setPositiveButton("OK",
	                        new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog,
	                                    int id) {
	                            		Uri uri = Uri.parse(ItemProvider.URL);

	                            		   // Deletes only the visible level-1 row for this exact
	                            		   // key; a hidden "hDdN|" row with the same name is left
	                            		   // in place.
	                            		   getContentResolver().delete(
	                            		        uri,
	                            		        "item=? AND level=?",
	                            	            new String[] {course+SEPARATOR+unit+SEPARATOR+ originalItem,
	                            	            "1"});
	                            		   
	                            		   // Go back to the previous activity
	                            		   finish();
	                            		   
	                       	  			// finish() only marks the activity as finishing, so this
	                       	  			// intent is still started afterwards with the page and
	                       	  			// course extras.
	                       	  			Intent intent = new Intent(context, MainActivity.class);
	                       	  			intent.putExtra("pmPage", pageNumber);
	                       	            intent.putExtra("pKW2", course);
	                       	  			startActivity(intent);
	                            }
	                        })
	                .setNegativeButton(
	                        getResources()
	                                .getString(
	                                        R.string.negative_button),
	                        new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog,int which) {
	                                dialog.dismiss();
	                            }
	                    });
	        
	        // show it
	        builder.create().show();
	      break;
	      case R.id.menu_save: //Save note
	    	  // Same path as the back key and the up arrow.
	    	  save();
	      break;
		}
		// Falls through to the superclass for every item, handled or not.
		return super.onOptionsItemSelected(item);
	}
}
