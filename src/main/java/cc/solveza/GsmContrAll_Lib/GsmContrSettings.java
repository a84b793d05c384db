/*
 * Works out one slot's button settings: label text, send text, click action, visibility and
 * editability. Each value comes from a caller-supplied overrides map or from values stored in
 * SharedPreferences. Keys are built from string resources with the slot number between a prefix
 * and a suffix. The public constructor reads both text values at once through StringPref, while
 * the click action is looked up again on each getAction call. The Parcel constructor reads fields
 * in the exact order writeToParcel writes them and sets no context, prefs or overrides.
 */
package cc.solveza.GsmContrAll_Lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.Map;

public class GsmContrSettings implements Parcelable {

    public SlotId slot;
    public TextPref textPref;
    public SendPref sendPref;
    public ClickActionPref clickActionPref;

    private Context context;
    private SharedPreferences prefs;
    /**
     * Raw map whose values are cast by key: Boolean for the editable key, String for visibility
     * and text keys, Integer for click keys.
     */
    private Map overrides;
    /**
     * Fallback text for StringPref when neither an override nor a stored value applies.
     */
    private String defaultText = "";
    private int defaultAction = 0;

    /**
     * The assignment order matters: context, prefs, overrides and slot must be set before textPref
     * and sendPref are built, because StringPref's constructor builds keys from context and reads
     * overrides and prefs.
     */
    public GsmContrSettings(int slot, Map overrides, SharedPreferences prefs,
                            Context context) {
        this.context = context;
        this.prefs = prefs;
        this.overrides = overrides;
        this.slot = new SlotId(slot);
        this.textPref = new TextPref(this.slot.getId());
        this.sendPref = new SendPref(this.slot.getId());
        this.clickActionPref = new ClickActionPref();
    }

    protected GsmContrSettings(Parcel in) {
        // The read order must match writeToParcel: defaultText, slot, textPref, sendPref,
        // clickActionPref, then defaultAction.
        this.defaultText = in.readString();
        // Inner classes have no static CREATOR, so each nested object is read here in place.
        this.slot = new SlotId(in);
        this.textPref = new TextPref(in);
        this.sendPref = new SendPref(in);
        this.clickActionPref = new ClickActionPref(in);
        this.defaultAction = in.readInt();
    }

