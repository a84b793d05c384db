/*
 * Shows a dialog for entering a name and a phone number, optionally filled from the device
 * contacts, and reports the result to the target fragment. newInstance stores the argument Bundle
 * and the target, and onCreate binds the target as ContactDialogListener. onCreateDialog calls
 * loadArguments and then builds the view from the loaded fields, which set the initial text,
 * whether each field and the pick button can be used, and the delivery-report checkbox. The pick
 * button starts the contacts picker, and onActivityResult copies the chosen contact into whichever
 * fields are editable. OK sends the trimmed texts, the delivery-report state and the SIM slot to
 * onContactConfirmed.
 */
package cc.solveza.GsmContrAll_Lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;


public class ContactDialog extends DialogFragment {

  public interface ContactDialogListener {
    /**
     * clickedActionResult receives the which argument of the OK click, and for a positive button
     * that is DialogInterface.BUTTON_POSITIVE.
     */
    void onContactConfirmed(String name,
                            String phone,
                            int clickedActionResult,
                            boolean deliveryReportEnabled,
                            int desiredSim);
  }

  private ContactDialogListener listener;

  /**
   * Each default field is the value loadArguments uses when its key is absent from the arguments.
   */
  private final int defaultRecordId = 0;
  private int recordId;

  private final String defaultName = "";
  private String name;

  private final boolean defaultNameDisabled = false;
  private boolean nameEditDisabled;

  private final String defaultPhone = "";
  private String phone;

  private final boolean defaultPhoneDisabled = false;
  private boolean phoneEditDisabled;

  private final boolean defaultPickHidden = false;
  private boolean pickHidden;

  private final boolean defaultDeliveryReportEnabled = true;
  private boolean deliveryReportEnabled;

  private final boolean defaultDeliveryReportLocked = false;
  private boolean deliveryReportLocked;

  private EditText nameEdit;
  private EditText phoneEdit;
  private CheckBox deliveryReportCheck;

  /**
   * Read from the arguments and passed to the listener unchanged; the dialog shows no control for
   * it.
   */
  private int simSlot = 0;

  /**
   * Only permission results that carry this code can show the not-granted toast.
   */
  private final int permissionRequestCode = 9934;


