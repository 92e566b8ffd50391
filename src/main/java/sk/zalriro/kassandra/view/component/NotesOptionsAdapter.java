/*
 * Adapts a list of notes for a list view. Tapping a note's text reports that single note through
 * `oneItemSelected`. Each row's checkbox adds or removes its note in one shared selection list,
 * and that list is passed to `moreNoteSelected` after every change. Subclasses supply both
 * callbacks.
 */
package sk.zalriro.kassandra.view.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.Note;

/**
 * Adapter for NotesOptionsDialog
 */
public abstract class NotesOptionsAdapter extends BaseAdapter {

	
	private Context context;
	/**
	 * Replaced by the constructor's list, which may be null; the count and item lookups treat null
	 * as no rows.
	 */
	private List<Note> listNotesOptions = new LinkedList<Note>();
	/**
	 * Shared by all rows; `moreNoteSelected` receives this same list object each time, not a copy.
	 */
	private List<Note> listSelectedNotes = new LinkedList<Note>();
	
	/**
	 * Constructor
	 * @param context
	 * @param listNotesOptions
	 */
	public NotesOptionsAdapter(Context context, List<Note> listNotesOptions) {

		super();
		
		this.context = context;
		this.listNotesOptions = listNotesOptions;
		listSelectedNotes.clear();
	}
	
	@Override
	public int getCount() {

		// A null list yields zero rows.
		return listNotesOptions != null ? listNotesOptions.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		// An empty list yields null instead of a lookup.
		return listNotesOptions != null && listNotesOptions.size() != 0 ? listNotesOptions.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		Note note = (Note) getItem(position);
		// Rows without a note report id -1.
		return note != null ? note.getId() : -1;
	}


	@Override
	public View getView(int position, View view, ViewGroup parent) {

		if (view == null) {
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.layout_note_item , null, false);
		}
		
		final Note item = (Note) getItem(position);
		view.setTag(item);
		
		TextView tv = (TextView) view.findViewById(R.id.textViewNoteText);
		tv.setText(item.getText());
		// A tap on the text selects just this note, independently of the checkbox selection.
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				oneItemSelected(item);
				
			}
		});
		
		// checkBox
		CheckBox chb = (CheckBox) view.findViewById(R.id.checkBoxNotesOptions);
		// The layout may lack the checkbox, so the row then supports only single selection.
		if(chb != null){
			// Every bind sets the checkbox from the current selection, so a recycled row shows its own note's state.
			chb.setOnCheckedChangeListener(null);
			chb.setChecked(listSelectedNotes.contains(item));
			chb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {

					if(isChecked){
						// The listener fires only on a real state change; `add` appends in check
						// order, while `remove` and the `contains` above rely on `Note.equals`.
						listSelectedNotes.add(item);
						moreNoteSelected(listSelectedNotes);
					}
					else{
						listSelectedNotes.remove(item);
						moreNoteSelected(listSelectedNotes);
					}
				}
			});
		}
		
		return view;
	}

	/**
	 * One note selected and clicked on
	 * @param openedBillNote
	 */
	public abstract void oneItemSelected(Note openedBillNote);
	
	
	/**
	 * More notes selected, return list with notes.
	 * @param list
	 */
	public abstract void moreNoteSelected(List<Note> list);
	
}
