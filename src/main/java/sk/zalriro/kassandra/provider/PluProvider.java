package sk.zalriro.kassandra.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import sk.zalriro.kassandra.model.Course;
import sk.zalriro.kassandra.model.CoursePluCategory;
import sk.zalriro.kassandra.model.Plu;
import sk.zalriro.kassandra.model.PluCategory;
import sk.zalriro.kassandra.provider.base.Provider;

/** Provider pre PLU a kategorie PLU.
 */
public class PluProvider extends Provider
{	/** Konstruktor.
	 * @param db Handler databazy
	 */
	public PluProvider(SQLiteDatabase db)
	{	super(db);
	}
	
	/** Vrati vsetky PLU vsetkych pokladni (synchronizacia).
	 * @return list PLU
	 */
	public List<Plu> listPluAll()
	{	return listPluFromQuery("select * from PLU order by CASHDESK_ID, ID", null);
	}
	
	/** Vrati povolene PLU pokladne, ktore nie su oddelovacom, zoradene podla poradia a nazvu.
	 * @param cashdeskId id pokladne
	 * @param pluCategoryId id kategorie alebo null pre vsetky kategorie
	 * @return list PLU
	 */
	public List<Plu> listPlu(long cashdeskId, Long pluCategoryId)
	{	return listPlu(cashdeskId, pluCategoryId, null, null);
	}
	
	/** Ako listPlu(cashdeskId, pluCategoryId), zoradene pre vyhladavanie.
	 * @param searchType typ vyhladavania (1 nazov, 2 kod, 3 nazov alebo kod, 4 kod alebo nazov)
	 */
	public List<Plu> listPlu(long cashdeskId, Long pluCategoryId, int searchType)
	{	return listPlu(cashdeskId, pluCategoryId, Integer.valueOf(searchType), null);
	}
	
	/** Vrati povolene PLU pokladne, ktore nie su oddelovacom.
	 * @param cashdeskId id pokladne
	 * @param pluCategoryId id kategorie alebo null pre vsetky kategorie
	 * @param searchType null: zoradenie podla poradia a nazvu; 2 a 4 (kod najprv): podla kodu; inak podla nazvu
	 * @param pluCode kod PLU alebo null pre vsetky kody
	 * @return list PLU
	 */
	public List<Plu> listPlu(long cashdeskId, Long pluCategoryId, Integer searchType, Integer pluCode)
	{	List<String> args = new LinkedList<String>();
		StringBuilder sql = new StringBuilder("select * from PLU where CASHDESK_ID=? and ALLOWED=1 and SEPARATOR=0");
		args.add(String.valueOf(cashdeskId));
		if (pluCategoryId != null)
		{	sql.append(" and PLU_CATEGORY_ID=?");
			args.add(pluCategoryId.toString());
		}
		if (pluCode != null)
		{	sql.append(" and CODE=?");
			args.add(pluCode.toString());
		}
		if (searchType == null)
		{	sql.append(" order by ORDER_NUMBER, NAME");
		}
		else if ((searchType == 2) || (searchType == 4))
		{	sql.append(" order by CODE, NAME");
		}
		else
		{	sql.append(" order by NAME, CODE");
		}
		return listPluFromQuery(sql.toString(), args.toArray(new String[args.size()]));
	}
	
	/** Vrati PLU podla id (prve najdene, ak je na viacerych pokladniach).
	 * @param id id PLU
	 * @return PLU alebo null
	 */
	public Plu getPlu(long id)
	{	return getPluFromQuery("select * from PLU where ID=? order by CASHDESK_ID", new String[]{String.valueOf(id)});
	}
	
	/** Vrati PLU oddelovaca (SEPARATOR=1).
	 * @return PLU alebo null, ak neexistuje
	 */
	public Plu getPluSeparator()
	{	return getPluFromQuery("select * from PLU where SEPARATOR=? order by CASHDESK_ID, ID", new String[]{"1"});
	}
	
	/** Vrati povolene PLU podla EAN.
	 * @param ean EAN
	 * @return PLU alebo null
	 */
	public Plu getPluViaEan(String ean)
	{	return getPluFromQuery("select * from PLU where EAN=? and ALLOWED=1 and SEPARATOR=0 order by CASHDESK_ID, ID", new String[]{ean.trim()});
	}
	
