/*
 * Reads and writes rows of the COURSE table through the SQLiteDatabase handle inherited from
 * Provider. storeCourse works as an upsert: it updates by ID when the course has one, and it
 * inserts when the ID is null or no row was updated. The three readers select the same column
 * order (ID, CODE, NAME, ORDER_NUMBER, SYSTEM, BACKGROUND_COLOR), so they can map the positional
 * getters straight to the Course setters. SYSTEM is read back as true only when it equals 1.
 */
package sk.zalriro.kassandra.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

import sk.zalriro.kassandra.model.Course;
import sk.zalriro.kassandra.provider.base.Provider;

/** Provider pre spravu kurzov (chodov).
 */
public class CourseProvider extends Provider
{	/** Konstruktor.
	 * @param db Handler databazy.
	 */
	public CourseProvider(SQLiteDatabase db)
	{	super(db);
	}
	
	/** Znici zadany kurz.
	 * @param courseId id kurzu
	 */
	public void deleteCourseViaId(long courseId)
	{	this.db.delete("COURSE", "ID=?", new String[]{String.valueOf(courseId)});
	}
	
	/** Ulozi zadany kurz.
	 * @param course
	 */
	public void storeCourse(Course course)
	{	ContentValues cv = new ContentValues();
		cv.put("ID", course.getId());
		cv.put("CODE", course.getCode());
		cv.put("NAME", course.getName());
		cv.put("BACKGROUND_COLOR", course.getBackgroundColor());
		cv.put("ORDER_NUMBER", course.getOrderNumber());
		// ContentValues stores the boolean, and SQLite keeps it as 1 or 0, which matches the == 1
		// test on read.
		cv.put("SYSTEM", course.isSystem());
		
		int updatedRows = 0;
		if (course.getId() != null)
		{	updatedRows = db.update("COURSE", cv, "ID=?", new String[]{course.getId().toString()});  
		}
		// This covers both a null ID and an ID with no matching row. For example, a course with ID
		// 5 that is not in the table updates 0 rows and is then inserted with ID 5.
		if (updatedRows <= 0)
		{	db.insertOrThrow("COURSE", null, cv);
		}
	}
	
	/** Vrati objekt kurzu podla zadaneho id.
	 * @param id id kurzu
	 * @return objekt kurzu alebo null, ak neexistuje
	 */
	public Course getCourse(long id)
	{	Cursor course = this.db.rawQuery("select ID, CODE, NAME, ORDER_NUMBER, SYSTEM, BACKGROUND_COLOR from COURSE where ID=?", new String[]{String.valueOf(id)});
		try
		{	Course ret = null;
			course.moveToFirst();
			// For an unknown id, ret stays null and null is returned.
			if (!course.isAfterLast())
			{	ret = new Course();
				ret.setId(course.getLong(0));
				ret.setCode(course.getString(1));
				ret.setName(course.getString(2));
				ret.setOrderNumber(course.getInt(3));
				// SYSTEM is read as true only for the value 1, so any other stored number becomes
				// false.
				ret.setSystem(course.getInt(4) == 1);
				ret.setBackgroundColor(course.getString(5));
			}
			return ret;
		}
		finally
		{	if (course != null)
			{	course.close();
			}
		}
	}
	
	/** Vrati zoznam vsetkych kurzov rozsortovanych podla poradia.
	 * @return list kurzov
	 */
	public List<Course> listCourseAll()
	{	List<Course> ret = new LinkedList<Course>();
		// Courses with equal ORDER_NUMBER are ordered by NAME.
		Cursor courses = this.db.rawQuery("select ID, CODE, NAME, ORDER_NUMBER, SYSTEM, BACKGROUND_COLOR from COURSE order by ORDER_NUMBER, NAME", null);
		try
		{	courses.moveToFirst();
			while (!courses.isAfterLast())
			{	Course c = new Course();
				c.setId(courses.getLong(0));
				c.setCode(courses.getString(1));
				c.setName(courses.getString(2));
				c.setOrderNumber(courses.getInt(3));
				c.setSystem(courses.getInt(4) == 1);
				c.setBackgroundColor(courses.getString(5));
				ret.add(c);
				courses.moveToNext();
			}
		}
		finally
		{	if (courses != null)
			{	courses.close();
			}
		}
		return ret;
	}

	/** Vrati systemovy kurz.
	 * @return systemovy kurz
	 */
	public Course getSystemCourse()
	{	Cursor course = this.db.rawQuery("select ID, CODE, NAME, ORDER_NUMBER, SYSTEM, BACKGROUND_COLOR from COURSE where SYSTEM=?", new String[]{"1"});
		try
		{	course.moveToFirst();
			// Only the first row with SYSTEM=1 is used, so if several rows match, SQLite's row
			// order decides which one is returned.
			if (course.isAfterLast())
			{	return null;
			}
			Course ret = new Course();
			ret.setId(course.getLong(0));
			ret.setCode(course.getString(1));
			ret.setName(course.getString(2));
			ret.setOrderNumber(course.getInt(3));
			ret.setSystem(course.getInt(4) == 1);
			ret.setBackgroundColor(course.getString(5));
			return ret;
		}
		finally
		{	if (course != null)
			{	course.close();
			}
		}
	}
}
