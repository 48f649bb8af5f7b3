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
 * What a user does on the app's dialogs and preference screens: press a dialog button, pick an item of a list
 * dialog, tap a preference, choose a list entry, type a value.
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
        pick(entry);
    }

    /** Picks the item with that text from the list of the dialog on screen. */
    public static void pick(String item) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(items.getItemAtPosition(i).toString())) {
                items.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + item + " in the dialog");
    }

    /** Taps the text preference, types the value in its dialog and presses OK. */
    public static void type(PreferenceActivity screen, String key, String value) {
        tap(screen, key);
        ((EditTextPreference) screen.findPreference(key)).getEditText().setText(value);
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
    }
}