	/** Ulozi PLU (upsert podla ID a CASHDESK_ID).
	 * @param plu
	 */
	public void storePlu(Plu plu)
	{	ContentValues cv = new ContentValues();
		cv.put("ID", plu.getId());
		cv.put("CASHDESK_ID", plu.getCashdeskId());
		cv.put("PLU_CATEGORY_ID", plu.getPluCategoryId());
		cv.put("DPH_ID", plu.getDphId());
		cv.put("CODE", plu.getCode());
		cv.put("NAME", plu.getName());
		cv.put("TYPE", plu.getType());
		cv.put("UNIT_PRICE", toDouble(plu.getUnitPrice()));
		cv.put("UNIT_PRICE_2", toDouble(plu.getUnitPrice2()));
		cv.put("ALLOWED", plu.isAllowed());
		cv.put("ORDER_NUMBER", plu.getOrderNumber());
		cv.put("PLU_DM", plu.isPluDm());
		cv.put("PLU_DM_TIME_FROM", plu.getPluDmTimeFrom());
		cv.put("PLU_DM_TIME_TO", plu.getPluDmTimeTo());
		cv.put("DATE_DM_REALIZATION", plu.getDateRealizationDm() != null ? plu.getDateRealizationDm().getTime() : null);
		cv.put("PLU_DM_INT_TIME_FROM", plu.getPluDmIntTimeFrom());
		cv.put("PLU_DM_INT_TIME_TO", plu.getPluDmIntTimeTo());
		cv.put("SEPARATOR", plu.isSeparator());
		cv.put("NAME_FOR_SEARCH", plu.getNameForSearch());
		cv.put("EAN", plu.getEan());
		cv.put("WHOLE_QUANTITY", plu.isWholeQuantity());
		cv.put("HALF_PORTION_ALLOWED", plu.isHalfPortionAllowed());
		cv.put("HALF_PORTION_AMOUNT_PERC", toDouble(plu.getHalfPortionAmountPerc()));
		cv.put("HALF_PORTION_PRICE_PERC", toDouble(plu.getHalfPortionPricePerc()));
		
		int updatedRows = 0;
		if ((plu.getId() != null) && (plu.getCashdeskId() != null))
		{	updatedRows = db.update("PLU", cv, "ID=? and CASHDESK_ID=?", new String[]{plu.getId().toString(), plu.getCashdeskId().toString()});
		}
		if (updatedRows <= 0)
		{	db.insertOrThrow("PLU", null, cv);
		}
	}
	
	/** Znici PLU podla primarneho kluca.
	 * @param id id PLU
	 * @param cashdeskId id pokladne
	 */
	public void deletePluViaPrimaryKey(Long id, Long cashdeskId)
	{	db.delete("PLU", "ID=? and CASHDESK_ID=?", new String[]{id.toString(), cashdeskId.toString()});
	}
	
	/** Vrati vsetky kategorie PLU (synchronizacia).
	 * @return list kategorii
	 */
	public List<PluCategory> listPluCategoryAll()
	{	return listPluCategoryFromQuery("select * from PLU_CATEGORY order by ORDER_NUMBER, NAME", null);
	}
	
	/** Vrati povolene, nezmazane kategorie, ktore maju na pokladni povolene PLU. Bez chodu alebo
	 * so systemovym chodom vsetky; inak kategorie priradene chodu (COURSE_PLU_CATEGORY alebo
	 * PLU_CATEGORY.COURSE_ID) a kategorie, ktore nie su priradene ziadnemu chodu.
	 * @param cashdeskId id pokladne
	 * @param courseId id chodu alebo null
	 * @return list kategorii zoradeny podla poradia a nazvu
	 */
	public List<PluCategory> listPluCategory(long cashdeskId, Long courseId)
	{	List<String> args = new LinkedList<String>();
		StringBuilder sql = new StringBuilder("select * from PLU_CATEGORY C where C.ALLOWED=1 and C.DELETED=0");
		sql.append(" and exists (select 1 from PLU P where P.PLU_CATEGORY_ID=C.ID and P.CASHDESK_ID=? and P.ALLOWED=1 and P.SEPARATOR=0)");
		args.add(String.valueOf(cashdeskId));
		if (courseId != null)
		{	sql.append(" and (exists (select 1 from COURSE where ID=? and SYSTEM=1)");
			sql.append(" or C.COURSE_ID=?");
			sql.append(" or exists (select 1 from COURSE_PLU_CATEGORY CPC where CPC.PLU_CATEGORY_ID=C.ID and CPC.COURSE_ID=?)");
			sql.append(" or (C.COURSE_ID is null and not exists (select 1 from COURSE_PLU_CATEGORY CPC where CPC.PLU_CATEGORY_ID=C.ID)))");
			args.add(courseId.toString());
			args.add(courseId.toString());
			args.add(courseId.toString());
		}
		sql.append(" order by C.ORDER_NUMBER, C.NAME");
		return listPluCategoryFromQuery(sql.toString(), args.toArray(new String[args.size()]));
	}
	