  /**
   * flags holds the keys read in loadArguments; any key that is missing falls back to its default
   * field.
   */
  public static ContactDialog newInstance(Fragment target,
                                          Bundle flags,
                                          int requestCode,
                                          boolean isCancelable){

    ContactDialog ci = new ContactDialog();

    ci.setArguments(flags);
    ci.setTargetFragment(target, requestCode);
    ci.setCancelable(isCancelable);

    return ci;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The object from getTargetFragment() must implement ContactDialogListener or creation fails with a
    // RuntimeException. A null from getTargetFragment() fails earlier, on toString, with a NullPointerException.
    Fragment frag = getTargetFragment();
    if (frag instanceof ContactDialogListener) {
      listener = (ContactDialogListener) frag;
    } else {
      throw new RuntimeException(frag.toString() + " mora da implementira Dialog_SaljiSms_listener");
    }

  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    loadArguments();

    LayoutInflater inflater = getActivity().getLayoutInflater();
    ViewGroup container = (ViewGroup) getView();

    View myDialogView = inflater.inflate(R.layout.dialog_naziv_i_broj_tel_lay,
                                         container,
                                         false);

    nameEdit = (EditText) myDialogView.findViewById(R.id.et_naziv);
    phoneEdit = (EditText) myDialogView.findViewById(R.id.et_brtel);
    deliveryReportCheck = (CheckBox) myDialogView.findViewById(R.id.cb_sms_delivery);
    // The checkbox is set GONE here, so the user cannot change it. The value reported on OK is
    // therefore the SMS_DELIVERY_REPORT_ENABLED_bk argument, which is true by default.
    deliveryReportCheck.setVisibility(View.GONE);

    final Button pick = (Button) myDialogView.findViewById(R.id.b_pick);

    // The pick button is hidden when asked, or when neither field could take the picked values;
    // otherwise a click opens the contacts picker.
    if (pickHidden) pick.setVisibility(View.GONE);
    else {
      if (nameEditDisabled && phoneEditDisabled) {
        pick.setVisibility(View.GONE);
      } else {
        pick.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            pickContact();
          }
        });
      }
    }

    nameEdit.setText(name);
    phoneEdit.setText(phone);
    deliveryReportCheck.setChecked(deliveryReportEnabled);


    if (nameEditDisabled) {
      nameEdit.setEnabled(false);
      nameEdit.setFocusable(false);
      nameEdit.setFocusableInTouchMode(false);
    } else {
      nameEdit.setEnabled(true);
      nameEdit.setFocusable(true);
      nameEdit.setFocusableInTouchMode(true);
    }

    if (phoneEditDisabled) {
      phoneEdit.setEnabled(false);
      phoneEdit.setFocusable(false);
      phoneEdit.setFocusableInTouchMode(false);
    } else {
      phoneEdit.setEnabled(true);
      phoneEdit.setFocusable(true);
      phoneEdit.setFocusableInTouchMode(true);
    }


    if (deliveryReportLocked) {
      deliveryReportCheck.setEnabled(false);
      // OR adds the strike-through bit on top of the existing paint flags. The else branch clears
      // only that bit with AND NOT and keeps the other flags.
      deliveryReportCheck.setPaintFlags(deliveryReportCheck.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    } else {
      deliveryReportCheck.setEnabled(true);
      deliveryReportCheck.setPaintFlags(deliveryReportCheck.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
    }


    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());

    // recordId is formatted into the title string's placeholder; it is 0 when no UR_ID_bk is
    // given.
    alertBuilder.setTitle(getString(R.string.dlg_Naziv_i_broj_tel__title, recordId));

    alertBuilder.setView(myDialogView);

    alertBuilder.setPositiveButton(R.string.dijalog_ok_str, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        String nameStr = nameEdit.getText().toString().trim();
        String phoneStr = phoneEdit.getText().toString().trim();

        boolean deliveryReportState = deliveryReportCheck.isChecked();

        // Here which is the positive-button constant, not an index into any list.
        listener.onContactConfirmed(nameStr, phoneStr, which, deliveryReportState, simSlot);
      }
    });

    // The empty handler means the button only dismisses the dialog, which does not fire the cancel
    // listener below.
    alertBuilder.setNegativeButton(R.string.dijalog_cancel_str, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // ne radi nista...
      }
    });

    alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        Toast.makeText(getActivity(), "cancel listener", Toast.LENGTH_SHORT).show();
      }
    });

    SystemClock.sleep(500);  // milisekunde


    return alertBuilder.create();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == permissionRequestCode) {
      // An empty grantResults array counts as refused, as does a first result other than
      // PERMISSION_GRANTED. A grant shows nothing.
      if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        Toast.makeText(getActivity(), R.string.dlg_Naziv_i_broj_tel__permission_not_granted, Toast.LENGTH_LONG).show();
      }
    }
  }

  private void loadArguments() {

    Bundle bundleFlags = getArguments();

    recordId = bundleFlags.getInt("UR_ID_bk", defaultRecordId);

    // getString returns null for a missing key, so the null check supplies the empty default.
    name = bundleFlags.getString("NAZIV_U_bk");
    if (name == null) name = defaultName;

    nameEditDisabled = bundleFlags.getBoolean("NAZIV_U_DISABLE_EDIT_bk", defaultNameDisabled);

    phone = bundleFlags.getString("BR_TEL_bk");
    if (phone == null) phone = defaultPhone;

    phoneEditDisabled = bundleFlags.getBoolean("BR_TEL_DISABLE_EDIT_bk", defaultPhoneDisabled);

    pickHidden = bundleFlags.getBoolean("PICK_CONTACT_HIDE_bk", defaultPickHidden);

    deliveryReportEnabled = bundleFlags.getBoolean("SMS_DELIVERY_REPORT_ENABLED_bk", defaultDeliveryReportEnabled);

    deliveryReportLocked = bundleFlags.getBoolean("SMS_DELIVERY_REPORT_USER_CAN_NOT_CHANGE_bk", defaultDeliveryReportLocked);

    simSlot = bundleFlags.getInt("DESIRED_SIM_SLOT_bk", 0);

  }

  public void pickContact() {

    Intent pickIntent = createPickIntent();

    // The picker starts only if some activity can handle the intent; otherwise the click does
    // nothing.
    if (pickIntent.resolveActivity(getActivity().getPackageManager()) != null) {
      startActivityForResult(pickIntent, 1);
    }

  }

  public Intent createPickIntent() {
    Intent intent = new Intent(Intent.ACTION_PICK);
    // The phone content type makes the picker return a phone data row, whose URI can be queried
    // for both the number and the display name.
    intent.setDataAndType(ContactsContract.Contacts.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
    return intent;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // requestCode and resultCode are not checked, so any result that brings back an Intent with a
    // URI is treated as a picked contact.
    if (data == null) {
      return;
    }

    Uri returnUri = data.getData();
    if (returnUri == null) {
      return;
    }

    Cursor cursor = null;
    String num = null;
    String nameStr = null;

    try {
      String[] projection = { ContactsContract.CommonDataKinds.Phone.NUMBER, // 0
              ContactsContract.Contacts.DISPLAY_NAME }; // 1

      cursor = getActivity().getContentResolver().query(returnUri,
              projection,
              null,
              null,
              null);

      if (cursor == null) {
        return;
      }

      // Only the first row is read, and a disabled field keeps its current text.
      if (cursor.moveToFirst()) {

        nameStr = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        num = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

        if (!nameEditDisabled) nameEdit.setText(nameStr);
        if (!phoneEditDisabled) phoneEdit.setText(num);

        cursor.close();
      }
    } finally {
      // The success path may already have closed the cursor, and isClosed avoids closing it twice.
      // This block also closes the cursor when moveToFirst found no row or a read threw.
      if (cursor != null) {
        if (!cursor.isClosed()) {
          cursor.close();
        }
      }
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();

    // The listener reference is released here and is set again only in onCreate(Bundle).
    listener = null;
  }
}
