/*
 * Shows a confirmation dialog for one SMS to a phone number, with buttons to send it, dial the
 * number or do nothing, and can also run one of those actions at once without waiting for the
 * user. onCreateDialog calls loadArguments to fill the fields from the argument Bundle. It shows
 * the text read-only, or in an edit field that selects a placeholder and writes each change back
 * to smsText. A nonzero action for this button, or else for all buttons, runs immediately and
 * dismisses the dialog. Sending goes through sendSmsWithReceivers, which registers result
 * receivers, passes the text to an SMS app through an intent and then unregisters them.
 */
package cc.solveza.GsmContrAll_Lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;


public class SmsDialog extends DialogFragment {

    private int buttonId;
    /**
     * Each default field is the fallback passed to the Bundle getter when its key is missing.
     */
    private final int defaultButtonId = 0;
    /**
     * Key for the button id argument; the other keys appear as string literals in loadArguments.
     */
    static public String buttonIdKey = "ID_DUGMETA_bk";

    private int recordId;
    private final int defaultRecordId = 0;

    private String name;
    private final String defaultName = "";

    private String phone;
    private final String defaultPhone = "";

    private boolean phoneEditable;
    private final boolean defaultPhoneEditable = false;

    private String smsText;
    private final String defaultSmsText = "";

    private boolean smsTextEditable;
    private final boolean defaultSmsTextEditable = false;

    private boolean deliveryReportEnabled;
    private final boolean defaultDeliveryReportEnabled = true;

    /**
     * Created in sendSmsWithReceivers and kept in fields, so each receiver can unregister itself
     * through SmsDialog.this.
     */
    BroadcastReceiver sentReceiver;
    BroadcastReceiver deliveredReceiver;


    /**
     * Action codes read from the arguments: 0 means none and is also the default, 1 sends, 2 dials
     * and 3 runs noAction. Any other value reaches the switch's default case and leaves the dialog
     * open.
     */
    public final int ACTION_NONE = 0;
    public final int ACTION_SEND = 1;
    public final int ACTION_DIAL = 2;
    public final int ACTION_NOTHING = 3;

    public final int ACTION_DEFAULT = 0;

    /**
     * buttonClickAction comes from AKCIJA_ON_CLICK_za_DUGME_bk and allButtonsClickAction from
     * AKCIJA_ON_CLICK_za_SVE_DUGMICE_bk; both default to 0.
     */
    private int buttonClickAction;
    private int allButtonsClickAction;

    /**
     * When a flag is true, the matching button is not added to the dialog.
     */
    private boolean positiveHidden;
    private final boolean defaultPositiveHidden = false;
    private boolean neutralHidden;
    private final boolean defaultNeutralHidden = false;
    private boolean negativeHidden;
    private final boolean defaultNegativeHidden = false;

    /**
     * flags supplies every value read in loadArguments; requestCode only goes to
     * setTargetFragment.
     */
    public static SmsDialog newInstance(Fragment target,
                                                       Bundle flags,
                                                       int requestCode,
                                                       boolean cancelable) {
        SmsDialog myDialog = new SmsDialog();
        myDialog.setArguments(flags);
        myDialog.setTargetFragment(target, requestCode);
        myDialog.setCancelable(cancelable);

        return myDialog;
    }

    public SmsDialog() {
    }

