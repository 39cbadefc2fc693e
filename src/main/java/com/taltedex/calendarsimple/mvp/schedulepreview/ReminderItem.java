/*
 * Holds a label and a value string, fixed at construction; the preview shows the label on the left
 * and the value on the right.
 */
package com.taltedex.calendarsimple.mvp.schedulepreview;

public class ReminderItem {

	private String label;
	private String value;
	
	public ReminderItem(String label, String value) {
		this.label = label;
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
	
	public String getLabel() {
		return label;
	}
	
}
