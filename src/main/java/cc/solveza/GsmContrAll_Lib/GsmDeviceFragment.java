/*
 * Hosts one GSM unit's screen as a list fragment that shows a grid of SMS buttons, the unit's name
 * and phone number, and a custom or default background. All state is read and written through the
 * UnitConfig held in dataHolder, which is built from the fragment arguments. Taps, long presses
 * and menu items open dialogs, and those dialogs report back through the four listener interfaces
 * this class implements. Each callback writes its result into dataHolder, then rebuilds or
 * refreshes the grid and tells the host activity the unit label so it can update its own display.
 * Background images are picked from the gallery, cropped with uCrop into the unit's storage, and
 * loaded again once the crop succeeds.
 */
package cc.solveza.GsmContrAll_Lib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.model.AspectRatio;

import java.io.IOException;
import java.util.ArrayList;

public class GsmDeviceFragment extends android.support.v4.app.ListFragment implements ButtonSetupDialog.ButtonSetupListener, ContactDialog.ContactDialogListener, ButtonCountDialog.ButtonCountListener, BackupRestoreDialog.BackupRestoreListener {

  /**
   * Built from the runtime class, so a subclass logs under its own name.
   */
  public    final String    logTag         = "GG__" + getClass().getSimpleName();
  ButtonGridAdapter     buttonAdapter;
  /**
   * The shared model for the unit; every dialog callback below writes into it, and the grid and
   * label are rebuilt from it.
   */
  public UnitConfig dataHolder;
  /**
   * Requested before picking a gallery image; the request code is requestPickImage, so the result
   * comes back to that case in onRequestPermissionsResult.
   */
  public    static String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
  private             View rootView;
  /**
   * Used both as the permission request code and as the activity request code for the gallery
   * picker, so one value drives both callbacks.
   */
  private final int requestPickImage     = 910;
  private final int requestCodeBackup    = 920;
  private final int requestCodePermission = 930;
  /**
   * Passed to PrefsXml.exportToXml when backing up.
   */
  String blankText = " ";
  /**
   * Passed to PrefsXml.importFromXml when restoring.
   */
  boolean defaultFlag = true;

