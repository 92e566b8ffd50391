/*
 * Adds a nullable datetime column DATE_DM_REALIZATION to PLU, so existing rows start with null,
 * with foreign key enforcement switched off only around the change.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import sk.zalriro.kassandra.update.base.Update;

/**
 * Aktualizácia č. 13
 * Pridanie stĺpca DATE_DM_REALIZATION do PLU
 */
public class Update_0013 extends Update {

    @Override
    public void update() throws Exception {
        db.execSQL("PRAGMA foreign_keys=OFF");

        db.execSQL("alter table PLU add column DATE_DM_REALIZATION datetime null");

        db.execSQL("PRAGMA foreign_keys=ON");
    }
}
