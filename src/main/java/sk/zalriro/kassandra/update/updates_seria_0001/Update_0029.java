/*
 * Adds a nullable UNIT_PRICE_2 column to PLU and creates the HAPPY_HOURS table, whose rows hold a
 * day of week and a text time range per cash desk, tied to CASHDESK by a foreign key.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import sk.zalriro.kassandra.update.base.Update;

public class Update_0029 extends Update {

	@Override
	public void update() throws Exception {
		db.execSQL("alter table PLU add column UNIT_PRICE_2 real null");
		
		StringBuilder sql = new StringBuilder();
		sql.append("create table HAPPY_HOURS (");
		sql.append("    ID bigint not null primary key,");
		sql.append("    CASHDESK_ID bigint not null,");
		sql.append("    DAY_OF_WEEK integer not null,");
		sql.append("    TIME_FROM text not null,");
		sql.append("    TIME_TO text not null,");
		sql.append("    constraint FKEY_HAPHOU_CASHDESK_ID foreign key (CASHDESK_ID) references CASHDESK (ID)");
		sql.append(")");
		db.execSQL(sql.toString());
		// SQLite does not index foreign key columns by itself, so lookups by cash desk need this
		// index.
		db.execSQL("create index IDX_HAPHOU_CASHDESK_ID on HAPPY_HOURS (CASHDESK_ID)");
	}
}
