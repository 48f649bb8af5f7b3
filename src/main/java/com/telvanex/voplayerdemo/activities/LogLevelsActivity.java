/*
 * Shows the player's per-module log level settings as preferences loaded from R.xml.loglevels and
 * keeps each entry's summary equal to its stored value. onCreate loads the screen, registers this
 * activity as a listener on the default SharedPreferences, fills in every summary once and wires a
 * reset entry that sets each level back to None. Each later change, including those made by the
 * reset, reaches onSharedPreferenceChanged, which refreshes only the summary for that key.
 * onDestroy unregisters the listener. The module keys are written out by hand in two places here
 * and must match the keys in the XML.
 */
package com.telvanex.voplayerdemo.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telvanex.voplayerdemo.R;

/**
 * Manages player's debug logs level.<br>
 * Contains a semi-automatic list, using a layout XML file containing all preferences.
 */
public class LogLevelsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
    private static final String TAG = "LogLevelsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before any findPreference call below, because findPreference returns null for
        // keys that are not yet loaded.
        addPreferencesFromResource(R.xml.loglevels);

        // Preferences loaded from XML store their values in the default shared preferences, so
        // changes made on this screen reach the listener registered next.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);

        // This first pass sets the initial summaries. Later updates come only from the listener,
        // so without it each entry would keep whatever summary the XML gives it until its value
        // changes.
        updatePrefsDisplay(prefs);
        // Reset button
        Preference resetBtn = this.findPreference(this.getString(R.string.loglevels_reset_key));
        // The reset key must exist in the loaded XML, or findPreference returns null here.
        resetBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // setValue stores the new value for each ListPreference, which calls
                // onSharedPreferenceChanged for that key and updates its summary, so no explicit
                // summary refresh is needed here. A level that already holds None does not change,
                // and its summary already reads None.
                ListPreference currentListPref;
                // The cast requires each key listed here to be a ListPreference in the XML. The 35
                // keys are the same, in the same order, as those in updatePrefsDisplay, so a new
                // module needs an entry in both lists.
                currentListPref = (ListPreference)(findPreference("loglevelAudioDecoder"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelAudioPresenter"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelAudioService"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelDepack"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelDrm"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelDrmAgent"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelHttpStack"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelLvmcAudio"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelLvmcJni"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelLvmcVideo"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelLvvtbVideo"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelM4toolUri"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelMsh"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelNetEngine"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelNetEngineAuCb"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelOfflineViewing"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelPgdlEng"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelPlayerGeneric"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelQpProxy"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelSsm"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelSubtitleDecoder"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelVideoDecoder"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelVideoPresenter"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelVideoRenderer"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelVideoSink"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelVps"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelVpsApi"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelVpsSub"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelVpsil"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelVpsilCb"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelVpsilOthers"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelVpsilUtils"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelVast"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelVmap"));
                currentListPref.setValue("None");
                currentListPref = (ListPreference)(findPreference("loglevelVmx"));
                currentListPref.setValue("None");
                // Returning true marks the click as handled.
                return true;
            }

        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the preferences store stops calling back
        // into an activity that is being destroyed.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Sets each module's summary to its stored string, or to Default when nothing is stored yet;
     * for example, after a reset loglevelVmx shows None. The parameter shadows the prefs field and
     * is the same object when called from onCreate.
     */
    private void updatePrefsDisplay(SharedPreferences prefs) {
        Preference currentListPref;
        // As we are using the standard summary format, we can simply use (pref.setSummary(prefs.getString(key,"Default Value")) instead of computing a dedicated summary
        currentListPref = findPreference("loglevelAudioDecoder");
        currentListPref.setSummary(prefs.getString("loglevelAudioDecoder","Default"));
        currentListPref = findPreference("loglevelAudioPresenter");
        currentListPref.setSummary(prefs.getString("loglevelAudioPresenter","Default"));
        currentListPref = findPreference("loglevelAudioService");
        currentListPref.setSummary(prefs.getString("loglevelAudioService","Default"));
        currentListPref = findPreference("loglevelDepack");
        currentListPref.setSummary(prefs.getString("loglevelDepack","Default"));
        currentListPref = findPreference("loglevelDrm");
        currentListPref.setSummary(prefs.getString("loglevelDrm","Default"));
        currentListPref = findPreference("loglevelDrmAgent");
        currentListPref.setSummary(prefs.getString("loglevelDrmAgent","Default"));
        currentListPref = findPreference("loglevelHttpStack");
        currentListPref.setSummary(prefs.getString("loglevelHttpStack","Default"));
        currentListPref = findPreference("loglevelLvmcAudio");
        currentListPref.setSummary(prefs.getString("loglevelLvmcAudio","Default"));
        currentListPref = findPreference("loglevelLvmcJni");
        currentListPref.setSummary(prefs.getString("loglevelLvmcJni","Default"));
        currentListPref = findPreference("loglevelLvmcVideo");
        currentListPref.setSummary(prefs.getString("loglevelLvmcVideo","Default"));
        currentListPref = findPreference("loglevelLvvtbVideo");
        currentListPref.setSummary(prefs.getString("loglevelLvvtbVideo","Default"));
        currentListPref = findPreference("loglevelM4toolUri");
        currentListPref.setSummary(prefs.getString("loglevelM4toolUri","Default"));
        currentListPref = findPreference("loglevelMsh");
        currentListPref.setSummary(prefs.getString("loglevelMsh","Default"));
        currentListPref = findPreference("loglevelNetEngine");
        currentListPref.setSummary(prefs.getString("loglevelNetEngine","Default"));
        currentListPref = findPreference("loglevelNetEngineAuCb");
        currentListPref.setSummary(prefs.getString("loglevelNetEngineAuCb","Default"));
        currentListPref = findPreference("loglevelOfflineViewing");
        currentListPref.setSummary(prefs.getString("loglevelOfflineViewing","Default"));
        currentListPref = findPreference("loglevelPgdlEng");
        currentListPref.setSummary(prefs.getString("loglevelPgdlEng","Default"));
        currentListPref = findPreference("loglevelPlayerGeneric");
        currentListPref.setSummary(prefs.getString("loglevelPlayerGeneric","Default"));
        currentListPref = findPreference("loglevelQpProxy");
        currentListPref.setSummary(prefs.getString("loglevelQpProxy","Default"));
        currentListPref = findPreference("loglevelSsm");
        currentListPref.setSummary(prefs.getString("loglevelSsm","Default"));
        currentListPref = findPreference("loglevelSubtitleDecoder");
        currentListPref.setSummary(prefs.getString("loglevelSubtitleDecoder","Default"));
        currentListPref = findPreference("loglevelVideoDecoder");
        currentListPref.setSummary(prefs.getString("loglevelVideoDecoder","Default"));
        currentListPref = findPreference("loglevelVideoPresenter");
        currentListPref.setSummary(prefs.getString("loglevelVideoPresenter","Default"));
        currentListPref = findPreference("loglevelVideoRenderer");
        currentListPref.setSummary(prefs.getString("loglevelVideoRenderer","Default"));
        currentListPref = findPreference("loglevelVideoSink");
        currentListPref.setSummary(prefs.getString("loglevelVideoSink","Default"));
        currentListPref = findPreference("loglevelVps");
        currentListPref.setSummary(prefs.getString("loglevelVps","Default"));
        currentListPref = findPreference("loglevelVpsApi");
        currentListPref.setSummary(prefs.getString("loglevelVpsApi","Default"));
        currentListPref = findPreference("loglevelVpsSub");
        currentListPref.setSummary(prefs.getString("loglevelVpsSub","Default"));
        currentListPref = findPreference("loglevelVpsil");
        currentListPref.setSummary(prefs.getString("loglevelVpsil","Default"));
        currentListPref = findPreference("loglevelVpsilCb");
        currentListPref.setSummary(prefs.getString("loglevelVpsilCb","Default"));
        currentListPref = findPreference("loglevelVpsilOthers");
        currentListPref.setSummary(prefs.getString("loglevelVpsilOthers","Default"));
        currentListPref = findPreference("loglevelVpsilUtils");
        currentListPref.setSummary(prefs.getString("loglevelVpsilUtils","Default"));
        currentListPref = findPreference("loglevelVast");
        currentListPref.setSummary(prefs.getString("loglevelVast","Default"));
        currentListPref = findPreference("loglevelVmap");
        currentListPref.setSummary(prefs.getString("loglevelVmap","Default"));
        currentListPref = findPreference("loglevelVmx");
        currentListPref.setSummary(prefs.getString("loglevelVmx","Default"));

    }

    /**
     * The default shared preferences, kept so that onDestroy unregisters on the same instance that
     * onCreate registered on.
     */
    SharedPreferences prefs;

    /**
     * Called for any key that changes in the default preferences, not only the log levels. The
     * summary is looked up by the changed key, so a level added to the XML is handled here without
     * code changes, while onCreate and the reset still list keys by hand.
     */
    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {
        // Verbose log of each changed key, including keys this screen does not show.
        Log.v(TAG,"shared preference changed: "+key);
        try
        {
            // as long as preferences are displayed as list, this code will work
            Preference p = findPreference(key);
            // A key stored as a non-String value makes getString throw ClassCastException, which
            // is handled below.
            p.setSummary(sharedPreferences.getString(key, "Default"));
        }
        catch(ClassCastException e){
            Log.e(TAG,"Preference "+key+" value is not an String");
        }
    }
}
