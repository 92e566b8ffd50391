/*
 * Lists the predefined course notes and adds the chosen ones to the opened bill's course fire
 * note, then returns to OpenedBillFireNoteForCourseDialog. The options are loaded from the
 * database once, while the dialog is built. A single tap reported by the adapter appends
 * immediately. A multi-selection is held in a field and appended only when OK is pressed. Cancel
 * reopens the previous dialog without changing the note.
 */
package sk.zalriro.kassandra.view.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.Course;
import sk.zalriro.kassandra.model.Note;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.provider.NoteProvider;
import sk.zalriro.kassandra.util.DatabaseHelper;

/**
 * Dialog obsahuje zoznam možných poznámok pre vysielanie do kuchyne
 */
public class NotesOptionsFireForCourseDialog extends AlertDialog {
	
	// provider dbs
	private SQLiteDatabase db;
	private NoteProvider noteProvider;
	/**
	 * Holds the adapter's latest multi-selection. It stays empty until one is reported, so OK with
	 * no selection leaves the note unchanged.
	 */
	private List<Note> listSelectedNotes = new LinkedList<Note>();
	

    public NotesOptionsFireForCourseDialog(
    		final Activity context, 
    		final OpenedBill openedBill, 
    		final Long userId,
    		final Course course) {
        super(context);  

        setTitle(R.string.action_menu_opened_bill_title_fire_message_caption);
        
        // dalej vytvorim dialog
        LayoutInflater inflater =  (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_notes_options, null, false);        
        
        TextView txtDialogLabel = (TextView) view.findViewById(R.id.textViewDialogNotesOptions);
        
        // nastavit tento label
        txtDialogLabel.setText(R.string.dialog_fire_note_label);

        setView(view);
        
        ListView listview = (ListView) view.findViewById(R.id.listViewNotesOptions);

        List<Note> listNotesOptions = new LinkedList<Note>();
        
        DatabaseHelper dbHelper = new DatabaseHelper(context);

		// Closing the helper in finally releases the database even if loading the options fails.
		try {
			db = dbHelper.getReadableDatabase();
			
			noteProvider = new NoteProvider(db);
			
			listNotesOptions = noteProvider.listNotesOptionsForCourse();
			
		} finally {
			dbHelper.close();
		}        

        NotesOptionsAdapter adapterNotesOptions = new NotesOptionsAdapter(context, listNotesOptions) {

			@Override
			public void oneItemSelected(Note note) {
				
				// A tapped note is applied, and the previous dialog reopened, only when the course
				// note is not null; otherwise this dialog just closes. The All button of
				// OpenedBillFireNoteForCourseDialog stores the edit text, a non-null string,
				// before opening this dialog, so that path passes this check.
				if (openedBill.getFireNoteForCourse() != null) {
					
					// Blank text, including whitespace only, is replaced rather than prefixed. So
					// "  " plus note "B" gives "B", while "A" plus "B" gives "A, B".
					if (openedBill.getFireNoteForCourse() != null && !openedBill.getFireNoteForCourse().trim().isEmpty()) {
	                	openedBill.setFireNoteForCourse(openedBill.getFireNoteForCourse() + ", " + note.getText());
					} else {
						openedBill.setFireNoteForCourse(note.getText());
					}
					
					// toto len otvori predchadzajuci dialog                    
					new OpenedBillFireNoteForCourseDialog(context, openedBill, userId, course).show();
					
				} 
				
				NotesOptionsFireForCourseDialog.this.dismiss();
				
			}

			@Override
			public void moreNoteSelected(List<Note> listSelectedNotesFromAdapter) {
				listSelectedNotes = listSelectedNotesFromAdapter;
			}        	
        	
        };

        listview.setAdapter(adapterNotesOptions);
        
        setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
			public void onClick(DialogInterface dialog, int which) {
            	
                dismiss();
                
                // toto len otvori predchadzajuci dialog                    
				new OpenedBillFireNoteForCourseDialog(context, openedBill, userId, course).show();

            }

        });	

        setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {    
            	
            	dismiss();
            	
            	// Notes are appended one by one in list order, joined with ", " once the note is
            	// non-blank. Selections B and C on an empty note give "B, C".
            	for (Note n : listSelectedNotes) {
	                	
	                	if (openedBill.getFireNoteForCourse() != null && !openedBill.getFireNoteForCourse().trim().isEmpty()) {
		                    openedBill.setFireNoteForCourse(openedBill.getFireNoteForCourse() + ", " + n.getText());
		
		                } else {
		                	openedBill.setFireNoteForCourse(n.getText());
		                }

            	}
                
                // toto len otvori predchadzajuci dialog                    
				new OpenedBillFireNoteForCourseDialog(context, openedBill, userId, course).show();
            }   

        }); 
        
    }    

}
