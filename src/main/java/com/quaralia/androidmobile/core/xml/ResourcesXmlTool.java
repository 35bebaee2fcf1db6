/*
 * Reads skin settings from compiled XML resources with the platform pull parser. readSkinXML scans
 * a skin index document for the skin element whose name attribute matches, and returns the
 * resource id in that element's value attribute. readSkinConfigure passes that id into a second
 * parse and collects name-to-resource pairs from the referenced document. getSkinInfo turns every
 * skin element of the index into a SkinInfo. Each method walks events until END_DOCUMENT, acts
 * only on START_TAG, and closes the parser in finally; after a parse or read error it returns the
 * default, map or list built so far.
 */
package com.quaralia.androidmobile.core.xml;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class ResourcesXmlTool {
    private static final String TAG = "ResourcesXmlTool";

    /**
     * The private constructor keeps this static-only helper from being instantiated.
     */
    private ResourcesXmlTool() {
    }

    /**
     * 读取xml文件，返回名称为skin的皮肤对应的资源值，找不到时返回defaultvalue
     */
    public static int readSkinXML(Context context, int xml, String skin, int defaultvalue) {
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(xml);
            // The loop checks the current event before advancing, so the START_DOCUMENT the parser
            // starts on is seen first; parser.next() at the end of each pass moves on to the
            // following event.
            while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
                switch (parser.getEventType()) {
                    case XmlResourceParser.START_DOCUMENT:
                        break;
                    case XmlResourceParser.START_TAG:
                        if (parser.getName().equals("skin")) {
                            // The first matching skin element wins, and returning from inside try
                            // still runs the finally block, so the parser is closed.
                            if (parser.getAttributeValue(null, "name").equals(skin)) {
                                //获取对应的value
                                return parser.getAttributeResourceValue(null, "value", 0);
                            }
                        }
                        break;
                    case XmlResourceParser.END_TAG:

                        break;
                }
                parser.next();
            }
        } catch (XmlPullParserException e) {
            e.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        // Reached when no skin element carries the requested name, or after a caught exception.
        return defaultvalue;
    }

    /**
     * 读取所有的配置
     */
    public static Map<String, Integer> readSkinConfigure(Context context, String skinName, int xml, int defaultvalue) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        // If the named skin is missing, defaultvalue itself becomes the id that is parsed next, so
        // the fallback has to be an XML resource id as well.
        int xmlResId = readSkinXML(context, xml, skinName, defaultvalue);
        Log.d(TAG, "xmlResId" + xmlResId);
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(xmlResId);
            while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
                switch (parser.getEventType()) {
                    case XmlResourceParser.START_DOCUMENT:
                        break;
                    case XmlResourceParser.START_TAG:

                        String key = parser.getName();
                        // activity-theme and Self-Drawable entries share one map keyed by their
                        // name attribute, so a repeated name keeps only the last entry in document
                        // order.
                        if (key.equals("activity-theme")) {
                            map.put(parser.getAttributeValue(null, "name"), parser.getAttributeResourceValue(null, "value", 0));

                        } else if (key.equals("Self-Drawable")) {
                            map.put(parser.getAttributeValue(null, "name"), parser.getAttributeResourceValue(null, "value", 0));
                        }
                        break;
                    case XmlResourceParser.END_TAG:

                        break;
                }
                parser.next();
            }
        } catch (XmlPullParserException e) {
            e.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        return map;
    }

    /**
     * 获得所有的皮肤信息
     */

    public static List<SkinInfo> getSkinInfo(Context context, int xml, int defaultvalue) {
        List<SkinInfo> list = new ArrayList<SkinInfo>();
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(xml);
            while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
                switch (parser.getEventType()) {
                    case XmlResourceParser.START_DOCUMENT:
                        break;
                    case XmlResourceParser.START_TAG:
                        String key = parser.getName();
                        if (key.equals("skin")) {
                            SkinInfo skinInfo = new SkinInfo();
                            String name = parser.getAttributeValue(null, "name");
                            // skinName falls back to the caller's defaultvalue, while background
                            // and textColor fall back to 0 and the default flag falls back to
                            // false.
                            int skinName = parser.getAttributeResourceValue(null, "skinName", defaultvalue);
                            int backgroundRes = parser.getAttributeResourceValue(null, "background", 0);
                            // textColor is read as a plain integer instead of a resource
                            // reference, so it holds the color value itself.
                            int textColor = parser.getAttributeIntValue(null, "textColor", 0);
                            boolean isDefuat = parser.getAttributeBooleanValue(null, "default", false);
                            skinInfo.name = name;
                            skinInfo.skinName = skinName;
                            skinInfo.bgDrawable = backgroundRes;
                            skinInfo.textColor = textColor;
                            skinInfo.isDefault = isDefuat;
                            // Skins are collected in document order.
                            list.add(skinInfo);

                        }

                        break;
                    case XmlResourceParser.END_TAG:

                        break;
                }
                parser.next();
            }
        } catch (XmlPullParserException e) {
            e.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        return list;
    }

}
