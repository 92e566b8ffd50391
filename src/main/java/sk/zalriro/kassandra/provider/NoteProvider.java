package sk.zalriro.kassandra.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

import sk.zalriro.kassandra.model.Note;
import sk.zalriro.kassandra.provider.base.Provider;

/** Provider pre prednastavene poznamky (tabulka NOTE).
 */
public class NoteProvider extends Provider
{	/* NOTE.TYPE (Note.typeNote) codes. The code fixes none of them; the server must send the same
	 * values. A type-2 note with KATEGORIA_ID set belongs to that PLU category, without it to
	 * every category. */
	/** Poznamka k uctu. */
	public static final int TYPE_BILL_NOTE = 1;
	/** Poznamka k polozke kategorie PLU. */
	public static final int TYPE_PLU_CATEGORY_NOTE = 2;
	/** Fire poznamka. */
	public static final int TYPE_FIRE_NOTE = 3;
	/** Fire poznamka k chodu. */
	public static final int TYPE_COURSE_FIRE_NOTE = 4;
	
	/** Konstruktor.
	 * @param db Handler databazy
	 */
	public NoteProvider(SQLiteDatabase db)
	{	super(db);
	}
	
	/** Znici vsetky poznamky.
	 */
	public void deleteAllNotes()
	{	db.delete("NOTE", null, null);
	}
	
	/** Ulozi poznamku.
	 * @param note
	 */
	public void storeNote(Note note)
	{	ContentValues cv = new ContentValues();
		cv.put("ID", note.getId());
		cv.put("TEXT", note.getText());
		cv.put("TYPE", note.getTypeNote());
		cv.put("KATEGORIA_ID", note.getKategoriaPluId());
		db.insertOrThrow("NOTE", null, cv);
	}
	
	/** Vrati poznamky k uctu.
	 * @return list poznamok
	 */
	public List<Note> listNotesOptionsForOpenedBill()
	{	return listNotes("select * from NOTE where TYPE=? order by ID", new String[]{String.valueOf(TYPE_BILL_NOTE)});
	}
	
	/** Vrati poznamky k polozke danej kategorie PLU a poznamky bez kategorie.
	 * @param pluCategoryId id kategorie PLU
	 * @return list poznamok
	 */
	public List<Note> listNotesOptions(Long pluCategoryId)
	{	return listNotes("select * from NOTE where TYPE=? and (KATEGORIA_ID=? or KATEGORIA_ID is null) order by ID",
				new String[]{String.valueOf(TYPE_PLU_CATEGORY_NOTE), String.valueOf(pluCategoryId)});
	}
	
	/** Vrati fire poznamky.
	 * @return list poznamok
	 */
	public List<Note> listNotesOptionsFire()
	{	return listNotes("select * from NOTE where TYPE=? order by ID", new String[]{String.valueOf(TYPE_FIRE_NOTE)});
	}
	
	/** Vrati fire poznamky k chodu.
	 * @return list poznamok
	 */
	public List<Note> listNotesOptionsForCourse()
	{	return listNotes("select * from NOTE where TYPE=? order by ID", new String[]{String.valueOf(TYPE_COURSE_FIRE_NOTE)});
	}
	
	private List<Note> listNotes(String sql, String[] args)
	{	List<Note> ret = new LinkedList<Note>();
		Cursor cursor = db.rawQuery(sql, args);
		try
		{	cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{	Note note = new Note();
				note.setId(cursor.getLong(cursor.getColumnIndexOrThrow("ID")));
				note.setText(cursor.getString(cursor.getColumnIndexOrThrow("TEXT")));
				int type = cursor.getColumnIndexOrThrow("TYPE");
				note.setTypeNote(cursor.isNull(type) ? null : cursor.getInt(type));
				int kategoria = cursor.getColumnIndexOrThrow("KATEGORIA_ID");
				note.setKategoriaPluId(cursor.isNull(kategoria) ? null : cursor.getLong(kategoria));
				ret.add(note);
				cursor.moveToNext();
			}
		}
		finally
		{	if (cursor != null)
			{	cursor.close();
			}
		}
		return ret;
	}
}
