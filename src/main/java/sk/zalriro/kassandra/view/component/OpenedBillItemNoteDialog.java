/*
 * Shows a dialog that edits one bill item's note, prefilled and fully selected. OK stores the text
 * and asks the given adapter to refresh. The neutral button stores the text and opens
 * NotesOptionsDialog for the item, passing on this dialog's dismiss listener.
 */
package sk.zalriro.kassandra.view.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.OpenedBillItem;

public class OpenedBillItemNoteDialog extends AlertDialog {

    /**
     * Kept so the neutral button can pass the same listener to NotesOptionsDialog.
     */
    private OnDismissListener listener;

    public OpenedBillItemNoteDialog(final Context context, final BaseAdapter adapter, final OpenedBillItem item) {
        super(context);

        setTitle(R.string.dialog_opened_bill_item_note_title);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        final View view = inflater.inflate(R.layout.dialog_note, null, false);

        TextView label = (TextView) view.findViewById(R.id.textViewDialogNote);
        label.setText(R.string.dialog_note_label);

        // item must be non-null, because both buttons write to it.
        if (item.getNote() != null) {
            final EditText txtNote = (EditText) view.findViewById(R.id.editTextDialogNote);
            txtNote.setText(item.getNote());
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
                // A cleared field stores ""; OpenedBillItemAdapter treats an empty note as no
                // note.
                item.setNote(txtNote.getText().toString());
                adapter.notifyDataSetChanged();
            }
        });

        this.setButton(BUTTON_NEUTRAL, context.getString(R.string.all), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final EditText txtNote = (EditText) view.findViewById(R.id.editTextDialogNote);
                item.setNote(txtNote.getText().toString());
                // A null bill tells NotesOptionsDialog to work on the item only.
                NotesOptionsDialog dlg = new NotesOptionsDialog(context, adapter, item, null);
                dlg.setOnDismissListener(listener);
                dlg.show();
            }
        });

        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        // The superclass still gets the listener, so this dialog's own dismissal reports too.
        super.setOnDismissListener(listener);
        this.listener = listener;
    }
}
