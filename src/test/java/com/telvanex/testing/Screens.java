package com.telvanex.testing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does on the app's dialogs and preference screens: press a dialog button, tap a preference, pick a
 * list entry, type a value.
 */
public final class Screens {

    private Screens() {
    }

    /** Presses the dialog's button and lets the main looper run what it posts. */
    public static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the preference's row on the screen. */
    public static void tap(PreferenceActivity screen, String key) {
        shadowOf(Looper.getMainLooper()).idle();
        Preference preference = screen.findPreference(key);
        ListAdapter rows = screen.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == preference) {
                screen.getListView().performItemClick(null, i, rows.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key + " on the screen");
    }

    /** Taps the list preference and picks the entry with that text from its dialog. */
    public static void choose(PreferenceActivity screen, String key, String entry) {
        tap(screen, key);
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < entries.getCount(); i++) {
            if (entry.equals(entries.getItemAtPosition(i).toString())) {
                entries.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no entry " + entry + " for " + key);
    }

    /** Taps the text preference, types the value in its dialog and presses OK. */
    public static void type(PreferenceActivity screen, String key, String value) {
        tap(screen, key);
        ((EditTextPreference) screen.findPreference(key)).getEditText().setText(value);
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
    }
}
