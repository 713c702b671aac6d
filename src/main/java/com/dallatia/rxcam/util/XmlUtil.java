/*
 * Reads the bundled alarm_type XML resource into a list of AlarmType objects. It creates one
 * object for each alarm_name start tag and builds it from that tag's first two attributes.
 */
package com.dallatia.rxcam.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.viewdata.AlarmType;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class XmlUtil {

    public static ArrayList<AlarmType> readAlarmTypeXML(Context context){
        ArrayList<AlarmType> alarmTypeList = new ArrayList<AlarmType>();
        XmlResourceParser xrp = context.getResources().getXml(R.xml.alarm_type);
        try {
            // Each pass checks the current event and then advances with next(), so the loop ends
            // only on END_DOCUMENT or on an exception.
            while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (xrp.getEventType() == XmlResourceParser.START_TAG) {
                    if (xrp.getName().equals("alarm_name")) {
                        // The values are read by position, not by attribute name, so swapping the
                        // two attributes in the XML swaps the constructor arguments.
                        AlarmType alarmType = new AlarmType(xrp.getAttributeValue(0),xrp.getAttributeValue(1));
                        alarmTypeList.add(alarmType);
                    }
                } else if (xrp.getEventType() == XmlResourceParser.END_TAG) {
                } else xrp.getEventType();
                xrp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The parser is closed on success and on failure.
            xrp.close();
        }
        return alarmTypeList;
    }
}
