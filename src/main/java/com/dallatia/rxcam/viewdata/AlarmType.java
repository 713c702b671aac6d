package com.dallatia.rxcam.viewdata;

/**
 * One entry of res/xml/alarm_type.xml: the alarm type code and its display name.
 */
public class AlarmType {

	private String type;
	private String name;

	public AlarmType(String type, String name) {
		this.type = type;
		this.name = name;
	}
}
