/*
 * Reads integers and booleans from the app's default shared preferences, the store SavePref writes
 * to. A key never saved reads as 0 or false.
 */
package galvario.generalutils.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ReadPref {

    private SharedPreferences preferences;

    public ReadPref(Context context) {
        // The same default preferences store that SavePref writes.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getIntValue(String key) {
        // A key holding another type makes getInt throw ClassCastException.
        return preferences.getInt(key, 0);
    }

    public boolean getBooleanValue(String key) {
        return preferences.getBoolean(key, false);
    }
}