    /**
     * No listener is taken from the target fragment, so results appear only as toasts and started
     * activities.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        loadArguments();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        ViewGroup container = (ViewGroup) getView();

        View myDialogView = inflater.inflate(R.layout.dialog_salji_sms_lay, container, false);

        // The edit field and the read-only text view both receive the text; the code below decides
        // which one is visible.
        final EditText smsTekstEditJos = (EditText) myDialogView.findViewById(R.id.et_pipSms_sadrzaj);

        final TextView smsText_tv = (TextView) myDialogView.findViewById(R.id.tv_pipSms_sadrzaj);

        final TextView broj_tel_tv = (TextView) myDialogView.findViewById(R.id.tv_pipSms_na_broj);

        smsTekstEditJos.setText(smsText);
        smsText_tv.setText(smsText);
        broj_tel_tv.setText(phone);

        // The placeholder comes from a string resource, so its value is not fixed in this class.
        final String smPipMagicString = getResources().getString(R.string.sms_edit_before_send_magic_string);
        final int lengthOfMagicString = smPipMagicString.length();

        // The edit field is shown only when editing is allowed and the text holds the placeholder.
        // Otherwise the text stays read-only, even when smsTextEditable is true.
        if (smsTextEditable && smsText.contains(smPipMagicString)) {

            Toast.makeText(getActivity(), "Replace " + smPipMagicString + " with your text", Toast.LENGTH_SHORT).show();

            smsTekstEditJos.setVisibility(View.VISIBLE);
            smsText_tv.setVisibility(View.GONE);

            // Selecting the first occurrence lets the user's typing replace it. Example: a
            // placeholder of length 3 starting at index 4 selects indexes 4 to 7.
            int startSelect = smsText.indexOf(smPipMagicString);

            if (startSelect >= 0) {
                smsTekstEditJos.setSelection(startSelect, startSelect + lengthOfMagicString);
            } else {
                smsTekstEditJos.setSelection(smsText.length());
            }
            smsTekstEditJos.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Keeps smsText in step with the edit field, so the send path uses the edited
                    // text rather than the argument.
                    smsText = s.toString();
                }
            });
        } else {
            smsTekstEditJos.setVisibility(View.GONE);
            smsText_tv.setVisibility(View.VISIBLE);
        }

        AlertDialog.Builder alertDialogBldr = new AlertDialog.Builder(getActivity());

        alertDialogBldr.setTitle(getString(R.string.pipSmsDij__title_str));
        alertDialogBldr.setView(myDialogView);

        // Each button is added only if its hide flag is false, so with all three hidden the dialog
        // has no buttons.
        if (!positiveHidden)
            alertDialogBldr.setPositiveButton(R.string.pipSmsDij__pozitive_dugme_str, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    sendSms();
                }
            });

        if (!neutralHidden)
            alertDialogBldr.setNeutralButton(R.string.pipSmsDij__neutral_dugme_DIAL_str, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialPhone();
                }
            });
        if (!negativeHidden)
            alertDialogBldr.setNegativeButton(R.string.pipSmsDij__negative_dugme_str, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    noAction();
                }
            });

        // the button's own action wins over the one set for all buttons
        boolean specBtn = buttonClickAction != ACTION_DEFAULT;
        boolean allBtn = allButtonsClickAction != ACTION_DEFAULT;

        // Example: a button action of 0 with an all-buttons action of 2 gives 2, and the number is
        // dialled. A button action of 1 with an all-buttons action of 2 gives 1, and the message
        // is sent.
        int actionOnClick = ACTION_NONE;

        if (specBtn) {
            actionOnClick = buttonClickAction;
        } else if (allBtn) {
            actionOnClick = allButtonsClickAction;
        }

        // a preset action runs at once and closes the dialog
        switch (actionOnClick) {
            case ACTION_SEND:
                sendSms();
                dismiss();
                break;
            case ACTION_NOTHING:
                noAction();
                dismiss();
                break;
            case ACTION_DIAL:
                dialPhone();
                dismiss();
                break;
            default:
                break;
        }
        // The dialog is built and returned in every case, including after dismiss() has run for a
        // preset action.
        return alertDialogBldr.create();

    }

    /**
     * Every send goes through the receiver-based path.
     */
    private void sendSms() {
        sendSmsWithReceivers();
    }

    private void dialPhone() {
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL opens the dialer with the number filled in, and the user still places the
        // call.
        dialIntent.setData(Uri.parse("tel:" + phone));
        startActivity(dialIntent);
    }

    /**
     * Used by the negative button and by ACTION_NOTHING; since it does nothing, both only close
     * the dialog.
     */
    private void noAction() {
        // no action...
    }

