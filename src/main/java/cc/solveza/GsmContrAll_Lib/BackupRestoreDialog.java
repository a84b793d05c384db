/*
 * Asks the user whether to back up or restore a settings file for one tab and reports the choice
 * as a number to a target fragment. newInstance sets the arguments and the target fragment, with
 * mode as the request code. onCreate then takes the listener from that target and fails at once if
 * it does not implement BackupRestoreListener. onCreateDialog checks the bundle and shows the tab
 * name, phone and file name. The OK button maps the checked radio button to 1 for backup, 2 for
 * restore or -99 for none, and onDetach drops the listener.
 */
package cc.solveza.GsmContrAll_Lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

public class BackupRestoreDialog extends android.support.v4.app.DialogFragment {
    /**
     * Public static array holding the external storage write and read permissions, in that order.
     */
    public static String[] permissions=new String[]{
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public interface BackupRestoreListener {
        void onBackupRestoreChosen(int which);
    }

    private BackupRestoreListener listener;
    Activity activity;

    public static BackupRestoreDialog newInstance(android.support.v4.app.Fragment fragment, Bundle availableData, int mode, boolean cancelable) {
        BackupRestoreDialog dialog = new BackupRestoreDialog();
        dialog.setArguments(availableData);
        // mode becomes the request code that getTargetRequestCode() returns.
        dialog.setTargetFragment(fragment, mode);
        dialog.setCancelable(cancelable);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.support.v4.app.Fragment mc = getTargetFragment();
        // The object from getTargetFragment() must implement BackupRestoreListener, otherwise creation stops with
        // a RuntimeException naming it.
        if (mc instanceof BackupRestoreListener) {
            listener = (BackupRestoreListener) mc;
        } else {
            throw new RuntimeException(mc.toString() + " mora da implementira Dialog_Backup_restore_listener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity =getActivity();

        Bundle bundle = getArguments();
        // getInt returns 0 for a missing key, so the key's presence is checked separately below
        // with containsKey.
        final int ur_id = bundle.getInt("UR_ID_bk");
        final String naziv_u = bundle.getString("NAZIV_U_bk");
        final String br_tel = bundle.getString("BR_TEL_bk");

        final String user_prefs_fajl_nejm = bundle.getString("PREFS_FAJL_NEJM_WITH_EXT_bk","");
        if (!bundle.containsKey("UR_ID_bk")) {
            throw new RuntimeException("ur_id NIJE POSLAT ODOZGO");
        }
        // getString with an empty default yields "" when the key is absent or maps to null, so
        // this single check rejects missing, null and whitespace-only file names.
        if(user_prefs_fajl_nejm.trim().isEmpty()){
            throw new RuntimeException("user_prefs_fajl_nejm NE SME BITI NULL ILI PRAZAN");
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        ViewGroup nullParent = (ViewGroup) getView();
        final View dialogView = inflater.inflate(R.layout.dialog_backup_restore_lay, nullParent, false);

        TextView tv_backup_restore_zajednicki_info = (TextView) dialogView.findViewById(R.id.tv_backup_restore_zajednicki_info);
        // Builds three tab-aligned label lines; a missing name or phone appears as the text null,
        // because string concatenation renders a null reference that way.
        String txt="Tab: \t "+naziv_u+"\n";
        txt+="Tel: \t "+br_tel+"\n";
        txt+="File: \t "+user_prefs_fajl_nejm;

        tv_backup_restore_zajednicki_info.setText(txt);

        RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.rg_backup_restore);
        RadioButton rb_backup = (RadioButton) dialogView.findViewById(R.id.rb_backup);
        RadioButton rb_restore = (RadioButton) dialogView.findViewById(R.id.rb_restore);
        rb_backup.setText(getString(R.string.dijalog_backup_restore__rb_backup_str) + "/");
        rb_restore.setText(getString(R.string.dijalog_backup_restore__rb_restore_str) + "/");

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.dialog_backup_restore__title_str) + " tab: " + Integer.toString(ur_id));
        builder.setView(dialogView);

        builder.setPositiveButton(R.string.dijalog_ok_str, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getCheckedRadioButtonId returns -1 when no button is checked, which falls
                // through to the -99 branch.
                int selectedValue = radioGroup.getCheckedRadioButtonId();

                if (selectedValue == R.id.rb_backup) {
                    listener.onBackupRestoreChosen(1);
                } else if (selectedValue == R.id.rb_restore) {
                    listener.onBackupRestoreChosen(2);
                } else {
                    // -99 tells the listener that OK was pressed without a choice being made.
                    listener.onBackupRestoreChosen(-99);
                }
            }
        });
        builder.setNegativeButton(R.string.dijalog_cancel_str, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Toast.makeText(getActivity(), "cancel listener", Toast.LENGTH_SHORT).show();
            }
        });

        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
