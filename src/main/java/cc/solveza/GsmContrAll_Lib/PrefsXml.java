/*
 * Copies every SharedPreferences entry into an XML file in the public Downloads folder and reads
 * such a file back, reporting each outcome as an int code whose text sits in RESULT_MESSAGES.
 * exportToXml writes a "map" root holding one element per non-null value, named after the value's
 * class simple name, with one attribute whose name is the key; importFromXml walks that layout and
 * hands each attribute to putXmlValue, which stores it by type name. Codes 0 to 10 equal their
 * index in RESULT_MESSAGES, while 900 to 903 sit at indexes 11 to 14.
 */
package cc.solveza.GsmContrAll_Lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Klasa za export/import SharedPreferences iz/u XML fajl
 */

public class PrefsXml {


    /**
     * prvi indeks = 0
     * zadnji = 14
     */
    public static final String[] RESULT_MESSAGES = {
            "RESULT_OK",                                                   // 0         0
            "RESULT_1_COULD_NOT_CREATE_NEW_FILE zJLibPrefs2XML" ,          // 1         1
            "RESULT_2_EXTERNAL_STORAGE_NOT_WRITABLE zJLibPrefs2XML",       // 2         2
            "RESULT_3_COULD_NOT_CREATE_FILE_OUTPUT_STREAM zJLibPrefs2XML", // 3         3
            "RESULT_4_ERROR_IN_XML_SERIALIZER zJLibPrefs2XML",             // 4         4
            "RESULT_5_COULD_NOT_OPEN_INPUT_PATH_OR_FILE_FOR_READING zJLibPrefs2XML", // 5 5
            "RESULT_6_COULD_NOT_OPEN_INPUT_STREAM zJLibPrefs2XML",         // 6         6
            "RESULT_7_COULD_NOT_SETUP_XML_PULL_PARSER zJLibPrefs2XML",     // 7         7
            "RESULT_8_XML_PULL_PARSER_EXCEPTION zJLibPrefs2XML",           // 8         8
            "RESULT_9_XML_PULL_PARSER_IOEXCEPTION zJLibPrefs2XML",         // 9         9
            "RESULT_10_COULD_NOT_CREATE_DEMO_XML_CONTENT zJLibPrefs2XML",  // 10        10
            "RESULT_900_APP_CONTEXT_NULL zJLibPrefs2XML",                  // 11        900
            "RESULT_901_PREFS_IZ_APLIKACIJE_NULL zJLibPrefs2XML",          // 12        901
            "RESULT_902_XML_FILE_NAME_NULL zJLibPrefs2XML",                // 13        902
            "RESULT_903_XML_FILE_NAME_BLANK zJLibPrefs2XML"};              // 14        903

