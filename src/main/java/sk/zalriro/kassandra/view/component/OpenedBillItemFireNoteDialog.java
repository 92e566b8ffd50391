/*
 * Shows a dialog that edits a fire note for one item or, when the item is null, for the whole
 * bill, prefilled from the item's fire note or else the bill's. OK stores the text and sends the
 * whole bill to the remote fire-note call on a background task behind a non-cancelable progress
 * dialog. A null reply means success: the bill's fire note is cleared and a toast is shown. Any
 * other reply shows its message as a warning, and an exception shows a generic warning. The
 * neutral button stores the text and hands everything to NotesOptionsFireDialog instead of
 * sending.
 */
package sk.zalriro.kassandra.view.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.OpenedBillItem;
import sk.zalriro.kassandra.model.ReturnMessage;
import sk.zalriro.kassandra.model.SynchroRequest;
import sk.zalriro.kassandra.remote.SynchroRemote;
import sk.zalriro.kassandra.util.DialogUtils;

public class OpenedBillItemFireNoteDialog extends AlertDialog {

    /**
     * Used only to log exceptions from the background send.
     */
    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Must be an Activity, because the background task casts it to post results with
     * runOnUiThread.
     */
    private Context context;

    public OpenedBillItemFireNoteDialog(final Context context, final BaseAdapter adapter, final OpenedBillItem item, final OpenedBill openedBill, final Long userId, final Long primaryCashdeskId) {
        super(context);

        this.context = context;

        setTitle(R.string.action_menu_opened_bill_title_fire_message_caption);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        final View view = inflater.inflate(R.layout.dialog_note, null, false);

        TextView label = (TextView) view.findViewById(R.id.textViewDialogNote);
        label.setText(R.string.dialog_fire_note_label);

        // The item's fire note is tried first; the bill's is used when the item is null or has no
        // fire note.
        if (item != null && item.getFireNote() != null) {
            final EditText txtNote = (EditText) view.findViewById(R.id.editTextDialogNote);
            txtNote.setText(item.getFireNote());
            // Deferred with post so selectAll runs once the field is shown, letting typing replace
            // the whole prefilled text.
            txtNote.post(new Runnable() {
                @Override
                public void run() {
                    txtNote.selectAll();
                }
            });
        } else if (openedBill != null && openedBill.getFireNote() != null) {
            final EditText txtNote = (EditText) view.findViewById(R.id.editTextDialogNote);
            txtNote.setText(openedBill.getFireNote());
            txtNote.post(new Runnable() {
                @Override
                public void run() {
                    txtNote.selectAll();
                }
            });
        }
        this.setView(view);

        this.setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final EditText txtNote = (EditText) view.findViewById(R.id.editTextDialogNote);
                // With a null item, openedBill must be non-null. A cleared field stores "" rather
                // than null.
                if (item != null) {
                    item.setFireNote(txtNote.getText().toString());
                } else {
                    openedBill.setFireNote(txtNote.getText().toString());
                }
                // The request always carries the whole bill, even when only an item's fire note
                // was edited.
                runOnlineFireNote(openedBill, userId, primaryCashdeskId);
            }
        });

        this.setButton(BUTTON_NEUTRAL, context.getString(R.string.all), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final EditText txtNote = (EditText) view.findViewById(R.id.editTextDialogNote);
                if (item != null) {
                    item.setFireNote(txtNote.getText().toString());
                } else {
                    openedBill.setFireNote(txtNote.getText().toString());
                }
                // Nothing is sent here; NotesOptionsFireDialog gets the same arguments and takes
                // over.
                new NotesOptionsFireDialog(context, adapter, item, openedBill, userId, primaryCashdeskId).show();
            }
        });

        // Opens the soft keyboard as soon as the dialog is shown, since the dialog is only for
        // typing a note.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void runOnlineFireNote(final OpenedBill ob, final Long userId, final Long primaryCashdeskId) {
        AsyncTask task = new AsyncTask() {
            private ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                // The progress dialog cannot be cancelled and stays until onPostExecute, which
                // runs on both success and failure.
                pd = new ProgressDialog(OpenedBillItemFireNoteDialog.this.context);
                pd.setTitle(null);
                pd.setMessage(OpenedBillItemFireNoteDialog.this.context.getText(R.string.communication));
                pd.setCancelable(false);
                pd.setIndeterminate(true);
                pd.show();
            }

            @Override
            protected Object doInBackground(Object... objects) {
                try {
                    // This block runs off the UI thread, so every UI update is posted with
                    // runOnUiThread.
                    SynchroRemote synchroRemote = new SynchroRemote(context);
                    SynchroRequest request = new SynchroRequest();
                    request.setOpenedBill(ob);
                    request.setUserId(userId);
                    request.setPrimaryCashdeskId(primaryCashdeskId);
                    final ReturnMessage rm = synchroRemote.fireNote(request);
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A non-null ReturnMessage is a refusal whose message is shown as is.
                            if (rm != null) {
                                DialogUtils.prepareWarningDialog(context, rm.getMessage()).show();
                            } else {
                                // Cleared only on success, so a failed note stays on the bill and
                                // can be sent again.
                                ob.setFireNote(null);
                                Toast.makeText(context, R.string.opened_bill_item_fire_note_dialog_message_was_sent, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception ex) {
                    // Any failure is logged, shown with a generic warning and leaves the fire note
                    // untouched.
                    logger.error(ex.getMessage(), ex);
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.prepareWarningDialog(context, R.string.opened_bill_item_fire_note_dialog_message_failed).show();
                        }
                    });
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                if (pd != null) {
                    pd.dismiss();
                }
            }
        };
        task.execute();
    }
}
