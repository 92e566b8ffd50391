/*
 * Adds a nullable CODE column to COURSE and fills it from each course's name.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import sk.zalriro.kassandra.update.base.Update;

/**
 * Aktualizácia č. 19
 * Pridanie stĺpca CODE do COURSE
 */
public class Update_0019 extends Update {

    @Override
    public void update() throws Exception {

        db.execSQL("PRAGMA foreign_keys=OFF");

        db.execSQL("alter table COURSE add column CODE text null");
        // substr from position 0 yields at most five characters, so a NAME of ' Polievka ' gives
        // 'Polie'. A null NAME leaves CODE null.
        db.execSQL("update COURSE set CODE=trim(substr(trim(NAME),0,6))");
        
        db.execSQL("PRAGMA foreign_keys=ON");
    }
}
