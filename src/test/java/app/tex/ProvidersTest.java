package app.tex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.selvivex.android.txts2tex.Host;
import com.selvivex.android.txts2tex.ItemProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** The two content providers as the host calls them. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        app = Host.setUp();
        resolver = app.getContentResolver();
    }

    private static ContentValues row(String item, String level, long created) {
        ContentValues values = new ContentValues();
        values.put("item", item);
        values.put("level", level);
        values.put("creadate", created);
        values.put("note", "n " + item);
        return values;
    }

    @Test
    public void itemProviderStoresAndFindsRows() {
        Uri items = Uri.parse(ItemProvider.URL);
        Uri first = resolver.insert(items, row("Work|Intro|a", "1", 10L));
        resolver.insert(items, row("Work|Intro", "0", 11L));
        assertEquals("vnd.android.cursor.dir/vnd.example.items", resolver.getType(items));
        assertEquals("vnd.android.cursor.item/vnd.example.items", resolver.getType(first));

        Cursor one = resolver.query(first, null, null, null, null);
        assertTrue(one.moveToFirst());
        assertEquals("Work|Intro|a", one.getString(one.getColumnIndex("item")));
        assertEquals(1, one.getCount());
        one.close();

        ContentValues status = new ContentValues();
        status.put("remstatus", 2);
        assertEquals(1, resolver.update(items, status, "item=?", new String[]{"Work|Intro|a"}));
        assertEquals(0, resolver.update(first, status, "level=?", new String[]{"0"}));
        ItemProvider.ItemLookup lookup = new ItemProvider.ItemLookup(app);
        assertEquals(2, lookup.getItemByName("Work|Intro|a").getRemStatus());
        assertEquals("Work|Intro", lookup.getItemByCreateDate(11L).getItem());
        assertEquals("", lookup.getItemByCreateDate(99L).getItem());

        // The same item again replaces the stored row.
        resolver.insert(items, row("Work|Intro|a", "1", 12L));
        assertEquals(12L, lookup.getItemByName("Work|Intro|a").getCreaDate());
        assertEquals(0, resolver.delete(first, null, null));
        assertEquals(2, resolver.delete(items, null, null));
        try {
            resolver.query(Uri.parse("content://" + ItemProvider.PROVIDER_NAME + "/other"), null, null, null, null);
            assertTrue(false);
        } catch (IllegalArgumentException expected) {
        }

        // A version 1 table, which had no note, gets every later column.
        SQLiteDatabase old = SQLiteDatabase.create(null);
        old.execSQL("CREATE TABLE levTable (id INTEGER PRIMARY KEY AUTOINCREMENT, item TEXT NOT NULL, level TEXT NOT NULL)");
        lookup.onUpgrade(old, 1, 3);
        old.query("levTable", new String[]{"note", "remdate", "creadate", "remstatus", "note_ext"}, null, null, null, null, null).close();
    }

    private static ContentValues note(String title, String text) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("note", text);
        return values;
    }

    @Test
    public void notePadProviderServesNotesUnderTheContractsUris() throws Exception {
        Uri added = resolver.insert(NotePadContract.contentUri, note("a.tex", "first"));
        assertEquals("vnd.android.cursor.dir/vnd.txts2tex.note", resolver.getType(NotePadContract.contentUri));
        assertEquals("vnd.android.cursor.item/vnd.txts2tex.note", resolver.getType(added));

        assertEquals(0, resolver.update(added, note("a.tex", "first"), null, null));
        assertEquals(1, resolver.update(added, note("a.tex", "second"), null, null));
        assertEquals(2, resolver.update(added, note("b.tex", "second"), null, null));
        assertEquals(1, resolver.update(NotePadContract.contentUri, note("b.tex", "second"), "title=?", new String[]{"b.tex"}));
        Cursor cursor = resolver.query(added, new String[]{"title", "note"}, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("b.tex", cursor.getString(0));
        assertEquals("second", cursor.getString(1));
        cursor.close();

        AssetFileDescriptor text = resolver.openTypedAssetFileDescriptor(added, "text/plain", null);
        // The note is written from a background thread into the pipe.
        Thread.sleep(1000);
        BufferedReader reader = new BufferedReader(new InputStreamReader(text.createInputStream(), "UTF-8"));
        assertEquals("b.tex", reader.readLine());
        assertEquals("", reader.readLine());
        assertEquals("second", reader.readLine());
        reader.close();

        assertEquals(1, resolver.delete(added, null, null));
        cursor = resolver.query(NotePadContract.contentUri, null, null, null, null);
        assertFalse(cursor.moveToFirst());
        cursor.close();
    }
}
