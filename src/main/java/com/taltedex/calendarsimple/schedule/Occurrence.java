/*
 * Holds one date of a repeating event, kept as passed rather than copied.
 */
package com.taltedex.calendarsimple.schedule;

import java.io.Serializable;
import java.util.Date;

/**
 * 重复事件的一次发生
 */
public class Occurrence implements Serializable {

	private static final long serialVersionUID = 1L;

	Date date;

	public Occurrence(Date date) {
		this.date = date;
	}

	public Date getDate() {
		return date;
	}
}
