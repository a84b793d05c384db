/*
 * Drives GsmContrSettings, UnitConfig, XmlResourceMap and PrefsXml directly against device 0's
 * user prefs file, with no activity. A map of fixed values is passed to each settings object
 * beside the prefs, and the tests check which of the two wins for button text, click action and
 * visibility. UnitConfig is built from a Bundle that holds the device id and its button-count
 * bounds. PrefsXml writes to and reads from the public Downloads folder and reports each outcome
 * as an int status code.
 */
package cc.solveza.GsmContrAll_Lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** The rules of a device page's settings: fixed values against user values, bounds, backup files. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every test here reads and writes this one file, and each constructor below takes it together
     * with a fixed-value map.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("user_prefs_ur_0", Context.MODE_PRIVATE);

    @Test
    public void buttonTextFollowsAFixedValueUnlessItIsEditable() {
        prefs.edit().putString("key_CMD_0_pise", "Stored").putString("key_CMD_1_pise", "Stored")
                .putString("key_CMD_2_pise", "Stored").commit();
        Map<String, Object> fixed = new HashMap<>();
        fixed.put("key_CMD_1_pise", "Fixed");
        fixed.put("key_CMD_2_pise", "Fixed");
        fixed.put("key_CMD_2_isEditable", true);

        // Slot 0 has no fixed text, so the stored value shows and setText writes through to the
        // prefs.
        GsmContrSettings free = new GsmContrSettings(0, fixed, prefs, context);
        assertEquals("Stored", free.textPref.getText());
        assertTrue(free.textPref.setText("New"));
        assertEquals("New", prefs.getString("key_CMD_0_pise", null));

        // Slot 1 has a fixed text and no isEditable entry, so the fixed value is shown, the edit
        // is refused and the stored value is left alone.
        GsmContrSettings locked = new GsmContrSettings(1, fixed, prefs, context);
        assertEquals("Fixed", locked.textPref.getText());
        assertFalse(locked.textPref.isEditable());
        assertFalse(locked.textPref.setText("New"));
        assertEquals("Stored", prefs.getString("key_CMD_1_pise", null));

        // Slot 2's isEditable flag makes the stored value win over its fixed text.
        GsmContrSettings editable = new GsmContrSettings(2, fixed, prefs, context);
        assertEquals("Stored", editable.textPref.getText());
        assertTrue(editable.textPref.isEditable());
    }

    @Test
    public void clickActionTakesSlotThenStoredThenGlobalValue() {
        // The order checked below is: a fixed action for the slot, then the stored action for the
        // slot, then the fixed all-buttons action, then 0.
        prefs.edit().putInt("key_LibPipSms_cmd_0_akcija_onClick", 1).commit();
        Map<String, Object> fixed = new HashMap<>();
        fixed.put("key_DlgSaljiSms_akcija_onClick_zaSveDugmice", 2);
        fixed.put("key_LibPipSms_cmd_1_akcija_onClick", 3);

        GsmContrSettings stored = new GsmContrSettings(0, fixed, prefs, context);
        assertEquals(1, stored.clickActionPref.getAction());
        assertEquals(2, stored.clickActionPref.getAllButtonsAction());
        assertTrue(stored.clickActionPref.isEnabled());
        stored.clickActionPref.setAction(3);
        assertEquals(1, prefs.getInt("key_LibPipSms_cmd_0_akcija_onClick", 0));

        // Slot 1's own fixed action, 3, beats the all-buttons 2 and disables the choice.
        GsmContrSettings slotFixed = new GsmContrSettings(1, fixed, prefs, context);
        assertEquals(3, slotFixed.clickActionPref.getAction());
        assertFalse(slotFixed.clickActionPref.isEnabled());
        // Slot 2 has neither a fixed nor a stored action, so the all-buttons value 2 is used.
        assertEquals(2, new GsmContrSettings(2, fixed, prefs, context).clickActionPref.getAction());

        // With an empty fixed map, slot 2 falls back to 0, and 0 maps to the ask radio button.
        GsmContrSettings unset = new GsmContrSettings(2, new HashMap<>(), prefs, context);
        assertEquals(0, unset.clickActionPref.getAction());
        assertEquals(R.id.dialog_setovanje_dugmeta__rb_ask, unset.clickActionPref.getCheckedId());
    }

    @Test
    public void fixedVisibilityHidesAButtonFrame() {
        Map<String, Object> fixed = new HashMap<>();
        fixed.put("key_DugmeProps_0_btnVisibility", "GONE");
        fixed.put("key_DugmeProps_1_btnVisibility", "half");
        // Only the exact text GONE hides a frame: "half" and an absent key both give VISIBLE.
        assertEquals(View.GONE, new GsmContrSettings(0, fixed, prefs, context).getVisibility());
        assertEquals(View.VISIBLE, new GsmContrSettings(1, fixed, prefs, context).getVisibility());
        assertEquals(View.VISIBLE, new GsmContrSettings(2, fixed, prefs, context).getVisibility());
    }

    /**
     * Builds device 0 with the given bounds and a default button count equal to the maximum.
     */
    private UnitConfig unit(int min, int max) {
        Bundle args = new Bundle();
        args.putInt("UR_ID_bk", 0);
        args.putInt("UREDJAJ_IMA_MIN_DUGMICA_bk", min);
        args.putInt("UREDJAJ_IMA_MAX_DUGMICA_bk", max);
        args.putInt("UREDJAJ_IMA_DEFAULT_DUGMICA_bk", max);
        return new UnitConfig(context, args);
    }

    @Test
    public void buttonCountOutsideItsBoundsBecomesTheMaximum() {
        UnitConfig unit = unit(1, 3);
        // Device 0 has no fixed values, so only stored and default counts apply below.
        assertTrue(XmlResourceMap.loadXmlResourceMap(context, "fixed_prefs_ur_0").isEmpty());
        assertEquals(3, unit.buttonCount.getButtons().size());
        // 9 is above the maximum of 3, so 3 is stored instead.
        unit.buttonCount.setButtonCount(9);
        assertEquals(3, prefs.getInt("key_KOLIKO_DUGMICA", 0));
        // A stored 0 is below the minimum of 1, so the saved count reads as the maximum, 3.
        prefs.edit().putInt("key_KOLIKO_DUGMICA", 0).commit();
        assertEquals(3, unit.buttonCount.getSavedButtonCount());
        unit.buttonCount.setButtonCount(2);
        // loadButtons rebuilds the list from the stored count of 2.
        unit.buttonCount.loadButtons();
        assertEquals(2, unit.buttonCount.getButtons().size());

        // Bounds of 4 to 2 admit no count, and no buttons are built.
        assertEquals(0, unit(4, 2).buttonCount.getButtons().size());
    }

    @Test
    public void deviceKeepsItsNameNumberAndSimChoice() {
        UnitConfig unit = unit(1, 3);
        // An unset name reads as "Device " plus the device id, and an unset phone number reads as
        // empty.
        assertEquals("Device 0", unit.deviceName.getValue());
        assertEquals("", unit.phoneNumber.getValue());
        assertTrue(unit.deviceName.setValue("Gate"));
        assertEquals("Gate", unit.deviceName.getValue());
        // The negative choice is ignored, so the earlier 1 is kept.
        unit.simSelection.setValue(1);
        unit.simSelection.setValue(-1);
        assertEquals(1, unit.simSelection.getValue());
    }

    @Test
    public void prefsXmlRoundTripsEveryTypeAndReportsFailures() throws Exception {
        // Exports and imports need mounted external storage. The state is changed to removed at
        // the end to get the storage failure codes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Stores one key of each prefs type, with a string that holds quotes and angle brackets
        // that the XML has to escape and restore.
        prefs.edit().putBoolean("b", true).putFloat("f", 1.5f).putInt("i", 7).putLong("l", 1L << 40)
                .putString("s", "a \"quoted\" <text>").commit();
        assertEquals(0, PrefsXml.exportToXml(context, prefs, "round.xml", "title"));
        // Clearing and adding a junk key shows that an import with true replaces the whole file:
        // afterwards junk is gone and exactly the five exported keys are back.
        prefs.edit().clear().putString("junk", "x").commit();
        assertEquals(0, PrefsXml.importFromXml(context, prefs, "round.xml", true));
        assertEquals(5, prefs.getAll().size());
        assertTrue(prefs.getBoolean("b", false));
        assertEquals(1.5f, prefs.getFloat("f", 0), 0);
        assertEquals(7, prefs.getInt("i", 0));
        assertEquals(1L << 40, prefs.getLong("l", 0));
        assertEquals("a \"quoted\" <text>", prefs.getString("s", null));

        // The codes returned as traced here: 902 for a null export name, 903 for a blank import
        // name and 6 for a missing file.
        assertEquals(902, PrefsXml.exportToXml(context, prefs, null, ""));
        assertEquals(903, PrefsXml.importFromXml(context, prefs, " ", true));
        assertEquals(6, PrefsXml.importFromXml(context, prefs, "missing.xml", true));
        // The failed imports left the five restored keys in place.
        assertEquals(5, prefs.getAll().size());
        // A number tag whose text is no number is malformed content, reported and not thrown.
        Files.write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "bad.xml").toPath(), "<map><Integer i=\"seven\" /></map>".getBytes());
        assertEquals(8, PrefsXml.importFromXml(context, prefs, "bad.xml", false));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, export returns 2 and import returns 5.
        assertEquals(2, PrefsXml.exportToXml(context, prefs, "round.xml", ""));
        assertEquals(5, PrefsXml.importFromXml(context, prefs, "round.xml", true));
    }
}
