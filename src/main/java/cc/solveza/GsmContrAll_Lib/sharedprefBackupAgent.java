package cc.solveza.GsmContrAll_Lib;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

/**
 * Backup agent za globalni prefs fajl i prefs fajlove svih uredjaja
 */


public class sharedprefBackupAgent extends BackupAgentHelper {



    @Override
    public void onCreate() {
        // globalni prefs fajl + jedan fajl za svaki uredjaj
        int max = getResources().getInteger(R.integer.const_UREDJAJA_IMA_APSOLUTNI_MAX) + 1;
        // Slot 0 holds the global file, and slots 1 to max-1 hold device files whose suffix is the
        // slot minus one. For example, a constant of 3 gives max 4: global, prefix0, prefix1,
        // prefix2.
        String[] writablePrefsFileNames = new String[max];

        // uzimam na prvo mesto GsmC-a globalni prefs fajl
        writablePrefsFileNames[0] = getResources().getString(R.string.const_GLOB_PREFS_FILE_NAME);
        String prefsFilePrefix = getResources().getString(R.string.const_USER_PREFS_FILE_PREFIX);
        // naziv prefs fajla uredjaja = prefiks + indeks uredjaja
        for (int ureIDipl=1; ureIDipl < max; ureIDipl++) {
            writablePrefsFileNames[ureIDipl] = prefsFilePrefix + String.valueOf(ureIDipl-1);
        }
        SharedPreferencesBackupHelper sharedPrefBkp = new SharedPreferencesBackupHelper(this, writablePrefsFileNames );

        // This key identifies the helper's data set in the backup. Restores match data to helpers
        // by this key.
        addHelper("G_ GsmC_Lib_custom_bekap_agent", sharedPrefBkp );
    }

}
