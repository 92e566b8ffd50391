/*
 * Loads, stores and deletes rows of the HAPPY_HOURS table and finds the happy-hours interval
 * active right now for a cashdesk. getActualHappyHours fills an in-memory list of LocalHappyHours
 * once from listHappyHours(cashdeskId), with each entry's TIME_FROM and TIME_TO converted to
 * seconds since midnight. Every later call checks the current day and time against that list. The
 * list is shared state that only resetCache discards; storing or deleting rows leaves it
 * unchanged. LocalHappyHours also converts between the table's day numbers, Monday 1 to Sunday 7,
 * and Calendar constants.
 */
package sk.zalriro.kassandra.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.model.HappyHours;
import sk.zalriro.kassandra.provider.base.Provider;

public class HappyHoursProvider extends Provider {

	protected Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Null means not loaded yet, and an empty list means loaded with no rows. It is filled for the
	 * cashdesk id of the call that loads it and is reused for later calls with any id until
	 * resetCache.
	 */
	private List<LocalHappyHours> cacheForActialHappyHours = null;

	public HappyHoursProvider(SQLiteDatabase db) {
		super(db);
	}

	/**
	 * Returns null when no row has this ID.
	 */
	public HappyHours getHapyHours(long id) {
		StringBuilder sb = new StringBuilder();
		sb.append("select * from HAPPY_HOURS where ID=?");

		Cursor cursor = db.rawQuery(sb.toString(),
				new String[] { String.valueOf(id) });
		HappyHours result = null;
		try {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				result = fillHappyHoursFromCursor(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Day and time come from the device clock through Calendar.getInstance. Both bounds are
	 * inclusive, so 10:00:00 to 12:00:00 matches from 36000 to 43200 seconds. A range whose
	 * TIME_FROM is later than its TIME_TO, such as 22:00 to 02:00, never matches. The first
	 * matching entry in ID order is returned, or null if none matches.
	 */
	public LocalHappyHours getActualHappyHours(long cashdeskId) {
		LocalHappyHours result = null;
		
		// optimization: if the cache was loaded and is empty, no happy hours exist
		// so it is useless to go through the database every time
		if (cacheForActialHappyHours == null
				|| cacheForActialHappyHours.size() != 0) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			int dayOfWeek = LocalHappyHours
					.calendarDayOfWeekToHappyHoursDayOfWeek(cal
							.get(Calendar.DAY_OF_WEEK));
			// For example, 14:30:15 gives 14*3600 + 30*60 + 15 = 52215.
			int actualTimeInSec = cal.get(Calendar.HOUR_OF_DAY) * 60 * 60
					+ cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
	
			if (cacheForActialHappyHours == null) {
				cacheForActialHappyHours = Collections
						.synchronizedList(new LinkedList<LocalHappyHours>());
				for (HappyHours hh : listHappyHours(cashdeskId)) {
					cacheForActialHappyHours.add(new LocalHappyHours(hh));
				}
			}
	
			for (LocalHappyHours hh : cacheForActialHappyHours) {
				if (hh.getDayOfWeek().equals(dayOfWeek)
						&& actualTimeInSec >= hh.getTimeFromInSec()
						&& actualTimeInSec <= hh.getTimeToInSec()) {
					result = hh;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Clears and drops the list so the next getActualHappyHours call reloads it from the table;
	 * this is the only way to make row changes visible there.
	 */
	public void resetCache() {
		if (cacheForActialHappyHours != null) {
			cacheForActialHappyHours.clear();
			cacheForActialHappyHours = null;
		}
		logger.debug("Happy hours cache was reset.");
	}
	
	/**
	 * Returns the rows of every cashdesk in ID order, or an empty list when the table is empty.
	 */
	public List<HappyHours> listHappyHours() {
		StringBuilder sb = new StringBuilder();
		sb.append("select * from HAPPY_HOURS order by ID");

		Cursor cursor = db.rawQuery(sb.toString(), null);
		List<HappyHours> result = new LinkedList<HappyHours>();
		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				result.add(fillHappyHoursFromCursor(cursor));
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}
	
	public List<HappyHours> listHappyHours(long cashdeskId) {
		StringBuilder sb = new StringBuilder();
		sb.append("select * from HAPPY_HOURS where CASHDESK_ID=? order by ID");

		Cursor cursor = db.rawQuery(sb.toString(), new String[] { String
				.valueOf(cashdeskId) });
		List<HappyHours> result = new LinkedList<HappyHours>();
		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				result.add(fillHappyHoursFromCursor(cursor));
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * dayOfWeek uses the table's numbering, Monday 1 to Sunday 7, not Calendar constants.
	 */
	public List<HappyHours> listHappyHours(long cashdeskId, int dayOfWeek) {
		StringBuilder sb = new StringBuilder();
		sb.append("select * from HAPPY_HOURS where CASHDESK_ID=? and DAY_OF_WEEK=? order by ID");

		Cursor cursor = db.rawQuery(sb.toString(), new String[] {
				String.valueOf(cashdeskId), String.valueOf(dayOfWeek) });
		List<HappyHours> result = new LinkedList<HappyHours>();
		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				result.add(fillHappyHoursFromCursor(cursor));
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Updates the row with the object's ID when an ID is set. If the ID is null or no row matched,
	 * the same values are inserted instead, keeping any given ID. insertOrThrow throws
	 * SQLException when the insert fails, for example on a constraint violation.
	 */
	public void storeHappyHours(HappyHours happyHour) {
		ContentValues cv = new ContentValues();
		cv.put("ID", happyHour.getId());
		cv.put("CASHDESK_ID", happyHour.getCashdeskId());
		cv.put("DAY_OF_WEEK", happyHour.getDayOfWeek());
		cv.put("TIME_FROM", happyHour.getTimeFrom());
		cv.put("TIME_TO", happyHour.getTimeTo());

		int rowCount = 0;
		if (happyHour.getId() != null) {
			rowCount = db.update("HAPPY_HOURS", cv, "ID=?",
					new String[] { happyHour.getId().toString() });
		}
		if (rowCount <= 0) {
			db.insertOrThrow("HAPPY_HOURS", null, cv);
		}
	}

	public void deleteHappyHoursViaId(long happyHoursId) {
		db.delete("HAPPY_HOURS", "ID=?",
				new String[] { String.valueOf(happyHoursId) });
	}

	/**
	 * Returns null when the cursor has no ID column; every query in this class selects all
	 * columns.
	 */
	private HappyHours fillHappyHoursFromCursor(Cursor cursor) {
		if (cursor.getColumnIndex("ID") < 0) {
			return null;
		}

		HappyHours result = new HappyHours();
		result.setId(cursor.getLong(cursor.getColumnIndex("ID")));
		result.setCashdeskId(cursor.getLong(cursor
				.getColumnIndex("CASHDESK_ID")));
		result.setDayOfWeek(cursor.getInt(cursor.getColumnIndex("DAY_OF_WEEK")));
		result.setTimeFrom(cursor.getString(cursor.getColumnIndex("TIME_FROM")));
		result.setTimeTo(cursor.getString(cursor.getColumnIndex("TIME_TO")));

		return result;
	}

	// ////////////////////////////////////////////////////
	// INNER CLASS //
	// ////////////////////////////////////////////////////

	public static class LocalHappyHours extends HappyHours {
		private static final long serialVersionUID = 1L;

		private int timeFromInSec;
		private int timeToInSec;

		public LocalHappyHours() {
			super();
		}

		/**
		 * Copies the fields and precomputes both times in seconds, so matching needs no string
		 * parsing on each lookup.
		 */
		public LocalHappyHours(HappyHours hh) {
			setId(hh.getId());
			setCashdeskId(hh.getCashdeskId());
			setDayOfWeek(hh.getDayOfWeek());
			setTimeFrom(hh.getTimeFrom());
			setTimeTo(hh.getTimeTo());
			
			setTimeFromInSec(timeToSec(hh.getTimeFrom()));
			setTimeToInSec(timeToSec(hh.getTimeTo()));
		}

		public int getTimeFromInSec() {
			return timeFromInSec;
		}

		public void setTimeFromInSec(int timeFromInSec) {
			this.timeFromInSec = timeFromInSec;
		}

		public int getTimeToInSec() {
			return timeToInSec;
		}

		public void setTimeToInSec(int timeToInSec) {
			this.timeToInSec = timeToInSec;
		}

		/**
		 * Accepts H:M or H:M:S with optional spaces around the parts, so "09:30" gives 34200 and
		 * "9:30:15" gives 34215. Null gives -1, and any other number of parts gives -1 and logs a
		 * warning. A non-numeric part throws NumberFormatException. As a start time, -1 lets every
		 * moment pass the lower bound; as an end time, it lets none match.
		 */
		public static int timeToSec(String time) {
			int result = -1;
			if (time != null) {
				String[] timeChunks = time.trim().split("[:]");
				if (timeChunks.length == 2) {
					result = Integer.valueOf(timeChunks[0].trim()) * 60 * 60;
					result += Integer.valueOf(timeChunks[1].trim()) * 60;
				} else if (timeChunks.length == 3) {
					result = Integer.valueOf(timeChunks[0].trim()) * 60 * 60;
					result += Integer.valueOf(timeChunks[1].trim()) * 60;
					result += Integer.valueOf(timeChunks[2].trim());
				} else {
					Logger logger = LoggerFactory.getLogger(HappyHoursProvider.class);
					logger.warn("Unknown time format at parameter '" + time + "'.");
				}
			}
			return result;
		}

		/**
		 * Maps 1 to 7 (Monday to Sunday) to Calendar constants; any other value gives -1.
		 */
		public static int happyHoursDayOfWeekToCalendarDayOfWeek(int day) {
			int result = -1;
			switch (day) {
			case 1:
				result = Calendar.MONDAY;
				break;
			case 2:
				result = Calendar.TUESDAY;
				break;
			case 3:
				result = Calendar.WEDNESDAY;
				break;
			case 4:
				result = Calendar.THURSDAY;
				break;
			case 5:
				result = Calendar.FRIDAY;
				break;
			case 6:
				result = Calendar.SATURDAY;
				break;
			case 7:
				result = Calendar.SUNDAY;
			}
			return result;
		}

		/**
		 * Performs the inverse mapping, so Calendar.SUNDAY gives 7 and Calendar.MONDAY gives 1. An
		 * unknown value gives -1, which no entry with a day from 1 to 7 equals.
		 */
		public static int calendarDayOfWeekToHappyHoursDayOfWeek(int day) {
			int result = -1;
			switch (day) {
			case Calendar.MONDAY:
				result = 1;
				break;
			case Calendar.TUESDAY:
				result = 2;
				break;
			case Calendar.WEDNESDAY:
				result = 3;
				break;
			case Calendar.THURSDAY:
				result = 4;
				break;
			case Calendar.FRIDAY:
				result = 5;
				break;
			case Calendar.SATURDAY:
				result = 6;
				break;
			case Calendar.SUNDAY:
				result = 7;
			}
			return result;
		}

	}

}
