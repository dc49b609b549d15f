/*
 * Writes integers into the app's default shared preferences, the store ReadPref reads. apply
 * updates memory at once and writes to disk in the background, so a ReadPref built right after
 * sees the value.
 */
package galvario.generalutils.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SavePref {

    private SharedPreferences preferences;

    public SavePref(Context context) {
        // The same default preferences store that ReadPref reads.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
