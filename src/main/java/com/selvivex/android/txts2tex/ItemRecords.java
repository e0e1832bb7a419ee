/*
 * Static helpers that write rows to the items content provider and read them back, with the level
 * column telling record kinds apart: 2 for plain items, 1 for reminders and 0 for category items.
 * Keys are built by joining parts with "|", so a read must rebuild exactly the text the insert
 * stored. The two getters run the same exact-match query on the item column, read one column of
 * the first row returned, and close the cursor before returning.
 */
package com.selvivex.android.txts2tex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class ItemRecords {
	
	/**
	 * Separator used inside stored keys, e.g. "Home", "Week" and "Buy milk" become "Home|Week|Buy
	 * milk".
	 */
	private static String SEPARATOR = "|";
	
	//-- add item record at level 2
	public static void addItem(Context v, String item) {
		// The item text is stored as given, with an empty note.
		ContentValues cv = new ContentValues();
		cv.put("item", item); 
		cv.put("note", "");
		cv.put("level", 2);
		v.getContentResolver().insert(ItemProvider.CONTENT_URI, cv);
	}
	
	//-- add reminder record
	public static void addReminder(Context v, String page, String section,
			String item, String note, String remdate, long creadate,
			int remstatus, String note_ext) {
		ContentValues cv = new ContentValues();
		// The joined page|section|item form is the same one that getCreateDate and getRemindDate
		// query for.
		cv.put("item", page + SEPARATOR + section + SEPARATOR + item); 
		cv.put("note", note);		
		cv.put("remdate", remdate);
		cv.put("creadate", creadate);  
		cv.put("level", 1);
		cv.put("remstatus", remstatus);
		cv.put("note_ext", note_ext);
		v.getContentResolver().insert(ItemProvider.CONTENT_URI, cv);
	}
	//-- add item record at level 0
	public static void addCategoryItem(Context v, String item, String category) {
		// Stores item before category, e.g. "Call" and "Work" become "Call|Work".
		ContentValues cv = new ContentValues();
		cv.put("item", item + SEPARATOR + category);
		cv.put("note", "");
		cv.put("level", 0);
		v.getContentResolver().insert(ItemProvider.CONTENT_URI, cv);
	}
	
	//-- get item creation date
	public static long getCreateDate(Context v, String page, String section, 
			                         String item) {
		
		Cursor c = null;
		String cont_user = "content://com.selvivex.android.txts2tex.provider.Level/items";
		Uri uri = Uri.parse(cont_user);
		String[] projection = new String[] {"id", "item", "level", "remdate", "creadate", "note"};
		// There is no level filter, so any row with matching text counts; if several match, only
		// the first one the provider returns is read.
		c = v.getContentResolver().query(uri, projection, " item = ?", 
      		 new String[] {page + SEPARATOR + section + SEPARATOR + item}, null);
		// With no matching row or no cursor, the creation date is 0.
		long creadate = 0;
		if (c != null && c.moveToFirst()) {	
		  creadate = c.getLong(c.getColumnIndex("creadate"));
		}
		// The cursor is closed on both paths, including when no row matched.
		if (c != null && !c.isClosed()) {
			c.close();
		}
		
		return creadate;
	}

	//-- get reminder date, if any
	public static String getRemindDate(Context v, String page, String section, 
			                           String item) {
		

		Cursor c = null;
		
		String cont_user = "content://com.selvivex.android.txts2tex.provider.Level/items";
		Uri uri = Uri.parse(cont_user);		
		String[] projection = new String[] {"id", "item", "level", "remdate", "creadate", "note"};
		c = v.getContentResolver().query(uri, projection, " item = ?", 
         		 new String[] {page + SEPARATOR + section + SEPARATOR + item}, null);
		// With no matching row or no cursor, there is no reminder date.
		String remDate = null;
		if (c != null && c.moveToFirst()) {	
			// Yields null when the matching row has no stored remdate.
			remDate = c.getString(c.getColumnIndex("remdate"));
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}		
		return remDate;		
	}
}
