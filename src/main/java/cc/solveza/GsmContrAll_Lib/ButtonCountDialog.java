/*
 * Lets the user pick a button count from a single-choice list of consecutive integers starting at
 * a minimum, with the current count preselected. The bundle supplies the current, minimum and
 * maximum values. onCreate takes the listener from the target fragment and throws if it does not
 * implement ButtonCountListener. Pressing OK turns the checked row back into a count by adding the
 * minimum and passes that count to the listener.
 */
package cc.solveza.GsmContrAll_Lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class ButtonCountDialog extends android.support.v4.app.DialogFragment {
    public interface ButtonCountListener {
        void onButtonCountChosen(int buttonCount, int clickedButton);
    }

    private ButtonCountListener listener;
    private int selected;
    private int min;
    private int  max;

    public static ButtonCountDialog newInstance(android.support.v4.app.Fragment fragment, Bundle availableData, int mode, boolean cancelable){
        ButtonCountDialog dialog=new ButtonCountDialog();
        dialog.setArguments(availableData);
        dialog.setTargetFragment(fragment, mode);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.support.v4.app.Fragment mc=getTargetFragment();
        if(mc instanceof ButtonCountListener){
            listener=(ButtonCountListener)mc;
        } else {
            throw new RuntimeException(mc.toString()+" mora da implementira Dialog_koliko_dugmica_listener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        loadArguments();
        // The list always starts at min and holds |max-min|+1 entries; for min=1 and max=4 it
        // shows "1" to "4".
        int size=Math.abs(max-min) + 1;

        String[] listItems=new String[size];
        for(int i=0;i<size;++i){
            listItems[i]=String.valueOf(min+i);
        }

        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dijalog_koliko_dugmica_title_str));
        // The preselected row is the offset of selected from min, so selected=3 with min=1 checks
        // row 2.
        builder.setSingleChoiceItems(listItems,selected-min,new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                // user click will select the correct radio button
            }
        });
        builder.setPositiveButton(R.string.dijalog_ok_str,new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                // Reverses that offset, so row 2 with min=1 gives 3. If no row is checked,
                // getCheckedItemPosition returns -1 and the count becomes min-1.
                int chosenCount=((AlertDialog)dialog).getListView().getCheckedItemPosition()+min;

                // which is always DialogInterface.BUTTON_POSITIVE here, because this handler
                // serves only the OK button.
                listener.onButtonCountChosen(chosenCount,which);
            }
        });
        builder.setNegativeButton(R.string.dijalog_cancel_str, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // user doesn't want to do any action
            }
        });

        return builder.create();
    }

    private void loadArguments(){
        Bundle bundle=getArguments();
        // getInt returns 0 for any missing key.
        selected=bundle.getInt("KOLIKO_DUGMICA_IMA_bk");
        min=bundle.getInt("KOLIKO_DUGMICA_IMA_MIN_bk");
        max=bundle.getInt("KOLIKO_DUGMICA_IMA_MAX_bk");

    }

    /**
     * The listener is not taken from the context. It is set in onCreate(Bundle) from getTargetFragment().
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach(){
        super.onDetach();
        listener=null;
    }
}
