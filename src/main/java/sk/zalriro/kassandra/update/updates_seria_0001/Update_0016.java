/*
 * Adds a nullable datetime column LAST_VISIT_TABLE to OPENED_BILL; existing bills start with null,
 * since the column has no default.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import sk.zalriro.kassandra.update.base.Update;

/**
 * Aktualizácia č. 16
 * Pridanie stĺpca LAST_VISIT_TABLE do OPENED_BILL
 */
public class Update_0016 extends Update {

    @Override
    public void update() throws Exception {

        db.execSQL("PRAGMA foreign_keys=OFF");

        db.execSQL("alter table OPENED_BILL add column LAST_VISIT_TABLE datetime null");

        db.execSQL("PRAGMA foreign_keys=ON");
    }
}
