/*
 * Creates the EXTERNAL_MESSAGE table, with an ID primary key and nullable creation time, title,
 * subtitle and message columns, and adds its ID row to SEQUENCE with a starting value of 0.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import sk.zalriro.kassandra.update.base.Update;

public class Update_0031 extends Update {

	@Override
	public void update() throws Exception {
		StringBuilder sql = new StringBuilder();
		sql.append("create table EXTERNAL_MESSAGE (");
		sql.append("    ID bigint not null primary key,");
		sql.append("    CREATED datetime null,");
		sql.append("    TITLE text null,");
		sql.append("    SUBTITLE text null,");
		sql.append("    MESSAGE text null");
		sql.append(")");
		db.execSQL(sql.toString());
		db.execSQL("insert into SEQUENCE (TABLE_NAME, COLUMN_NAME, SEQ_VALUE) values ('EXTERNAL_MESSAGE', 'ID', 0)");
	}
}