	/** Vrati kategoriu PLU podla id.
	 * @param id id kategorie
	 * @return kategoria alebo null
	 */
	public PluCategory getPluCategory(Long id)
	{	List<PluCategory> list = listPluCategoryFromQuery("select * from PLU_CATEGORY where ID=?", new String[]{id.toString()});
		return list.isEmpty() ? null : list.get(0);
	}
	
	/** Vrati kategoriu zadaneho PLU.
	 * @param pluId id PLU
	 * @return kategoria alebo null
	 */
	public PluCategory getPluCategoryViaPluId(Long pluId)
	{	List<PluCategory> list = listPluCategoryFromQuery("select C.* from PLU_CATEGORY C join PLU P on P.PLU_CATEGORY_ID=C.ID where P.ID=? order by P.CASHDESK_ID", new String[]{pluId.toString()});
		return list.isEmpty() ? null : list.get(0);
	}
	
	/** Vrati chod kategorie (PLU_CATEGORY.COURSE_ID).
	 * @param pluCategoryId id kategorie
	 * @return chod alebo null
	 */
	public Course getCourseFromPluCategory(Long pluCategoryId)
	{	PluCategory pluCategory = getPluCategory(pluCategoryId);
		if ((pluCategory == null) || (pluCategory.getCourseId() == null))
		{	return null;
		}
		return new CourseProvider(db).getCourse(pluCategory.getCourseId());
	}
	
	/** Ulozi kategoriu PLU (upsert podla ID).
	 * @param pluCategory
	 */
	public void storePluCategory(PluCategory pluCategory)
	{	ContentValues cv = new ContentValues();
		cv.put("ID", pluCategory.getId());
		cv.put("SHORT_NAME", pluCategory.getShortName());
		cv.put("NAME", pluCategory.getName());
		cv.put("NUMBER", pluCategory.getNumber());
		cv.put("ORDER_NUMBER", pluCategory.getOrderNumber());
		cv.put("BACKGROUND_COLOR", pluCategory.getBackgroundColor());
		cv.put("COURSE_ID", pluCategory.getCourseId());
		cv.put("ALLOWED", pluCategory.isAllowed());
		cv.put("DELETED", pluCategory.isDeleted());
		cv.put("ENFORCE_NOTES", pluCategory.isEnforceNotes());
		
		int updatedRows = 0;
		if (pluCategory.getId() != null)
		{	updatedRows = db.update("PLU_CATEGORY", cv, "ID=?", new String[]{pluCategory.getId().toString()});
		}
		if (updatedRows <= 0)
		{	db.insertOrThrow("PLU_CATEGORY", null, cv);
		}
	}
	
	/** Znici kategoriu PLU.
	 * @param id id kategorie
	 */
	public void deletePluCategoryViaId(Long id)
	{	db.delete("PLU_CATEGORY", "ID=?", new String[]{id.toString()});
	}
	
	/** Vlozi priradenie chodu ku kategorii PLU.
	 * @param cpc
	 */
	public void insertCoursePluCategory(CoursePluCategory cpc)
	{	ContentValues cv = new ContentValues();
		cv.put("COURSE_ID", cpc.getCourseId());
		cv.put("PLU_CATEGORY_ID", cpc.getPluCategoryId());
		db.insertOrThrow("COURSE_PLU_CATEGORY", null, cv);
	}
	
	private static Double toDouble(BigDecimal value)
	{	return value != null ? value.doubleValue() : null;
	}
	
	private static BigDecimal getBigDecimal(Cursor cursor, String column)
	{	int index = cursor.getColumnIndexOrThrow(column);
		return cursor.isNull(index) ? null : new BigDecimal(String.valueOf(cursor.getDouble(index)));
	}
	
	private static Long getLong(Cursor cursor, String column)
	{	int index = cursor.getColumnIndexOrThrow(column);
		return cursor.isNull(index) ? null : cursor.getLong(index);
	}
	
	private static Integer getInteger(Cursor cursor, String column)
	{	int index = cursor.getColumnIndexOrThrow(column);
		return cursor.isNull(index) ? null : cursor.getInt(index);
	}
	
