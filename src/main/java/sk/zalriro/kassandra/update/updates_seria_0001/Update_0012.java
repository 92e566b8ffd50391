/*
 * Adds three Denné menu columns to PLU: a boolean flag and two nullable text times. SQLite's ADD
 * COLUMN needs a default for a not null column, so existing rows get false.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import sk.zalriro.kassandra.update.base.Update;

/**
 * Aktualizácia č. 12
 * Rozšírenie tabuľky PLU o polia pre Denné menu
 */
public class Update_0012 extends Update {

    @Override
    public void update() throws Exception {

        db.execSQL("PRAGMA foreign_keys=OFF");

        db.execSQL("alter table PLU add column PLU_DM boolean default false not null");
        db.execSQL("alter table PLU add column PLU_DM_TIME_FROM text null");
        db.execSQL("alter table PLU add column PLU_DM_TIME_TO text null");

        db.execSQL("PRAGMA foreign_keys=ON");
    }
}