    /**
     * Metoda kopira sharedPrefs u XML fajl sa nazivom expXmlFilenameWithExt u javnom Downloads folderu
     *
     * @return int
     * 0: uspesno izvrseno
     * 1: Exception u File.createNewFile() metodu
     * 2: External Storage nije writable
     * 3: Ne mogu da kreiram FileOutputStream
     * 4: Greska prilikom kreiranja XML sadrzaja
     * 900 - 903: neispravni argumenti
     */
    public static int exportToXml(Context appContext, SharedPreferences prefsForExport,
                                String expXmlFilenameWithExt, String naslovXmlExporta) {

        FileOutputStream fostream;
        final String NAMESPACE = null;


        // Arguments are checked in this order and the first failure decides the code: with both a
        // null context and null prefs the result is 900, and a name of only spaces passes the null
        // check but yields 903.
        if (appContext == null){ return 900; }
        if (prefsForExport == null){ return 901; }
        if (expXmlFilenameWithExt == null){ return 902; }
        if (expXmlFilenameWithExt.trim().length() == 0){ return 903; }

        if (naslovXmlExporta != null && naslovXmlExporta.trim().length() > 0){ }


        // korisimo metodu za proveru da li je external Storage availible i writeable
        if (isExternalStorageWritable()) {
            // Only MEDIA_MOUNTED counts as writable, so on a read-only mount all file work is
            // skipped and the method returns 2.
            File rez_file_folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // fajl ide direktno u javni Downloads folder
            File myFile = new File(rez_file_folder, expXmlFilenameWithExt);
            try {
                // The boolean result is ignored: if the file already exists createNewFile just
                // returns false, and the FileOutputStream opened next truncates it, so an earlier
                // export with the same name is overwritten.
                myFile.createNewFile();
            }
            catch (IOException ex) {
                Log.e("IOException", "Exception u createNewFile() metodu");
                return 1;
            }
            try {
                fostream = new FileOutputStream(myFile);
            } catch (FileNotFoundException e) {
                Log.e("FileNotFoundException", "Ne mogu da kreiram FileOutputStream");
                return 3;
            }

            // Get all of the values from shared preferences
            Map<String,?> keys = prefsForExport.getAll();
            // Create serializer
            XmlSerializer serializer = Xml.newSerializer();
            String dataType;
            String key, stringValue;

            try {
                // UTF-8 here matches the encoding importFromXml gives its parser; startDocument
                // with a null encoding reuses the one set on the output.
                serializer.setOutput(fostream, "UTF-8");
                serializer.startDocument(null, true);
                serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                serializer.startTag(NAMESPACE, "map");
                if ((naslovXmlExporta != null) && (naslovXmlExporta.trim().length() > 0)) {
                    // naslov se skracuje na najvise 2048 znakova
                    serializer.comment(naslovXmlExporta.substring(0, Math.min(naslovXmlExporta.length(), 2048)));
                }
                // A second comment holds the export time from TimestampFormatter in this pattern;
                // neither comment affects reading back, since the parser's next() does not report
                // comments.
                dataType = TimestampFormatter.formatTimestamp("yyyy-MM-dd HH_mm.ss");
                serializer.comment(dataType);
                dataType = "";
                // For example an int entry "volume" = 5 becomes an Integer element with attribute
                // volume="5", and a Boolean true becomes a Boolean element with text "true"; these
                // tag names are the ones putXmlValue matches, ignoring case.
                for (Map.Entry<String, ?> entry : keys.entrySet()) {
                    // null vrednosti se preskacu
                    if (entry.getValue() == null) {
                        key = entry.getKey();
                    } else {

                        // naziv tipa vrednosti je naziv taga
                        dataType = entry.getValue().getClass().getSimpleName();

                        serializer.startTag(null, dataType);
                        // uvek se koristi format 1: kljuc i vrednost kao atribut taga
                        switch (1) {
                            case 1:
                                // Only this branch runs; the key becomes the attribute name and
                                // String.valueOf the attribute text, e.g. 2.5f gives "2.5".
                                serializer.attribute(null, entry.getKey(), String.valueOf(entry.getValue()));
                                break;
                            case 2:
                                key = entry.getKey();
                                stringValue = String.valueOf(entry.getValue());
                                serializer.attribute(null, "name", key);
                                serializer.text(stringValue);
                                break;
                        }
                        serializer.endTag(null, dataType);
                    }
                }
                serializer.endTag(NAMESPACE, "map");
                serializer.endDocument();
                serializer.flush();
                // zatvori file
                fostream.close();
                // A 0 result means flush and close both completed without an exception.
                return 0;
            } catch (Exception e) {
                // Any failure while writing, including from the serializer, the timestamp or
                // close, lands here; the stream is closed if possible and the partly written file
                // stays in Downloads with code 4.
                Log.e("Exception", "Greska prilikom kreiranja XML sadrzaja");
                try {
                    fostream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                return 4;
            }
        }
        // External Storage nije writable
        return 2;
    }

    /**
     * Metoda ucitava XML fajl sa nazivom xmlFileName iz javnog Downloads foldera u sharedPrefs
     *
     * @return
     *  0: uspesno izvrseno
     *  5: External Storage nije readable
     *  6: Exception u FileInputStream konstruktoru
     *  7: greska pri pozivu xpp.setInput()
     *  8: XmlPullParserException ili neispravan broj pri citanju
     *  9: IOException pri citanju
     *  900 - 903: neispravni argumenti
     */
    public static int importFromXml(Context appContext, SharedPreferences prefsForImport,
                                    String xmlFileName, Boolean clearBeforeImport){

        String typeSimpleName, attrName, attrVal;
        int eventType, attrCount;
        File file, rez_file_folder;
        FileInputStream fileInputStream;
        SharedPreferences.Editor editor;
        XmlPullParser xpp;

        // Same order as in exportToXml, 900, 901, 902, then 903 for a blank name; storage is
        // checked only after all four pass.
        if (appContext == null){ return 900; }
        if (prefsForImport == null){ return 901; }
        if (xmlFileName == null){ return 902; }
        if (xmlFileName.trim().length() == 0){ return 903; }

        // korisimo metodu za proveru da li je external Storage available i readable
        if (isExternalStorageReadable()) {
            // Readability also accepts MEDIA_MOUNTED_READ_ONLY, so import proceeds on a mount
            // where export returns 2.
            rez_file_folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            file = new File(rez_file_folder, xmlFileName);
            try {
                // A missing file gives code 6, not 5; code 5 comes only from unreadable storage.
                fileInputStream = new FileInputStream(file);
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
                return 6;
            }
        }
        else {
            // External Storage nije readable
            return 5;
        }
        xpp = Xml.newPullParser();
        try {
            xpp.setInput(fileInputStream, "utf-8");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return 7;
        }

        // Clearing happens only after the file is open and the parser has accepted it, so codes 5
        // to 7 leave the prefs untouched, while a later code 8 or 9 leaves them cleared and
        // holding only the values put so far.
        if (clearBeforeImport) {
            editor = prefsForImport.edit();
            editor.clear();
            editor.apply();
        }

        try {
            // This first next() moves past START_DOCUMENT to the first reported event, normally
            // the "map" start tag.
            xpp.next();
            eventType = xpp.getEventType();
        } catch (XmlPullParserException exXppNextGetETe) {
            exXppNextGetETe.printStackTrace();
            return 8;
        } catch (IOException exXppNextGetETe) {
            exXppNextGetETe.printStackTrace();
            return 9;
        }

        while (eventType != XmlPullParser.END_DOCUMENT) {
            xpp.getPositionDescription();
            // The count is read for every event but used only under START_TAG, where it is that
            // tag's attribute count; for other events the parser returns -1.
            attrCount = xpp.getAttributeCount();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // naziv taga je tip, svaki atribut je kljuc i vrednost
                    switch (1) {
                        case 1:
                            // The root "map" tag has no attributes and is skipped; a value tag
                            // with several attributes yields one pref per attribute, all under the
                            // same type name.
                            if (attrCount > 0) {
                                for (int ii = 0; ii < attrCount; ii++) {
                                    typeSimpleName = xpp.getName();
                                    attrName = xpp.getAttributeName(ii);
                                    attrVal = xpp.getAttributeValue(ii);
                                    try {
                                        // Each call applies through its own editor, so when a
                                        // NumberFormatException returns 8 the attributes handled
                                        // before it are already stored.
                                        putXmlValue(typeSimpleName, attrName, attrVal, prefsForImport);
                                    } catch (NumberFormatException e) {
                                        // A number tag with non-numeric text is malformed content.
                                        e.printStackTrace();
                                        return 8;
                                    }
                                }
                            }
                            break;
                    }
                    break;
            }
            try {
                // Text, end tags and other events fall through the switch unhandled; a file with
                // no value tags still ends with 0.
                eventType = xpp.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                return 8;
            } catch (IOException e) {
                e.printStackTrace();
                return 9;
            }
        }
        return 0;
    }

