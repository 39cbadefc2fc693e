/*
 * A single-method contract for attaching a ModelCallback to an implementer.
 */
package com.taltedex.calendarsimple.mvp.schedulepreview;

public interface PresenterBinder {
	void bind(ModelCallback messager);
}
