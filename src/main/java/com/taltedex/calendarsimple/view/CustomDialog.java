/*
 * The app's dialog and its builder. The setters only store text and listeners, and texts given as
 * resource ids are resolved at the moment of the call. create() then inflates the custom_dialog
 * layout into a new dialog styled customAlertDialog. It hides what was not set and wires each
 * button to run its listener and then dismiss. The builder keeps its values, so each create() call
 * builds a fresh dialog from them.
 */
package com.taltedex.calendarsimple.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;

/**
 * The app's dialog: a window without title or frame that shows the view it is given. Its
 * AlertDialogBuilder makes the usual title, message and two buttons in the app's look.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        // Uses the app's dialog style when no theme is given.
        this(context, R.style.customAlertDialog);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class AlertDialogBuilder {

        /**
         * The Context is used to resolve text resource ids and to inflate the layout.
         */
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        public AlertDialogBuilder setTitle(int titleId) {
            // The text is read from the resource now, not when the dialog is created.
            return setTitle(context.getText(titleId));
        }

        public AlertDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public AlertDialogBuilder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public AlertDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            // A null listener is allowed. The button then only dismisses the dialog.
            return setPositiveButton(context.getText(textId), listener);
        }

        public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /** The dialog; a button closes it after its listener has run. Parts not set stay hidden. */
        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context, R.style.customAlertDialog);
            // The layout is inflated without a parent, so its root layout params are not applied.
            View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
            dialog.setContentView(layout);

            TextView titleView = (TextView) layout.findViewById(R.id.dialog_title);
            TextView messageView = (TextView) layout.findViewById(R.id.dialog_message);
            show(titleView, title);
            show(messageView, message);

            bind(dialog, (Button) layout.findViewById(R.id.dialog_positive), positiveText, positiveListener,
                    DialogInterface.BUTTON_POSITIVE);
            bind(dialog, (Button) layout.findViewById(R.id.dialog_negative), negativeText, negativeListener,
                    DialogInterface.BUTTON_NEGATIVE);
            // The divider between the buttons shows only when both buttons are set.
            layout.findViewById(R.id.dialog_button_divider).setVisibility(
                    positiveText != null && negativeText != null ? View.VISIBLE : View.GONE);
            return dialog;
        }

        private static void show(TextView view, CharSequence text) {
            // A null or empty title or message hides its view.
            if (text == null || text.length() == 0) {
                view.setVisibility(View.GONE);
            } else {
                view.setText(text);
                view.setVisibility(View.VISIBLE);
            }
        }

        private static void bind(final CustomDialog dialog, Button button, CharSequence text,
                                 final DialogInterface.OnClickListener listener, final int which) {
            // Only a null text hides the button. An empty text still shows it, unlike the title
            // and message.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener receives this dialog and BUTTON_POSITIVE or
                        // BUTTON_NEGATIVE, as with the platform's alert dialogs.
                        listener.onClick(dialog, which);
                    }
                    // Every button closes the dialog after its listener, even when no listener was
                    // given.
                    dialog.dismiss();
                }
            });
        }
    }
}
