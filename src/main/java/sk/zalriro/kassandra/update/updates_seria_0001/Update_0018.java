/*
 * Adds a not null boolean STORED_WITHOUT_ORDERING to OPENED_BILL. SQLite requires a default for
 * such an added column, so every existing bill gets false.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import sk.zalriro.kassandra.update.base.Update;

/**
 * Aktualizácia č. 18
 * Pridanie stĺpca STORED_WITHOUT_ORDERING do OPENED_BILL
 */
public class Update_0018 extends Update {

    @Override
    public void update() throws Exception {

        db.execSQL("PRAGMA foreign_keys=OFF");

        db.execSQL("alter table OPENED_BILL add column STORED_WITHOUT_ORDERING boolean default false not null");

        db.execSQL("PRAGMA foreign_keys=ON");
    }
}
