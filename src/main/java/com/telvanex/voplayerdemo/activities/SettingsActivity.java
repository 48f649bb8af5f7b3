/*
 * Runs a settings screen built from the XML resource R.xml.settings. It keeps each preference's
 * summary line showing its stored value, and lets the proxy URL and port be edited only when a
 * proxy type other than "No proxy" is chosen. onCreate loads the preferences, registers the
 * activity as a listener on the default SharedPreferences, and then fills in every summary once.
 * After that, each stored change arrives in onSharedPreferenceChanged, which refreshes only the
 * changed key. onDestroy removes the listener again, so the register and unregister calls must
 * stay paired.
 */
package com.telvanex.voplayerdemo.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telvanex.voplayerdemo.R;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Log tag used by the change listener's verbose trace.
	 */
	private static final String TAG = "SettingsActivity";
	


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before updatePrefsDisplay. findPreference returns null until the resource's
		// preferences have been added, so the setEnabled and setSummary calls would throw.
		addPreferencesFromResource(R.xml.settings);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Registered before the first summary fill, so any value saved from this point on also
		// updates its summary.
		sp.registerOnSharedPreferenceChangeListener(this);
		updatePrefsDisplay(sp);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so that later preference writes no longer call back
		// into this finished activity.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}


	/**
	 * Reads each listed key from the given preferences, using a default when the key has never
	 * been stored, and writes it as that preference's summary. Booleans show as
	 * "Enabled"/"Disabled", except setAdSeekToAllowed, which shows "Allowed"/"Not allowed".
	 * typicalBitrate, surfaceSecure, forceEventPlayList and enableLiveSeeking are not set here and
	 * get a summary only after they change.
	 */
	private void updatePrefsDisplay(SharedPreferences sp) {

		// Exact, case-sensitive match. A stored "HTTP" enables both proxy fields, while a missing
		// key falls back to "No proxy" and disables them.
		if(sp.getString("proxyType", "No proxy").equals("No proxy")) {
			this.findPreference("proxyPort").setEnabled(false);
			this.findPreference("proxyURL").setEnabled(false);
		}else {
			this.findPreference("proxyPort").setEnabled(true);
			this.findPreference("proxyURL").setEnabled(true);
		}

		Preference connectionPref = findPreference("proxyType");
		// The default only appears when proxyType has never been stored.
		connectionPref.setSummary(sp.getString("proxyType", "No Proxy"));

		connectionPref = findPreference("proxyPort");
		connectionPref.setSummary(sp.getString("proxyPort",""));
		connectionPref = findPreference("proxyURL");
		connectionPref.setSummary(sp.getString("proxyURL",""));

		connectionPref = findPreference("DlStartDelay");
		// The value is stored as a string, so "30 s" is shown as is, with no conversion.
		connectionPref.setSummary(sp.getString("DlStartDelay","30 s"));

		connectionPref = findPreference("enableScrubbing");
		// With no stored value the default true applies, so the summary reads "Enabled".
		connectionPref.setSummary((sp.getBoolean("enableScrubbing",true)?"Enabled":"Disabled"));

		connectionPref = findPreference("disableMaxPlayableHeight");
		connectionPref.setSummary((sp.getBoolean("disableMaxPlayableHeight",false)?"Enabled":"Disabled"));

		connectionPref = findPreference("enableAbrSensitivity");
		connectionPref.setSummary(sp.getString("enableAbrSensitivity","Default"));

		connectionPref = findPreference("setCodecType");
		connectionPref.setSummary(sp.getString("setCodecType","DEFAULT"));

		connectionPref = findPreference("enablePlatformAudioDecoding");
		connectionPref.setSummary((sp.getBoolean("enablePlatformAudioDecoding",false)?"Enabled":"Disabled"));

		connectionPref = findPreference("enableInternalSubtitleRendering");
		connectionPref.setSummary((sp.getBoolean("enableInternalSubtitleRendering",true)?"Enabled":"Disabled"));

		connectionPref = findPreference("textSubtitlesColor");
		connectionPref.setSummary(sp.getString("textSubtitlesColor","Default"));


		connectionPref = findPreference("setAdSeekToAllowed");
		connectionPref.setSummary((sp.getBoolean("setAdSeekToAllowed",false)?"Allowed":"Not allowed"));
		
		connectionPref = findPreference("flat360Zoom");
		// Zoom and ratio are strings, shown unchanged. For example, the defaults display as "70"
		// and "16/9".
		connectionPref.setSummary(sp.getString("flat360Zoom", "70"));
		
		connectionPref = findPreference("flat360Ratio");
		connectionPref.setSummary(sp.getString("flat360Ratio", "16/9"));
		
		connectionPref = findPreference("enableABRGraph");
		connectionPref.setSummary((sp.getBoolean("enableABRGraph",false))?"Enabled":"Disabled");

		connectionPref = findPreference("setIPResolveType");
		connectionPref.setSummary(sp.getString("setIPResolveType", "Default"));

		connectionPref = findPreference("enableTemporaryRedirectAsPermanent");
		connectionPref.setSummary((sp.getBoolean("enableTemporaryRedirectAsPermanent",false))?"Enabled":"Disabled");
	}

	/**
	 * Called after a single key is written. Keys are compared ignoring case, and only the first
	 * matching branch runs. A key with no branch is just logged. Each branch reads the value with
	 * the same default that updatePrefsDisplay uses, so both paths show the same text.
	 */
	@Override
	public void onSharedPreferenceChanged(
		SharedPreferences sharedPreferences,
		String key)
	{
		Log.v(TAG, "shared preference changed: " + key);
		// Only proxyType affects other preferences, so only this branch repeats the enable and
		// disable step for the URL and port.
		if (key.equalsIgnoreCase("proxyType")){
			if(sharedPreferences.getString(key, "No proxy").equals("No proxy")) {
				this.findPreference("proxyPort").setEnabled(false);
				this.findPreference("proxyURL").setEnabled(false);
			}else {
				this.findPreference("proxyPort").setEnabled(true);
				this.findPreference("proxyURL").setEnabled(true);
			}

			Preference connectionPref = findPreference("proxyType");
			connectionPref.setSummary(sharedPreferences.getString("proxyType", "No proxy"));
		} else if (key.equalsIgnoreCase("proxyURL")){
			Preference p = findPreference("proxyURL");
			p.setSummary(sharedPreferences.getString("proxyURL",""));
		} else if (key.equalsIgnoreCase("proxyPort")){
			Preference p = findPreference("proxyPort");
			p.setSummary(sharedPreferences.getString("proxyPort",""));
		} else if (key.equalsIgnoreCase("typicalBitrate")) {
			Preference p = findPreference("typicalBitrate");
			p.setSummary(sharedPreferences.getString("typicalBitrate",""));
		} else if (key.equalsIgnoreCase("surfaceSecure")) {
			Preference p = findPreference("surfaceSecure");
			p.setSummary((sharedPreferences.getBoolean("surfaceSecure",true)?"Enabled":"Disabled"));
		} else if (key.equalsIgnoreCase("DlStartDelay")) {
			Preference p = findPreference("DlStartDelay");
			p.setSummary(sharedPreferences.getString("DlStartDelay","30 s"));
		} else if (key.equalsIgnoreCase("forceEventPlayList")) {
			Preference p = findPreference("forceEventPlayList");
			p.setSummary((sharedPreferences.getBoolean("forceEventPlayList",false)?"Enabled":"Disabled"));
		} else if (key.equalsIgnoreCase("enableLiveSeeking")) {
			Preference p = findPreference("enableLiveSeeking");
			p.setSummary((sharedPreferences.getBoolean("enableLiveSeeking",false)?"Enabled":"Disabled"));
		} else if (key.equalsIgnoreCase("enableScrubbing")) {
			Preference p = findPreference("enableScrubbing");
			p.setSummary((sharedPreferences.getBoolean("enableScrubbing",true)?"Enabled":"Disabled"));
		} else if (key.equalsIgnoreCase("disableMaxPlayableHeight")) {
			Preference p = findPreference("disableMaxPlayableHeight");
			p.setSummary((sharedPreferences.getBoolean("disableMaxPlayableHeight",false)?"Enabled":"Disabled"));
		} else if (key.equalsIgnoreCase("enableAbrSensitivity")) {
			Preference p = findPreference("enableAbrSensitivity");
			p.setSummary(sharedPreferences.getString("enableAbrSensitivity","Default"));
		} else if (key.equalsIgnoreCase("setCodecType")) {
			Preference p = findPreference("setCodecType");
			p.setSummary(sharedPreferences.getString("setCodecType","DEFAULT"));
		} else if (key.equalsIgnoreCase("enablePlatformAudioDecoding")) {
			Preference p = findPreference("enablePlatformAudioDecoding");
			p.setSummary((sharedPreferences.getBoolean("enablePlatformAudioDecoding",false)?"Enabled":"Disabled"));
		} else if (key.equalsIgnoreCase("enableInternalSubtitleRendering")) {
			Preference p = findPreference("enableInternalSubtitleRendering");
			p.setSummary((sharedPreferences.getBoolean("enableInternalSubtitleRendering",true)?"Enabled":"Disabled"));
		} else if (key.equalsIgnoreCase("textSubtitlesColor")) {
			Preference p = findPreference("textSubtitlesColor");
			p.setSummary(sharedPreferences.getString("textSubtitlesColor","Default"));
		} else if (key.equalsIgnoreCase("setAdSeekToAllowed")) {
			Preference p = findPreference("setAdSeekToAllowed");
			// Uses the same "Allowed"/"Not allowed" wording as the initial fill, with false as the
			// default.
			p.setSummary((sharedPreferences.getBoolean("setAdSeekToAllowed", false) ? "Allowed" : "Not allowed"));
		}else if (key.equalsIgnoreCase("flat360Zoom")) {
			Preference p = findPreference("flat360Zoom");
			p.setSummary(sharedPreferences.getString("flat360Zoom", "70"));
		}else if (key.equalsIgnoreCase("flat360Ratio")) {
			Preference p = findPreference("flat360Ratio");
			p.setSummary(sharedPreferences.getString("flat360Ratio", "16/9"));
		}else if (key.equalsIgnoreCase("enableABRGraph")) {
			Preference p = findPreference("enableABRGraph");
			p.setSummary((sharedPreferences.getBoolean("enableABRGraph",false)?"Enabled":"Disabled"));
		}else if (key.equalsIgnoreCase("setIPResolveType")) {
			Preference p = findPreference("setIPResolveType");
			p.setSummary(sharedPreferences.getString("setIPResolveType", "Default"));
		}else if (key.equalsIgnoreCase("enableTemporaryRedirectAsPermanent")) {
			Preference p = findPreference("enableTemporaryRedirectAsPermanent");
			// Default false, so removing the key shows "Disabled".
			p.setSummary((sharedPreferences.getBoolean("enableTemporaryRedirectAsPermanent",false)?"Enabled":"Disabled"));
		}

	}
	

}
