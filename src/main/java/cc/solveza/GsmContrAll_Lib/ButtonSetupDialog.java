package cc.solveza.GsmContrAll_Lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.e;
import android.support.v4.app.f;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cc.solveza.GsmContrAll_Lib.R.IdRes;
import cc.solveza.GsmContrAll_Lib.R.LayoutRes;
import cc.solveza.GsmContrAll_Lib.R.StringRes;

/**
 * Dialog that edits one button's settings: the displayed text, the sent text and the on-click
 * action. The edited settings are returned through ButtonSetupListener.
 */
public class ButtonSetupDialog extends e {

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

  public static ButtonSetupDialog newInstance(f target,
                                                              Bundle flags,
                                                              int requestCode,
                                                              boolean cancelable){

    ButtonSetupDialog fragment = new ButtonSetupDialog();

    fragment.g(flags);
    fragment.a(target, requestCode);
    fragment.c(cancelable);

    return fragment;
  }

  @Override
  public void a(Bundle savedInstanceState) {
    super.a(savedInstanceState);

    // The object from j() must implement ButtonSetupListener or creation fails with a
    // RuntimeException.
    f frag = j();
    if (frag instanceof ButtonSetupDialog.ButtonSetupListener) {
      listener = (ButtonSetupDialog.ButtonSetupListener) frag;
    } else {
      throw new RuntimeException(frag.toString() + " mora da implementira Dialog_Setovanje_dugmeta_listener");
    }

  }

  @Override
  public Dialog c(Bundle savedInstanceState) {

    loadParams();

    inflater = m().getLayoutInflater();
    container = (ViewGroup) t();


    view = inflater.inflate(LayoutRes.dialog_setovanje_dugmeta_lay,
                            container,
                            false);

    final EditText etPise = (EditText) view.findViewById(IdRes.et_pise);
    final EditText etSalje = (EditText) view.findViewById(IdRes.et_salje);

    final RadioGroup rgPsiveAkcijeNaDugmetu=
            (RadioGroup) view.findViewById(IdRes.dialog_setovanje_dugmeta__rg_akcija_onClick);

    // the sent text field is hidden while "dial" is chosen
    rgPsiveAkcijeNaDugmetu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == IdRes.dialog_setovanje_dugmeta__rb_dial) {
          // Only an editable send field follows the chosen action. A read-only field keeps its
          // state whatever is checked.
          if (params.sendPref.isEditable()) {
            etSalje.setSelected(false);
            etSalje.setEnabled(false);
            etSalje.setFocusable(false);
            etSalje.setFocusableInTouchMode(false);
            // INVISIBLE rather than GONE keeps the space, so the layout does not shift when the
            // action changes.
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
    // counterPref.getCheckedId(). The listener is already attached, so this first check also
    // applies the dial rule.
    if (params.counterPref.getIndex() >= 0 && params.counterPref.getIndex() < rgPsiveAkcijeNaDugmetu.getChildCount()) {
      rgPsiveAkcijeNaDugmetu.check(((RadioButton) rgPsiveAkcijeNaDugmetu.getChildAt(params.counterPref.getIndex())).getId());
    } else {
      rgPsiveAkcijeNaDugmetu.check(params.counterPref.getCheckedId());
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


    if (params.sendPref.isEditable()) {
      etSalje.setEnabled(true);
      etSalje.setFocusable(true);
      etSalje.setFocusableInTouchMode(true);
    } else {
      etSalje.setEnabled(false);
      etSalje.setFocusable(false);
      etSalje.setFocusableInTouchMode(false);
    }

    if (params.counterPref.isEditable()) {

      for (int i = 0; i < rgPsiveAkcijeNaDugmetu.getChildCount(); i++) {

        rgPsiveAkcijeNaDugmetu.getChildAt(i).setEnabled(true);

      }
    } else {

      for (int i = 0; i < rgPsiveAkcijeNaDugmetu.getChildCount(); i++) {
        rgPsiveAkcijeNaDugmetu.getChildAt(i).setEnabled(false);
      }
      // With a fixed action the listener is removed, so the send field no longer reacts to the
      // group.
      rgPsiveAkcijeNaDugmetu.setOnCheckedChangeListener(null);
    }

    AlertDialog.Builder alert = new AlertDialog.Builder(m());

    alert.setTitle(a_(StringRes.dijalog_setovanje_dugmeta_title_str) + " " + String.valueOf(params.slot.getNumber()));
    alert.setView(view);
    alert.setPositiveButton(StringRes.dijalog_ok_str, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int whichButton) {

        String etUpamti = etPise.getText().toString().trim();
        // The sent text is kept untrimmed, unlike the displayed text, so leading and trailing
        // spaces are stored.
        String etSalje_str = etSalje.getText().toString();
        int akcijaOnClickIndex = rgPsiveAkcijeNaDugmetu.getCheckedRadioButtonId();
        RadioButton clickedRadioButton = (RadioButton) rgPsiveAkcijeNaDugmetu.findViewById(akcijaOnClickIndex);

        // The action is stored as the checked button's position in the group, not as its view id.
        int cboxRedosled = rgPsiveAkcijeNaDugmetu.indexOfChild(clickedRadioButton);

        params.textPref.setText(etUpamti);
        params.sendPref.setText(etSalje_str);
        params.counterPref.setIndex(cboxRedosled);

        listener.onParamsConfirmed(params);

      }
    });

    // A cancel button is offered only when at least one text field can change. Otherwise OK is the
    // only button.
    if (params.textPref.isEditable() || params.sendPref.isEditable()) {

      alert.setNegativeButton(StringRes.dijalog_cancel_str,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
          }
        });
    }

    alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {

        Toast.makeText(m(),
                       a_(StringRes.dialog_backup_restore__no_action_selected),
                       Toast.LENGTH_SHORT).show();

      }
    });

    return alert.create();
  }

  private void loadParams() {

    Bundle bundle = h();

    // The dialog edits this parcelable object in place and hands the same object to the listener.
    params = (GsmContrSettings) bundle.getParcelable("DP_bk");

  }

  @Override
  public void c() {
    super.c();

    listener = null;
  }
}