	private static boolean getBoolean(Cursor cursor, String column)
	{	return cursor.getInt(cursor.getColumnIndexOrThrow(column)) == 1;
	}
	
	private Plu getPluFromQuery(String sql, String[] args)
	{	List<Plu> list = listPluFromQuery(sql, args);
		return list.isEmpty() ? null : list.get(0);
	}
	
	private List<Plu> listPluFromQuery(String sql, String[] args)
	{	List<Plu> ret = new LinkedList<Plu>();
		Cursor cursor = db.rawQuery(sql, args);
		try
		{	cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{	ret.add(fillPluFromCursor(cursor));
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
	
	private Plu fillPluFromCursor(Cursor cursor)
	{	Plu plu = new Plu();
		plu.setId(getLong(cursor, "ID"));
		plu.setCashdeskId(getLong(cursor, "CASHDESK_ID"));
		plu.setPluCategoryId(getLong(cursor, "PLU_CATEGORY_ID"));
		plu.setDphId(getLong(cursor, "DPH_ID"));
		plu.setCode(getInteger(cursor, "CODE"));
		plu.setName(cursor.getString(cursor.getColumnIndexOrThrow("NAME")));
		plu.setType(cursor.getString(cursor.getColumnIndexOrThrow("TYPE")));
		plu.setUnitPrice(getBigDecimal(cursor, "UNIT_PRICE"));
		plu.setUnitPrice2(getBigDecimal(cursor, "UNIT_PRICE_2"));
		plu.setAllowed(getBoolean(cursor, "ALLOWED"));
		plu.setOrderNumber(getInteger(cursor, "ORDER_NUMBER"));
		plu.setPluDm(getBoolean(cursor, "PLU_DM"));
		plu.setPluDmTimeFrom(cursor.getString(cursor.getColumnIndexOrThrow("PLU_DM_TIME_FROM")));
		plu.setPluDmTimeTo(cursor.getString(cursor.getColumnIndexOrThrow("PLU_DM_TIME_TO")));
		Long dateRealizationDm = getLong(cursor, "DATE_DM_REALIZATION");
		plu.setDateRealizationDm(dateRealizationDm != null ? new Date(dateRealizationDm) : null);
		plu.setPluDmIntTimeFrom(getInteger(cursor, "PLU_DM_INT_TIME_FROM"));
		plu.setPluDmIntTimeTo(getInteger(cursor, "PLU_DM_INT_TIME_TO"));
		plu.setSeparator(getBoolean(cursor, "SEPARATOR"));
		plu.setNameForSearch(cursor.getString(cursor.getColumnIndexOrThrow("NAME_FOR_SEARCH")));
		plu.setEan(cursor.getString(cursor.getColumnIndexOrThrow("EAN")));
		plu.setWholeQuantity(getBoolean(cursor, "WHOLE_QUANTITY"));
		plu.setHalfPortionAllowed(getBoolean(cursor, "HALF_PORTION_ALLOWED"));
		plu.setHalfPortionAmountPerc(getBigDecimal(cursor, "HALF_PORTION_AMOUNT_PERC"));
		plu.setHalfPortionPricePerc(getBigDecimal(cursor, "HALF_PORTION_PRICE_PERC"));
		return plu;
	}
	
	private List<PluCategory> listPluCategoryFromQuery(String sql, String[] args)
	{	List<PluCategory> ret = new LinkedList<PluCategory>();
		Cursor cursor = db.rawQuery(sql, args);
		try
		{	cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{	PluCategory pc = new PluCategory();
				pc.setId(getLong(cursor, "ID"));
				pc.setShortName(cursor.getString(cursor.getColumnIndexOrThrow("SHORT_NAME")));
				pc.setName(cursor.getString(cursor.getColumnIndexOrThrow("NAME")));
				pc.setNumber(getInteger(cursor, "NUMBER"));
				pc.setOrderNumber(getInteger(cursor, "ORDER_NUMBER"));
				pc.setBackgroundColor(cursor.getString(cursor.getColumnIndexOrThrow("BACKGROUND_COLOR")));
				pc.setCourseId(getLong(cursor, "COURSE_ID"));
				pc.setAllowed(getBoolean(cursor, "ALLOWED"));
				pc.setDeleted(getBoolean(cursor, "DELETED"));
				pc.setEnforceNotes(getBoolean(cursor, "ENFORCE_NOTES"));
				ret.add(pc);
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
