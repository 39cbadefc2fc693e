/*
 * Drives the app's dialogs inside a Robolectric activity and checks their views and callbacks. The
 * alert test creates two dialogs from one builder, showing that it can be reused. The comment
 * dialog test records both listener calls in click order.
 */
package com.taltedex.calendarsimple.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    @Test
    public void buttonsRunTheirListenerAndClose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] clicked = {0};
        // The builder is a CommonDialog one but is used through the
        // CustomDialog.AlertDialogBuilder type, so only that type's methods are exercised.
        CustomDialog.AlertDialogBuilder builder = new CommonDialog.AlertDialogBuilder(activity);
        builder.setMessage("确定要删除吗？");
        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicked[0] = which;
            }
        });
        builder.setNegativeButton("取消", null);
        CustomDialog dialog = builder.create();
        dialog.show();

        // No title was set, so the title view is hidden rather than left empty.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_title).getVisibility());
        assertEquals("确定要删除吗？", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // The positive label is given as a string resource, and the test checks its resolved text.
        assertEquals("确定", ((TextView) dialog.findViewById(R.id.dialog_positive)).getText().toString());
        dialog.findViewById(R.id.dialog_positive).performClick();
        // The listener receives BUTTON_POSITIVE as its which argument, and the click also
        // dismisses the dialog.
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);
        assertFalse(dialog.isShowing());

        // A second create on the same builder gives a fresh dialog. Its negative button has a null
        // listener but still closes it.
        CustomDialog other = builder.create();
        other.show();
        assertTrue(other.isShowing());
        other.findViewById(R.id.dialog_negative).performClick();
        assertFalse(other.isShowing());
    }

    @Test
    public void commentDialogReportsBothChoices() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final StringBuilder log = new StringBuilder();
        CommentDialog dialog = new CommentDialog(activity, R.style.commentCustomDialog, new CommentDialog.CommentListener() {
            @Override
            public void onCommentRated() {
                log.append("rated ");
            }

            @Override
            public void onCommentCancelled() {
                log.append("cancelled");
            }
        });
        dialog.show();
        dialog.findViewById(R.id.comment_rate).performClick();
        dialog.findViewById(R.id.comment_cancel).performClick();
        // The log holds both callbacks in the order the buttons were clicked, joined by the space
        // appended after "rated".
        assertEquals("rated cancelled", log.toString());
    }
}
