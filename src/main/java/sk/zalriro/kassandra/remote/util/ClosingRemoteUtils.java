/*
 * Runs a server-side daily or monthly closing after the user confirms it, then prints what the
 * server returns. doSystemClosing shows a question dialog whose click listener starts an AsyncTask
 * with the closing type. The task shows a blocking progress dialog, then sends a ClosingRequest
 * for the signed-in user through ClosingRemote off the UI thread and reports the outcome. Every
 * dialog and toast from the background step is posted through runOnUiThread, and onPostExecute
 * dismisses the progress dialog.
 */
package sk.zalriro.kassandra.remote.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.ClosingRequest;
import sk.zalriro.kassandra.model.ClosingsDocumentResponse;
import sk.zalriro.kassandra.model.DocumentForPrint;
import sk.zalriro.kassandra.model.User;
import sk.zalriro.kassandra.remote.ClosingRemote;
import sk.zalriro.kassandra.util.BluetoothPrinterUtils;
import sk.zalriro.kassandra.util.DialogUtils;
import sk.zalriro.kassandra.util.ToastUtils;

public class ClosingRemoteUtils {

    /**
     * type is expected to be ClosingRequest.TYPE_DAILY_CLOSING or TYPE_MONTHLY_CLOSING; any other
     * value is still sent to the server, with an empty question and no progress message.
     */
    public static void doSystemClosing(final Activity context, final int type){

        String question = "";
        // 1 = daily closing, 2 = monthly closing
        switch(type){
            case ClosingRequest.TYPE_DAILY_CLOSING:
                question = context.getString(R.string.system_daily_closing_question);
                break;
            case ClosingRequest.TYPE_MONTHLY_CLOSING:
                question = context.getString(R.string.system_monthly_closing_question);
                break;
            default:
                break;
        }

        DialogUtils.prepareQuestionDialog(context, question, new DialogInterface.OnClickListener() {

            // The task is built once per listener, and AsyncTask allows execute only once per
            // instance, so each question dialog can start at most one closing.
            AsyncTask asyncTask = new AsyncTask() {

                protected Logger logger = LoggerFactory.getLogger(getClass());
                private ProgressDialog pd;

                @Override
                protected void onPreExecute() {
                    // Runs on the UI thread before the background work. The dialog cannot be
                    // cancelled, so the user waits for the closing to finish, and its empty
                    // message is filled in once the type is known.
                    pd = new ProgressDialog(context);
                    pd.setTitle(null);
                    pd.setMessage("");
                    pd.setCancelable(false);
                    pd.setIndeterminate(true);
                    pd.show();
                }

                @Override
                protected Object doInBackground(Object[] params) {

                    try{

                        // params[0] is the int passed to execute at click time, boxed to Integer.
                        final Integer closingType = (Integer) params[0];

                        // The progress dialog belongs to the UI thread, so its message is set there.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switch(closingType.intValue()){
                                    case ClosingRequest.TYPE_DAILY_CLOSING:
                                        pd.setMessage(context.getText(R.string.system_closing_daily) + " " + context.getText(R.string.three_dots));
                                        break;
                                    case ClosingRequest.TYPE_MONTHLY_CLOSING:
                                        pd.setMessage(context.getText(R.string.system_closing_monthly) + " " + context.getText(R.string.three_dots));
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });

                        // A null signed user makes getId throw here; the outer catch turns that
                        // into an error dialog.
                        User user = KassandraApp.getInstance().getSignedUser();
                        ClosingRequest request = new ClosingRequest();
                        request.setClosingType(closingType);
                        request.setUserId(user.getId());

                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                        // The timeout setting is stored as a string and defaults to 50000; a
                        // non-numeric value throws NumberFormatException, which ends in the same
                        // error dialog.
                        int timeout = Integer.valueOf(settings.getString("kassandra.closings.timeout", "50000"));
                        ClosingRemote remote = new ClosingRemote(context, timeout);
                        final ClosingsDocumentResponse resp = remote.doSystemClosing(request);
                        // There are three outcomes: no response gives a warning, a response with a
                        // return message shows that message as a warning, and a response without
                        // one is treated as success.
                        if(resp != null){
                            if(resp.getReturnMessage() == null){
                                try {
                                    for (final DocumentForPrint dfp : resp.getDocumentsForPrint()) {
                                        // Only non-blank messages are toasted; whitespace-only
                                        // text is skipped.
                                        if (dfp.getMessage() != null && !dfp.getMessage().trim().isEmpty()) {
                                            context.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(context.getBaseContext(), dfp.getMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                        // Each document's lines go to the Bluetooth printer in
                                        // list order; documents without lines only show their
                                        // message.
                                        if (dfp.getLines() != null) {
                                            BluetoothPrinterUtils.sendDataHexStr(dfp.getLines());
                                        }
                                    }
                                }
                                catch(final Exception ex){
                                    // A failure while printing stops the remaining documents but
                                    // does not leave this branch, so the success toast below still
                                    // appears after the error dialog.
                                    logger.error(ex.getMessage(), ex);
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogUtils.prepareErrorDialog(context, ex.getMessage()).show();
                                        }
                                    });
                                }
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.toastInfo(context.getString(R.string.closing_successful));
                                    }
                                });
                            }
                            else{
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtils.prepareWarningDialog(context, resp.getReturnMessage().getMessage()).show();
                                    }
                                });
                            }
                        }
                        else{
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtils.prepareWarningDialog(context, R.string.could_not_receive_closing_result).show();
                                }
                            });

                        }

                    }
                    catch(final Exception ex){
                        // Catches anything from building the request, the remote call or parsing
                        // the preference, logs it with its stack trace and shows its message in an
                        // error dialog.
                        logger.error(ex.getMessage(), ex);
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.prepareErrorDialog(context, ex.getMessage()).show();
                            }
                        });
                    }
                    // The result is unused; only the onPostExecute step matters.
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    // Runs on the UI thread after doInBackground returns, including after a caught
                    // failure, so the progress dialog closes after every handled outcome.
                    if(pd != null){
                        pd.dismiss();
                    }
                }
            };

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // type is captured from the enclosing method and becomes params[0] in
                // doInBackground.
                asyncTask.execute(type);
            }
        }, null).show();
    }
}
