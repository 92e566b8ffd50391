/*
 * Repeats the rebuild of OPENED_BILL_ITEM done by Update_0007 with the same column list: rename
 * the current table aside, create it anew, copy the rows and drop the old copy. Only the columns
 * read from the old table carry over. DPH_ID and USER_ID come back as null, ORDER_NUMBER as 99 and
 * CANCELED as 0 for every row, and LAST_QUANTITY_INCREMENT falls back to 0, whatever those columns
 * held before.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import sk.zalriro.kassandra.update.base.Update;

/**
 * Aktualizácia č. 8
 * Opätovné vytvorenie OPENED_BILL_ITEM so stĺpcom DPH_ID
 */
public class Update_0008 extends Update {
    @Override
    public void update() throws Exception {

        // With foreign key enforcement off, dropping OPENED_BILL_ITEM_OLD and copying rows do not
        // run reference checks against OPENED_BILL, PLU, USER, CASHDESK or COURSE.
        db.execSQL("PRAGMA foreign_keys=OFF");

        // The rename frees the name OPENED_BILL_ITEM for the create below, and a failure here
        // stops the update before any data is copied.
        db.execSQL("alter table OPENED_BILL_ITEM rename to OPENED_BILL_ITEM_OLD");

        StringBuilder sqlCreateCommand = new StringBuilder();
        sqlCreateCommand.append("create table OPENED_BILL_ITEM (");
        sqlCreateCommand.append("    ID bigint not null primary key,");
        sqlCreateCommand.append("    OPENED_BILL_ID bigint not null,");
        sqlCreateCommand.append("    NAME text not null,");
        sqlCreateCommand.append("    NOTE text null,");
        sqlCreateCommand.append("    PLU_ID bigint not null,");
        sqlCreateCommand.append("    DPH_ID bigint null,");
        sqlCreateCommand.append("    COURSE_ID bigint null,");
        sqlCreateCommand.append("    QUANTITY numeric(10,3) not null,");
        sqlCreateCommand.append("    LAST_QUANTITY_INCREMENT numeric(10,3) default 0 not null,");
        sqlCreateCommand.append("    UNIT_PRICE numeric(10,2) not null,");
        sqlCreateCommand.append("    BLUE_GASTRO_OPENED_BILL_ITEM_ID bigint null,");
        sqlCreateCommand.append("    BLUE_GASTRO_OPENED_BILL_ITEM_ORDER integer null,");
        sqlCreateCommand.append("    CASHDESK_ID integer not null,");
        sqlCreateCommand.append("    USER_ID bigint null,");
        sqlCreateCommand.append("    ORDER_NUMBER int not null,");
        sqlCreateCommand.append("    CANCELED boolean default false not null,");
        sqlCreateCommand.append("    constraint FKEY_OPBIIT_OPENED_BILL_ID foreign key (OPENED_BILL_ID) references OPENED_BILL (ID),");
        sqlCreateCommand.append("    constraint FKEY_OPBIIT_PLU_ID foreign key (PLU_ID) references PLU (ID),");
        sqlCreateCommand.append("    constraint FKEY_OPBIIT_USER_ID foreign key (USER_ID) references USER (ID),");
        sqlCreateCommand.append("    constraint FKEY_OPBIIT_CASHDESK_ID foreign key (CASHDESK_ID) references CASHDESK (ID),");
        sqlCreateCommand.append("    constraint FKEY_OPBIIT_COURSE_ID foreign key (COURSE_ID) references COURSE (ID)");
        sqlCreateCommand.append(")");
        db.execSQL(sqlCreateCommand.toString());

        db.execSQL("insert into OPENED_BILL_ITEM (ID, OPENED_BILL_ID, NAME, NOTE, PLU_ID, DPH_ID, COURSE_ID, QUANTITY, UNIT_PRICE, BLUE_GASTRO_OPENED_BILL_ITEM_ID, BLUE_GASTRO_OPENED_BILL_ITEM_ORDER, CASHDESK_ID, USER_ID, ORDER_NUMBER, CANCELED) select ID, OPENED_BILL_ID, NAME, NOTE, PLU_ID, null, COURSE_ID, QUANTITY, UNIT_PRICE, BLUE_GASTRO_OPENED_BILL_ITEM_ID, BLUE_GASTRO_OPENED_BILL_ITEM_ORDER, CASHDESK_ID, null, 99, 0 from OPENED_BILL_ITEM_OLD" );
        db.execSQL("drop table OPENED_BILL_ITEM_OLD");

        // The old index went away with the dropped table, so creating it again under the same name
        // does not clash.
        db.execSQL("create index IDX_OPENED_BILL_ITEM_CASHDESK_ID on OPENED_BILL_ITEM (CASHDESK_ID)");

        db.execSQL("PRAGMA foreign_keys=ON");
    }
}
