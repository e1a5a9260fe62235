/*
 * Fills the theme list at runtime. Index 0 is this app, labelled with its name and valued with its
 * package name, followed by every activity that answers ACTION_THEME. The stored value is a
 * package name, which ThemeUtils reads back under the same preference key.
 */
package net.evrelia.musicplayer.preferences;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import java.util.List;

import net.evrelia.musicplayer.R;
import net.evrelia.musicplayer.helpers.utils.ThemeUtils;

/**
 * The settings: analytics on or off, and the theme, chosen among the app itself and the installed
 * theme packages.
 */
public class SettingsHolder extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        final PackageManager pm = getPackageManager();
        final List<ResolveInfo> themes = pm.queryIntentActivities(new Intent(ThemeUtils.ACTION_THEME), 0);
        // One extra slot for the app's own entry keeps entries and values the same length and
        // aligned by index.
        final CharSequence[] names = new CharSequence[themes.size() + 1];
        final CharSequence[] packages = new CharSequence[themes.size() + 1];
        names[0] = getString(R.string.app_name);
        packages[0] = getPackageName();
        for (int i = 0; i < themes.size(); i++) {
            names[i + 1] = themes.get(i).loadLabel(pm);
            // Two activities in one package that both answer the action would give two entries
            // with the same value.
            packages[i + 1] = themes.get(i).activityInfo.packageName;
        }
        final ListPreference theme = (ListPreference) findPreference(ThemeUtils.THEME_PACKAGE_NAME);
        theme.setEntries(names);
        theme.setEntryValues(packages);
        // Matches the default ThemeUtils uses when the preference is unset, which means no
        // theming.
        theme.setDefaultValue(getPackageName());
    }
}
