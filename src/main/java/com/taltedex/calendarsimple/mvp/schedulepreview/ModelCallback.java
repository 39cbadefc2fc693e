/*
 * Receives an outcome: an untyped result object, or a failure as two strings.
 */
package com.taltedex.calendarsimple.mvp.schedulepreview;

public interface ModelCallback {

	void onResult(Object result);
	
	void onFailure(String result, String desc);
	
}
