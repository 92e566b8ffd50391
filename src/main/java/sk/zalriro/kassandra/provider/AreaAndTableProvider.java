package sk.zalriro.kassandra.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import sk.zalriro.kassandra.model.Area;
import sk.zalriro.kassandra.model.AreaHidden;
import sk.zalriro.kassandra.model.AreaOrder;
import sk.zalriro.kassandra.model.TableOnArea;
import sk.zalriro.kassandra.provider.base.Provider;

/**
 * Provider for tables and areas.
 */
public class AreaAndTableProvider extends Provider
{	/** Konstruktor.
	 * @param db Handler databazy
	 */
	public AreaAndTableProvider(SQLiteDatabase db)
	{	super(db);
	}
	
	/** Znici zadanu oblast.
	 * @param areaId
	 */
	public void deleteAreaViaId(long areaId)
	{	db.delete("AREA", "ID=?", new String[]{String.valueOf(areaId)});
	}
	
	/** Ulozi zadanu oblast.
	 * @param area
	 */
	public void storeArea(Area area)
	{	ContentValues cv = new ContentValues();
		// An ID of null is written as a null column. The update below is then skipped, so the row
		// is always inserted.
		cv.put("ID", area.getId());
		cv.put("NAME", area.getName());
		cv.put("SHORT_NAME", area.getSortName());
		// A Boolean goes into ContentValues and is stored as 1 or 0. fillAreaFromCursor reads it
		// back by comparing with 1.
		cv.put("ALLOWED", area.isAllowed());
		
		int updatedRows = 0;
		// Upsert: try the update first and insert only if no row matched. An id with no existing
		// row is therefore inserted with that same id.
		if (area.getId() != null)
		{	updatedRows = db.update("AREA", cv, "ID=?", new String[]{area.getId().toString()});  
		}
		// insertOrThrow raises an SQLException on a constraint failure instead of returning -1.
		if (updatedRows <= 0)
		{	db.insertOrThrow("AREA", null, cv);
		}
	}
	
	/** Znici uschovanu oblast.
	 * @param areaId id oblasti
	 * @param cashdeskId id pokladne
	 */
	public void deleteAreaHiddenViaId(long areaId, long cashdeskId)
	{	db.delete("AREA_HIDDEN", "AREA_ID=? and CASHDESK_ID=?", new String[]{String.valueOf(areaId), String.valueOf(cashdeskId)});
	}
	
	/** Ulozi zadanu skrytu oblast.
	 * @param am
	 */
	public void storeAreaHidden(AreaHidden am)
	{	ContentValues cv = new ContentValues();
		cv.put("AREA_ID", am.getAreaId());
		cv.put("CASHDESK_ID", am.getCashdeskId());
		
		// The update writes back the same key values, so it only tests whether the pair already
		// exists. A null area or cash desk id throws a NullPointerException from toString.
		int updatedRows = db.update("AREA_HIDDEN", cv, "AREA_ID=? and CASHDESK_ID=?", new String[]{am.getAreaId().toString(), am.getCashdeskId().toString()});  
		if (updatedRows <= 0)
		{	db.insertOrThrow("AREA_HIDDEN", null, cv);
		}
	}
	
	/** Znici uschovane poradie oblasti.
	 * @param areaId id oblasti
	 * @param cashdeskId id pokladne
	 */
	public void deleteAreaOrderViaId(long areaId, long cashdeskId)
	{	db.delete("AREA_ORDER", "AREA_ID=? and CASHDESK_ID=?", new String[]{String.valueOf(areaId), String.valueOf(cashdeskId)});
	}
	
	/** Ulozi zadanu oblast spolu s jej poradim.
	 * @param ao
	 */
	public void storeAreaOrder(AreaOrder ao)
	{	ContentValues cv = new ContentValues();
		cv.put("AREA_ID", ao.getAreaId());
		cv.put("CASHDESK_ID", ao.getCashdeskId());
		cv.put("ORDER_NUMBER", ao.getOrderNumber());
		
		// Only ORDER_NUMBER can change here. Each area and cash desk pair keeps at most one order
		// row through this method.
		int updatedRows = db.update("AREA_ORDER", cv, "AREA_ID=? and CASHDESK_ID=?", new String[]{ao.getAreaId().toString(), ao.getCashdeskId().toString()});  
		if (updatedRows <= 0)
		{	db.insertOrThrow("AREA_ORDER", null, cv);
		}
	}
	
