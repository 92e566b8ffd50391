/*
 * Rebuilds the OPENED_BILL_ITEM table under a new column list. It renames the existing table
 * aside, creates the new one, copies the rows across and drops the old copy. Every copied row
 * keeps its IDs, name, note, quantity, price and foreign keys. DPH_ID and USER_ID start as null,
 * ORDER_NUMBER as 99, CANCELED as 0, and LAST_QUANTITY_INCREMENT takes its default 0. The steps
 * must run in this order, since the insert reads from the renamed table before it is dropped.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import sk.zalriro.kassandra.update.base.Update;

/**
 * Aktualizácia č. 7
 * Rozšírenie OPENED_BILL_ITEM - pridaná DPH_ID
 */
public class Update_0007 extends Update {
    @Override
    public void update() throws Exception {
        
        // Foreign key checks are turned off so the rename, copy and drop are not checked against
        // references while two versions of the table exist.
        db.execSQL("PRAGMA foreign_keys=OFF");
        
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
        
        // ORDER_NUMBER is declared not null without a default, so the select has to supply a
        // value, and every existing item gets 99.
        db.execSQL("insert into OPENED_BILL_ITEM (ID, OPENED_BILL_ID, NAME, NOTE, PLU_ID, DPH_ID, COURSE_ID, QUANTITY, UNIT_PRICE, BLUE_GASTRO_OPENED_BILL_ITEM_ID, BLUE_GASTRO_OPENED_BILL_ITEM_ORDER, CASHDESK_ID, USER_ID, ORDER_NUMBER, CANCELED) select ID, OPENED_BILL_ID, NAME, NOTE, PLU_ID, null, COURSE_ID, QUANTITY, UNIT_PRICE, BLUE_GASTRO_OPENED_BILL_ITEM_ID, BLUE_GASTRO_OPENED_BILL_ITEM_ORDER, CASHDESK_ID, null, 99, 0 from OPENED_BILL_ITEM_OLD" );
        db.execSQL("drop table OPENED_BILL_ITEM_OLD");

        // The renamed table took its indexes with it and the drop removed them, so this index name
        // is free to be created again on the new table.
        db.execSQL("create index IDX_OPENED_BILL_ITEM_CASHDESK_ID on OPENED_BILL_ITEM (CASHDESK_ID)");        
        
        db.execSQL("PRAGMA foreign_keys=ON");
    }
}
