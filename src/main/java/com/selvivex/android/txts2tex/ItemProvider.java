package com.selvivex.android.txts2tex;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.tex.ReminderItem;

import java.util.HashMap;

/**
 * Content provider over levTable with one URI for the collection and one per id. Rows are keyed by
 * the unique item text, and level is stored as text.
 */
public class ItemProvider extends ContentProvider {

	// fields for my content provider
	public static final String PROVIDER_NAME = "com.selvivex.android.txts2tex.provider.Level";
	public static final String URL = "content://" + PROVIDER_NAME + "/items";
	static final Uri CONTENT_URI = Uri.parse(URL);

	// fields for the database
	public static final String ID = "id";
	public static final String ITEM = "item";
	public static final String LEVEL = "level";
	public static final String NOTE = "note";
	public static final String REMDATE = "remdate";
	public static final String CREADATE = "creadate";
	public static final String REMSTATUS = "remstatus";
	public static final String NOTEEXT = "note_ext";
	
	// integer values used in content URI
	static final int ITEMS = 1;
	static final int ITEM_ID = 2;

	static final UriMatcher uriMatcher;

	// maps content URI "patterns" to the integer values that were set above
	static {

		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// "#" matches digits only, so the id segment later pasted into SQL is numeric.
		uriMatcher.addURI(PROVIDER_NAME, "items", ITEMS);
		uriMatcher.addURI(PROVIDER_NAME, "items/#", ITEM_ID);
	}
	
	private SQLiteDatabase database;
	ItemLookup dbHelper;

  static final String[] columns = new String[] { ID, ITEM, LEVEL, NOTE,
      REMDATE, CREADATE, REMSTATUS, NOTEEXT };