	/** Znici zadany stol v oblasti.
	 * @param tableOnAreaId
	 */
	public void deleteTableOnAreaViaId(long tableOnAreaId)
	{	db.delete("TABLE_ON_AREA", "ID=?", new String[]{String.valueOf(tableOnAreaId)});
	}
	
	/** Ulozi zadany stol v oblasti.
	 * @param tableOnArea
	 */
	public void storeTableOnArea(TableOnArea tableOnArea)
	{	ContentValues cv = new ContentValues();
		cv.put("ID", tableOnArea.getId());
		cv.put("AREA_ID", tableOnArea.getAreaId());
		cv.put("TABLE_NUMBER", tableOnArea.getTableNumber());
		cv.put("TABLE_NAME", tableOnArea.getTableName());
		cv.put("ALLOWED", tableOnArea.isAllowed());
		cv.put("DELETED", tableOnArea.isDeleted());
		
		int updatedRows = 0;
		if (tableOnArea.getId() != null)
		{	updatedRows = db.update("TABLE_ON_AREA", cv, "ID=?", new String[]{tableOnArea.getId().toString()});  
		}
		if (updatedRows <= 0)
		{	db.insertOrThrow("TABLE_ON_AREA", null, cv);
		}
	}
	
	/** Vrati priestor podla id.
	 * @param id
	 * @return objekt priestoru alebo null, ak neexistuje
	 */
	public Area getArea(long id)
	{	Cursor cursor = db.rawQuery("select * from AREA where ID=?", new String[]{String.valueOf(id)});
		try
		{	cursor.moveToFirst();
			// On an empty result moveToFirst leaves the cursor after the last row, which means no
			// match.
			if (cursor.isAfterLast())
			{	return null;
			}
			return fillAreaFromCursor(cursor);
		}
		finally
		{	if (cursor != null)
			{	cursor.close();
			}
		}
	}
	
	/** Vrati priestor na zaklade id stola, ktorej je pridelene.
	 * @param tableId id stola
	 * @return objekt priestoru alebo null, ak neexistuje
	 */
	public Area getAreaViaTableId(long tableId)
	{	Cursor cursor = db.rawQuery("select A.* from AREA A join TABLE_ON_AREA B on A.ID=B.AREA_ID where B.ID=?", new String[]{String.valueOf(tableId)});
		try
		{	cursor.moveToFirst();
			if (cursor.isAfterLast())
			{	return null;
			}
			return fillAreaFromCursor(cursor);
		}
		finally
		{	if (cursor != null)
			{	cursor.close();
			}
		}
	}
	
	/** Naplni objekt priestoru data hodnotami z cursoru
	 * @param cursor
	 * @return naplnena oblast
	 */
	private Area fillAreaFromCursor(Cursor cursor)
	{	Area area = new Area();
		// Columns are looked up by name, so the select must return the AREA columns under their
		// own names, as A.* does.
		area.setId(cursor.getLong(cursor.getColumnIndex("ID")));
		area.setSortName(cursor.getString(cursor.getColumnIndex("SHORT_NAME")));
		area.setName(cursor.getString(cursor.getColumnIndex("NAME")));
		// Any stored value other than exactly 1, including null, reads as not allowed.
		area.setAllowed(cursor.getInt(cursor.getColumnIndex("ALLOWED")) == 1);
		return area;
	}
	