    public static final Creator<GsmContrSettings> CREATOR = new Creator<GsmContrSettings>() {
        @Override
        public GsmContrSettings createFromParcel(Parcel source) {
            return new GsmContrSettings(source);
        }

        @Override
        public GsmContrSettings[] newArray(int size) {
            return new GsmContrSettings[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Reordering any write here without the same change in the Parcel constructor would shift
        // every later field on read.
        dest.writeString(this.defaultText);
        this.slot.writeToParcel(dest, flags);
        this.textPref.writeToParcel(dest, flags);
        this.sendPref.writeToParcel(dest, flags);
        this.clickActionPref.writeToParcel(dest, flags);
        dest.writeInt(this.defaultAction);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A missing editable key yields false; a present key must map to a Boolean.
     */
    public boolean isEditable() {
        return overrides.containsKey(buildEditableKey(this.slot.getId())) ?
                (Boolean) overrides.get(buildEditableKey(this.slot.getId())) : false;
    }

    /**
     * Removes the stored text, send and click action for the given slot, which need not be this
     * object's slot. Overrides are left as they are. apply() writes in the background.
     */
    public void clearKeys(int slot) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.remove(buildPiseKey(slot));
        editor.remove(buildSaljeKey(slot));
        editor.remove(buildClickKey(slot));
        editor.apply();
    }

    /**
     * A missing key gives "", which matches no case and falls through to View.VISIBLE. Matching
     * ignores case, so "GONE" returns View.GONE, and an unknown word such as "hidden" also returns
     * View.VISIBLE.
     */
    int getVisibility() {
        String visibility = this.overrides.containsKey(buildVisibilityKey(slot.getId())) ?
                (String)this.overrides.get(buildVisibilityKey(slot.getId())) : "";
        visibility = visibility.toLowerCase();
        switch (visibility){
            case "visible":
                return View.VISIBLE;
            case "invisible":
                return View.INVISIBLE;
            case "gone":
                return View.GONE;
        }

        return View.VISIBLE;
    }

    /**
     * Slot 3 gives the key_CMD string, then "3", then the pise suffix. The send, editable, click
     * and visibility builders follow the same prefix-slot-suffix pattern.
     */
    public String buildPiseKey(int slot) {
        return context.getResources().getString(R.string.key_CMD)
                + slot
                + context.getResources().getString(R.string.key_pise_sufix);
    }

    public String buildSaljeKey(int slot) {
        return context.getResources().getString(R.string.key_CMD)
                + slot
                + context.getResources().getString(R.string.key_salje_sufix);
    }

    private String buildEditableKey(int slot) {
        return context.getResources().getString(R.string.key_CMD)
                + slot
                + context.getResources().getString(R.string.key_isEditable_sufix);
    }

    /**
     * Uses a different prefix from the text, send and editable keys, so click actions live under
     * their own key family.
     */
    private String buildClickKey(int slot) {
        return context.getResources().getString(R.string.key_LibPipSms_cmd)
                + slot
                + context.getResources().getString(R.string.sufix_akcija_onClick_Dugme);
    }

    /**
     * One key shared by every slot, with no slot number in it.
     */
    private String getAllClickKey() {
        return context.getResources().getString(R.string.key_DlgSaljiSms_akcija_onClick_zaSveDugmice);
    }

    private String buildVisibilityKey(int slot) {
        return context.getResources().getString(R.string.key_DugmeProps_cmd)
                + slot
                + context.getResources().getString(R.string.key_DugmeProps_btnVisibility);
    }

    /**
     * Holds one text setting: its preference key and its value, resolved once when the object is
     * built.
     */
    private abstract class StringPref implements Parcelable {
        private String key;
        private String value;

        /**
         * Used only by the parcel constructors; key and value stay null.
         */
        public StringPref() {
        }

        /**
         * Worked cases: editable, override "A" and stored "B" give "B"; editable with "A" and
         * nothing stored gives "A"; not editable with override "A" gives "A" whatever is stored;
         * no override gives the stored value or defaultText.
         */
        public StringPref(String wkey) {
            String wvalue = defaultText;
            key = wkey;
            // An override supplies the value; the stored one wins only when editable or not overridden
            if (hasOverride()) {
                wvalue = (String) overrides.get(key);
            }
            if (GsmContrSettings.this.isEditable()) {
                wvalue = prefs.getString(key, wvalue);
            } else if (!hasOverride()) {
                wvalue = prefs.getString(key, defaultText);
            }
            value = wvalue;
        }

        public String getText() {
            return value;
        }

        /**
         * Refused writes return false and leave value untouched. On success the cached value
         * changes at once, while apply() writes the preference in the background.
         */
        public boolean setText(String newValue) {
            if (isEditable()) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(key, newValue);
                editor.apply();

                value = newValue;
                return true;
            }
            return false;

        }

        /**
         * Unlike the outer isEditable, a text with no override for its own key counts as editable
         * even when the slot's editable flag is false or missing.
         */
        public boolean isEditable() {
            return (!hasOverride() || GsmContrSettings.this.isEditable());
        }

        public boolean hasOverride() {
            return overrides.containsKey(key);
        }


    }

    public class SlotId implements Parcelable{
        /**
         * Fixed at construction; every key builder receives this number.
         */
        private final int id;

        public SlotId(int idSlot) {
            this.id = idSlot;
        }

        public int getId() {
            return this.id;
        }

        protected SlotId(Parcel in) {
            id = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public final Creator<SlotId> creator = new Creator<SlotId>() {
            @Override
            public SlotId createFromParcel(Parcel source) {
                return new SlotId(source);
            }

            @Override
            public SlotId[] newArray(int size) {
                return new SlotId[size];
            }
        };
    }

    public class TextPref extends StringPref implements Parcelable {

        /**
         * Starts at 1; the parcel constructor restores mode alone, since super() leaves key and
         * value unset.
         */
        private int mode = 1;

        public TextPref(int slotId) {
            super(buildPiseKey(slotId));
        }

        protected TextPref(Parcel in) {
            super();
            this.mode = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.mode);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public final Creator<TextPref> creator = new Creator<TextPref>() {
            @Override
            public TextPref createFromParcel(Parcel source) {
                return new TextPref(source);
            }

            @Override
            public TextPref[] newArray(int size) {
                return new TextPref[size];
            }
        };
    }

    public class SendPref extends StringPref implements Parcelable {
        public SendPref(int slotId) {
            super(buildSaljeKey(slotId));
        }

        /**
         * Reads nothing, matching the empty writeToParcel, so the next read lands on
         * clickActionPref's int.
         */
        protected SendPref(Parcel in) {
            super();
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        public final Creator<SendPref> creator = new Creator<SendPref>() {
            @Override
            public SendPref createFromParcel(Parcel source) {
                return new SendPref(source);
            }

            @Override
            public SendPref[] newArray(int size) {
                return new SendPref[size];
            }
        };
    }

    /**
     * The action starts at defaultAction (0) until getAction or setAction changes it.
     */
    public class ClickActionPref implements Parcelable {
        private int action;

        protected ClickActionPref(Parcel in) {
            this.action = in.readInt();
        }

        public ClickActionPref() {
            this.action = defaultAction;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.action);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Precedence: per-slot override, then the stored value, then the global override, then the
         * last cached action. For example, with global 5 and stored 2 it returns 2; adding a slot
         * override of 7 makes it 7. Override values must be Integers.
         */
        public int getAction() {
            int slot = GsmContrSettings.this.slot.getId();

            // The global override is applied first so that a per-slot override or a stored value
            // replaces it. Each call overwrites the cached action, which setAction later returns
            // when it refuses a change.
            if (GsmContrSettings.this.overrides.containsKey(getAllClickKey())) {
                this.action = (int) GsmContrSettings.this.overrides.get(getAllClickKey());
            }
            if (GsmContrSettings.this.overrides.containsKey(GsmContrSettings.this.buildClickKey(slot))) {
                this.action = (int) GsmContrSettings.this.overrides.get(GsmContrSettings.this.buildClickKey(slot));
            } else if (GsmContrSettings.this.prefs.contains(GsmContrSettings.this.buildClickKey(slot))) {
                // contains() is checked first, so the defaultAction fallback here only matters if
                // getInt finds no value.
                this.action = GsmContrSettings.this.prefs.getInt(GsmContrSettings.this.buildClickKey(slot), GsmContrSettings.this.defaultAction);
            }
            return action;
        }

        public int getDefaultAction() {
            return GsmContrSettings.this.defaultAction;
        }

        /**
         * The setup dialog's radio button for getDefaultAction(). The group holds the actions in
         * the order of SmsDialog's codes: 0 ask, 1 send, 2 dial, 3 nothing.
         */
        public int getCheckedId() {
            int[] radioIds = {R.id.dialog_setovanje_dugmeta__rb_ask, R.id.dialog_setovanje_dugmeta__rb_send,
                    R.id.dialog_setovanje_dugmeta__rb_dial, R.id.dialog_setovanje_dugmeta__rb_nothing};
            // Indexing requires defaultAction between 0 and 3; any other value throws
            // ArrayIndexOutOfBoundsException.
            return radioIds[getDefaultAction()];
        }

        /**
         * Refused under either a per-slot or a global override. It then returns the cached action,
         * not the requested one.
         */
        public int setAction(int action) {
            int slot = GsmContrSettings.this.slot.getId();
            if (GsmContrSettings.this.overrides.containsKey(GsmContrSettings.this.buildClickKey(slot))) {
                return this.action;
            }
            if (GsmContrSettings.this.overrides.containsKey(GsmContrSettings.this.getAllClickKey())) {
                return this.action;
            }

            // Stored under the per-slot click key, the same key getAction reads back when no
            // per-slot override exists.
            SharedPreferences.Editor editor = GsmContrSettings.this.prefs.edit();
            editor.putInt(GsmContrSettings.this.buildClickKey(slot), action);
            editor.apply();
            this.action = action;
            return action;
        }

        /**
         * With a per-slot action override, a missing editable key means disabled. Without one, a
         * missing editable key means enabled. The global click override plays no part.
         */
        public boolean isEnabled(){
            int slot = GsmContrSettings.this.slot.getId();

            if(hasActionOverride()){
                return GsmContrSettings.this.isEditable();
            }
            // The value for this key must be a boolean; for example, false disables a slot that
            // has no per-slot action override.
            if(GsmContrSettings.this.overrides.containsKey(GsmContrSettings.this.buildEditableKey(slot))){
                return (boolean) GsmContrSettings.this.overrides.get(GsmContrSettings.this.buildEditableKey(slot));
            }

            return true;
        }

        /**
         * Checks only the per-slot click key, so a global click override alone returns false.
         */
        public boolean hasActionOverride(){
            int slot = GsmContrSettings.this.slot.getId();

            return (GsmContrSettings.this.overrides.containsKey(GsmContrSettings.this.buildClickKey(slot)));
        }

        /**
         * Reads only the global override, falling back to defaultAction. Stored prefs are never
         * consulted.
         */
        public int getAllButtonsAction(){
            // A global override value must be an Integer for the cast to succeed.
            return GsmContrSettings.this.overrides.containsKey(getAllClickKey()) ?
                    (int) GsmContrSettings.this.overrides.get(getAllClickKey()) : GsmContrSettings.this.defaultAction;
        }

        public final Creator<ClickActionPref> creator = new Creator<ClickActionPref>() {
            @Override
            public ClickActionPref createFromParcel(Parcel source) {
                return new ClickActionPref(source);
            }

            @Override
            public ClickActionPref[] newArray(int size) {
                return new ClickActionPref[size];
            }
        };
    }
}
