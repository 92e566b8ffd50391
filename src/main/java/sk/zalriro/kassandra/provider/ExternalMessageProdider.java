/*
 * Stores, reads and deletes EXTERNAL_MESSAGE rows, and after a deletion it broadcasts a request to
 * hide the messages button once the table is empty. store wraps its insert or update in a
 * transaction; for a message without an ID it takes a new one from SequenceUtils and writes it
 * back to the object only after the transaction is marked successful. Creation times are kept as
 * epoch milliseconds and turned back into Date by readFromCursor, which get and list share.
 * getUnreadedCount counts every row, and areExistAnyMessages and isOnlyOne are built on it.
 */
package sk.zalriro.kassandra.provider;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.model.ExternalMessage;
import sk.zalriro.kassandra.provider.base.Provider;
import sk.zalriro.kassandra.util.SequenceUtils;

/**
 * Objekt pre pristup k externym správam
 */
public class ExternalMessageProdider extends Provider
{	/** Logger. */
	/**
	 * Named after the runtime class, and in this class it logs only the failures of the
	 * hide-button broadcast.
	 */
	protected Logger logger = LoggerFactory.getLogger(getClass());

	/**	Creates a new instance of ExternalMessageProvider */
	public ExternalMessageProdider(SQLiteDatabase db)
	{	super(db);
	}

	/** Uloží správu.
	 * @param em správa
	 */
	public void store(ExternalMessage em)
	{	db.beginTransaction();
		try
		{	Long id = null;
			ContentValues cv = new ContentValues();
			// A missing creation date is stored as NULL, and readFromCursor maps NULL back to
			// null.
			cv.put("CREATED", (em.getCreated() != null) ? em.getCreated().getTime() : null);
			cv.put("TITLE", em.getTitle());
			cv.put("SUBTITLE", em.getSubtitle());
			cv.put("MESSAGE", em.getMessage());
			if (em.getId() == null)
			{	id = SequenceUtils.nextSequenceValue(db, "EXTERNAL_MESSAGE", "ID");
				cv.put("ID", id);
				db.insertOrThrow("EXTERNAL_MESSAGE", null, cv);
			}
			else
			{	db.update("EXTERNAL_MESSAGE", cv, "ID=?", new String[]{String.valueOf(em.getId())});
			}
			db.setTransactionSuccessful();
			// The object receives its ID only after setTransactionSuccessful; if the insert threw,
			// em keeps a null ID.
			if (em.getId() == null)
			{	em.setId(id);
			}
		}
		finally
		{	db.endTransaction();
		}
	}

	/** Zmaže správu
	 * @param id ID správy
	 */
	public void remove(long id)
	{	db.beginTransaction();
		try
		{	db.delete("EXTERNAL_MESSAGE", "ID=?", new String[]{String.valueOf(id)});
			db.setTransactionSuccessful();
		}
		finally
		{	db.endTransaction();
			// This runs in finally after endTransaction, so the emptiness check sees the committed
			// or rolled-back state, and it also runs when the delete threw.
			sendRequestForHideMessagesButton();
		}
	}

	/** Zmaže všetky správy
	 */
	public void removeAll()
	{	db.beginTransaction();
		try
		{	db.delete("EXTERNAL_MESSAGE", null, null);
			db.setTransactionSuccessful();
		}
		finally
		{	db.endTransaction();
			sendRequestForHideMessagesButton();
		}
	}

	/** Broadcast receiveru pre správu o potrebe zmazania tlačidla pre externé správy */
	private void sendRequestForHideMessagesButton() {
		try {
			// The broadcast goes out only when no rows remain; if at least one message is left,
			// nothing is sent.
			if (!this.areExistAnyMessages()) {
				Intent intent = new Intent("sk.zalriro.kassandra.KassandraExternalMessagesReceiver.ACTION_HIDE_MESSAGES_BUTTON");
				KassandraApp.getInstance().getApplicationContext().sendBroadcast(intent);
			}
		} catch (Throwable t) {
			// Any failure here, including one from the count query, is logged and not rethrown, so
			// the delete's outcome does not depend on the broadcast.
			this.logger.warn(t.getMessage(), t);
		}
	}

	/** Získa správu
	 * @param id ID správy
	 * @return správa
	 */
    public ExternalMessage get(long id)
    {	Cursor cursor = db.rawQuery("select * from EXTERNAL_MESSAGE where ID=?", new String[]{String.valueOf(id)});
    	try
    	{	cursor.moveToFirst();
		    if (cursor.isAfterLast())
		    {	return null;
		    }
		    return readFromCursor(cursor);
    	}
    	finally
    	{	if (cursor != null)
    		{	cursor.close();
    		}
    	}
    }

    /** Vráti zoznam správ
     * @return zoznam správ
     */
    public List<ExternalMessage> list()
    {	List<ExternalMessage> ret = new LinkedList<ExternalMessage>();
    	// Newest messages come first, and equal CREATED values are ordered by descending ID.
    	// SQLite sorts NULL as smallest, so messages without a date come last.
    	Cursor cursor = db.rawQuery("select * from EXTERNAL_MESSAGE order by CREATED desc, ID desc", null);
    	try
    	{	cursor.moveToFirst();
		    while (!cursor.isAfterLast())
		    {	ret.add(readFromCursor(cursor));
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

    /** Načíta správu z kurzora
     * @param cursor kurzor
     * @return správa
     */
    private ExternalMessage readFromCursor(Cursor cursor)
    {	ExternalMessage ret = new ExternalMessage();
    	ret.setId(cursor.getLong(cursor.getColumnIndex("ID")));
    	int idx = cursor.getColumnIndex("CREATED");
        if (!cursor.isNull(idx))
        {   Calendar cal = Calendar.getInstance();
            // CREATED holds the epoch milliseconds written by store.
            cal.setTimeInMillis(cursor.getLong(idx));
            ret.setCreated(cal.getTime());
        }
        else
        {   ret.setCreated(null);
        }
    	ret.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
    	ret.setSubtitle(cursor.getString(cursor.getColumnIndex("SUBTITLE")));
    	ret.setMessage(cursor.getString(cursor.getColumnIndex("MESSAGE")));
    	return ret;
    }

	/** Vráti množstvo všetkých správ
	 * @return vráti množstvo všetkých správ
	 */
	public int getUnreadedCount() {
		Cursor cursor = this.db.rawQuery("select count(1) as POCET from EXTERNAL_MESSAGE"
				, null);
		try {
			cursor.moveToFirst();
			// count(1) always returns one row, so the isAfterLast branch only guards against a
			// missing row by returning 0.
			return (cursor.isAfterLast()) ? 0 : cursor.getInt(cursor.getColumnIndex("POCET"));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** Vráti či existujú nejaké správy
	 * @return existencia správ
	 */
	public boolean areExistAnyMessages() {
		// Every stored message counts, because getUnreadedCount counts all rows without any read
		// filter.
		return this.getUnreadedCount() > 0;
	}

	/** Vráti či existuje iba jedna správa
	 * @return existencia jednej správ
	 */
	public boolean isOnlyOne() {
		// True only when exactly one row exists; zero or two or more rows give false.
		return this.getUnreadedCount() == 1;
	}
}
