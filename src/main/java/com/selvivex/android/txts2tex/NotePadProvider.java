/*
 * Exposes a SQLite table of notes through Android's ContentProvider interface, holding title, note
 * text, created and modified times and an nsize column. The static block builds the URI matcher
 * and column maps before any call. query, update, delete, getType and getStreamTypes all branch on
 * the same three match codes and reject any other URI with IllegalArgumentException. Reads and
 * writes go through one DatabaseHelper created in onCreate, and update, delete and a successful
 * insert call notifyChange so cursors registered by query can refresh. A single note can also be
 * streamed as plain text: openTypedAssetFile queries it, and openPipeHelper hands the cursor to
 * writeDataToPipe, which closes it.
 */
package com.selvivex.android.txts2tex;

import android.content.ClipDescription;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import app.tex.NotePadContract;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * 
 *
 * @Classe di definizione e creazione tabelle su database
 *
 * ------------------------------------------------------
 *
 */

public class NotePadProvider extends ContentProvider implements ContentProvider.PipeDataWriter<Cursor> {

    /**
     * Column order matters here, because writeDataToPipe reads index 1 as the note and index 2 as
     * the title.
     */
    private static final String[] PROJECTION =
            new String[]{"_id", "note", "title"};

    private static final UriMatcher URI_MATCHER;

    /**
     * Used by query for the NOTES and NOTE_ID URIs, and each client column name maps to the table
     * column of the same name.
     */
    private static HashMap<String, String> PROJECTION_MAP;

    /**
     * Used for the live-folder URI, exposing only _id and the title renamed as name.
     */
    private static HashMap<String, String> LIVE_FOLDER_MAP;

    private static final int NOTES = 1;
    private static final int NOTE_ID = 2;

    private static final int LIVE_FOLDER_NOTES = 3;

    private DatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {

        dbHelper = new DatabaseHelper(getContext());

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();

        qBuilder.setTables("notes");

        switch (URI_MATCHER.match(uri)) {
            case NOTES:
                qBuilder.setProjectionMap(PROJECTION_MAP);
                break;

            case NOTE_ID:
                qBuilder.setProjectionMap(PROJECTION_MAP);
                // For a path of notes/7, segment 1 is 7, so the restriction becomes _id=7, and the
                // # pattern in the matcher only lets numeric segments reach this case.
                qBuilder.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
                break;

            case LIVE_FOLDER_NOTES:
                qBuilder.setProjectionMap(LIVE_FOLDER_MAP);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        String orderBy;
        // With no sort order given, notes sort by the title minus its last four characters,
        // ignoring case, so intro.txt sorts as intro and Notes.tex as Notes.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "SUBSTR(title, 1,LENGTH(title)-4) COLLATE NOCASE";
        } else {
            orderBy = sortOrder;
        }

        SQLiteDatabase qDatabase = dbHelper.getReadableDatabase();

        Cursor results = qBuilder.query(qDatabase, projection, selection, selectionArgs, null, null, orderBy);

        // Registers the cursor for change notices on this URI, which the notifyChange calls in
        // insert, update and delete trigger.
        results.setNotificationUri(getContext().getContentResolver(), uri);
        return results;
    }

