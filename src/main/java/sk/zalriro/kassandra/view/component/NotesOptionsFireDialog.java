/*
 * Shows a list of predefined kitchen fire notes and writes the chosen text either onto a single
 * bill item or onto the whole opened bill. The options are read from the database once, while the
 * dialog is built. The list adapter then reports either a single tapped note, which is applied at
 * once, or a multi-selection, which is only stored until OK is pressed. The tap, OK and Cancel
 * paths all dismiss this dialog and open a new OpenedBillItemFireNoteDialog with the same
 * arguments, so the user returns to the free-text note dialog with the updated note.
 */
package sk.zalriro.kassandra.view.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.Note;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.OpenedBillItem;
import sk.zalriro.kassandra.provider.NoteProvider;
import sk.zalriro.kassandra.util.DatabaseHelper;

/**
 * Dialog obsahuje zoznam možných poznámok pre vysielanie do kuchyne
 */
public class NotesOptionsFireDialog extends AlertDialog {
	
	// provider dbs
	private SQLiteDatabase db;
	private NoteProvider noteProvider;
	/**
	 * Holds the last multi-selection reported by the adapter. It starts empty, so OK with nothing
	 * selected changes no note and just reopens the previous dialog.
	 */
	private List<Note> listSelectedNotes = new LinkedList<Note>();

    /**
     * item may be null, and then notes go to openedBill instead. adapter, userId and
     * primaryCashdeskId are only passed on to the reopened dialog.
     */
    public NotesOptionsFireDialog(
    		final Context context, 
    		final BaseAdapter adapter, 
    		final OpenedBillItem item, 
    		final OpenedBill openedBill, 
    		final Long userId, 
    		final Long primaryCashdeskId) {
        super(context);  

        setTitle(R.string.action_menu_opened_bill_title_fire_message_caption);
        
        // dalej vytvorim dialog
        LayoutInflater inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_notes_options, null, false);
        
        TextView txtDialogLabel = (TextView) view.findViewById(R.id.textViewDialogNotesOptions);
        
        // nastavit tento label
        txtDialogLabel.setText(R.string.dialog_fire_note_label);

        setView(view);
        
        ListView listview = (ListView) view.findViewById(R.id.listViewNotesOptions);

        List<Note> listNotesOptions = new LinkedList<Note>();
        
        DatabaseHelper dbHelper = new DatabaseHelper(context);

		// The helper is closed in finally, so the database is released even if loading the options
		// throws.
		try {
			db = dbHelper.getReadableDatabase();
			
			noteProvider = new NoteProvider(db);
			
			listNotesOptions = noteProvider.listNotesOptionsFire();
			
		} finally {
			dbHelper.close();
		}        

        NotesOptionsAdapter adapterNotesOptions = new NotesOptionsAdapter(context, listNotesOptions) {

			@Override
			public void oneItemSelected(Note note) {
				
				if (item != null) {
					
					// Appends with a comma separator when the item already has text, so "A" plus a
					// tapped note "B" gives "A, B". A null or empty note is replaced by "B".
					if (item.getFireNote() != null && !item.getFireNote().equals("")) {
						item.setFireNote(item.getFireNote() + ", " + note.getText());
					} else {
						item.setFireNote(note.getText());
					}
					
				} else {
					// Without an item, the bill-level note is overwritten rather than appended.
					openedBill.setFireNote(note.getText());
				}
				
				NotesOptionsFireDialog.this.dismiss();
				
                // toto len otvori predchadzajuci dialog                    
				new OpenedBillItemFireNoteDialog(context, adapter, item, openedBill, userId, primaryCashdeskId).show();
			}

			@Override
			public void moreNoteSelected(List<Note> listSelectedNotesFromAdapter) {
				listSelectedNotes = listSelectedNotesFromAdapter;
			}        	
        	
        };

        listview.setAdapter(adapterNotesOptions);
        
        setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            	
                dismiss();
                
                // toto len otvori predchadzajuci dialog                    
                new OpenedBillItemFireNoteDialog(context, adapter, item, openedBill, userId, primaryCashdeskId).show();
            }

        });	

        setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {    
            	
            	dismiss();
            	
            	// Applies the selected notes in the adapter's list order. In the bill-level case
            	// only the first selected note is written and the loop stops. For an item the
            	// notes are chained: an empty note with selections B and C becomes "B" and then
            	// "B, C".
            	for (Note n : listSelectedNotes) {
            	
	                if (item == null) {                
	                	openedBill.setFireNote(n.getText());
	                	break;
	                	
	                } else if (item.getFireNote() != null && !item.getFireNote().equals("")) {
	                	item.setFireNote(item.getFireNote() + ", " + n.getText());
	
	                } else {
	                	item.setFireNote(n.getText());
	                }


            	}
                
                // toto len otvori predchadzajuci dialog                    
				new OpenedBillItemFireNoteDialog(context, adapter, item, openedBill, userId, primaryCashdeskId).show();
            }   

        }); 
        
    }    

}