    private void loadArguments() {

        Bundle bnd = getArguments();

        recordId = bnd.getInt("UR_ID_bk", defaultRecordId);

        // getString with a default returns the default when the key is absent or maps to null.
        name = bnd.getString("NAZIV_U_bk", defaultName);

        phone = bnd.getString("BR_TEL_bk", defaultPhone);
        phoneEditable = bnd.getBoolean("BR_TEL_isEditable_bk", defaultPhoneEditable);

        smsText = bnd.getString("SMS_TEKST_bk", defaultSmsText);
        smsTextEditable = bnd.getBoolean("SMS_TEKST_isEditable_bk", defaultSmsTextEditable);

        deliveryReportEnabled = bnd.getBoolean("SMS_DELIVERY_REPORT_ENABLED_bk", defaultDeliveryReportEnabled);

        buttonId = bnd.getInt(buttonIdKey, defaultButtonId);


        // Both are read with ACTION_DEFAULT, which is 0, so an absent key means no preset action.
        buttonClickAction = bnd.getInt("AKCIJA_ON_CLICK_za_DUGME_bk", ACTION_DEFAULT);
        allButtonsClickAction =  bnd.getInt("AKCIJA_ON_CLICK_za_SVE_DUGMICE_bk", ACTION_DEFAULT);

        positiveHidden = bnd.getBoolean("POSITIVE_BUTTON_HIDE_bk", defaultPositiveHidden);
        negativeHidden = bnd.getBoolean("NEGATIVE_BUTTON_HIDE_bk", defaultNegativeHidden);
        neutralHidden = bnd.getBoolean("NEUTRAL_BUTTON_HIDE_bk", defaultNeutralHidden);

    }

    private void sendSmsViaIntent() {

        // SENDTO with an smsto: URI and the sms_body extra opens an SMS app with the number and
        // text filled in, and the user sends from there. If no app can handle the intent, nothing
        // happens.
        Intent sendSmsIntent = new Intent(Intent.ACTION_SENDTO);
        sendSmsIntent.setData(Uri.parse("smsto:" + phone));
        sendSmsIntent.putExtra("sms_body", smsText);
        if (sendSmsIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(sendSmsIntent);
        }
    }

    private void sendMultipartSms(PendingIntent sent, PendingIntent deliver) {
    }

    private void sendViaSmsManager(PendingIntent sentPendingIntent, PendingIntent deliverPendingIntent) {
    }

