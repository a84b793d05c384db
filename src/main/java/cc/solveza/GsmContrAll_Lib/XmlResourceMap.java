/*
 * Reads a compiled XML resource into a map from attribute name to a typed value, where the name of
 * the enclosing tag (boolean, float, integer, long, string) decides the Java type.
 * loadXmlResourceMap finds the resource by name in the app package and calls parseXmlResource with
 * a fresh map. parseXmlResource walks the start tags and passes each attribute to putTypedValue.
 * parseXmlResource reports problems as numeric result codes; loadXmlResourceMap ignores that code
 * and catches exceptions, so its callers always get a map, possibly empty or partly filled.
 */
package cc.solveza.GsmContrAll_Lib;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlResourceMap {
    /**
     * The codes returned by parseXmlResource, 0 for success and 7, 8 and 9 for errors, match the
     * entries at those indices.
     */
    public final static String [] resultMessages = {
            "RESULT_OK"
            , "RESULT_1_COULD_NOT_CREATE_NEW_FILE zJLibMapFromResXML"
            , "RESULT_2_EXTERNAL_STORAGE_NOT_WRITABLE zJLibMapFromResXML"
            , "RESULT_3_COULD_NOT_CREATE_FILE_OUTPUT_STREAM zJLibMapFromResXML"
            , "RESULT_4_ERROR_IN_XML_SERIALIZER zJLibMapFromResXML"
            , "RESULT_5_COULD_NOT_OPEN_INPUT_PATH_OR_FILE_FOR_READING zJLibMapFromResXML"
            , "RESULT_6_COULD_NOT_OPEN_INPUT_STREAM zJLibMapFromResXML"
            , "RESULT_7_COULD_NOT_SETUP_XML_RESOURCE_PARSER zJLibMapFromResXML"
            , "RESULT_8_XML_RESOURCE_PARSER_EXCEPTION zJLibMapFromResXML"
            , "RESULT_9_XML_RESOURCE_PARSER_IOEXCEPTION zJLibMapFromResXML"
            , "RESULT_10_COULD_NOT_CREATE_DEMO_XML_CONTENT zJLibMapFromResXML"
            , "RESULT_900_APP_CONTEXT_NULL zJLibMapFromResXML"
            , "RESULT_901_PREFS_IZ_APLIKACIJE_NULL zJLibMapFromResXML"
            , "RESULT_902_XML_FILE_NAME_NULL zJLibMapFromResXML"
            , "RESULT_903_XML_FILE_NAME_BLANK zJLibMapFromResXML"
            , "RESULT_904_XML_RESOURCE_ID_NOT_FOUND zJLibMapFromResXML"
    };
    private static final String logTag = null;

    public static Map<String, Object> loadXmlResourceMap(Context applicationContext, String xml_file) {
        Map<String, Object> fixed_values_map;
        // getIdentifier returns 0 when no xml resource has this name. getXml then throws
        // NotFoundException inside parseXmlResource, which returns code 7 and leaves the map
        // empty.
        int resId = applicationContext.getResources().getIdentifier(xml_file, "xml", applicationContext.getApplicationInfo().packageName);
        fixed_values_map = new HashMap<String, Object>();

        try {
            // A number attribute that fails to parse throws NumberFormatException, which escapes
            // parseXmlResource and is caught below. The entries stored before that point stay in
            // the map.
            XmlResourceMap.parseXmlResource(applicationContext, resId, fixed_values_map, true);
        } catch (Exception e) {
            Log.i(applicationContext.getClass().getName() + " greska " + String.valueOf(Integer.MIN_VALUE), "fajl xml / " + xml_file + " ne postoji");
        }

        return fixed_values_map;
    }

    /**
     * clearMap is a boxed Boolean and is unboxed at once, so it must not be null. Passing false
     * merges new entries into existing ones, and an attribute name seen again overwrites the
     * earlier value.
     */
    public static int parseXmlResource(Context context,
                                       int resourceId,
                                       Map<String, Object> resourceMap,
                                       Boolean clearMap) {
        final String convertStringToValTypeFunction = "zJLibMapFromResXML";

        if (clearMap) {
            resourceMap.clear();
        }

        int resultCode = 0;
        String tagStr;
        String attrName;
        String attrVal;
        XmlResourceParser xmlResourceParser;

        // get parser
        try {
            xmlResourceParser = context.getResources().getXml(resourceId);
        } catch (Resources.NotFoundException e) {
            resultCode = 7;  // could not get parser
            e.printStackTrace();
            Log.e(convertStringToValTypeFunction, "XRP: xml_res_id ne postoji!");
            return resultCode;
        }

        // get attribs
        try {
            // Moves off the initial START_DOCUMENT state so that the loop begins at the first real
            // event.
            xmlResourceParser.next();

            int eventType = xmlResourceParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String s = xmlResourceParser.getPositionDescription();           // For interest-of-debugging only
                int attrCount = xmlResourceParser.getAttributeCount();

                int lineNum = xmlResourceParser.getLineNumber();                // For interest-of-debugging only

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Each attribute on a start tag becomes its own entry. For example,
                        // <integer count="4" rows="2"/> puts count mapped to 4 and rows mapped to
                        // 2, both as Integer.
                        if (attrCount > 0) {
                            for (int j = 0; j < attrCount; j++) {
                                tagStr = xmlResourceParser.getName();
                                attrName = xmlResourceParser.getAttributeName(j);
                                attrVal = xmlResourceParser.getAttributeValue(j);

                                putTypedValue(tagStr, attrName, attrVal, resourceMap);
                            }
                        }
                        break;
                    default:
                        break;
                }   // switch (eventType)

                eventType = xmlResourceParser.next();    // might throw exceptions
            }   // while (eventType != XmlPullParser.END_DOCUMENT)
        } catch (XmlPullParserException xppe) {
            // error parsing XML
            xppe.printStackTrace();
            resultCode = 8;      // XRP parser exception
        } catch (IOException ioe) {
            ioe.printStackTrace();
            resultCode = 9;      // XRP parser io exception
        } finally {
            // The parser is closed on every path after it was obtained, including when a runtime
            // exception from putTypedValue escapes.
            xmlResourceParser.close();
        }

        return resultCode;
    }

    private static void putTypedValue(String tagName, String attrName, String attrVal, Map<String, Object> containerObj) {
        if (tagName.equalsIgnoreCase("boolean")) {
            // Boolean.valueOf gives true only for "true" in any letter case; any other text
            // becomes false, without an error.
            containerObj.put(attrName, Boolean.valueOf(attrVal));
        } else if (tagName.equalsIgnoreCase("float")) {
            // Float, Integer and Long parsing throw NumberFormatException on text they cannot
            // read, for example "4.5" under an integer tag.
            containerObj.put(attrName, Float.valueOf(attrVal));
        } else if (tagName.equalsIgnoreCase("integer")) {
            containerObj.put(attrName, Integer.valueOf(attrVal));
        } else if (tagName.equalsIgnoreCase("long")) {
            containerObj.put(attrName, Long.valueOf(attrVal));
        } else if (tagName.equalsIgnoreCase("string")) {
            containerObj.put(attrName, attrVal);
        } else {
            // Tags with any other name keep the raw text as a String, just like string tags.
            containerObj.put(attrName, attrVal);
        }
    }
}
