/*
 * Holds the settings of one unit, identified by an integer id from the Bundle, by combining two
 * sources. One is a per-unit SharedPreferences file for user-editable values; the other is a map
 * of fixed values parsed from an XML resource that the device type and subtype choose. Each inner
 * class wraps one group of settings. Most getters return the fixed value when its key is in the
 * XML map and the stored preference otherwise, and setters refuse to write fixed keys. Device type
 * and subtype must be set before loadPrefs, and loadPrefs must run before loadButtons or any
 * getter that reads fixedPrefs.
 */
package cc.solveza.GsmContrAll_Lib;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UnitConfig {
    public UnitId unitId;           // konkretni uređaj koji radi uz pomoć ovog programa
    private int defaultSlots = 1;
    private int defaultPage = 1;
    private int defaultSimCount = 3;
    private int defaultButtonsPerRow = 2;       // podrazumevani broj dugmadi po redu
    private String defaultSeparator = " ";
    private boolean defaultEnabled = true;
    private Context context;
    private Resources resources;
    private SharedPreferences prefs;
    private Map fixedPrefs;
    public DeviceName deviceName;
    public PhoneNumber phoneNumber;
    public DeviceType deviceType;
    public ButtonCount buttonCount;
    public SmsOptions smsOptions;
    private String prefsName;
    public BackgroundImageStore backgroundImage;
    public SimSelection simSelection;

    public UnitConfig(Context context, Bundle args) {
        this.context = context;
        this.resources = context.getResources();
        // Bundle.getInt returns 0 for a missing key, so a Bundle without the id gives unit 0.
        this.unitId = new UnitId(args.getInt("UR_ID_bk"));

        // prefsName = pref fajl name
        // fali ekstenzija pa se dodaje naknadno
        this.prefsName = context.getResources().getString(R.string.const_USER_PREFS_FILE_PREFIX)
                + String.valueOf(this.unitId.getValue());
        // The file name is the resource prefix followed by the unit id. For unit 7 that is the
        // prefix plus "7", so each unit keeps its own preferences file.
        this.prefs = context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);

        this.deviceName = new DeviceName();
        this.phoneNumber = new PhoneNumber();
        this.deviceType = new DeviceType();
        this.buttonCount = new ButtonCount(args.getInt("UREDJAJ_IMA_MIN_DUGMICA_bk"),
                args.getInt("UREDJAJ_IMA_MAX_DUGMICA_bk"),
                args.getInt("UREDJAJ_IMA_DEFAULT_DUGMICA_bk"));
        this.smsOptions = new SmsOptions();
        this.backgroundImage = new BackgroundImageStore();
        this.simSelection = new SimSelection();

        // This replaces the default of 2 set in ButtonCount; a missing key gives 0.
        this.buttonCount.setButtonsPerRow(args.getInt("DUGMICA_U_JEDNOM_REDU_bk"));

        // A type already stored in the preferences wins. The Bundle only fills it in when the
        // stored value is empty, so a later Bundle with another type does not replace it.
        if (this.deviceType.getDeviceType().isEmpty()) {
            this.deviceType.setDeviceType(args.getString("DEVICE_TYPE_bk", ""));
        }

        if (this.deviceType.getDeviceSubtype().isEmpty()) {
            this.deviceType.setDeviceSubtype(args.getString("DEVICE_SUBTYPE_bk", ""));
        }

        // xml prefs se ucitavaju tek posle odredjivanja tipa uredjaja
        loadPrefs();
        this.buttonCount.loadButtons();
    }

    /**
     * Chooses the XML resource name and loads it into fixedPrefs. If the resource is not found or
     * fails to parse, the map ends up empty or partly filled, and the getters then fall back to
     * user preferences for the missing keys.
     */
    public void loadPrefs() {
        // xml prefs fajl se bira prema tipu/podtipu uredjaja,
        // pa se ucitava posle njihovog setovanja

        String xml_file_base_name = this.resources.getString(R.string.const_FIXED_PREF_RES_XML_FAJL_BASE);
        String xml_file_full_name;

        if ((this.deviceType.getDeviceType().trim().isEmpty()) && (this.deviceType.getDeviceSubtype().trim().isEmpty())) {
            // With no type and no subtype, the resource is picked by unit id instead: the base
            // name followed by the id.
            xml_file_full_name = xml_file_base_name + Integer.toString(this.unitId.getValue());
        } else {
            // For example, type "Gate" and subtype " A " give the base name followed by "gatea",
            // since each part is trimmed and lowercased.
            xml_file_full_name = xml_file_base_name
                    + this.deviceType.getDeviceType().trim().toLowerCase()
                    + this.deviceType.getDeviceSubtype().trim().toLowerCase();
        }

        this.fixedPrefs = XmlResourceMap.loadXmlResourceMap(context, xml_file_full_name);
    }

    public String getPrefsName() {
        return prefsName;
    }

    public String getPrefsFileName() {
        // SharedPreferences keeps its data in a file named after the preferences name with ".xml"
        // appended, and this returns that file name.
        return getPrefsName() + ".xml";
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    /**
     * If the XML holds a fixed name, setValue writes nothing and returns false.
     */
    public class DeviceName {
        private DeviceName() {  // private konstruktor klase
        }

        public boolean setValue(String deviceName) {
            if (!isEditDisabled()) {
                SharedPreferences.Editor shEd_user_prefs = prefs.edit();
                shEd_user_prefs.putString(getDeviceNameKey(), deviceName);
                shEd_user_prefs.apply();
                return true;
            } else {
                return false;
            }
        }

        public String getValue() {
            // The default name is a resource string formatted with the unit id; it is used only
            // when the user never saved a name.
            String uredjaj_default_naziv = resources.getString(R.string.uredjaj_default_naziv_str, unitId.getValue());
            // A fixed value is cast to String, so the XML must hold this key as a string or an
            // untyped tag.
            return isEditDisabled() ? (String) fixedPrefs.get(getDeviceNameKey()) :
                    prefs.getString(getDeviceNameKey(), uredjaj_default_naziv);
        }

        public boolean isEditDisabled() {
            return fixedPrefs.containsKey(getDeviceNameKey());
        }

        public final String getDeviceNameKey() {
            return resources.getString(R.string.key_NAZIV_U);
        }
    }

    public class PhoneNumber {
        private PhoneNumber() {
        }

        public boolean setValue(String phoneNumber) {
            if (!isEditDisabled()) {
                SharedPreferences.Editor shEd_user_prefs = prefs.edit();
                shEd_user_prefs.putString(getPhoneNumberKey(), phoneNumber);
                shEd_user_prefs.apply();
                return true;
            } else {
                return false;
            }
        }

        public String getValue() {
            return isEditDisabled() ? (String) fixedPrefs.get(getPhoneNumberKey()) :
                    prefs.getString(getPhoneNumberKey(), "");
        }

        public boolean isEditDisabled() {
            return fixedPrefs.containsKey(getPhoneNumberKey());
        }

        /**
         * Reads its flag from the key that SmsOptions supplies. It is true only when the XML sets
         * that flag, and a missing key means false; it is separate from isEditDisabled.
         */
        public boolean isEditable() {
            if (fixedPrefs.containsKey(smsOptions.getBrTelEditableKey())) {
                // The cast needs the XML to declare this key under a boolean tag, so that
                // XmlResourceMap stores a Boolean.
                return (boolean) fixedPrefs.get(smsOptions.getBrTelEditableKey());
            } else {
                return false;
            }
        }

        public final String getPhoneNumberKey() {
            return resources.getString(R.string.key_BROJ_TELEFONA);
        }
    }

    public class DeviceType {
        private DeviceType() {
        }

        public void setDeviceType(String deviceType) {
            // Null or whitespace-only input is stored as an empty string. Other input is stored
            // untrimmed, and loadPrefs does the trimming.
            String deviceTypeStr = (deviceType != null) ? deviceType : "";
            deviceTypeStr = (deviceTypeStr.trim().isEmpty()) ? "" : deviceTypeStr;
            SharedPreferences.Editor shEd_user_prefs = prefs.edit();
            shEd_user_prefs.putString(getDeviceTypeKey(), deviceTypeStr);
            shEd_user_prefs.apply();

        }

        public String getDeviceType() {
            return prefs.getString(getDeviceTypeKey(), "");
        }

        public void setDeviceSubtype(String deviceSubtype) {
            String deviceSubtypeStr = (deviceSubtype != null) ? deviceSubtype : "";
            deviceSubtypeStr = (deviceSubtypeStr.trim().isEmpty()) ? "" : deviceSubtypeStr;
            SharedPreferences.Editor shEd_user_prefs = prefs.edit();
            shEd_user_prefs.putString(getDeviceSubtypeKey(), deviceSubtypeStr);
            shEd_user_prefs.apply();
        }

        public String getDeviceSubtype() {
            return prefs.getString(getDeviceSubtypeKey(), "");
        }

        public final String getDeviceTypeKey() {
            return resources.getString(R.string.key_DEVICE_TYPE);
        }

        public final String getDeviceSubtypeKey() {
            return resources.getString(R.string.key_DEVICE_SUBTYPE);
        }
    }

    public class ButtonCount {
        private int minButtons;
        private int maxButtons;
        private int defaultButtons;
        private int buttonsPerRow;
        private List<GsmContrSettings> buttonList;

        /**
         * Limits are taken only when 0 < min <= max; otherwise min, max and default all stay 0,
         * and getSavedButtonCount then always yields 0.
         */
        private ButtonCount(int minButtons, int maxButtons, int defaultButtons) {
            this.buttonsPerRow = defaultButtonsPerRow;
            if ((minButtons > 0) && (minButtons <= maxButtons)) {
                this.minButtons = minButtons;
                this.maxButtons = maxButtons;
                this.defaultButtons = defaultButtons;
            }

            buttonList = new ArrayList<>();
        }

        public void setButtonCount(int buttonCount) {
            // When the count is fixed in the XML, the call writes nothing and gives no sign of
            // that.
            if (!fixedPrefs.containsKey(getButtonCountKey())) {
                // ne može da se menja vrednost zato šo se smatra da je čvrsta
                // check min/max
                if ((buttonCount > this.maxButtons) || (buttonCount < this.minButtons)) {
                    // An out-of-range request is stored as the maximum, not the nearest bound:
                    // with min 1 and max 8, a request of 0 stores 8.
                    buttonCount = maxButtons;
                }
                SharedPreferences.Editor shEd_user_prefs = prefs.edit();
                shEd_user_prefs.putInt(getButtonCountKey(), buttonCount);
                shEd_user_prefs.apply();
            }

        }

        public int getMinButtons() {
            return minButtons;
        }

        public int getMaxButtons() {
            return maxButtons;
        }

        /**
         * Returns the count that loadButtons uses: the fixed XML value if present, otherwise the
         * stored value or the default, checked against the limits.
         */
        public int getSavedButtonCount() {
            int buttonCount;
            if (isFixed()) {
                // A fixed count skips the min/max check, and the cast needs the XML to declare it
                // under an integer tag.
                buttonCount = (int) fixedPrefs.get(getButtonCountKey());
            } else {
                buttonCount = prefs.getInt(getButtonCountKey(), this.defaultButtons);
                // check min/max
                if ((buttonCount < this.minButtons) || (buttonCount > this.maxButtons)) {
                    // For example, with limits 1 to 8 a stored 12 reads as 8.
                    buttonCount = this.maxButtons;
                }
            }
            // Only a fixed value can be negative here, and it becomes positive: -4 returns 4.
            return Math.abs(buttonCount);   // kako god, da budu uvek vrednosti broja dugmica pozitivne
        }

        public int getButtonsPerRow() {
            return this.buttonsPerRow;
        }

        public void setButtonsPerRow(int buttonsPerRow) {
            this.buttonsPerRow = buttonsPerRow;
        }

        public boolean isFixed() {
            return fixedPrefs.containsKey(getButtonCountKey());
        }

        public final String getButtonCountKey() {
            return resources.getString(R.string.key_KOLIKO_DUGMICA);
        }

        /**
         * Rebuilds the list in place with one GsmContrSettings per index from 0 to the saved count
         * minus one, each given both setting sources. The list that getButtons returned earlier is
         * the same object and sees the new contents.
         */
        public void loadButtons() {
            // počni prazan popis podešavanja dugmadi
            this.buttonList.clear();
            int buttonCount = getSavedButtonCount();
            for (int j = 0; j < buttonCount; j++) {
                GsmContrSettings buttonSettings = new GsmContrSettings(j, fixedPrefs, prefs, context);
                this.buttonList.add(j, buttonSettings);
            }
        }

        public int getButtonListSize() {
            return this.buttonList.size();
        }

        public List<GsmContrSettings> getButtons() {
            return this.buttonList;
        }
    }

    public class SmsOptions {
        private SmsOptions() {
        }

        /**
         * This flag exists only in the XML; when the XML does not set it, the SMS text counts as
         * not editable.
         */
        public boolean isSmsTextEditable() {
            if (fixedPrefs.containsKey(getSmsTextEditableKey())) {
                return (boolean) fixedPrefs.get(getSmsTextEditableKey());
            } else {
                return false;
            }
        }

        /**
         * The XML value overrides the user's choice; with neither set, delivery reports count as
         * enabled.
         */
        public boolean isDeliveryReportEnabled() {
            if (fixedPrefs.containsKey(getDeliveryReportKey())) {
                // vrednost je unapred podesena u xml-u
                return (boolean) fixedPrefs.get(getDeliveryReportKey());
            } else {
                // korisnicki podesaj, podrazumevano ukljuceno
                return prefs.getBoolean(getDeliveryReportKey(), true);
            }
        }

        public boolean setDeliveryReportEnabled(boolean deliveryReportEnabled) {
            // When the XML fixes the setting, nothing is written and false is returned.
            if (!hasDeliveryReportSetting()) {
                // vrednost se menja samo kad nije čvrsta
                SharedPreferences.Editor shEd_user_prefs = prefs.edit();
                shEd_user_prefs.putBoolean(getDeliveryReportKey(), deliveryReportEnabled);
                shEd_user_prefs.apply();
                return true;
            }
            return false;
        }

        public boolean hasDeliveryReportSetting() {
            return fixedPrefs.containsKey(getDeliveryReportKey());
        }

        /**
         * The hide flags for the positive, negative and neutral buttons are read only from the
         * XML, and a flag that is not present means the button is shown.
         */
        public boolean isPositiveButtonHidden(){
            if (fixedPrefs.containsKey(getPositiveButtonHideKey())) {
                return (boolean) fixedPrefs.get(getPositiveButtonHideKey());
            } else {
                // nema PREF o ovoj opciji, nije sakrivena
                return false;
            }
        }

        public boolean isNegativeButtonHidden(){
            if (fixedPrefs.containsKey(getNegativeButtonHideKey())) {
                return (boolean) fixedPrefs.get(getNegativeButtonHideKey());
            } else {
                // nema PREF o ovoj opciji, nije sakrivena
                return false;
            }
        }

        public boolean isNeutralButtonHidden(){
            if (fixedPrefs.containsKey(getNeutralButtonHideKey())) {
                return (boolean) fixedPrefs.get(getNeutralButtonHideKey());
            } else {
                // nema PREF o ovoj opciji, nije sakrivena
                return false;
            }
        }

        public final String getBrTelEditableKey() {
            return resources.getString(R.string.key_BR_TEL_isEditable_pre_slanja);
        }

        public final String getSmsTextEditableKey() {
            return resources.getString(R.string.key_SMS_TEKST_isEditable_pre_slanja);
        }

        public final String getDeliveryReportKey() {
            return resources.getString(R.string.key_sms_delivery_report_isEnabled);
        }

        public final String getPositiveButtonHideKey(){
            return resources.getString(R.string.key_positive_button_hide);
        }

        public final String getNeutralButtonHideKey() {
            return resources.getString(R.string.key_neutral_button_hide);
        }

        public final String getNegativeButtonHideKey(){
            return resources.getString(R.string.key_negative_button_hide);
        }
    }

    public class BackgroundImageStore {
        private BackgroundImageStore() {
        }

        /**
         * Opens the image file of this unit and decodes it. A missing file throws
         * FileNotFoundException. BitmapFactory returns null for data it cannot decode, and that
         * null is wrapped as is; a failure to close is only printed.
         */
        public BitmapDrawable loadBackground() throws FileNotFoundException {
            final String background_image_filename = "background_portrait.png";
            File myBitMapFile = getBackgroundFile(background_image_filename);
            FileInputStream backgroundStream = new FileInputStream(myBitMapFile);
            Bitmap bm = BitmapFactory.decodeStream(backgroundStream);
            try {
                backgroundStream.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
            return new BitmapDrawable(resources, bm);
        }

        public boolean deleteBackground(){
            final String background_image_filename = "background_portrait.png";
            // File.delete returns false when the file does not exist or cannot be removed.
            return getBackgroundFile(background_image_filename).delete();
        }

        private File getBackgroundFile(String background_image_filename) {
            final String filefolder = "ur_" + String.valueOf(unitId.getValue());
            ContextWrapper cw = new ContextWrapper(context);
            // getDir creates the private folder "ur_" plus the unit id if needed, so every unit
            // keeps its own background file.
            File directory = cw.getDir(filefolder, Context.MODE_PRIVATE);
            return new File(directory,background_image_filename);
        }

        /**
         * The file of getBackgroundFile as a bare path parsed as a Uri, with no "file" scheme; the
         * file is not checked for existence.
         */
        public Uri getBackgroundUri(String background_image_filename){
            return Uri.parse(getBackgroundFile(background_image_filename).getAbsolutePath());
        }
    }

    public class SimSelection {
        private SimSelection() {
        }

        public int getValue() {
            // A missing key reads as SIM 0, and a stored negative value also reads as 0.
            int savedDesiredSim = prefs.getInt("DESIRED_SIM_bk", 0);
            return ((savedDesiredSim >= 0) ? savedDesiredSim : 0);
        }

        public void setValue(int desiredSim) {
            // Negative values are ignored, so the stored value never drops below zero.
            if (desiredSim >= 0) {
                SharedPreferences.Editor shEd_user_prefs = prefs.edit();
                shEd_user_prefs.putInt("DESIRED_SIM_bk", desiredSim);
                shEd_user_prefs.apply();
            }
        }
    }

    /**
     * A fixed wrapper for the integer unit id that names the preferences file, picks the fallback
     * XML resource and names the background folder.
     */
    public class UnitId {
        private final int unitId;

        public UnitId(int unitId) {
            this.unitId = unitId;
        }

        public int getValue() {
            return unitId;
        }
    }
}
