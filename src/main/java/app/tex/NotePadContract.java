/*
 * Holds fixed content URIs under a single provider authority: the notes collection, with and
 * without a trailing slash, a single-item pattern and a live-folders path.
 */
package app.tex;

import android.net.Uri;
import android.provider.BaseColumns;

// Content URIs of the note pad provider
public final class NotePadContract implements BaseColumns {

    public static final Uri contentUri = Uri.parse("content://com.selvivex.txts2tex.provider.NotePad/notes");
    public static final Uri notesPathUri = Uri.parse("content://com.selvivex.txts2tex.provider.NotePad/notes/");
    public static final Uri itemUri = Uri.parse("content://com.selvivex.txts2tex.provider.NotePad/notes//#");
    public static final Uri liveFoldersUri = Uri.parse("content://com.selvivex.txts2tex.provider.NotePad/live_folders/notes");

}