	/** Vrati zoznam schovanych oblasti na danej pokladni.
	 * @param cashdeskId id pokladne
	 * @return zoznam schovanych oblasti
	 */
	public Set<Long> getHiddenAreas(long cashdeskId)
	{	Set<Long> ret = new HashSet<Long>();
		Cursor cursor = db.rawQuery("select AREA_ID from AREA_HIDDEN where CASHDESK_ID=?", new String[]{String.valueOf(cashdeskId)});
		try
		{	cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{	ret.add(cursor.getLong(0));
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
	
	/** Vrati zoznam vsetkych oblasti - bez zohladnenia nastaveni na danej pokladni.
	 * @return list oblasti zoradeny podla SHORT_NAME a NAME
     */
    public List<Area> listAreaAll()
    {   List<Area> ret = new LinkedList<Area>();
        // Ignores ALLOWED, hidden areas and per cash desk order.
        Cursor cursor = db.rawQuery("select * from AREA order by SHORT_NAME, NAME", null);
        try
        {   cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {   Area area = fillAreaFromCursor(cursor);
                ret.add(area);
                cursor.moveToNext();
            }
        }
        finally
        {   if (cursor != null)
            {   cursor.close();
            }
        }
        return ret;
    }

    /** Vrati zoznam vsetkych oblasti, ktore je mozne zobrazit v zozname, berie do uvahy konfiguraciu pokladne
     * @param cashdeskId id pokladne
     * @return list oblasti zoradeny podla poradia
     */
	public List<Area> listArea(long cashdeskId)
	{	Set<Long> hidden = this.getHiddenAreas(cashdeskId);
		List<Area> ret = new LinkedList<Area>();
		// The AREA_ORDER and AREA_HIDDEN rows are joined for that cash desk only. All allowed
		// areas come back, with or without an AREA_ORDER row, ordered by ORDER_NUMBER, then
		// SHORT_NAME and NAME.
		Cursor cursor = db.rawQuery("select A.* from AREA A left join AREA_ORDER B on A.ID=B.AREA_ID and B.CASHDESK_ID=? left join AREA_HIDDEN C on A.ID=C.AREA_ID and C.CASHDESK_ID=?"
				+" where A.ALLOWED=? and C.AREA_ID is null order by B.ORDER_NUMBER, A.SHORT_NAME, A.NAME", new String[]{String.valueOf(cashdeskId), String.valueOf(cashdeskId), "1"});
		try
		{	cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{	Area area = fillAreaFromCursor(cursor);
				// Hidden areas are removed a second time against the set loaded above, so an area
				// in AREA_HIDDEN for this cash desk never appears.
				if (!hidden.contains(area.getId()))
				{	ret.add(area);
				}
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
	
	/** Vrati objekt stola v oblasti podla zadaneho id.
	 * @param id
	 * @return objekt stola v oblasti alebo null, ak zadane id neexistuje
	 */
	public TableOnArea getTableOnArea(long id)
	{	Cursor cursor = this.db.rawQuery("select * from TABLE_ON_AREA where ID=?", new String[]{String.valueOf(id)});
		try
		{	cursor.moveToFirst();
			if (cursor.isAfterLast())
			{	return null;
			}
			return this.fillTableOnAreaFromCursor(cursor);
		}
		finally
		{	if (cursor != null)
			{	cursor.close();
			}
		}
	}
	
	/** Naplni objekt stola obsahom z aktualanej pozicie kurzoru.
	 * Kurzor sa nepohybuje z aktualnej pozicie.
	 * @param cursor
	 * @return objekt stola
	 */
	private TableOnArea fillTableOnAreaFromCursor(Cursor cursor)
	{	TableOnArea ret = new TableOnArea();
		ret.setId(cursor.getLong(cursor.getColumnIndex("ID")));
		ret.setAreaId(cursor.getLong(cursor.getColumnIndex("AREA_ID")));
		ret.setTableNumber(cursor.getInt(cursor.getColumnIndex("TABLE_NUMBER")));
		// TABLE_NAME may be null in the database, and the object then holds null.
		if (!cursor.isNull(cursor.getColumnIndex("TABLE_NAME")))
		{	ret.setTableName(cursor.getString(cursor.getColumnIndex("TABLE_NAME")));
		}
		else
		{	ret.setTableName(null);
		}
		ret.setAllowed(cursor.getInt(cursor.getColumnIndex("ALLOWED")) == 1);
		// As with ALLOWED, only the value 1 counts as true.
		ret.setDeleted(cursor.getInt(cursor.getColumnIndex("DELETED")) == 1);
		return ret;

	}
	
	/** Vrati zoznam stolov v oblasti.
	 * @param areaId id oblasti, pre ktoru vracam zoznam stolov, moze byt nastavene null, ak ma vratit zoznam vsetkych stolov na vsetkych oblastiach
	 * @return list stolov v oblasti zoradeny podla cisla stola
	 */
	public List<TableOnArea> listTableOnArea(Long areaId)
	{	List<TableOnArea> ret = new LinkedList<TableOnArea>();
		List<String> criteria = new LinkedList<String>();
		// The order of criteria must match the placeholders: ALLOWED=1, DELETED=0, then AREA_ID
		// only when areaId is given. For example, areaId 7 gives {"1","0","7"}.
		criteria.add("1");
		criteria.add("0");
		if (areaId != null)
		{	criteria.add(areaId.toString());
		}
		Cursor cursor = db.rawQuery(
			"select * from TABLE_ON_AREA where ALLOWED=? and DELETED=?"+(areaId != null ? " and AREA_ID=?" : "")
			+" order by TABLE_NUMBER", criteria.toArray(new String[0]));
		try
		{	cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{	ret.add(this.fillTableOnAreaFromCursor(cursor));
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

	/** Vrati zoznam vsetkych stolov na vsetkych oblastiach zoradeny podla cisla stola.
	 * @return list stolov zoradeny podla cisla stola
	 */
	public List<TableOnArea> listTableOnAreaAll()
	{	List<TableOnArea> ret = new LinkedList<TableOnArea>();
		// Unlike listTableOnArea, this includes tables that are not allowed or are deleted.
		Cursor cursor = db.rawQuery("select * from TABLE_ON_AREA order by TABLE_NUMBER", null);
		try
		{	cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{	ret.add(this.fillTableOnAreaFromCursor(cursor));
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
	
	/** Vrati zoznam stol ID vsetkych stolov na vsetkych oblastiach, ktore su pridelene k bonu, ktory nie je zavrety
	 * @return list stolov ID stolov
	 */
	public List<Long> listActivteTablesOnAreaAll()
	{	List<Long> ret = new LinkedList<Long>();
		// Plain join without distinct: a table with two rows in OPENED_BILL appears twice in the
		// list.
		Cursor cursor = db.rawQuery("select B.ID from OPENED_BILL A join TABLE_ON_AREA B on A.TABLE_ON_AREA_ID=B.ID", null);
		try
		{	cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{	ret.add(cursor.getLong(0));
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
	
	/** Vrati zoznam vsetkych schovanych oblasti vo vsetkych pokladniach.
	 * @return list schovanych oblasti
	 */
	public List<AreaHidden> listAreaHiddenAll()
	{	List<AreaHidden> ret = new LinkedList<AreaHidden>();
		// Ordering by cash desk and then area keeps each cash desk's rows together.
		Cursor cursor = db.rawQuery("select * from AREA_HIDDEN order by CASHDESK_ID, AREA_ID", null);
		try
		{	cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{	AreaHidden ah = new AreaHidden();
				ah.setAreaId(cursor.getLong(cursor.getColumnIndex("AREA_ID")));
				ah.setCashdeskId(cursor.getLong(cursor.getColumnIndex("CASHDESK_ID")));
				ret.add(ah);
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
	
	/** Vrati zoznam vsetkych poradi oblasti vo vsetkych pokladniach.
	 * @return list poradi oblasti
	 */
	public List<AreaOrder> listAreaOrderAll()
	{	List<AreaOrder> ret = new LinkedList<AreaOrder>();
		// AREA_ID breaks ties between equal ORDER_NUMBER values, so the order is stable.
		Cursor cursor = db.rawQuery("select * from AREA_ORDER order by CASHDESK_ID, ORDER_NUMBER, AREA_ID", null);
		try
		{	cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{	AreaOrder ao = new AreaOrder();
				ao.setAreaId(cursor.getLong(cursor.getColumnIndex("AREA_ID")));
				ao.setCashdeskId(cursor.getLong(cursor.getColumnIndex("CASHDESK_ID")));
				ao.setOrderNumber(cursor.getInt(cursor.getColumnIndex("ORDER_NUMBER")));
				ret.add(ao);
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
