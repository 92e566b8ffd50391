/*
 * Rebuilds PLU_CATEGORY with three new columns by renaming the old table, creating the new one,
 * copying the rows and dropping the old table, all with foreign key enforcement off. The new
 * columns are a nullable COURSE_ID with a foreign key to COURSE and an index, plus ALLOWED and
 * DELETED.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import sk.zalriro.kassandra.update.base.Update;

public class Update_0020 extends Update{

	@Override
	public void update() throws Exception {
		db.execSQL("PRAGMA foreign_keys=OFF");
		db.execSQL("alter table PLU_CATEGORY rename to PLU_CATEGORY_OLD");
		
		StringBuilder sql = new StringBuilder();
		sql.append("create table PLU_CATEGORY (");
		sql.append("    ID bigint not null primary key,");
		sql.append("    SHORT_NAME text null,");
		sql.append("    NAME text not null,");
		sql.append("    NUMBER integer null,");
		sql.append("    ORDER_NUMBER integer not null,");
		sql.append("    BACKGROUND_COLOR text default '94B6D8' not null,");
		sql.append("    COURSE_ID bigint null,");
		sql.append("    ALLOWED boolean default true not null,");
		sql.append("    DELETED boolean default false not null,");
		sql.append("    constraint FKEY_PLUCAT_COURSEID foreign key (COURSE_ID) references COURSE (ID)");
		sql.append(")");
		db.execSQL(sql.toString());

		// Every copied row gets the literals 1 for ALLOWED and 0 for DELETED. COURSE_ID is not
		// listed, so it is NULL in each copied row. The old table must hold all six source
		// columns.
		db.execSQL("insert into PLU_CATEGORY (ID, SHORT_NAME, NAME, NUMBER, ORDER_NUMBER, BACKGROUND_COLOR, ALLOWED, DELETED) select ID, SHORT_NAME, NAME, NUMBER, ORDER_NUMBER, BACKGROUND_COLOR, 1, 0 from PLU_CATEGORY_OLD");
		
		db.execSQL("drop table PLU_CATEGORY_OLD");
		
		db.execSQL("create index IDX_PLUCAT_COURSEID on PLU_CATEGORY (COURSE_ID)");
		db.execSQL("PRAGMA foreign_keys=ON");
	}

}
