/*
 * Creates the NOTE table with an id, a text, an integer type and a KATEGORIA_ID.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import sk.zalriro.kassandra.update.base.Update;

/**
 * Aktualizácia č. 15
 * Vytvorenie tabuľky NOTE
 */
public class Update_0015  extends Update {

    @Override
    public void update() throws Exception {

        db.execSQL("PRAGMA foreign_keys=OFF");

        StringBuilder createQuery = new StringBuilder();

        // Only ID is not null, and the table has no primary key, foreign key or index, so
        // duplicate IDs and any KATEGORIA_ID value are accepted.
        createQuery.append("create table NOTE (");
        createQuery.append("    ID bigint not null, ");
        createQuery.append("    TEXT text null, ");
        createQuery.append("    TYPE integer null, ");
        createQuery.append("    KATEGORIA_ID bigint null ");
        createQuery.append(")");

        db.execSQL(createQuery.toString());

        db.execSQL("PRAGMA foreign_keys=ON");
    }
}
