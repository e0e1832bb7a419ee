/*
 * Colours LaTeX source in an Editable by adding spans. keywordColors supplies the
 * command-to-colour table that both passes use. highlightAll walks the whole text, painting
 * comment segments blue and known commands in their colour and bold. highlightCurrentLine does the
 * same only for the line holding the cursor, and additionally sets every other token on that line
 * to black. Both map tokens back to document offsets with indexOf from a running offset, so tokens
 * must be searched in the order they occur.
 */
package app.tex;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

public final class SyntaxHighlighter {

    /**
     * Keys are the literal command strings with one leading backslash, such as "\include";
     * document inclusion is purple, structure commands are red and the rest are green. A new map
     * is built on each call.
     */
    public static Map<String, Integer> keywordColors() {
        final int GREEN = Color.parseColor("#347C2C");
        final int PURPLE = Color.parseColor("#571B7E");
        final int RED = Color.parseColor("#E42217");

        Map<String, Integer> keywords = new HashMap<String, Integer>();
		keywords.put("\\include", PURPLE);
		keywords.put("\\input", PURPLE);
		keywords.put("\\LaTeX", GREEN);
        keywords.put("\\textbf", GREEN);
        keywords.put("\\caption", GREEN);
        keywords.put("\\centering", GREEN);
        keywords.put("\\includegraphics", GREEN);
        keywords.put("\\detokenize", GREEN);
        keywords.put("\\VerbatimInput", GREEN);
        keywords.put("\\textit", GREEN);
        keywords.put("\\toprule", GREEN);
        keywords.put("\\bottomrule", GREEN);
        keywords.put("\\%", GREEN);
        keywords.put("\\#", GREEN);
        keywords.put("\\_", GREEN);
        keywords.put("\\&", GREEN);
        keywords.put("\\~", GREEN);
        keywords.put("\\$", GREEN);
        keywords.put("\\^", GREEN);
        keywords.put("\\{", GREEN);
        keywords.put("\\}", GREEN);
        keywords.put("\\\\", GREEN);
		keywords.put("\\documentclass", RED);
		keywords.put("\\begin", RED);
		keywords.put("\\end", RED);
		keywords.put("\\qquad", RED);
		keywords.put("\\chapter", RED);
		keywords.put("\\label", RED);
		keywords.put("\\section", RED);
		keywords.put("\\subsection", RED);
		keywords.put("\\subsubsection", RED);
		keywords.put("\\ref", RED);

        return keywords;
    }

