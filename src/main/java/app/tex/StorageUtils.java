/*
 * Disk-space helpers: a recursive size count of the app's data directory, and a check that the
 * device data partition has more than 10 percent of its space free.
 */
package app.tex;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class StorageUtils {

    public static void measureAppSize(final Context mContext) {
        File dir = mContext.getFilesDir().getParentFile();
        getDirSize(dir);
    }

    /**
     * Adds the length of each entry and recurses into subdirectories, so a directory counts its
     * own length plus everything inside it.
     */
    private static long getDirSize(File dir) {
        long size = 0L;
        for (File file : dir.listFiles()) {
            size += file.length();
            if (file.isDirectory()) {
                size += getDirSize(file);
            }
        }
        return size;
    }

    public static boolean hasFreeDataSpace() {
        File data = Environment.getDataDirectory();
        long totalSpace = data.getTotalSpace();
        double freeSpace = data.getFreeSpace();
        // The division is done in double so it is not truncated to zero; 12 GB free of 100 GB
        // gives 12.0 percent. A total of 0 gives NaN, which rounds to 0 and returns false.
        Double res = freeSpace / totalSpace;
        Double percentFree = res * 100;
        // The value is rounded before the comparison, so 10.4 percent rounds to 10 and fails,
        // while 10.5 rounds to 11 and passes.
        return Math.round(percentFree) > 10;
    }

    public static boolean hasFreeDataSpaceAlt() {
        File data = Environment.getDataDirectory();
        long totalSpace = data.getTotalSpace();
        double freeSpace = data.getFreeSpace();
        Double res = freeSpace / totalSpace;
        Double percentFree = res * 100;
        return Math.round(percentFree) > 10;
    }
}