	@Override
	public boolean onCreate() {
		Context context = getContext();
		dbHelper = new ItemLookup(context);
		// The writable database is opened once, and every provider call shares it.
		database = dbHelper.getWritableDatabase();
		// LIKE matches case as the UNIQUE item key and the duplicate checks do.
		database.execSQL("PRAGMA case_sensitive_like = true");
    return (database == null) ? false : true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(ItemLookup.ITEM_TABLE);

		switch (uriMatcher.match(uri)) {
		case ITEMS:
			qb.setProjectionMap(projectionMap);
			break;
		case ITEM_ID: // if query by a single "1 row" only
			// The id is pasted into the WHERE clause. Only digits reach here because of the "#"
			// pattern.
			qb.appendWhere(ID + "=" + uri.getLastPathSegment());
			break;
    default:
      throw new IllegalArgumentException("Unknown URI " + uri);
    }

		// rows are always ordered by id
		String order = ID;
		if (order == "")
			order = ITEM;
		// The caller's sortOrder is never used: callers that pass ITEM still get rows in id order.
		Cursor c = qb.query(database, projection, selection, selectionArgs,
				null, null, order);
		
		// register to watch a content URI for changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		// Under UNIQUE(item) ON CONFLICT REPLACE, inserting an existing item deletes the old row,
		// and the new row gets a fresh id. insert returns -1 on failure, which the check below
		// turns into an exception.
		long row = database.insert(ItemLookup.ITEM_TABLE, "", values);

		if (row > 0) {
			Uri _uri = ContentUris.withAppendedId(CONTENT_URI, row);
			getContext().getContentResolver().notifyChange(_uri, null);
			return _uri;
		}
		throw new SQLException("Fail to add a new record into " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		
		int count = 0;

		switch (uriMatcher.match(uri)) {
		case ITEMS:
			count = database
					.delete(ItemLookup.ITEM_TABLE, selection, selectionArgs);
			break;
		case ITEM_ID:
			String id = uri.getLastPathSegment();
			// The caller's selection is wrapped in parentheses and ANDed with the id, so an OR
			// inside it cannot reach other rows. Example: id 5 with "level=?" gives "id = 5 AND
			// (level=?)".
			count = database.delete(ItemLookup.ITEM_TABLE,
					ID + " = " + id
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI " + uri);
		}
		// Listeners are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		int count = 0;

		switch (uriMatcher.match(uri)) {
		case ITEMS:
			// An update that sets item to a value another row holds replaces that row, per the
			// table's conflict clause.
			count = database.update(ItemLookup.ITEM_TABLE, values, selection,
					selectionArgs);
			break;
		case ITEM_ID:
			// Same id-and-selection combination as in delete.
			count = database.update(ItemLookup.ITEM_TABLE, values, ID
					+ " = "
					+ uri.getLastPathSegment()
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
							+ ')' : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {

		switch (uriMatcher.match(uri)) {
		case ITEMS:
			// Get all items
			return "vnd.android.cursor.dir/vnd.example.items";
		case ITEM_ID:
			// Get a particular item
			return "vnd.android.cursor.item/vnd.example.items";
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}
	
	private static HashMap<String, String> projectionMap;
	
	
	/**
	 * Creates and migrates levTable. The file name LevelReminder is also hard-coded in
	 * ItemEdit.existsItem.
	 */
	public static class ItemLookup extends SQLiteOpenHelper {
		
		static final String DATABASE_NAME = "LevelReminder";
		static final String ITEM_TABLE = "levTable";
		/**
		 * Raising VERSION makes SQLiteOpenHelper call onUpgrade with the old number.
		 */
		static final int VERSION = 3;
		private Context appContext;
		
		/**
		 * UNIQUE(item) ON CONFLICT REPLACE makes item the real key: any insert or update that
		 * reuses an item name removes the earlier row. level is TEXT, so callers compare it with
		 * "1".
		 */
		static final String CREATE_TABLE = " CREATE TABLE "
				+ ITEM_TABLE
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ " item TEXT NOT NULL, "
				+ " note TEXT, "
				+ " remdate TEXT, "
				+ " creadate INTEGER, "
				+ " level TEXT NOT NULL, "
				+ "remstatus INTEGER, " 
				+ " note_ext TEXT, " 
				+ " UNIQUE(item) ON CONFLICT REPLACE);";

		public ItemLookup(Context context) {
			super(context, DATABASE_NAME, null, VERSION);
			appContext = context.getApplicationContext();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE);
		}
		
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Log if data to be destroyed

			Log.w(ItemLookup.class.getName(), "Upgrading database from version " + 
			oldVersion + " to " + newVersion + ". Old data will be destroyed");
			// Version 1 falls through to the version 2 statements. ALTER TABLE ADD keeps existing
			// rows, with NULL in the new columns.
			switch (oldVersion) {
			case 1:
				db.execSQL("ALTER TABLE " + ITEM_TABLE + " ADD note TEXT");
			case 2:
				db.execSQL("ALTER TABLE " + ITEM_TABLE + " ADD remdate TEXT");
				db.execSQL("ALTER TABLE " + ITEM_TABLE + " ADD creadate INTEGER");
				db.execSQL("ALTER TABLE " + ITEM_TABLE + " ADD remstatus INTEGER");
				db.execSQL("ALTER TABLE " + ITEM_TABLE + " ADD note_ext TEXT");
				break;
			}
		}
		
		  /**
		   * Sets note_ext to ".txt" on the row whose item equals doc_name; if no row matches,
		   * nothing changes. Closes the database it opened.
		   */
		  public void setTxtExtension(String doc_name){

              // 1. get reference to readable DB
              SQLiteDatabase db = this.getReadableDatabase();

              ContentValues values = new ContentValues();
              values.put(NOTEEXT, ".txt");

              // 2. set ".txt" extension for doc_name
              db.update(ITEM_TABLE, //table
                  values, // column/value
                  " " + ITEM + " = ?", // selection
                  new String[] { doc_name }); 

              // 3. close
              db.close();           
        }
		
		/**
	     * Delete reminder
	     * */
	    public void deleteItem(ReminderItem item) {
	     
	        // 1. get reference to writable DB
	        SQLiteDatabase db = this.getWritableDatabase();

	        // 2. delete
	        db.delete(ITEM_TABLE,
	                " " + ITEM + " = ?", // item col name
	                new String[] { String.valueOf(item.getItem()) }); 

	        // 3. close
	        db.close();     
	    }
	    
	    /**
	     * Get one reminder
	     * */
	    public ReminderItem getItemByName(String doc_name) {
	 
	        // 1. get reference to readable DB
	        SQLiteDatabase db = this.getReadableDatabase();
	 
	        // doc_name must match a row. With no match, moveToFirst leaves no current row and the
	        // reads below throw. Because item is unique, at most one row matches.
	        Cursor cursor = 
	        	db.query(ITEM_TABLE, // a. table
	                columns, // b. column names
	                " "+ ITEM + " = ?", // c. selections 
	                new String[] { doc_name }, // d. selections args
	                null, // e. group by
	                null, // f. having
	                null, // g. order by
	                null); // h. limit
	       
	        // 3. if we got results get the first one
	        if (cursor != null)
	            cursor.moveToFirst();
	 
	        // 4. build reminder object
	        ReminderItem item = new ReminderItem();
	        
	        item.setItemId(cursor.getInt(cursor.getColumnIndex(ItemProvider.ID)));
	        item.setItem(cursor.getString(cursor.getColumnIndex(ItemProvider.ITEM)));
	        item.setNote(cursor.getString(cursor.getColumnIndex(ItemProvider.NOTE)));
	        item.setRemDate((cursor.getString(cursor.getColumnIndex(ItemProvider.REMDATE))));
	        item.setCreaDate(cursor.getLong(cursor.getColumnIndex(ItemProvider.CREADATE)));
	        item.setLevel((cursor.getString(cursor.getColumnIndex(ItemProvider.LEVEL))));
	        item.setRemStatus(cursor.getInt(cursor.getColumnIndex(ItemProvider.REMSTATUS)));
	        item.setNoteExt(cursor.getString(cursor.getColumnIndex(ItemProvider.NOTEEXT)));

			if (!cursor.isClosed()){
				cursor.close();
			}
	 
	        // 5. return item
	        db.close();
	        return item;
	    }
	    
	    
	    public ReminderItem getItemByCreateDate(long timestamp) {
		 	 
	        // 1. get reference to readable DB
	        SQLiteDatabase db = this.getReadableDatabase();
	 
	        // Several rows can share a creadate, and with no order by, which one is returned is
	        // not defined. The long is bound as text, and creadate's INTEGER affinity lets it
	        // compare as a number. Example: 42 is bound as "42".
	        Cursor cursor = 
	        	db.query(ITEM_TABLE, // a. table
	                columns, // b. column names
	                " "+ CREADATE + " = ?", // c. selections 
	                new String[] { String.valueOf(timestamp) }, // d. selections args
	                null, // e. group by
	                null, // f. having
	                null, // g. order by
	                null); // h. limit
	       
	        // 3. build reminder object
	        ReminderItem item = new ReminderItem();
	        
	        // 4. if we got results, fill it from the first one; with none it stays empty
	        if (cursor.moveToFirst()) {
	            item.setItemId(cursor.getInt(cursor.getColumnIndex(ItemProvider.ID)));
	            item.setItem(cursor.getString(cursor.getColumnIndex(ItemProvider.ITEM)));
	            item.setNote(cursor.getString(cursor.getColumnIndex(ItemProvider.NOTE)));
	            item.setRemDate((cursor.getString(cursor.getColumnIndex(ItemProvider.REMDATE))));
	            item.setCreaDate(cursor.getLong(cursor.getColumnIndex(ItemProvider.CREADATE)));
	            item.setLevel((cursor.getString(cursor.getColumnIndex(ItemProvider.LEVEL))));
	            item.setRemStatus(cursor.getInt(cursor.getColumnIndex(ItemProvider.REMSTATUS)));
	            item.setNoteExt(cursor.getString(cursor.getColumnIndex(ItemProvider.NOTEEXT)));
	        }
	 
			if (!cursor.isClosed()){
				cursor.close();
			}
	        // 5. return item
	        db.close();
	        return item;
	    }
	    
	    
	    /**
	     * Matches the row by the object's own item name, so this cannot rename an item. ID in
	     * values also sets the row's id to the object's id. Returns the number of rows changed, 0
	     * or 1 because item is unique.
	     */
	    public int updateItem(ReminderItem item) {
	    	 
	        // 1. get reference to writable DB
	        SQLiteDatabase db = this.getWritableDatabase();
	 
	        // 2. create ContentValues to add key "column"/value
	        ContentValues values = new ContentValues();
	        
	        values.put(ItemProvider.ID, item.getItemId());
	        values.put(ItemProvider.ITEM, item.getItem());
	        values.put(ItemProvider.NOTE, item.getNote());
	        values.put(ItemProvider.REMDATE, item.getRemDate());
	        values.put(ItemProvider.CREADATE, item.getCreaDate());
	        values.put(ItemProvider.LEVEL, item.getLevel());
	        values.put(ItemProvider.REMSTATUS, item.getRemStatus());
	        values.put(ItemProvider.NOTEEXT, item.getNoteExt());
	        // 3. updating row
	        int i = db.update(ITEM_TABLE, //table
	                values, // column/value
	                " " + ITEM + " = ?", // selection
	                new String[] { String.valueOf(item.getItem()) }); 

	        // 4. close
	        db.close();
	        
	        return i;
	    }
	}
}
