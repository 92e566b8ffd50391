/*
 * Creates USER_ENABLED_FUNCS, which pairs a user id with a function name held as text. The table
 * has no key and no foreign key, so duplicate pairs are not rejected.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import sk.zalriro.kassandra.update.base.Update;

/**
 * Aktualizácia č. 10
 * Create tabuľky USER_ENABLED_FUNCS
 */
public class Update_0010 extends Update {

    @Override
    public void update() throws Exception {

        StringBuilder createQuery = new StringBuilder();

        createQuery.append("create table USER_ENABLED_FUNCS (");
        createQuery.append("    USER_ID bigint not null,");
        createQuery.append("    ENABLED_FUNC text not null");
        createQuery.append(")");

        db.execSQL(createQuery.toString());
    }
}
