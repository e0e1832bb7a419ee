/*
 * Input filters and helper functions that limit what can be typed into single-line fields, file
 * names and note text, checking each inserted character against an allow-list string. The two
 * InputFilter objects follow the Android contract: they see only the inserted range source[start,
 * end) and return null to accept it unchanged, or else a replacement sequence. The two static
 * String helpers take the same arguments but always return a replacement string, and they show a
 * Toast for each rejected character, so they need a Context that can show one. Each check is a
 * linear contains search over its allow-list string.
 */
package app.tex;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.Toast;

public final class InputFilters extends Activity {

    /**
     * Allow-list for file names; a character is accepted only if it occurs somewhere in this
     * string, and the order of the characters has no effect.
     */
    static String FILENAME_CHARS = "A\u00C0\u00C1\u00C2\u00C3\u00C4\u00C5\u00C6\u0100\u0102\u0104a\u00E0\u00E1\u00E2\u00E3\u00E4\u00E5\u00E6\u0101\u0103\u0105BbC\u00C7\u0106\u010Cc\u00E7\u0107\u010DD\u010E\u0110d\u010F\u0111E\u00C8\u00C9\u00CA\u00CB\u0112\u0116\u0118\u011A\u0114e\u00E8\u00E9\u00EA\u00EB\u0113\u0117\u0119\u011B\u0115FfG\u0122\u011Eg\u0123\u011FHhI\u00CC\u00CD\u00CE\u00CF\u012A\u012E\u0130i\u00EC\u00ED\u00EE\u00EF\u012B\u012F\u0131JjK\u0136k\u0137L\u0141\u013D\u013B\u0139l\u013A\u013C\u013E\u0142MmN\u00D1\u0143\u0145\u0147n\u00F1\u0144\u0146\u0148O\u00D5\u00D4\u00D3\u00D2\u0152\u0150\u00D8\u00D6o\u00F5\u00F4\u00F3\u00F2\u00F6\u00F8\u0151\u0153 PpQqR\u0154\u0158r\u0155\u0159S\u00DF\u00A7\u015A\u0160\u015Es\u00DF\u00A7\u015B\u0161\u015FT\u00DE\u0164\u021A\u0162t\u00FE\u0165\u021B\u0163U\u00D9\u00DA\u00DB\u00DC\u016A\u016E\u0170\u0172u\u00F9\u00FA\u00FB\u00FC\u016B\u016F\u0171\u0173VvWwY\u00DDy\u00FdXxZ\u0179\u017B\u017Dz\u017a\u017c\u017e1234567890+=-*\u00F7\u00D7()\'`,:;!?.()[]";
    /**
     * Allow-list for note text; it is the same as FILENAME_CHARS except that it also holds an
     * underscore.
     */
    static String NOTE_CHARS = "A\u00C0\u00C1\u00C2\u00C3\u00C4\u00C5\u00C6\u0100\u0102\u0104a\u00E0\u00E1\u00E2\u00E3\u00E4\u00E5\u00E6\u0101\u0103\u0105BbC\u00C7\u0106\u010Cc\u00E7\u0107\u010DD\u010E\u0110d\u010F\u0111E\u00C8\u00C9\u00CA\u00CB\u0112\u0116\u0118\u011A\u0114e\u00E8\u00E9\u00EA\u00EB\u0113\u0117\u0119\u011B\u0115FfG\u0122\u011Eg\u0123\u011FHhI\u00CC\u00CD\u00CE\u00CF\u012A\u012E\u0130i\u00EC\u00ED\u00EE\u00EF\u012B\u012F\u0131JjK\u0136k\u0137L\u0141\u013D\u013B\u0139l\u013a\u013c\u013e\u0142MmN\u00D1\u0143\u0145\u0147n\u00F1\u0144\u0146\u0148O\u00D5\u00D4\u00D3\u00D2\u0152\u0150\u00D8\u00D6o\u00F5\u00F4\u00F3\u00F2\u00F6\u00F8\u0151\u0153 PpQqR\u0154\u0158r\u0155\u0159S\u00DF\u00A7\u015A\u0160\u015Es\u00DF\u00A7\u015B\u0161\u015FT\u00DE\u0164\u021A\u0162t\u00FE\u0165\u021B\u0163U\u00D9\u00DA\u00DB\u00DC\u016A\u016E\u0170\u0172u\u00F9\u00FA\u00FB\u00FC\u016B\u016F\u0171\u0173VvWwY\u00DDy\u00FdXxZ\u0179\u017B\u017Dz\u017a\u017c\u017e1234567890+=-*\u00F7\u00D7()\'`,:;!?._ ()[]";

