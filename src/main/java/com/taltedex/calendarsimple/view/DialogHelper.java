/*
 * Wraps the platform AlertDialog.Builder so dialogs can be set up by chained calls. Each setter
 * passes its arguments to the wrapped builder unchanged and returns this wrapper. Calling create
 * last turns all of them into one Dialog.
 */
package com.taltedex.calendarsimple.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/** Dialogs with a single-choice list: a builder over the platform's AlertDialog. */
public class DialogHelper {

    /**
     * Every setter returns the same DialogBuilder, so calls can be chained in any order before
     * create.
     */
    public static class DialogBuilder {

        /**
         * Holds every setting until create; this wrapper keeps no state of its own.
         */
        private final AlertDialog.Builder builder;

        public DialogBuilder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public DialogBuilder setTitle(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public DialogBuilder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        /** The items with checkedItem marked; a tap marks another and calls listener with its index. */
        public DialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                                                  DialogInterface.OnClickListener listener) {
            builder.setSingleChoiceItems(items, checkedItem, listener);
            return this;
        }

        /**
         * textId is a string resource id for the button label, not the text itself.
         */
        public DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        public DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        public DialogBuilder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            builder.setOnKeyListener(listener);
            return this;
        }

        /**
         * Builds a dialog from the settings made so far and does not show it; the caller must call
         * show on the result.
         */
        public Dialog create() {
            return builder.create();
        }
    }
}
