/*
 * Shows a dialog fragment with an application title, read from its argument bundle, in a text
 * field that a second argument makes editable or read-only. The hosting context must implement
 * AppTitleListener: onAttach stores it and onDetach clears it. Pressing OK trims the field text
 * and reports it along with the title the dialog opened with, so the host can compare the two. The
 * arguments must be set through newInstance before the dialog is created, because onCreateDialog
 * reads them first.
 */
package cc.solveza.GsmContrAll_Lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

public class AppTitleDialog extends android.support.v4.app.DialogFragment {
    private final String emptyText = "";
    private String appTitle;
    private boolean editable;
    private final boolean cancelable=true;

    public interface AppTitleListener {
        void onAppTitleEntered(String newTitle, String oldTitle);
    }

    private AppTitleListener listener;
    private EditText titleEditText;

    public AppTitleDialog(){}

    /**
     * Stores availableData as the fragment arguments, which loadArguments later reads under the
     * keys APP_TITLE_bk and APP_TITLE_IS_EDITABLE_bk.
     */
    public static AppTitleDialog newInstance(android.support.v4.app.FragmentManager fm, Bundle availableData, int mode, boolean cancelable){
        AppTitleDialog dialog=new AppTitleDialog();
        dialog.setArguments(availableData);
        dialog.setCancelable(cancelable);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        loadArguments();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        ViewGroup nullParent = (ViewGroup) getView();
        final View dialogView = inflater.inflate(R.layout.dialog_app_title_lay, nullParent, false);
        titleEditText = (EditText) dialogView.findViewById(R.id.et_naziv);
        // The title is captured once, so the OK handler reports the opening value as oldTitle even
        // after the user edits the field.
        final String currentTitle =appTitle;
        titleEditText.setText(currentTitle);
        // Enabled and both focus flags are switched together, so a read-only field cannot be
        // focused by either keyboard or touch.
        if (editable) {
            titleEditText.setEnabled(true);
            titleEditText.setFocusable(true);
            titleEditText.setFocusableInTouchMode(true); // user touches widget on phone with touch screen
        } else {
            titleEditText.setEnabled(false);
            titleEditText.setFocusable(false);
            titleEditText.setFocusableInTouchMode(false); // user touches widget on phone with touch screen
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.dialog_AppTitle__title));
        builder.setView(dialogView);

        builder.setPositiveButton(R.string.dijalog_ok_str,new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                // Surrounding whitespace is removed, so "  Home " is passed as "Home", and an
                // all-blank entry becomes an empty string.
                String newTitle =titleEditText.getText().toString().trim();
                listener.onAppTitleEntered(newTitle,currentTitle);
            }
        });
        builder.setNegativeButton(R.string.dijalog_cancel_str, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // user doesn't want to do any action
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Toast.makeText(getActivity(), "--cancelled--", Toast.LENGTH_SHORT).show();
            }
        });

        return builder.create();
    }

    private void loadArguments(){
        Bundle bundle= getArguments();
        // A missing title becomes an empty string, and a missing editable flag defaults to true.
        appTitle =bundle.getString("APP_TITLE_bk","");
        editable=bundle.getBoolean("APP_TITLE_IS_EDITABLE_bk",true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host context does not implement AppTitleListener.
        listener=(AppTitleListener)context;
    }

    @Override
    public void onDetach(){
        super.onDetach();
        // Cleared here and set again only in onAttach(Context).
        listener=null;
    }
}
