/*
 * Shows a dialog for editing one button's settings, which arrive as a GsmContrSettings parcelable
 * in the arguments, and returns the edited object to the target fragment. newInstance packs the
 * arguments and the target. onCreate binds the target as the listener. onCreateDialog loads the
 * settings, fills a layout holding two text fields and a radio group, and applies each
 * preference's editable or enabled flag to its controls. Pressing OK writes the field values and
 * the checked button's position back into the same settings object and passes it to
 * onParamsConfirmed; onDetach drops the listener.
 */
package cc.solveza.GsmContrAll_Lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;


public class ButtonSetupDialog extends DialogFragment {

  /**
   * Implemented by the target fragment. It receives the settings object loaded from the arguments,
   * updated in place with the user's choices.
   */
  public interface ButtonSetupListener {
    void onParamsConfirmed(GsmContrSettings dp);
  }

  private ButtonSetupDialog.ButtonSetupListener listener;

  protected LayoutInflater inflater;
  protected ViewGroup container;
  protected View view;

  private GsmContrSettings params;

  public ButtonSetupDialog() {
  }

  /**
   * The Bundle must carry the settings parcelable under "DP_bk", because loadParams reads it from
   * there. requestCode is only stored with the target fragment.
   */
  public static ButtonSetupDialog newInstance(Fragment target,
                                                              Bundle flags,
                                                              int requestCode,
                                                              boolean cancelable){

    ButtonSetupDialog fragment = new ButtonSetupDialog();

    fragment.setArguments(flags);
    fragment.setTargetFragment(target, requestCode);
    fragment.setCancelable(cancelable);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The object from getTargetFragment() must implement ButtonSetupListener or creation fails with a
    // RuntimeException.
    Fragment frag = getTargetFragment();
    if (frag instanceof ButtonSetupDialog.ButtonSetupListener) {
      listener = (ButtonSetupDialog.ButtonSetupListener) frag;
    } else {
      throw new RuntimeException(frag.toString() + " mora da implementira Dialog_Setovanje_dugmeta_listener");
    }

  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    // Must run first, because every step below and both click listeners read params.
    loadParams();

    inflater = getActivity().getLayoutInflater();
    container = (ViewGroup) getView();


    view = inflater.inflate(R.layout.dialog_setovanje_dugmeta_lay,
                            container,
                            false);

    final EditText etPise = (EditText) view.findViewById(R.id.et_pise);
    final EditText etSalje = (EditText) view.findViewById(R.id.et_salje);

    final RadioGroup rgAkcijaOnClick=
            (RadioGroup) view.findViewById(R.id.dialog_setovanje_dugmeta__rg_akcija_onClick);

    // the sent text field is hidden while "dial" is chosen
    rgAkcijaOnClick.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both branches change etSalje only when sendPref is editable, so a locked send field
        // keeps its state whatever button is checked.
        if (checkedId == R.id.dialog_setovanje_dugmeta__rb_dial) {
          if (params.sendPref.isEditable()) {
            etSalje.setSelected(false);
            etSalje.setEnabled(false);
            etSalje.setFocusable(false);
            etSalje.setFocusableInTouchMode(false);
            etSalje.setVisibility(View.INVISIBLE);
          }
        } else {
          if (params.sendPref.isEditable()) {
            etSalje.setSelected(true);
            etSalje.setEnabled(true);
            etSalje.setFocusable(true);
            etSalje.setFocusableInTouchMode(true);
            etSalje.setVisibility(View.VISIBLE);
          }
        }
      }
    });

    etPise.setText(params.textPref.getText());
    etSalje.setText(params.sendPref.getText());

    // A stored index inside the child count selects by position. Any other index falls back to
    // clickActionPref.getCheckedId(). The listener is already attached, so this first check also
    // applies the dial rule.
    if (params.clickActionPref.getAction() >= 0 && params.clickActionPref.getAction() < rgAkcijaOnClick.getChildCount()) {
      // Example: a stored action of 1 in a group of three radio buttons checks the second child by
      // its view id.
      rgAkcijaOnClick.check(((RadioButton) rgAkcijaOnClick.getChildAt(params.clickActionPref.getAction())).getId());
    } else {
      rgAkcijaOnClick.check(params.clickActionPref.getCheckedId());
    }

    if (params.textPref.isEditable()) {
      etPise.setEnabled(true);
      etPise.setFocusable(true);
      etPise.setFocusableInTouchMode(true);
    } else {
      etPise.setEnabled(false);
      etPise.setFocusable(false);
      etPise.setFocusableInTouchMode(false);
    }


    // This runs after the initial check, so it may re-enable etSalje but does not touch the
    // INVISIBLE state the dial rule set.
    if (params.sendPref.isEditable()) {
      etSalje.setEnabled(true);
      etSalje.setFocusable(true);
      etSalje.setFocusableInTouchMode(true);
    } else {
      etSalje.setEnabled(false);
      etSalje.setFocusable(false);
      etSalje.setFocusableInTouchMode(false);
    }

    if (params.clickActionPref.isEnabled()) {

      for (int i = 0; i < rgAkcijaOnClick.getChildCount(); i++) {

        rgAkcijaOnClick.getChildAt(i).setEnabled(true);

      }
    } else {

      for (int i = 0; i < rgAkcijaOnClick.getChildCount(); i++) {
        rgAkcijaOnClick.getChildAt(i).setEnabled(false);
      }
      // The initial check above has already gone through the listener, so the dial rule is applied
      // once before the listener is removed.
      rgAkcijaOnClick.setOnCheckedChangeListener(null);
    }

    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

    // The title is the title string, a space and the slot id; slot 3 gives the title followed by "
    // 3".
    alert.setTitle(getString(R.string.dijalog_setovanje_dugmeta_title_str) + " " + String.valueOf(params.slot.getId()));
    alert.setView(view);
    alert.setPositiveButton(R.string.dijalog_ok_str, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int whichButton) {

        // The written text is trimmed, but the sent text keeps its leading and trailing spaces.
        String etUpamti = etPise.getText().toString().trim();
        String etSalje_str = etSalje.getText().toString();
        // When nothing is checked this id is -1. findViewById then returns null and indexOfChild
        // returns -1, so -1 is stored as the action.
        int akcijaOnClickIndex = rgAkcijaOnClick.getCheckedRadioButtonId();
        RadioButton clickedRadioButton = (RadioButton) rgAkcijaOnClick.findViewById(akcijaOnClickIndex);

        // The action is saved as the button's position in the group, which is the same index the
        // setup code above turns back into a check.
        int cboxRedosled = rgAkcijaOnClick.indexOfChild(clickedRadioButton);

        params.textPref.setText(etUpamti);
        params.sendPref.setText(etSalje_str);
        params.clickActionPref.setAction(cboxRedosled);

        listener.onParamsConfirmed(params);

      }
    });

    // With neither text editable no Cancel button is added, so the dialog offers only OK plus back
    // or outside touch if it is cancelable.
    if (params.textPref.isEditable() || params.sendPref.isEditable()) {

      alert.setNegativeButton(R.string.dijalog_cancel_str,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
          }
        });
    }

    // Runs when the dialog is cancelled, for example by the back key. The Cancel button only
    // dismisses the dialog and does not reach this listener.
    alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {

        Toast.makeText(getActivity(),
                       getString(R.string.dialog_backup_restore__no_action_selected),
                       Toast.LENGTH_SHORT).show();

      }
    });

    return alert.create();
  }

  /**
   * getArguments must be non-null. If "DP_bk" is missing, params stays null and the first params
   * access in onCreateDialog throws.
   */
  private void loadParams() {

    Bundle bundle = getArguments();

    params = bundle.getParcelable("DP_bk");

  }

  @Override
  public void onDetach() {
    super.onDetach();

    // Cleared so the detached fragment no longer holds its target; onCreate sets it again.
    listener = null;
  }
}