    @Override
    public String getType(Uri uri) {

        switch (URI_MATCHER.match(uri)) {

            case NOTES:
            case LIVE_FOLDER_NOTES:
                return "vnd.android.cursor.dir/vnd.txts2tex.note";

            case NOTE_ID:
                return "vnd.android.cursor.item/vnd.txts2tex.note";

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Looks up the row with exactly this title. It reports 0 when that row's stored note equals
     * newNote and 1 when it differs. When no row can be read it reports notFoundStatus, which the
     * count check sets to 2 for a title that has no row.
     */
    public int findNoteStatus(String title, String newNote) {

        int status = 1;
        int notFoundStatus = 0;

        SQLiteDatabase qDatabase = dbHelper.getReadableDatabase();

        Cursor cursor = qDatabase.rawQuery("Select * from notes where title=?", new String[] { title });

        if (cursor.getCount() <= 0) {
            cursor.close();
            notFoundStatus = 2;
        }

        cursor.moveToFirst();

        if (cursor.moveToFirst()) {
            String oldNote = cursor.getString(cursor.getColumnIndex("note"));

            if (newNote.equals(oldNote)) {
                status = 0;
            }
            else {
                status = 1;
            }
            cursor.close();
        }
        else {
            status = notFoundStatus;
        }

        return status;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {

        SQLiteDatabase qDatabase = dbHelper.getWritableDatabase();
        int count;
        String finalWhere;

        int updateStatus;
        switch (URI_MATCHER.match(uri)) {

            case NOTES:
                count = qDatabase.update(
                        "notes",
                        values,
                        where,
                        whereArgs
                );
                break;

            case NOTE_ID:
                finalWhere = "_id" + " = " + uri.getPathSegments().get(1);

                if (where != null) {
                    finalWhere += " AND " + where;
                }

                // Both title and note must be present in values, because toString is called on
                // each lookup and a missing key yields null.
                updateStatus = findNoteStatus(values.get("title").toString(),
                        values.get("note").toString());

                // The row is written only when the status is 2, and count returns that status code
                // rather than a number of rows, so callers of this case see 0, 1 or 2.
                if (updateStatus == 2) {
                    qDatabase.update(
                            "notes",
                            values,
                            finalWhere,
                            whereArgs
                    );
                }
                count = updateStatus;
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {

        SQLiteDatabase qDatabase = dbHelper.getWritableDatabase();
        int count;
        String finalWhere;

        switch (URI_MATCHER.match(uri)) {

            case NOTES:
                count = qDatabase.delete(
                        "notes",
                        where,
                        whereArgs
                );
                break;

            case NOTE_ID:
                // Extra caller conditions are ANDed onto the id match, so a where clause can only
                // narrow the deletion to that one row or to none.
                finalWhere = "_id" +
                        " = " + uri.getPathSegments().get(1);

                if (where != null) {
                        finalWhere = finalWhere + " AND " + where;
                }
                count = qDatabase.delete(
                        "notes",
                        finalWhere,
                        whereArgs
                    );
                    break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    public Uri insert(Uri uri, ContentValues initialValues) {

        ContentValues values;

        // Copying leaves the caller's ContentValues unchanged while the defaults below are added.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        // One timestamp serves both created and modified, so a new note's two times are equal
        // unless the caller supplies them.
        long now = System.currentTimeMillis();

        if (!values.containsKey("created")) {
            values.put("created", now);
        }

        if (!values.containsKey("modified")) {
            values.put("modified", now);
        }

        if (!values.containsKey("title")) {
            values.put("title", "");
        }

        if (!values.containsKey("note")) {
            values.put("note", "");
        }

        SQLiteDatabase qDatabase = dbHelper.getWritableDatabase();
        // Because the table uses UNIQUE(title) ON CONFLICT REPLACE, inserting a title that already
        // exists deletes the old row and stores the new one.
        long rowId = qDatabase.insert("notes", "note", values);

        // SQLiteDatabase.insert returns -1 on failure, so any non-positive id ends in
        // SQLException.
        if (rowId > 0) {

            Uri noteUri = ContentUris.withAppendedId(NotePadContract.notesPathUri, rowId);
            getContext().getContentResolver().notifyChange(noteUri, null);
            return noteUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {

        // Null here means either a collection URI or a filter that does not match text/plain, and
        // both cases fall through to the superclass.
        String[] mimeTypes = getStreamTypes(uri, mimeTypeFilter);

        if (mimeTypes != null) {
            Cursor c  = query(uri, PROJECTION, null, null, null);

            // The cursor must be positioned on the note's row before the pipe writer reads it, so
            // an empty result is closed and reported as FileNotFoundException.
            if (c == null || !c.moveToFirst()) {
                if (c != null) {
                    c.close();
                }
                throw new FileNotFoundException("Unable to query " + uri);
            }
            // openPipeHelper runs writeDataToPipe on a separate thread with this cursor, and the
            // length is unknown because the text is produced while it is being read.
            return new AssetFileDescriptor(
                    openPipeHelper(uri, mimeTypes[0], opts, c, this), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        }

        return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
    }

    @Override
    public String[] getStreamTypes(Uri uri, String mimeTypeFilter) {
        int match = URI_MATCHER.match(uri);
        switch (match) {
            case NOTE_ID:
                return textClipDescription.filterMimeTypes(mimeTypeFilter);

            case NOTES:
            case LIVE_FOLDER_NOTES:
                return null;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    static ClipDescription textClipDescription = new ClipDescription(null, new String[]{"text/plain"});

    public void writeDataToPipe(ParcelFileDescriptor output, Uri uri, String mimeType, Bundle opts,
            Cursor c) {
        FileOutputStream fout = new FileOutputStream(output.getFileDescriptor());
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(new OutputStreamWriter(fout, "UTF-8"));
            // Writes the title, then a blank line, then the note body, using PROJECTION indexes 2
            // and 1.
            pw.println(c.getString(2));
            pw.println("");
            pw.println(c.getString(1));
        } catch (UnsupportedEncodingException e) {
            Log.w("NotePadProvider", "Ooops", e);
        } finally {
            // The cursor is closed here on every path, since the caller hands it off once the pipe
            // starts.
            c.close();
            if (pw != null) {
                pw.flush();
            }
            try {
                fout.close();
            } catch (IOException e) {
            }
        }
    }

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        // Registers three paths under one authority: the whole collection, a single note by
        // numeric id, and the live-folder view.
        URI_MATCHER.addURI("com.selvivex.txts2tex.provider.NotePad", "notes", NOTES);

        URI_MATCHER.addURI("com.selvivex.txts2tex.provider.NotePad", "notes/#", NOTE_ID);

        URI_MATCHER.addURI("com.selvivex.txts2tex.provider.NotePad", "live_folders/notes", LIVE_FOLDER_NOTES);

        PROJECTION_MAP = new HashMap<String, String>();

        PROJECTION_MAP.put("_id", "_id");

        PROJECTION_MAP.put("title", "title");

        PROJECTION_MAP.put("note", "note");

        PROJECTION_MAP.put("created", "created");

        PROJECTION_MAP.put("modified", "modified");

        PROJECTION_MAP.put("nsize", "nsize");

        LIVE_FOLDER_MAP = new HashMap<String, String>();
        LIVE_FOLDER_MAP.put("_id", "_id AS _id");
        LIVE_FOLDER_MAP.put("name", "title AS name");
    }

    static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // This is schema version 2, and raising the number makes existing installs run
            // onUpgrade.
            super(context, "note_pad.db", null, 2);
        }

        public void onCreate(SQLiteDatabase db) {

            db.execSQL("CREATE TABLE notes ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "title TEXT UNIQUE,"
                    + "note TEXT,"
                    + "created INTEGER,"
                    + "modified INTEGER, "
                    + "nsize INTEGER , "
                    + "UNIQUE(title) ON CONFLICT REPLACE"
                    + ");");
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            Log.w("NotePadProvider",
                    "Upgrading database from version " + oldVersion + " to "
                            + newVersion + ", which will destroy all old data");

            // An upgrade drops and rebuilds the table, so every stored note is lost.
            db.execSQL("DROP TABLE IF EXISTS notes");
            onCreate(db);
        }
    }
}