    private void sendSmsWithReceivers() {

        Context context = getActivity();

        // The timestamp and the message fields travel inside both PendingIntents under
        // MOJ_EXTRAS_bk, so the receivers can read the number back.
        long timeStamp = System.currentTimeMillis();

        Bundle extras = new Bundle();

        extras.putString("BR_TEL_bk", phone);
        extras.putString("SMS_TEKST_bk", smsText);
        extras.putString("NAZIV_U_bk", name);
        extras.putLong("TAJM_STAMP_bk", timeStamp);

        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

        // FLAG_ONE_SHOT lets each PendingIntent fire once. Both use request code 0, but their
        // actions differ, so they stay separate PendingIntents.
        PendingIntent sentPi = PendingIntent.getBroadcast(context,
                0,
                new Intent(SENT).putExtra("MOJ_EXTRAS_bk", extras),
                PendingIntent.FLAG_ONE_SHOT);
        PendingIntent deliverPi = PendingIntent.getBroadcast(context,
                0,
                new Intent(DELIVERED).putExtra("MOJ_EXTRAS_bk", extras),
                PendingIntent.FLAG_ONE_SHOT);

        sentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Bundle extras = intent.getBundleExtra("MOJ_EXTRAS_bk");


                int resultCode = getResultCode();

                // Only the result codes listed here produce a toast; any other code is ignored,
                // and the receiver unregisters itself either way.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Toast.makeText(context, context.getString(R.string.pipSmsDij_toast__broadcast_receiver_sent_result_ok_sms_poslat_str) + ": " + extras.getString("BR_TEL_bk"), Toast.LENGTH_SHORT).show();

                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:

                        Toast.makeText(context, R.string.pipSmsDij_toast__broadcast_receiver_sent_generic_failure_str, Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:

                        Toast.makeText(context, R.string.pipSmsDij_toast__broadcast_receiver_sent_no_service_str, Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:

                        Toast.makeText(context, R.string.pipSmsDij_toast__broadcast_receiver_sent_null_pdu_str, Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:

                        Toast.makeText(context, R.string.pipSmsDij_toast__broadcast_receiver_sent_radio_off_str, Toast.LENGTH_SHORT).show();
                        break;
                }

                // Unregistering throws if the receiver was already removed; the error is only
                // logged.
                try {
                    context.unregisterReceiver(SmsDialog.this.sentReceiver);
                } catch (Exception e) {
                    Log.e("TAG_D_SMS", "onReceive: GRESKA ZA SENT");
                    e.printStackTrace();
                }

            }
        };

        // Registered on the activity context for the SMS_SENT action before anything is sent.
        context.registerReceiver(sentReceiver, new IntentFilter(SENT));

        // The delivered receiver exists only when delivery reports are on. Otherwise the field is
        // set to null, so the cleanup below skips it.
        if (deliveryReportEnabled) {
            deliveredReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    Bundle extras = intent.getBundleExtra("MOJ_EXTRAS_bk");

                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            String toastStr =
                                    context.getString(R.string.pipSmsDij_toast__broadcast_receiver_delivered_result_ok_sms_isporucen_str);

                            // The phone number is appended only when the extras bundle came
                            // through.
                            if (extras != null) {
                                toastStr += ": ";
                                toastStr += extras.getString("BR_TEL_bk");
                            }
                            Toast.makeText(context, toastStr, Toast.LENGTH_SHORT).show();
                            break;
                        case Activity.RESULT_CANCELED:
                            Toast.makeText(context, R.string.pipSmsDij_toast__broadcast_receiver_delivered_canceled_str, Toast.LENGTH_LONG).show();
                            break;
                    }

                    try {
                        context.unregisterReceiver(SmsDialog.this.deliveredReceiver);
                    } catch (Exception e) {
                        Log.e("TAG_D_SMS", "onReceive: GRESKA ZA DELIVERED");
                        e.printStackTrace();
                    }
                }
            };

            context.registerReceiver(deliveredReceiver, new IntentFilter(DELIVERED));
        } else {
            deliveredReceiver = null;
        }

        // only the intent based sender (2) is in use
        switch (2) {


            case 0:
                try {
                    sendViaSmsManager(sentPi, deliverPi);

                } catch (Exception e) {
                    Toast.makeText(context, getString(R.string.pipSmsDij_toast__sms_nije_poslat_proverite_str), Toast.LENGTH_LONG).show();
                    Log.d("TAG_D_SMS", "problem u sms posliljaocu");
                    e.printStackTrace();
                }
                break;


            case 1:
                try {
                    sendMultipartSms(sentPi, deliverPi);


                } catch (Exception e) {

                    Toast.makeText(context, getString(R.string.pipSmsDij_toast__sms_nije_poslat_proverite_str), Toast.LENGTH_LONG).show();

                    Log.d("TAG_D_SMS", "problem u sms posliljaocu");
                    e.printStackTrace();
                }
                break;

            // An exception while starting the SMS app shows the not-sent toast and is logged, and
            // the receivers are still removed afterwards.
            case 2:
                try {
                    sendSmsViaIntent();

                } catch (Exception e) {
                    Toast.makeText(context, getString(R.string.pipSmsDij_toast__sms_nije_poslat_proverite_str), Toast.LENGTH_LONG).show();
                    Log.d("TAG_D_SMS", "problem u sms posliljaocu");
                    e.printStackTrace();
                }
                // The SMS app gets neither PendingIntent, so no broadcast would remove the receivers.
                context.unregisterReceiver(sentReceiver);
                if (deliveredReceiver != null) {
                    context.unregisterReceiver(deliveredReceiver);
                }
                break;
        }
    }

}
