/*
 * Wraps an AsyncTask with an optional ProgressDialog. The setters must be called before execute,
 * because onPreExecute reads them once to build and show the dialog and only then calls onPreLoad.
 * doInBackground forwards to loadInBackground. The dialog is dismissed before onLoaded on success,
 * and also on cancellation, when onLoaded is never reached because AsyncTask skips onPostExecute
 * for a cancelled task.
 */
package com.taltedex.calendarsimple.weather.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * An AsyncTask that may show a progress dialog while it runs. onPreLoad, loadInBackground and
 * onLoaded wrap the work; subclasses may also override the AsyncTask methods themselves.
 */
public class LoadingTask<P, Pr, R> extends AsyncTask<P, Pr, R> {

    private final Context context;
    private boolean showProgress;
    private boolean progressCancelable = true;
    private boolean cancelable = true;
    private int messageId;
    private ProgressDialog progressDialog;

    public LoadingTask(Context context) {
        this.context = context;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /** Whether back dismisses the progress dialog. */
    public void setProgressCancelable(Boolean progressCancelable) {
        this.progressCancelable = progressCancelable;
    }

    /** Whether dismissing the progress dialog cancels the task. */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /** The progress dialog's text; setting one shows the dialog. */
    public void setMessage(int messageId) {
        this.messageId = messageId;
        this.showProgress = true;
    }

    protected void onPreLoad() {
    }

    protected R loadInBackground(P... params) {
        return null;
    }

    protected void onLoaded(R result) {
    }

    @Override
    protected void onPreExecute() {
        // There is no dialog for a non-Activity context or a finishing Activity, because a dialog
        // needs a live window; the task still runs.
        if (showProgress && context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog = new ProgressDialog(context);
            // A messageId of 0 shows the dialog with no text.
            if (messageId != 0) {
                progressDialog.setMessage(context.getString(messageId));
            }
            progressDialog.setCancelable(progressCancelable);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // With cancelable false, dismissing only hides the dialog; the task runs to
                    // the end and onLoaded is still called.
                    if (cancelable) {
                        cancel(true);
                    }
                }
            });
            progressDialog.show();
        }
        onPreLoad();
    }

    @Override
    protected R doInBackground(P... params) {
        return loadInBackground(params);
    }

    @Override
    protected void onPostExecute(R result) {
        dismissProgress();
        onLoaded(result);
    }

    @Override
    protected void onCancelled() {
        dismissProgress();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The field is cleared in every case, so a second call, or a dialog the user already
        // closed, changes nothing.
        progressDialog = null;
    }
}
