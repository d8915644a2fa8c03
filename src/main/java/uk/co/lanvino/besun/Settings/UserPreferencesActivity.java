/*
 * Builds its screen from a single preference resource when created. The framework's preference
 * widgets save each change themselves, so the activity keeps no state of its own.
 */
package uk.co.lanvino.besun.Settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import uk.co.lanvino.besun.R;

/**
 * Shows the user preferences (update period, notifications, units). Values are stored in the
 * default SharedPreferences under the keys of R.xml.preferences.
 */
public class UserPreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
