package player.main;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import player.Utils.Constants;

/**
 * The preferences that PlayerService reads. The lists hold numbers that the service reads with
 * getInt, so they are stored as ints here rather than as the list's strings.
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	private static final String[] INT_KEYS = { Constants.PLAYER_VOLUME, Constants.AFFECT_AUTO_EQ_PREF, "duration" };
	private static final int[] INT_DEFAULTS = { 8, 6, 15 };

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		for (int i = 0; i < INT_KEYS.length; i++) {
			ListPreference list = (ListPreference) findPreference(INT_KEYS[i]);
			list.setValue(String.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getInt(INT_KEYS[i], INT_DEFAULTS[i])));
			list.setOnPreferenceChangeListener(this);
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putInt(preference.getKey(), Integer.parseInt((String) newValue)).commit();
		return true;
	}
}
