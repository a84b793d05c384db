/*
 * Runs the free app's APP_Main and works device 0's page as a user would: taps and long taps on
 * the button grid, the page's menu items and the dialogs they open, with each dialog found by its
 * fragment tag. Settings are seeded straight into device 0's prefs before the activity is
 * obtained. Results are read back from those prefs, the grid's button texts, tab titles, toasts
 * and the intents the activity starts. Before each test, an smsto SENDTO filter and a
 * phone-contact PICK filter are passed to Ui.installApp.
 */
package cc.solveza.GsmContrAll_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import cc.solveza.GsmContrAll_Lib.GsmContrSettings;
import cc.solveza.GsmContrAll_Lib.GsmDeviceFragment;
import cc.solveza.GsmContrAll_Lib.R;
import cc.solveza.GsmContrAll_Lib.SmsDialog;

/** A device page's buttons, its menu and its dialogs, as a user runs them in APP_Main. */
@RunWith(RobolectricTestRunner.class)
public class DevicePageTest {
    /**
     * Used both as the stored number and inside the expected smsto: and tel: intent data.
     */
    private static final String PHONE = "+381601234567";

    @Before
    public void installSmsAppAndDialer() throws Exception {
        IntentFilter sms = new IntentFilter(Intent.ACTION_SENDTO);
        sms.addDataScheme("smsto");
        Ui.installApp(sms);
        IntentFilter picker = new IntentFilter(Intent.ACTION_PICK);
        picker.addDataType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        Ui.installApp(picker);
    }

    /**
     * Writes one slot's shown text and SMS body with commit, so the prefs hold them before the
     * next step reads them.
     */
    private static void storeButton(int slot, String text, String sms) {
        Ui.devicePrefs(0).edit().putString("key_CMD_" + slot + "_pise", text)
                .putString("key_CMD_" + slot + "_salje", sms).commit();
    }

    private static void storePhone() {
        Ui.devicePrefs(0).edit().putString("key_BROJ_TELEFONA", PHONE).commit();
    }

