/*
 * Opens the settings screen and changes the proxy type, the proxy port and live seeking through
 * the screen itself. It then checks the stored preference values, the shown summaries, and that
 * the port field becomes enabled once a proxy type is chosen.
 */
package com.telvanex.voplayerdemo.activities;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telvanex.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The settings screen as the media list's menu opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void changesAreStoredUnderTheKeysThePlayerReads() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The port has no use before a proxy type is chosen, so it starts disabled.
        assertFalse(settings.findPreference("proxyPort").isEnabled());

        // The changes go through the screen rather than straight into the preferences, so the
        // summaries checked below come from the screen.
        Screens.choose(settings, "proxyType", "HTTP");
        Screens.type(settings, "proxyPort", "3128");
        Screens.tap(settings, "enableLiveSeeking");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals("HTTP", prefs.getString("proxyType", null));
        assertEquals("3128", prefs.getString("proxyPort", null));
        // The default passed here is true, so a missing key would fail as well as an unchanged
        // one.
        assertFalse(prefs.getBoolean("enableLiveSeeking", true));
        assertEquals("HTTP", settings.findPreference("proxyType").getSummary());
        assertEquals("3128", settings.findPreference("proxyPort").getSummary());
        // Choosing "HTTP" as the type is what enables the port field.
        assertTrue(settings.findPreference("proxyPort").isEnabled());
    }
}
