/*
 * A rating prompt dialog. Touches outside it do not close it. Each button only calls the listener,
 * so the listener must dismiss the dialog itself.
 */
package com.taltedex.calendarsimple.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.taltedex.calendarsimple.R;

/** Asks the user to rate the app; its two buttons report to the CommentListener. */
public class CommentDialog extends Dialog {

    /**
     * The callbacks for the rate and cancel buttons.
     */
    public interface CommentListener {
        void onCommentRated();

        void onCommentCancelled();
    }

    public CommentDialog(Activity activity, int theme, final CommentListener listener) {
        super(activity, theme);
        setContentView(R.layout.comment_dialog);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.comment_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the buttons do nothing, and the dialog stays open.
                if (listener != null) {
                    listener.onCommentRated();
                }
            }
        });
        findViewById(R.id.comment_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentCancelled();
                }
            }
        });
    }
}