    /**
     * Rejects the whole insertion by returning an empty replacement if any inserted character is a
     * tab, carriage return or line feed, so pasting "ab\ncd" inserts nothing rather than "abcd".
     */
    public static InputFilter SINGLE_LINE_FILTER = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                   int dend) {
            for (int i = start; i < end; i++) {
                if ("\t\r\n".contains(Character.toString(source.charAt(i)))) {
                    return "";
                }
            }
            // Null tells the framework to keep the inserted text exactly as it is.
            return null;
        }
    };

    /**
     * Replaces each character outside FILENAME_CHARS with a question mark but keeps whitespace, so
     * typing "a#b" yields "a?b"; input that passes untouched is accepted by returning null.
     */
    public static InputFilter FILENAME_FILTER = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Sized to the inserted range, since the output has exactly one character for each
            // input character.
            StringBuilder sb = new StringBuilder(end - start);
            boolean keep = true;


            for (int i = start; i < end; i++) {

                char c = source.charAt(i);

                if (FILENAME_CHARS.contains(Character.toString(c))
                        || Character.isWhitespace(c)) {
                    sb.append(c);

                } else {
                    keep = false;
                    sb.append("?");
                }
            }

            if (keep) {
                return null;
            } else {
                // Spans such as styling or composing markers are copied onto the rewritten text so
                // the editor keeps them; this relies on the replacement being the same length as
                // the source range.
                if (source instanceof Spanned) {
                    SpannableString sp = new SpannableString(sb);
                    if (sp.length() != 0) {
                        TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
                    }
                    return sp;
                } else {
                    return sb;
                }
            }

        }
    };

    /**
     * Rebuilds the inserted range, keeping only characters found in NOTE_CHARS and dropping the
     * rest, with a Toast naming each dropped character; for "a\tb" it returns "ab" after one
     * Toast. An empty range returns an empty string.
     */
    public static String filterNoteText(CharSequence source, int start, int end,
                                        Spanned dest, int dstart, int dend, Context mContext) {
        String nsource = "";

        for (int i = start; i < end; i++) {
            char c = source.charAt(i);

            if (NOTE_CHARS.contains(Character.toString(c))) {
                nsource += Character.toString(c);
            } else {
                Toast.makeText(mContext,
                        "You can not insert this character: " + Character.toString(c),
                        Toast.LENGTH_LONG).show();

                // A single rejected character typed at offset 0 leaves nothing to insert.
                if (start == 0 && end == 1) {
                    nsource = "";
                } else {
                    if (i == start) nsource = "";
                    if (i > start && i < end) {
                        if (!nsource.equals("")) {
                            nsource += "";
                        }
                    }
                }
            }
        }

        return nsource;
    }

    /**
     * Rebuilds the inserted range, keeping characters that are in FILENAME_CHARS and are not
     * whitespace, so "my file" becomes "myfile" after one Toast about spaces. Unlike
     * FILENAME_FILTER, rejected characters are dropped instead of turned into question marks.
     */
    public static String filterFileName(CharSequence source, int start, int end,
                                        Spanned dest, int dstart, int dend, Context mContext) {
        String nsource = "";

        for (int i = start; i < end; i++) {
            char c = source.charAt(i);

            // Whitespace is rejected here even though FILENAME_CHARS contains a space.
            if (FILENAME_CHARS.contains(Character.toString(c)) && !Character.isWhitespace(c)) {
                nsource += Character.toString(c);
            } else {
                if (Character.isWhitespace(c)) {
                    Toast.makeText(mContext,
                            "You can not insert empty space in the filename!",
                            Toast.LENGTH_LONG).show();

                    // A lone whitespace character at offset 0 becomes an underscore; in longer
                    // input the whitespace is simply removed.
                    if (start == 0 && end == 1) {
                        nsource = "_";
                    }

                } else {
                    Toast.makeText(mContext,
                            "You can not insert this character: " + Character.toString(c) + "  in the filename!",
                            Toast.LENGTH_LONG).show();

                    if (start == 0 && end == 1) {
                        nsource = "";
                    } else {
                        if (i == start) nsource = "";
                        if (i > start && i < end) {
                            if (!nsource.equals("")) {
                                nsource += "";
                            }
                        }
                    }
                }
            }
        }
        return nsource;
    }
}
