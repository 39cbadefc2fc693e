/*
 * A subclass of CustomDialog, under another name. Its builder inherits create(), which returns a
 * plain CustomDialog.
 */
package com.taltedex.calendarsimple.view;

import android.content.Context;

/** The settings screen's name for the app's dialog; CustomDialog does the work. */
public class CommonDialog extends CustomDialog {

    public CommonDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class AlertDialogBuilder extends CustomDialog.AlertDialogBuilder {

        public AlertDialogBuilder(Context context) {
            super(context);
        }
    }
}