    /**
     * Upisuje jednu vrednost u SharedPrefs prema nazivu tipa iz XML fajla
     */
    private static void putXmlValue(String typeSimpleName, String key, String value, SharedPreferences prefsForImport) {

        // "Integer" calls putInt, and any tag name outside the five matched ones puts nothing yet
        // still applies the empty editor. Boolean.valueOf gives false for any text other than
        // "true" in any case, while the numeric parsers throw NumberFormatException on bad text,
        // which importFromXml turns into code 8.
        SharedPreferences.Editor putXmlEdit = prefsForImport.edit();
        if (typeSimpleName.equalsIgnoreCase("boolean")) {
            putXmlEdit.putBoolean(key, Boolean.valueOf(value));
        } else if (typeSimpleName.equalsIgnoreCase("float")) {
            putXmlEdit.putFloat(key, Float.valueOf(value));
        } else if (typeSimpleName.equalsIgnoreCase("integer")) {
            putXmlEdit.putInt(key, Integer.valueOf(value));
        } else if (typeSimpleName.equalsIgnoreCase("long")) {
            putXmlEdit.putLong(key, Long.valueOf(value));
        } else if (typeSimpleName.equalsIgnoreCase("string")) {
            putXmlEdit.putString(key, value);
        }
        putXmlEdit.apply();
    }


        /* Checks if external storage is available for read and write */
    private static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     *
     * @return External Storage readable
     */
    private static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

}
