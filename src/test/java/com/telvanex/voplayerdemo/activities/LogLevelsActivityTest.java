/*
 * Opens the log levels preference screen under Robolectric, picks a level for one module through
 * the Screens helpers and checks the choice is stored only under that module's key and shown as
 * its summary. It then taps reset, walks every ListPreference row of the screen and checks each
 * stores "None", before closing the screen and writing a settings preference.
 */
package com.telvanex.voplayerdemo.activities;

import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import com.telvanex.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The log levels screen as the media list's menu opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class LogLevelsActivityTest {

    @Test
    public void levelsAreStoredPerModuleAndResetToNone() {
        ActivityController<LogLevelsActivity> controller = Robolectric.buildActivity(LogLevelsActivity.class).setup();
        LogLevelsActivity screen = controller.get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Before any choice the summary reads "Default"; after one it shows the chosen level.
        assertEquals("Default", screen.findPreference("loglevelHttpStack").getSummary());

        Screens.choose(screen, "loglevelHttpStack", "Error");
        assertEquals("Error", prefs.getString("loglevelHttpStack", null));
        assertEquals("Error", screen.findPreference("loglevelHttpStack").getSummary());
        // Another module's key stays unset, so a choice writes only its own key.
        assertNull(prefs.getString("loglevelDrm", null));

        Screens.tap(screen, "loglevelsReset");
        // The root adapter yields every row, the reset row included; only ListPreference rows
        // count as modules, and there must be 35 of them.
        ListAdapter rows = screen.getPreferenceScreen().getRootAdapter();
        int modules = 0;
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof ListPreference) {
                String key = ((ListPreference) rows.getItem(i)).getKey();
                assertEquals(key, "None", prefs.getString(key, null));
                modules++;
            }
        }
        assertEquals(35, modules);

        // Closed, the screen no longer follows the preferences the settings screen writes.
        controller.pause().stop().destroy();
        // commit writes the value at once, while the screen is already destroyed.
        prefs.edit().putString("proxyType", "HTTP").commit();
    }
}
