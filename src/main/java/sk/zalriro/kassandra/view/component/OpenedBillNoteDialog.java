/*
 * Shows a dialog that edits the whole bill's note, prefilled and fully selected. OK writes the
 * text to the bill without refreshing any list. The neutral button writes it and opens
 * NotesOptionsDialog for the bill alone.
 */
package sk.zalriro.kassandra.view.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.OpenedBill;

public class OpenedBillNoteDialog extends AlertDialog {
	    
   public OpenedBillNoteDialog(final Context context, final OpenedBill openedBill) {
        super(context);

        setTitle(R.string.dialog_opened_bill_note_title);

   		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_note, null, false);
   		
   		TextView label = (TextView) view.findViewById(R.id.textViewDialogNote);
   		label.setText(R.string.dialog_note_label);
   		
        // openedBill must be non-null, because both buttons write to it.
        if (openedBill.getNote() != null) {
        	final EditText txtNote = (EditText) view.findViewById(R.id.editTextDialogNote);
        	txtNote.setText(openedBill.getNote());
        	txtNote.post(new Runnable() {
        		public void run() {
        			txtNote.selectAll();
        		}
        	});
        }
   		
        this.setView(view);

        this.setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	final EditText txtNote = (EditText) view.findViewById(R.id.editTextDialogNote);
                // A cleared field stores "" rather than null.
                openedBill.setNote(txtNote.getText().toString());
            }
        });

        this.setButton(BUTTON_NEUTRAL, context.getString(R.string.all), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	final EditText txtNote = (EditText) view.findViewById(R.id.editTextDialogNote);
            	openedBill.setNote(txtNote.getText().toString());
            	// A null adapter and a null item tell NotesOptionsDialog to work on the bill note
            	// only.
            	new NotesOptionsDialog(context, null, null, openedBill).show();
            }
        });

        this.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }
    
}
