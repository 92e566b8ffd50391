package sk.zalriro.kassandra.update.updates_seria_0001;

import sk.zalriro.kassandra.update.base.Update;

/**
 * Aktualizácia č. 14
 * Rozšírenie tabuľky PLU o celočíselné polia intervalu pre Denné menu.
 */
public class Update_0014 extends Update {

    @Override
    public void update() throws Exception {

        db.execSQL("PRAGMA foreign_keys=OFF");

        // Integer columns beside the text ones from update 12. Existing rows get null, and nothing
        // is converted from the text columns.
        db.execSQL("alter table PLU add column PLU_DM_INT_TIME_FROM integer null");
        db.execSQL("alter table PLU add column PLU_DM_INT_TIME_TO integer null");

        db.execSQL("PRAGMA foreign_keys=ON");
    }
}