  @Override
  public void onCreate(Bundle saved) {
    super.onCreate(saved);
    setHasOptionsMenu(true);
    // The fragment instance, and so dataHolder, survives configuration changes; only the view is
    // inflated again in onCreateView.
    setRetainInstance(true);

    Bundle args = getArguments();
    // Must run before onCreateView, which reads dataHolder right away.
    dataHolder = new UnitConfig(getActivity(), args);
    }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle saved) {

    rootView = inflater.inflate(R.layout.uredjaj_gsm_lay, container, false);

    setupButtonGrid();
    // Sends the current label to the host as soon as the view exists, so the host shows the stored
    // name at once.
    dispatchLabelChanged(dataHolder.unitId.getValue(), dataHolder.deviceName.getValue());

    TextView headerLine = (TextView) rootView.findViewById(R.id.tv_uredjaj_gsm_header_lajn_na_vrhu);
    // An empty value hides the header line.
    setTextOrHide(rootView, headerLine, "");

	  applyBackground();

    return rootView;
  }

  /**
   * Loads the saved background image and sets it on the root view; if loading throws IOException,
   * the layered drawable resource is used instead.
   */
  private void applyBackground() {

	  try {
		  BitmapDrawable backgrndImg = dataHolder.backgroundImage.loadBackground();
		  // setBackground exists only from API 16 (Jelly Bean); older devices use the deprecated
		  // setBackgroundDrawable.
		  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			  rootView.setBackground(backgrndImg);
			} else {
			  //noinspection deprecation
			  rootView.setBackgroundDrawable(backgrndImg);
			}
		} catch (IOException ioe) {
		  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			  rootView.setBackground(getResources().getDrawable(R.drawable.selektor_uredjaj_gsm_background_layers));
			} else {
			  //noinspection deprecation
			  rootView.setBackgroundDrawable(getResources().getDrawable(R.drawable.selektor_uredjaj_gsm_background_layers));
			}
		}
	}

  /**
   * Creates a new adapter each time instead of refreshing the old one, because the column count
   * can change with the button count.
   */
  protected void setupButtonGrid() {
    // fewer than four buttons are laid out in a single column
    int    columns       = dataHolder.buttonCount.getSavedButtonCount() < 4 ? 1 : dataHolder.buttonCount.getButtonsPerRow();
    ButtonGridAdapter.OnButtonClickListener listener = new ButtonGridAdapter.OnButtonClickListener() {
      @Override
      public void onItemClick(View buttonView, int position) {
        // Both handlers pass the view, not the position; the view id is later used as the index
        // into the button list.
        GsmDeviceFragment.this.onButtonClick(buttonView);
        }

      @Override
      public boolean onItemLongClick(View buttonView, int position) {
        return GsmDeviceFragment.this.onButtonLongClick(buttonView);
        }
      };
    // Gets the live button list from dataHolder, so a later notifyDataSetChanged shows changes
    // made to that list.
    buttonAdapter = new ButtonGridAdapter(getActivity(), R.layout.uredjaj_gsm_prazan_red_dugmica_lay, dataHolder.buttonCount.getButtons(), columns, listener);
    setListAdapter(buttonAdapter);
  }

  /**
   * Chooses one of three actions. For example, a button with a blank label opens the edit dialog;
   * a labelled button with no phone number shows a toast and opens the name and phone dialog; a
   * labelled button with a phone number opens the SMS dialog.
   */
  private void onButtonClick(View buttonView) {
    int     id         = buttonView.getId();
    // The view id must match the button's index in the list, or get throws
    // IndexOutOfBoundsException.
    boolean isTextDef  = dataHolder.buttonCount.getButtons().get(id).textPref.getText().trim().isEmpty();
    boolean isPhoneDef = dataHolder.phoneNumber.getValue().trim().isEmpty();
    android.support.v4.app.FragmentManager    fragMan    = getFragmentManager();

    if (isTextDef) {
      showEditDialog(id);
    } else if (isPhoneDef) {
      Toast.makeText(getActivity(), getString(R.string.toast_uredjaj_unesite_broj_telefona), Toast.LENGTH_SHORT).show();
      showNameAndPhoneDialog(fragMan);
    } else {
      showSendSmsDialog(fragMan, id);
    }
  }

  /**
   * If the button has its own stored label key or send key, offers a choice between editing and
   * restoring defaults; otherwise it goes straight to editing. It always returns true, which
   * consumes the long press.
   */
  private boolean onButtonLongClick(View buttonView) {
    final int           id         = buttonView.getId();
    final GsmContrSettings settings   = dataHolder.buttonCount.getButtons().get(id);
    boolean             hasPise    = dataHolder.getPrefs().contains(settings.buildPiseKey(id));
    boolean             hasSaljes  = dataHolder.getPrefs().contains(settings.buildSaljeKey(id));

    if (hasPise || hasSaljes) {
      CharSequence[] items = new CharSequence[]{
          getString(R.string.dijalog_setovanje_dugmeta_long_click__edit_button),
          getString(R.string.dijalog_setovanje_dugmeta_long_click__restore_defaults)
          };
      android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
      builder.setItems(items, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          if (which == 0) {
            showEditDialog(id);
          } else {
            // Clears this button's stored keys, then reloads the buttons from preferences so the
            // slot shows its defaults again.
            settings.clearKeys(id);
            dataHolder.buttonCount.loadButtons();
            buttonAdapter.notifyDataSetChanged();
          }
        }
      });
      builder.create().show();
    } else {
      showEditDialog(id);
    }

    return true;
  }

  /**
   * Opens the button setup dialog with request code 1, not cancelable, carrying this button's
   * settings in its arguments under DP_bk.
   */
  private void showEditDialog(int id) {
    GsmContrSettings settings = dataHolder.buttonCount.getButtons().get(id);
    Bundle args = new Bundle();
    ButtonSetupDialog dialog = createDialog(this, args, 1, false);
    dialog.show(getFragmentManager(), "TAG_Dialog_Setovanje_dugmeta");
    args.putParcelable("DP_bk", settings);
    }

  public ButtonSetupDialog createDialog(android.support.v4.app.Fragment fragment, Bundle args, int requestCode, boolean cancelable) {
    return ButtonSetupDialog.newInstance(fragment, args, requestCode, cancelable);
  }

  /**
   * Fills the SMS dialog arguments from both the unit (id, name, phone, delivery report, which
   * dialog buttons to hide) and the tapped button (message text and click actions); request code
   * 2.
   */
  private void showSendSmsDialog(android.support.v4.app.FragmentManager fragmentManager, int id) {
    final GsmContrSettings settings = dataHolder.buttonCount.getButtons().get(id);
    Bundle args = new Bundle();
    args.putInt("UR_ID_bk", dataHolder.unitId.getValue());
    args.putString("NAZIV_U_bk", dataHolder.deviceName.getValue());
    args.putString("BR_TEL_bk", dataHolder.phoneNumber.getValue());
    args.putBoolean("BR_TEL_isEditable_bk", dataHolder.phoneNumber.isEditable());
    args.putString("SMS_TEKST_bk", settings.sendPref.getText());
    args.putBoolean("SMS_TEKST_isEditable_bk", dataHolder.smsOptions.isSmsTextEditable());
    args.putBoolean("SMS_DELIVERY_REPORT_ENABLED_bk", dataHolder.smsOptions.isDeliveryReportEnabled());
    args.putInt(SmsDialog.buttonIdKey, id);
    args.putInt("AKCIJA_ON_CLICK_za_DUGME_bk", settings.clickActionPref.getAction());
    args.putInt("AKCIJA_ON_CLICK_za_SVE_DUGMICE_bk", settings.clickActionPref.getAllButtonsAction());
    args.putBoolean("POSITIVE_BUTTON_HIDE_bk", dataHolder.smsOptions.isPositiveButtonHidden());
    args.putBoolean("NEGATIVE_BUTTON_HIDE_bk", dataHolder.smsOptions.isNegativeButtonHidden());
    args.putBoolean("NEUTRAL_BUTTON_HIDE_bk", dataHolder.smsOptions.isNeutralButtonHidden());
    SmsDialog      smsDialog      = SmsDialog.newInstance(this, args, 2, false);
    smsDialog.show(fragmentManager, "TAG_Dialog_SaljiSms");
  }

  /**
   * Does nothing when value is null, so the view keeps its current text and visibility; a blank or
   * whitespace value hides it.
   */
  public void setTextOrHide(View parentLL, TextView tv, String value) {
    if (value != null) {
      if (value.trim().isEmpty()) {
        tv.setVisibility(View.GONE);
      } else {
        tv.setText(value);
        tv.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_uredjaj_gsm, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // A fixed button count hides the menu item that would change it.
    if (dataHolder.buttonCount.isFixed()) {
      menu.findItem(R.id.menu_uredjaj_gsm__koliko_dugmica).setVisible(false);
    } else {
      menu.findItem(R.id.menu_uredjaj_gsm__koliko_dugmica).setVisible(true);
    }
    super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int               id             = item.getItemId();
    // Uses the activity's fragment manager here, while the click path uses getFragmentManager; the
    // dialogs get this fragment as their target either way.
    android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

    if (id == R.id.menu_uredjaj_gsm__naziv_i_broj_telefona) {
      showNameAndPhoneDialog(fragmentManager);
    } else if (id == R.id.menu_uredjaj_gsm__koliko_dugmica) {
      final Bundle         args        = new Bundle();
      args.putInt("KOLIKO_DUGMICA_IMA_bk", dataHolder.buttonCount.getSavedButtonCount());
      args.putInt("KOLIKO_DUGMICA_IMA_MIN_bk", dataHolder.buttonCount.getMinButtons());
      args.putInt("KOLIKO_DUGMICA_IMA_MAX_bk", dataHolder.buttonCount.getMaxButtons());
      // Editable only when the count is not fixed.
      args.putBoolean("KOLIKO_DUGMICA_IMA_isEditable_bk_NE_KORISTI_SE", !dataHolder.buttonCount.isFixed());
      ButtonCountDialog buttonCountDialog = ButtonCountDialog.newInstance(this, args, 3, false);
      buttonCountDialog.show(fragmentManager, "TAG_Dialog_Koliko_dugmica");
    } else if (id == R.id.menu_uredjaj_gsm__setup_button) {
      // Buttons are set up by long press, so this item only shows a hint.
      Toast.makeText(getActivity(), R.string.toast_uredjaj_long_click_to_setup_button_str, Toast.LENGTH_LONG).show();
    } else if (id == R.id.menu_uredjaj_gsm__backup_restore) {
      Bundle args = new Bundle();
      args.putInt("UR_ID_bk", dataHolder.unitId.getValue());
      args.putString("NAZIV_U_bk", dataHolder.deviceName.getValue());
      args.putString("BR_TEL_bk", dataHolder.phoneNumber.getValue());
      args.putString("PREFS_FAJL_NEJM_WITH_EXT_bk", dataHolder.getPrefsFileName());
      BackupRestoreDialog backupRestoreDialog = BackupRestoreDialog.newInstance(this, args, 4, false);
      backupRestoreDialog.show(fragmentManager, "TAG_Dialog_Backup_restore");
    } else if (id == R.id.menu_uredjaj_gsm__help_about) {
      final ArrayList<String> itemsList = new ArrayList<>();
      // The first four rows of the help text show the unit's tab, name and phone, then a blank
      // line before the help string.
      itemsList.add("Tab: ur_" + dataHolder.unitId.getValue());
      itemsList.add("Name: " + dataHolder.deviceName.getValue());
      itemsList.add("Phone: " + dataHolder.phoneNumber.getValue());
      itemsList.add("\n");
      itemsList.add(getActivity().getResources().getString(R.string.nav__help_str));
      final Bundle args = new Bundle();
      args.putStringArrayList("BODY__STR_ARRAY_LIST_bk", itemsList);
      HelpAboutDialog helpAboutDialog = HelpAboutDialog.newInstance(this, args, 5, false);
      helpAboutDialog.show(fragmentManager, "TAG_Dialog_Help_about");
    }else if (id == R.id.menu_uredjaj_gsm_grafika__select_background) {

		  // With permission the gallery opens at once; without it, the picker starts only after a
		  // grant in onRequestPermissionsResult.
		  if (PermissionUtils.hasPermissions(getActivity(), BackupRestoreDialog.permissions) ) {
			  pickImageFromGallery(requestPickImage);
			} else {
			  requestPermissions(storagePermissions, requestPickImage);
			}
		} else if (id == R.id.menu_uredjaj_gsm_grafika__restore_default_background) {
		  // Reapplies the background only when the stored image was actually deleted, which brings
		  // back the default drawable.
		  if (dataHolder.backgroundImage.deleteBackground()) {
			  applyBackground();
			}
		}
    return super.onOptionsItemSelected(item);
  }


	/**
	 * Wraps the pick intent in a chooser; any failure to start is logged and ignored, so the
	 * screen stays as it was.
	 */
	private void pickImageFromGallery(int code) {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			Intent chooser = Intent.createChooser(intent, "Select Picture");
			startActivityForResult(chooser, code);
		} catch (Exception e) {
			Log.d(logTag, "izaberiFotkuIzGalerije: ");
			e.printStackTrace();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// First step of the background flow: takes the picked image and starts uCrop, whose result
		// arrives later with UCrop.REQUEST_CROP.
		if (requestCode == requestPickImage) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getData() != null) {
					Uri contentURI = data.getData();
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
					Cursor cursor = getContext().getContentResolver().query(contentURI, filePathColumn, null, null, null);
					if (cursor == null) {
						Toast.makeText(getActivity(), "Unexpected error getting image", Toast.LENGTH_LONG).show();
					} else {
						boolean hasRow = cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						// Many providers give no row or no DATA column; the path then stays null.
						String picturePath = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
						cursor.close();

						// The crop limit follows the screen area's size. For example, 1440x2560
						// exceeds 2000 in height, so both halve to 720x1280.
						View view = getActivity().findViewById(R.id.ll_uredjaj_gsm2);
						int viewWidth = view.getWidth();
						int viewHeight = view.getHeight();
						if (viewWidth > 2000 || viewHeight > 2000) {
							viewWidth /= 2;
							viewHeight /= 2;
						}
						// uCrop writes the cropped PNG here, and applyBackground reads it back
						// from dataHolder.backgroundImage after a successful crop.
						Uri backDestUri = dataHolder.backgroundImage.getBackgroundUri("background_portrait.png");
						UCrop.Options options = new UCrop.Options();
						options.setCompressionFormat(Bitmap.CompressFormat.PNG);
						options.setCompressionQuality(90);
						options.setFreeStyleCropEnabled(true);
						options.withMaxResultSize(viewWidth, viewHeight);
						options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
						// Index 0 selects "Best fit" first, which matches the area's own
						// proportions.
						options.setAspectRatioOptions(0,
								new AspectRatio("Best fit", viewWidth, viewHeight),
								new AspectRatio("1:1", 1, 1),
								new AspectRatio("3:4", 3, 4)
						);
						int colorUCrop = getContext().getResources().getColor(R.color.ucrop_image_crop__main_color);
						options.setActiveWidgetColor(colorUCrop);
						options.setLogoColor(colorUCrop);
						options.setStatusBarColor(colorUCrop);
						options.setToolbarColor(colorUCrop);
						options.setToolbarWidgetColor(getContext().getResources().getColor(R.color.ucrop_image_crop__text_color));

						UCrop ucropOfFile = UCrop.of(contentURI, backDestUri);
						ucropOfFile.withOptions(options);
						ucropOfFile.start(getContext(), this, UCrop.REQUEST_CROP);
					}
				}
			}
		}
		// Checked on its own, since a crop result comes back with a different request code from
		// the gallery result.
		if (requestCode == UCrop.REQUEST_CROP) {
			if (resultCode == Activity.RESULT_OK) {
				applyBackground();
			} else {
				// Any result other than OK, including a cancelled crop, shows this toast.
				Toast.makeText(getActivity(), "-- Error. Invalid format? --", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Opens the contact dialog with the unit's name, phone, edit locks, delivery-report setting
	 * and SIM slot; request code 6.
	 */
	private void showNameAndPhoneDialog(android.support.v4.app.FragmentManager fragmentManager) {
    Bundle args = new Bundle();
    args.putInt("UR_ID_bk", dataHolder.unitId.getValue());
    args.putString("NAZIV_U_bk", dataHolder.deviceName.getValue());
    args.putBoolean("NAZIV_U_DISABLE_EDIT_bk", dataHolder.deviceName.isEditDisabled());
    args.putString("BR_TEL_bk", dataHolder.phoneNumber.getValue());
    args.putBoolean("BR_TEL_DISABLE_EDIT_bk", dataHolder.phoneNumber.isEditDisabled());
    args.putBoolean("PICK_CONTACT_HIDE_bk", false);
    args.putBoolean("SMS_DELIVERY_REPORT_ENABLED_bk", dataHolder.smsOptions.isDeliveryReportEnabled());
    args.putBoolean("SMS_DELIVERY_REPORT_USER_CAN_NOT_CHANGE_bk", dataHolder.smsOptions.hasDeliveryReportSetting());
    args.putInt("DESIRED_SIM_SLOT_bk", dataHolder.simSelection.getValue());
    ContactDialog dialog = ContactDialog.newInstance(this, args, 6, false);
    dialog.show(fragmentManager, "TAG_Dialog_Naziv_i_broj_tel");
  }

  /**
   * Stores the confirmed values in dataHolder and sends the new name to the host;
   * clickedActionResult is not used.
   */
  @Override
  public void onContactConfirmed(String contactName, String contactNumber, int clickedActionResult, boolean deliveryReportEnabled, int desiredSim) {
    dataHolder.deviceName.setValue(contactName);
    dataHolder.phoneNumber.setValue(contactNumber);
    dataHolder.smsOptions.setDeliveryReportEnabled(deliveryReportEnabled);
    dataHolder.simSelection.setValue(desiredSim);
    dispatchLabelChanged(dataHolder.unitId.getValue(), dataHolder.deviceName.getValue());
    }

  /**
   * Saves the chosen count, reloads the button list to match, then builds a new grid, since the
   * column layout may change.
   */
  @Override
	public void onButtonCountChosen(int chosen, int clickedButton) {
		dataHolder.buttonCount.setButtonCount(chosen);
		dataHolder.buttonCount.loadButtons();
		setupButtonGrid();
	}

  /**
   * Puts the edited settings back at the index given by their slot id, replacing the old entry in
   * the list the adapter shows.
   */
  @Override
  public void onParamsConfirmed(GsmContrSettings settings) {
    int buttonID = settings.slot.getId();
    dataHolder.buttonCount.getButtons().set(buttonID, settings);
    buttonAdapter.notifyDataSetChanged();
    }


  private   ButtonLabelListener labelListener;
  
  /**
   * Safe to call before attach or after detach; with no host listener the label change is dropped.
   */
  public void dispatchLabelChanged(int unitNumber, String newLabel) {
	  if (labelListener != null) {
		  labelListener.onLabelChanged(unitNumber, newLabel);
		}
	}

  @Override
  public void onAttach(Context ctx) {
    super.onAttach(ctx);
	  // The host activity must implement ButtonLabelListener, or this cast throws
	  // ClassCastException.
	  labelListener = (ButtonLabelListener) ctx;
  }

  @Override
  public void onDetach() {
    super.onDetach();
	  // Cleared so no label is sent to an activity that is gone.
	  labelListener = null;
  }
  
  public interface ButtonLabelListener {
    void onLabelChanged(int unitNumber, String unitLabel);
    }

  /**
   * -99 means the dialog returned with nothing selected. Otherwise the choice (1 for backup, 2 for
   * restore) doubles as the permission request code, so the grant can run the same action.
   */
  @Override
  public void onBackupRestoreChosen(int chosen) {
    if (chosen == -99) {
      String msg = getString(R.string.dialog_backup_restore__no_action_selected);
      Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    } else {
      if (PermissionUtils.hasPermissions(getActivity(), BackupRestoreDialog.permissions)) {
        performBackupOrRestore(chosen);
      } else {
        requestPermissions(BackupRestoreDialog.permissions, chosen);
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    Log.d(logTag, "onRequestPermissionsResult: " + getClass());
	  // The cases work only because the request codes 910, 930, 1 and 2 are all different.
	  switch (requestCode) {
		  case requestPickImage:
          if (PermissionUtils.allGranted(grantResults)) {
            pickImageFromGallery(requestCode);
          } else {
            String msg = getString(R.string.permission_not_granted);
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
          }
          break;
		  case requestCodePermission:
          if (PermissionUtils.allGranted(grantResults)) {
            Toast.makeText(getActivity(), "granted", Toast.LENGTH_SHORT).show();
          } else {
            Toast.makeText(getActivity(), getString(R.string.permission_not_granted), Toast.LENGTH_SHORT).show();
			    }
          break;
		  // Backup (1) and restore (2) both come here, and the request code is passed on as the
		  // action.
		  case 1:case 2:
          if (PermissionUtils.allGranted(grantResults)) {
            performBackupOrRestore(requestCode);
          } else {
            String msg = getString(R.string.dialog_backup_restore__permission_not_granted);
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
          }
        }
	}

  /**
   * Runs the chosen action and shows the result text chosen by the returned code; any other value
   * shows an empty toast. The reload afterwards picks up restored values, including a new name for
   * the label.
   */
  private void performBackupOrRestore(int chosen) {
    String        msg   = "";
    SharedPreferences prefs = dataHolder.getPrefs();
    String        unitNamePref = dataHolder.getPrefsFileName();

    if (chosen == 1) {
      int backup = PrefsXml.exportToXml(getActivity(), prefs, unitNamePref, blankText);
      // The returned code is used directly as the index into RESULT_MESSAGES.
      msg = "Backup " + unitNamePref + "   " + PrefsXml.RESULT_MESSAGES[backup];
      }

    if (chosen == 2) {
      int restore    = PrefsXml.importFromXml(getActivity(), prefs, unitNamePref, defaultFlag);
      msg = "Restore " + unitNamePref + "   " + PrefsXml.RESULT_MESSAGES[restore];
      }

    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();

    dataHolder.buttonCount.loadButtons();
    setupButtonGrid();
    dispatchLabelChanged(dataHolder.unitId.getValue(), dataHolder.deviceName.getValue());
  }

}
