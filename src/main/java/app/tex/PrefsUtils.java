/*
 * Reads and writes boolean flags in the application's default SharedPreferences, so a key written
 * by setBooleanPref is read back by getBooleanPref from any component of the same app.
 */
package app.tex;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PrefsUtils {

        public static boolean getBooleanPref(final Context mContext, final String preference) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);

            // A key that was never stored reads as false.
            return settings.getBoolean(preference, false);
        }

        public static void setBooleanPref(final Context mContext, final String preference, boolean newValue) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);

            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(preference, newValue);
            // commit writes synchronously on the calling thread, and its success result is
            // ignored.
            editor.commit();
        }
}
