// Stand-in for the analytics client's config manager: the account code, stored in the app's preferences and edited in a dialog.
package com.npaw.youbora.lib6.utils.youboraconfigutils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.npaw.youbora.lib6.plugin.Options;

/**
 * Keeps only the account code, in private preferences read afresh by each getOptions call, so a
 * code saved with the dialog's OK button shows in Options built afterwards, not in ones already
 * built.
 */
public class YouboraConfigManager {
    public static final Companion Companion = new Companion();
    private static final YouboraConfigManager instance = new YouboraConfigManager();
    private static final String PREFS_NAME = "youbora_config";
    private static final String KEY_ACCOUNT_CODE = "accountCode";

    public static final class Companion {
        private Companion() {
        }

        public YouboraConfigManager getInstance() {
            return instance;
        }
    }

    private YouboraConfigManager() {
    }

    public Options getOptions(Context context) {
        Options options = new Options();
        options.setAccountCode(prefs(context).getString(KEY_ACCOUNT_CODE, ""));
        return options;
    }

    public void showConfig(final Context context) {
        final EditText accountCode = new EditText(context);
        accountCode.setText(getOptions(context).getAccountCode());
        new AlertDialog.Builder(context)
                .setTitle("Analytics account code")
                .setView(accountCode)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs(context).edit().putString(KEY_ACCOUNT_CODE, accountCode.getText().toString()).apply();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
