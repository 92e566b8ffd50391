/*
 * Lists predefined notes from the local database and appends the chosen ones to a note. The target
 * is the opened bill when one is given, otherwise the bill item, with options taken from its PLU
 * category. A single tap appends one note and opens the matching note-editing dialog. OK appends
 * every checked note in check order, and Cancel reopens the editor unchanged. The dismiss listener
 * set on this dialog is kept and also attached to each follow-up note dialog.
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
import sk.zalriro.kassandra.model.PluCategory;
import sk.zalriro.kassandra.provider.NoteProvider;
import sk.zalriro.kassandra.provider.PluProvider;
import sk.zalriro.kassandra.util.DatabaseHelper;

public class NotesOptionsDialog extends AlertDialog{

	private NoteProvider noteProvider;
	private PluProvider pluProvider;
	private SQLiteDatabase db;
	/**
	 * Replaced by the adapter's live selection list on the first checkbox change, so it always
	 * reflects current checks.
	 */
	private List<Note> listSelectedNotes = new LinkedList<Note>();
	/**
	 * Kept so the next note dialog in the chain gets the same listener.
	 */
	private DialogInterface.OnDismissListener listener;
	
	/**
	 * Constructor.
	 * @param context
	 */
	public NotesOptionsDialog(final Context context, final BaseAdapter adapter, final OpenedBillItem item, final OpenedBill openedBill) {

		super(context);
		// A non-null `openedBill` picks the bill title, and the same test picks the note source
		// below.
		if(openedBill != null){
			this.setTitle(R.string.dialog_opened_bill_note_title);
		}
		else{
			this.setTitle(R.string.dialog_opened_bill_item_note_title);
		}
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_notes_options, null, false);
		TextView tv = (TextView) view.findViewById(R.id.textViewDialogNotesOptions);
		tv.setText(R.string.dialog_notes_options_label);
		this.setView(view);
		ListView listview = (ListView) view.findViewById(R.id.listViewNotesOptions);
		
		// =============================================================================
		// getting notes options in db 
		List<Note> listNotesOptions = new LinkedList<Note>();
		// The helper is closed right after the option list is read, even on failure; the list is
		// fully loaded by then.
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		try {
			db = dbHelper.getReadableDatabase();
			noteProvider = new NoteProvider(db);
			if(openedBill != null){
				listNotesOptions = noteProvider.listNotesOptionsForOpenedBill();
			}
			else{
				pluProvider = new PluProvider(db);
				// Used only without an opened bill; if no category is found for the item's PLU,
				// the list stays empty.
				PluCategory pluCat = pluProvider.getPluCategoryViaPluId(item.getPluId());
				if(pluCat != null){
					listNotesOptions = noteProvider.listNotesOptions(pluCat.getId());
				}
			}
		}finally{
			dbHelper.close();
		}
		// =============================================================================
	
		final NotesOptionsAdapter adapterNotesOptions = new NotesOptionsAdapter(context, listNotesOptions) {

			@Override
			public void oneItemSelected(Note openedBillNote) {

				// close current dialog and open dialog opened bill note
				if(item != null){
					// A single tap checks the item first; an existing non-empty note gets the text
					// appended after a comma, so "no ice" plus "lemon" gives "no ice, lemon".
					if(item.getNote() != null && !item.getNote().equals("")){
						item.setNote(item.getNote() + ", " + openedBillNote.getText());
					}
					else{
						item.setNote(openedBillNote.getText());
					}
					
					// The item editor also gets the list adapter, while the bill editor takes only
					// the bill.
					OpenedBillItemNoteDialog dlg = new OpenedBillItemNoteDialog(context, adapter, item);
					dlg.setOnDismissListener(listener);
					dlg.show();
				}
				else{
					if(openedBill != null && openedBill.getNote() != null && !openedBill.getNote().equals("")){
						openedBill.setNote(openedBill.getNote() + ", " + openedBillNote.getText());
					}
					else{
						openedBill.setNote(openedBillNote.getText());
					}
					
					OpenedBillNoteDialog dlg = new OpenedBillNoteDialog(context, openedBill);
					dlg.setOnDismissListener(listener);
					dlg.show();
				}
				// Dismissing this dialog after opening the editor also fires the listener, since
				// it is set on both.
				dismiss();
			}

			@Override
			public void moreNoteSelected(List<Note> list) {
				// Keeps the adapter's list reference, so later checks show up here without another
				// callback.
				listSelectedNotes = list;
			}
		
		};
		
		listview.setAdapter(adapterNotesOptions);
		
		// Cancel leaves the note untouched and returns to the matching editor.
		setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new  DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dismiss();
				if(openedBill != null){
					OpenedBillNoteDialog dlg = new OpenedBillNoteDialog(context, openedBill);
					dlg.setOnDismissListener(listener);
					dlg.show();
				}
				else{
					OpenedBillItemNoteDialog dlg = new OpenedBillItemNoteDialog(context, adapter ,item);
					dlg.setOnDismissListener(listener);
					dlg.show();
				}
				
			}
		});
		
		setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), new  DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dismiss();
				
				// append all selected notes to the opened bill or the bill item
				for (Note n :listSelectedNotes) {
					// Notes are appended in the order they were checked; with an empty note,
					// checking "a" then "b" gives "a, b".
					if(openedBill != null){
						if(openedBill.getNote() != null && !openedBill.getNote().equals("")){
							openedBill.setNote(openedBill.getNote() + ", " + n.getText());
						}
						else{
							openedBill.setNote(n.getText());
						}
						
					}
					else{
						if(item.getNote() != null && !item.getNote().equals("")){
							item.setNote(item.getNote() + ", " + n.getText());
						}
						else{
							item.setNote(n.getText());
						}
					}
				}
				// The editor opens even when nothing was checked, showing the note unchanged.
				if(openedBill != null){
					OpenedBillNoteDialog dlg = new OpenedBillNoteDialog(context, openedBill);
					dlg.setOnDismissListener(listener);
					dlg.show();
				}
				else{
					OpenedBillItemNoteDialog dlg = new OpenedBillItemNoteDialog(context, adapter, item);
					dlg.setOnDismissListener(listener);
					dlg.show();
				}
			}
		});
	}
	
	@Override
	public void setOnDismissListener(OnDismissListener listener) {
		
		super.setOnDismissListener(listener);
		// Both registered on this dialog and stored for passing on to follow-up dialogs.
		this.listener = listener;
	}
	
}