    public static void highlightAll(Editable edit, EditText input) {
        final int BLUE = Color.parseColor("#0000FF");

        Map<String, Integer> keywords = keywordColors();

        String doc = edit.toString();
        if(doc.length() > 0) {
            // Splits at each newline, consuming it, and before each '%' with no backslash in
            // front, so "a % b\nc" gives "a ", "% b" and "c", while "\%" stays inside its segment.
            String[] lines = doc.split("(?=(?<![\\\\])%)|\n");

            int line_off = 0;
            int token_off = 0;
            for(int i = 0; i<lines.length; i++) {
                String line = lines[i];
                if(line.length() > 0) {
                    // Searching forward from the previous segment's end skips the consumed newline
                    // between segments; empty segments from consecutive newlines were skipped
                    // above.
                    line_off = doc.indexOf(line, line_off);
                    char c = doc.charAt(line_off);

                    // A segment starting with an unescaped '%' runs to the end of its line or to
                    // the next '%', so the whole comment is painted blue.
                    if(c == '%') {
                        edit.setSpan(new ForegroundColorSpan(BLUE), line_off, line_off+line.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        // Delimiters are punctuation, whitespace, digits and $ & _ { } with no
                        // backslash in front. The last alternative splits, without consuming
                        // anything, before each backslash not preceded by one. So "\textbf{x}"
                        // yields "\textbf" and "x", and a double backslash stays one token.
                        String regex = "((?<![\\\\])\\$)|((?<![\\\\])\\&)|\\+|\\-|\\=|\\*|\\/"
                                +"|((?<![\\\\])\\_)|((?<![\\\\])\\{)|((?<![\\\\])\\})"
                                +"|\\[|\\]|\\(|\\)|\\s|\\d|\\.|\\;|\\,|\\:|\\!|\\?"
								+"|(?=(?<![\\\\])\\\\)";
                        String[] tokens = line.split(regex);

                        // Tokens are searched from the start of this segment, past any comment
                        // before it.
                        token_off = Math.max(token_off, line_off);
                        for(int j = 0; j<tokens.length; j++) {
                            String token = tokens[j];
                            if(token.length() > 0) {
                                // Each token is found at or after the previous token's end, so a
                                // repeated word maps to its next occurrence rather than its first
                                // one.
                                token_off = doc.indexOf(token, token_off);
                                if(keywords.containsKey(token)) {
                                    final int color = keywords.get(token);
                                    edit.setSpan(new ForegroundColorSpan(color), token_off, token_off+token.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    edit.setSpan(new StyleSpan(Typeface.BOLD), token_off, token_off+token.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }

                                token_off += token.length();
                            }
                        }
                    }
                    line_off += line.length();
                }
            }
        }
    }

    public static void highlightCurrentLine(Editable edit, EditText input) {
        final int BLUE = Color.parseColor("#0000FF");

        Map<String, Integer> keywords = keywordColors();

        String doc = edit.toString();
        // The number of newlines before the cursor is the index of the cursor's line; a selection
        // start of -1 leaves this count at 0.
        int cursor = input.getSelectionStart();
        int lines_count = 0;
        for(int i = 0; i<cursor; i++) {
            char c = doc.charAt(i);
            if (c == '\n')
                lines_count++;
        }
        if(doc.length() > 0) {
            String[] lines = doc.split("(?<=\n)");

            int offset = 0;
            for(int i = 0; i<lines.length; i++) {
                if(i == lines_count) {
                    // A line of length 0 or 1, such as a lone "\n", has nothing to highlight.
                    if(lines[lines_count].length() > 1) {
                        String line = lines[lines_count];
                        String[] comments = line.split("(?=(?<![\\\\])%)");

                        int line_off = 0;
                        int token_off = 0;
                        for(int k = 0; k<comments.length; k++) {
                            String comment = comments[k];
                            if(comment.length() > 0) {
                                line_off = line.indexOf(comment, line_off);
                                char c = line.charAt(line_off);

                                if(c == '%') {
                                    edit.setSpan(new ForegroundColorSpan(BLUE), line_off+offset, line_off+offset+comment.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else {
                                    String regex = "((?<![\\\\])\\$)|((?<![\\\\])\\&)|\\+|\\-|\\=|\\*|\\/"
                                            +"|((?<![\\\\])\\_)|((?<![\\\\])\\{)|((?<![\\\\])\\})"
                                            +"|\\[|\\]|\\(|\\)|\\s|\\d|\\.|\\;|\\,|\\:|\\!|\\?"
											+"|(?=(?<![\\\\])\\\\)";
                                    String[] tokens = comment.split(regex);

                                    for(int j = 0; j<tokens.length; j++) {
                                        String token = tokens[j];
                                        if(token.length() > 0) {
                                            token_off = line.indexOf(token, token_off);
                                            if(keywords.containsKey(token)) {
                                                final int color = keywords.get(token);
                                                edit.setSpan(new ForegroundColorSpan(color), token_off+offset, token_off+offset+token.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                edit.setSpan(new StyleSpan(Typeface.BOLD), token_off+offset, token_off+offset+token.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            } else {
                                                // Non-keyword tokens are set to black so that text
                                                // which stopped being a keyword after an edit does
                                                // not keep its old colour span.
                                                final int color = Color.parseColor("#000000");
                                                edit.setSpan(new ForegroundColorSpan(color), token_off+offset, token_off+offset+token.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            }
                                            token_off += token.length();
                                        }
                                    }
                                }
                                line_off += comment.length();
                            }
                        }
                    }
                    break;
                }
                // Offset accumulates the lengths of the lines before the cursor's line and is
                // added to every line-relative index.
                offset += lines[i].length();
            }
        }
    }

}