    private static String shown(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Three taps on slot 0 as the settings fill in: with nothing set, button setup opens; with
     * text but no phone number, a toast appears and the name-and-number dialog opens; with both
     * set, the SMS dialog shows the body and the number.
     */
    @Test
    public void tapOpensSetupThenNameAndPhoneThenSendSms() {
        APP_Main activity = Ui.start();
        Ui.tap(Ui.buttons(activity, 0).get(0));
        assertNotNull(Ui.dialog(activity, "TAG_Dialog_Setovanje_dugmeta"));

        storeButton(0, "Gate", "GATE OPEN");
        // Ui.start is called again after each store, and the tap then reflects the new prefs.
        activity = Ui.start();
        Ui.tap(Ui.buttons(activity, 0).get(0));
        assertEquals(activity.getString(R.string.toast_uredjaj_unesite_broj_telefona), Ui.toast());
        assertNotNull(Ui.dialog(activity, "TAG_Dialog_Naziv_i_broj_tel"));

        storePhone();
        activity = Ui.start();
        Ui.tap(Ui.buttons(activity, 0).get(0));
        AlertDialog sms = Ui.dialog(activity, "TAG_Dialog_SaljiSms");
        assertEquals("GATE OPEN", shown(sms, R.id.tv_pipSms_sadrzaj));
        assertEquals(PHONE, shown(sms, R.id.tv_pipSms_na_broj));
    }

    @Test
    public void buttonSetupStoresTextsAndActionAndTheGridShowsThem() {
        APP_Main activity = Ui.start();
        // With no text stored for slot 1, the long tap opens setup straight away. Once text is
        // stored, the same gesture first shows a choice list.
        Ui.longTap(Ui.buttons(activity, 0).get(1));
        AlertDialog setup = Ui.dialog(activity, "TAG_Dialog_Setovanje_dugmeta");
        EditText smsText = setup.findViewById(R.id.et_salje);
        RadioGroup action = setup.findViewById(R.id.dialog_setovanje_dugmeta__rg_akcija_onClick);
        // An unset action is shown as the ask button.
        assertEquals(R.id.dialog_setovanje_dugmeta__rb_ask, action.getCheckedRadioButtonId());
        // The button's settings in the dialog's arguments come back from a parcel, as saved state does.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(activity.getSupportFragmentManager().findFragmentByTag("TAG_Dialog_Setovanje_dugmeta").getArguments());
        parcel.setDataPosition(0);
        // The class loader is passed so readBundle can rebuild the GsmContrSettings parcelable
        // stored under DP_bk.
        Bundle saved = parcel.readBundle(GsmContrSettings.class.getClassLoader());
        assertEquals(1, ((GsmContrSettings) saved.getParcelable("DP_bk")).slot.getId());

        ((RadioButton) setup.findViewById(R.id.dialog_setovanje_dugmeta__rb_dial)).performClick();
        // Choosing dial hides the SMS body field, and choosing send shows it again.
        assertEquals(View.INVISIBLE, smsText.getVisibility());
        ((RadioButton) setup.findViewById(R.id.dialog_setovanje_dugmeta__rb_send)).performClick();
        assertEquals(View.VISIBLE, smsText.getVisibility());

        ((EditText) setup.findViewById(R.id.et_pise)).setText(" Light ");
        smsText.setText("LIGHT ON");
        Ui.press(setup, AlertDialog.BUTTON_POSITIVE);
        // The leading and trailing spaces are trimmed, and the grid label updates without a
        // restart.
        assertEquals("Light", Ui.buttons(activity, 0).get(1).getText().toString());

        activity = Ui.start();
        assertEquals("Light", Ui.buttons(activity, 0).get(1).getText().toString());
        Ui.longTap(Ui.buttons(activity, 0).get(1));
        // With text stored, item 0 of the list opens setup, filled with the stored texts and the
        // send action.
        Ui.chooseItem(0);
        setup = Ui.dialog(activity, "TAG_Dialog_Setovanje_dugmeta");
        assertEquals("Light", shown(setup, R.id.et_pise));
        assertEquals("LIGHT ON", shown(setup, R.id.et_salje));
        assertEquals(R.id.dialog_setovanje_dugmeta__rb_send,
                ((RadioGroup) setup.findViewById(R.id.dialog_setovanje_dugmeta__rg_akcija_onClick)).getCheckedRadioButtonId());
    }

    @Test
    public void restoreDefaultsClearsTheButtonsKeys() {
        storeButton(1, "Light", "LIGHT ON");
        APP_Main activity = Ui.start();
        Ui.longTap(Ui.buttons(activity, 0).get(1));
        android.support.v7.app.AlertDialog choice = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The long-tap choice here is a support-library dialog with two items, and item 1 restores
        // defaults.
        assertEquals(2, choice.getListView().getCount());
        Ui.chooseItem(1);
        // Restoring defaults removes both keys rather than storing empty strings, and the slot's
        // label goes blank.
        assertFalse(Ui.devicePrefs(0).contains("key_CMD_1_pise"));
        assertFalse(Ui.devicePrefs(0).contains("key_CMD_1_salje"));
        assertEquals("", Ui.buttons(activity, 0).get(1).getText().toString());
    }

    @Test
    public void nameAndPhoneAreStoredAndLabelTheTab() {
        APP_Main activity = Ui.start();
        Ui.pageMenu(activity, R.id.menu_uredjaj_gsm__naziv_i_broj_telefona);
        AlertDialog contact = Ui.dialog(activity, "TAG_Dialog_Naziv_i_broj_tel");
        ((EditText) contact.findViewById(R.id.et_naziv)).setText("Gate");
        ((EditText) contact.findViewById(R.id.et_brtel)).setText(" 0601234567 ");
        Ui.press(contact, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Gate", Ui.devicePrefs(0).getString("key_NAZIV_U", null));
        // Both values are trimmed, and the name also becomes tab 0's label.
        assertEquals("0601234567", Ui.devicePrefs(0).getString("key_BROJ_TELEFONA", null));
        assertEquals("Gate", ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(0).getText().toString());
    }

    @Test
    public void pickContactFillsNameAndPhone() {
        Ui.installContacts();
        APP_Main activity = Ui.start();
        Ui.pageMenu(activity, R.id.menu_uredjaj_gsm__naziv_i_broj_telefona);
        AlertDialog contact = Ui.dialog(activity, "TAG_Dialog_Naziv_i_broj_tel");
        Ui.tap(contact.findViewById(R.id.b_pick));
        // Ui.answer returns the started intent, checked here to be the PICK. The name and number
        // fields are then filled from the picked contact.
        Intent picker = Ui.answer(activity, Activity.RESULT_OK, new Intent().setData(Ui.PICKED_CONTACT));
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals("Ana", shown(contact, R.id.et_naziv));
        assertEquals("+38160111222", shown(contact, R.id.et_brtel));
    }

    @Test
    public void sendDialAndCancelHandTheTextAndNumberOn() {
        storeButton(0, "Gate", "GATE OPEN");
        storePhone();
        APP_Main activity = Ui.start();
        ShadowActivity shadow = shadowOf(activity);

        Ui.tap(Ui.buttons(activity, 0).get(0));
        // The positive button hands off an smsto SENDTO with the body in sms_body.
        Ui.press(Ui.dialog(activity, "TAG_Dialog_SaljiSms"), AlertDialog.BUTTON_POSITIVE);
        Intent sms = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + PHONE, sms.getDataString());
        assertEquals("GATE OPEN", sms.getStringExtra("sms_body"));

        Ui.tap(Ui.buttons(activity, 0).get(0));
        // The neutral button dials the same number with a tel: uri.
        Ui.press(Ui.dialog(activity, "TAG_Dialog_SaljiSms"), AlertDialog.BUTTON_NEUTRAL);
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + PHONE, dial.getDataString());

        Ui.tap(Ui.buttons(activity, 0).get(0));
        // The negative button only closes the dialog and starts nothing.
        Ui.press(Ui.dialog(activity, "TAG_Dialog_SaljiSms"), AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void aStoredSendOrDialActionRunsAtOnce() {
        storeButton(0, "Gate", "GATE OPEN");
        // Slot 1 has an empty SMS body because its stored action dials.
        storeButton(1, "Call", "");
        storePhone();
        // Stored action 1 sends at once for slot 0, and action 2 dials at once for slot 1.
        Ui.devicePrefs(0).edit().putInt("key_LibPipSms_cmd_0_akcija_onClick", 1)
                .putInt("key_LibPipSms_cmd_1_akcija_onClick", 2).commit();
        APP_Main activity = Ui.start();

        Ui.tap(Ui.buttons(activity, 0).get(0));
        assertEquals("GATE OPEN", shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body"));
        Ui.tap(Ui.buttons(activity, 0).get(1));
        assertEquals("tel:" + PHONE, shadowOf(activity).getNextStartedActivity().getDataString());
        // Neither direct action opened the SMS dialog.
        assertNull(Ui.dialog(activity, "TAG_Dialog_SaljiSms"));
    }

    @Test
    public void noSentOrDeliveredReceiverStaysOnceTheSmsAppHasTheText() {
        storeButton(0, "Gate", "GATE OPEN");
        storePhone();
        APP_Main activity = Ui.start();
        Ui.tap(Ui.buttons(activity, 0).get(0));
        Ui.press(Ui.dialog(activity, "TAG_Dialog_SaljiSms"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("GATE OPEN", shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body"));
        // After the hand-off to the SMS app, no receiver for either action is registered with the
        // application.
        for (String action : new String[]{"SMS_SENT", "SMS_DELIVERED"}) {
            assertTrue(action, shadowOf(RuntimeEnvironment.getApplication())
                    .getReceiversForIntent(new Intent(action)).isEmpty());
        }
    }

    @Test
    public void numberOfButtonsRebuildsTheGrid() {
        APP_Main activity = Ui.start();
        Ui.pageMenu(activity, R.id.menu_uredjaj_gsm__koliko_dugmica);
        AlertDialog count = Ui.dialog(activity, "TAG_Dialog_Koliko_dugmica");
        // There are three choices, and position 2 is checked for the current 3 buttons. Position p
        // stands for p + 1 buttons.
        assertEquals(3, count.getListView().getCount());
        assertEquals(2, count.getListView().getCheckedItemPosition());
        // Position 1 means 2 buttons. It is stored and the grid is rebuilt at once.
        Ui.choose(count, 1);
        Ui.press(count, AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, Ui.buttons(activity, 0).size());
        assertEquals(2, Ui.devicePrefs(0).getInt("key_KOLIKO_DUGMICA", 0));
    }

    /**
     * Opens backup/restore, clicks the given radio button unless it is 0, and presses OK. Passing
     * 0 presses OK with nothing chosen.
     */
    private static void backupRestore(APP_Main activity, int radioId) {
        Ui.pageMenu(activity, R.id.menu_uredjaj_gsm__backup_restore);
        AlertDialog dialog = Ui.dialog(activity, "TAG_Dialog_Backup_restore");
        if (radioId != 0) {
            ((RadioButton) dialog.findViewById(radioId)).performClick();
        }
        Ui.press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void backupWritesTheSettingsAndRestoreBringsThemBack() {
        // Mounted storage and a granted storage permission let the backup write its file into
        // Downloads.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Ui.STORAGE);
        storeButton(0, "Gate", "GATE OPEN");
        Ui.devicePrefs(0).edit().putString("key_NAZIV_U", "Yard").commit();
        APP_Main activity = Ui.start();

        backupRestore(activity, R.id.rb_backup);
        // The toast names the device's prefs file and the result.
        assertEquals("Backup user_prefs_ur_0.xml   RESULT_OK", Ui.toast());
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "user_prefs_ur_0.xml").exists());

        // The values are changed after the backup, so the restore has something to undo.
        storeButton(0, "Other", "OTHER");
        Ui.devicePrefs(0).edit().putString("key_NAZIV_U", "Barn").commit();
        backupRestore(activity, R.id.rb_restore);
        assertEquals("Restore user_prefs_ur_0.xml   RESULT_OK", Ui.toast());
        assertEquals("Yard", Ui.devicePrefs(0).getString("key_NAZIV_U", null));
        assertEquals("GATE OPEN", Ui.devicePrefs(0).getString("key_CMD_0_salje", null));
        // The restore refreshes the grid label and the tab title without a restart, as well as the
        // prefs.
        assertEquals("Gate", Ui.buttons(activity, 0).get(0).getText().toString());
        assertEquals("Yard", ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(0).getText().toString());
    }

    @Test
    public void backupWithNoChoiceOrNoPermissionSaysSo() {
        APP_Main activity = Ui.start();
        backupRestore(activity, 0);
        assertEquals(activity.getString(R.string.dialog_backup_restore__no_action_selected), Ui.toast());

        // Without a granted permission, backup asks for one. Denying every requested permission
        // shows the not-granted toast.
        backupRestore(activity, R.id.rb_backup);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.dialog_backup_restore__permission_not_granted), Ui.toast());
    }

    @Test
    public void helpAboutShowsAppNameVersionAndHelp() {
        APP_Main activity = Ui.start();
        Ui.pageMenu(activity, R.id.menu_uredjaj_gsm__help_about);
        String text = shown(Ui.dialog(activity, "TAG_Dialog_Help_about"), R.id.tv_help_about_tekst);
        // The help text starts with the app name, " - 1.0" and a newline, and also names the tab
        // id and gives the long-click hint.
        assertTrue(text, text.startsWith(activity.getString(R.string.app_name) + " - 1.0\n"));
        assertTrue(text, text.contains("Tab: ur_0"));
        assertTrue(text, text.contains("Long-click a button to set"));
    }

    @Test
    public void selectBackgroundCropsToThePageAndRestoreDefaultRemovesIt() {
        // A gallery and a granted storage permission let the picked image reach the crop step.
        Ui.installGallery();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Ui.STORAGE);
        APP_Main activity = Ui.start();
        GsmDeviceFragment page = Ui.page(activity, 0);
        Ui.pageMenu(activity, R.id.menu_uredjaj_gsm_grafika__select_background);
        Ui.answer(activity, Activity.RESULT_OK, new Intent().setData(Ui.PICKED_IMAGE));
        Ui.runCrop(activity);

        View pageView = activity.findViewById(R.id.ll_uredjaj_gsm2);
        Bitmap background = ((BitmapDrawable) page.getView().getBackground()).getBitmap();
        // The 400 x 200 image is cropped centred to the page's own ratio.
        assertEquals(200, background.getHeight());
        // The width follows the page's ratio. For example, a page 1080 wide and 1920 high gives
        // Math.round(200 * 1080 / 1920) = Math.round(112.5) = 113.
        assertEquals(Math.round(200f * pageView.getWidth() / pageView.getHeight()), background.getWidth());

        Ui.pageMenu(activity, R.id.menu_uredjaj_gsm_grafika__restore_default_background);
        // Restoring the default deletes background_portrait.png from the ur_0 app directory and
        // drops the bitmap background.
        assertFalse(new File(activity.getDir("ur_0", 0), "background_portrait.png").exists());
        assertFalse(page.getView().getBackground() instanceof BitmapDrawable);

        // A document provider gives no file path: the picked image is cropped all the same.
        Ui.installDocuments();
        Ui.pageMenu(activity, R.id.menu_uredjaj_gsm_grafika__select_background);
        // The picked uri here comes from a document provider.
        Ui.answer(activity, Activity.RESULT_OK, new Intent().setData(Ui.PICKED_DOCUMENT));
        Ui.runCrop(activity);
        assertTrue(page.getView().getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void setupButtonItemSaysToLongClick() {
        APP_Main activity = Ui.start();
        Ui.pageMenu(activity, R.id.menu_uredjaj_gsm__setup_button);
        // This menu item only points the user to the long click.
        assertEquals(activity.getString(R.string.toast_uredjaj_long_click_to_setup_button_str), Ui.toast());
    }

    /**
     * Shows an SmsDialog for page 0 directly, with the given flags plus the phone number, under
     * the tag "sms", and returns it.
     */
    private static AlertDialog smsDialog(APP_Main activity, Bundle flags) {
        flags.putString("BR_TEL_bk", PHONE);
        SmsDialog.newInstance(Ui.page(activity, 0), flags, 2, false).show(activity.getSupportFragmentManager(), "sms");
        return Ui.dialog(activity, "sms");
    }

    @Test
    public void smsTextWithThePlaceholderIsEditedAndTheButtonsActionWins() {
        APP_Main activity = Ui.start();
        Bundle flags = new Bundle();
        // In "TEMP ### C" the placeholder spans indexes 5 to 8, and that span is preselected in
        // the editable field.
        flags.putString("SMS_TEKST_bk", "TEMP ### C");
        flags.putBoolean("SMS_TEKST_isEditable_bk", true);
        AlertDialog dialog = smsDialog(activity, flags);
        EditText text = dialog.findViewById(R.id.et_pipSms_sadrzaj);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(5, text.getSelectionStart());
        assertEquals(8, text.getSelectionEnd());
        // Replacing the selection with 22 gives the sent body "TEMP 22 C".
        text.getText().replace(5, 8, "22");
        Ui.press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("TEMP 22 C", shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body"));

        // Each row pairs a button's action with the all-buttons action. A button's 0 defers to the
        // all-buttons 2 and dials. A button's 1 sends despite the all-buttons 2. A button's 3 wins
        // over the all-buttons 1 and starts nothing.
        int[][] actions = {{0, 2}, {1, 2}, {3, 1}};
        String[] started = {Intent.ACTION_DIAL, Intent.ACTION_SENDTO, null};
        for (int i = 0; i < actions.length; i++) {
            flags = new Bundle();
            flags.putInt("AKCIJA_ON_CLICK_za_DUGME_bk", actions[i][0]);
            flags.putInt("AKCIJA_ON_CLICK_za_SVE_DUGMICE_bk", actions[i][1]);
            smsDialog(activity, flags);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(started[i], next == null ? null : next.getAction());
        }
    }
}
