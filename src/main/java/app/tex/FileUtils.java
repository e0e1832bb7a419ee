/*
 * Static helpers for file I/O and small string transforms. The write helpers (appendLine,
 * writeFile, writeWrappedLines) each create the file through ensureFileExists first, then open a
 * FileWriter, write and close it within the same call, so no stream is kept between calls.
 * writeWrappedLines passes each input line through wrapText at 80 characters before writing it.
 * Most methods catch their I/O errors and only print or log them, so callers get no exception
 * back; readFile is the one method that declares IOException and lets it reach the caller.
 */
package app.tex;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;

public final class FileUtils {

    /**
     * Copies inputFile to outputFile one byte per read/write call; when append is true the bytes
     * go after the existing content, otherwise the target is truncated. append is unboxed when the
     * output stream opens, so a null would throw NullPointerException, which neither catch clause
     * handles.
     */
    public static void copyFile(String inputFile, String outputFile, Boolean append) {

        FileInputStream in = null;
        FileOutputStream out = null;

        try {

            in = new FileInputStream(inputFile);
            out = new FileOutputStream(outputFile, append);

            int c;
            while ((c = in.read()) != -1) {
                out.write(c);
            }

        } catch (FileNotFoundException e) {
            System.err.println(inputFile + " could not be opened for input, or " +
                    outputFile + " could not be created for output");
        } catch (IOException e) {
            System.err.println("I/O error: " + e.getMessage());
        } finally {
            // Each stream is closed on its own, so a failure closing the input still lets the
            // output be closed; a stream that never opened is still null and is skipped.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // Ignore...
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // Ignore...
                }
            }
        }

    }

    /**
     * Adds line plus the platform line separator to the end of the file, creating the file first
     * if needed; earlier content is kept.
     */
    public static void appendLine(String line, String pathname) {

        File file = new File(pathname);

        ensureFileExists(file);

        try {

            BufferedWriter bw;

            // APPEND MODE SET HERE
            bw = new BufferedWriter(new FileWriter(file, true));

            bw.append(line);

            bw.newLine();

            bw.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Paths are joined by plain concatenation, so src and target must end with a separator: src
     * "/a/", fileName "b.tex" and target "/c/" read "/a/b.tex" and write "/c/b.tex".
     */
    public static void copyFileToDirectory(String src, String fileName, String target) {

        try {

            final File newFile = new File(target);
            String dest = target + fileName;

            // Creates target and any missing parent directories before the output stream opens,
            // since FileOutputStream cannot create directories.
            if (!newFile.exists())
                newFile.mkdirs();

            InputStream in = new FileInputStream(src + fileName);
            OutputStream out = new FileOutputStream(dest);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();

        } catch (FileNotFoundException ex) {
            Log.e("MyUtils", ex.getMessage());
        } catch (Exception e) {
            Log.e("MyUtils", e.getMessage());
        }

    }

    /**
     * Creates the directory and its missing parents; the boolean result of mkdirs is not checked,
     * and a SecurityException is swallowed.
     */
    public static void ensureDirectory(File directory) {
        if (!directory.exists()) {
            try {
                directory.mkdirs();
            } catch (SecurityException e) {
            }
        }
    }

    /**
     * Inverse of encrypt: lowers each UTF-16 char by one, with char arithmetic wrapping modulo
     * 65536, so decrypt(encrypt(s)) returns s for every string.
     */
    public static String decrypt(String str) {

        String decrypt = "";

        for (int i = 0; i < str.length(); i++) {
            //Decrypt each character of given String by subtracting 1
            char c = str.charAt(i);
            c -= 1;
            decrypt += Character.toString(c);
        }

        return decrypt;
    }

    /**
     * Deletes depth-first, children before parent, because File.delete removes a directory only
     * when it is empty. listFiles returns null for a plain file, and then only the file itself is
     * deleted; delete results are ignored.
     */
    public static void deleteRecursive(File fileOrDirectory) {

        File[] files = fileOrDirectory.listFiles();
        if (files != null) {
            for (File child : files) {
                if (child.isDirectory()) {
                    deleteRecursive(child);
                } else {
                    child.delete();
                }
            }
        }

        fileOrDirectory.delete();
    }

    public static String encrypt(String str) {
        String encrypt = "";

        for (int i = 0; i < str.length(); i++) {
            //Encrypt each character of given String by adding 1
            char c = str.charAt(i);
            c += 1;
            encrypt += Character.toString(c);
        }

        return encrypt;
    }

    /**
     * Creates an empty file only when none exists; a failure is printed and the caller carries on.
     */
    private static void ensureFileExists(File file) {

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * readLine strips "\n", "\r" or "\r\n", and each line gets a single "\n" back, so the result
     * uses LF endings and ends with "\n" whenever the file has any line. An empty file gives "".
     */
    public static String readFile(String filePath) throws IOException {

        BufferedReader reader = new BufferedReader(new FileReader(filePath));
        try {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }
            return builder.toString();
        } finally {
            reader.close();
        }
    
	}
	
    /**
     * Reverses the order of UTF-16 chars, so the two halves of a surrogate pair come out in
     * swapped order.
     */
    public static String reverse(String str) {

        String reverse = "";

        for (int i = str.length() - 1; i >= 0; i--) {
            // Append each character from index position
            //'str.length()-1' to 0 to reverse variable
            char c = str.charAt(i);
            reverse += Character.toString(c);
        }

        return reverse;
    }

    /**
     * Breaks the text at the last space within each maxChar-wide window and falls back to a hard
     * cut when the window has no space; the result has no trailing newline.
     */
    public static String wrapText(String string, int maxChar) {

        if (!(string.length() > maxChar))
            return string;

        String wr = "";
        int off = maxChar;
        int last = 0;
        int len = maxChar;

        while (true) {

            // Find a space to break the line at
            while (string.charAt(off) != ' ') {
                if (off <= last)
                    break;
                off--;
            }

            // No space was found between last and off, so the chunk is cut at exactly maxChar
            // characters.
            if (off == last)
                off = last+maxChar;

            // trim drops the space the break was made at, which sits at the start of the next
            // chunk. Trace with "aaa bbb ccc" and maxChar 5: breaks at indices 3 and 7 give
            // "aaa\nbbb\nccc".
            wr += string.substring(last, off).trim();
            wr += "\n";

            last = off;
            off += len;

            // Once the next window would reach the end, the remainder is short enough to be
            // emitted whole.
            if(off >= string.length()) {
                wr += string.substring(last).trim();
                break;
            }

        }

        return wr;
    }

    /**
     * Replaces the file's content with text followed by one line separator, creating the file if
     * it is missing.
     */
    public static void writeFile(String text, String pathname) {

        File file = new File(pathname);

        ensureFileExists(file);

        try {

            BufferedWriter bw;

            bw = new BufferedWriter(new FileWriter(file, false));

            bw.append(text);

            bw.newLine();

            bw.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Rewrites the file line by line, wrapping each line to 80 characters; an empty text leaves an
     * empty file.
     */
    public static void writeWrappedLines(String text, String pathname) {

        File file = new File(pathname);

        ensureFileExists(file);

        try {

            BufferedWriter bw;

            bw = new BufferedWriter(new FileWriter(file, false));

            Scanner scanner = new Scanner(text);
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                line = wrapText(line, 80);
                bw.append(line);
                bw.newLine();
            }

            bw.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
