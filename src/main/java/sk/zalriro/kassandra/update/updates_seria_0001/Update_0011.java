/*
 * Creates COURSE_PLU_CATEGORY, a link table that pairs a COURSE row with a PLU_CATEGORY row, with
 * an index on each side.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import sk.zalriro.kassandra.update.base.Update;

/**
 * Aktualizácia č. 11
 * Pridaná tabuľka COURSE_PLU_CATEGORY pre priradenie chodu ku kategórii tovaru
 */
public class Update_0011 extends Update {
    @Override
    public void update() throws Exception {

        db.execSQL("PRAGMA foreign_keys=OFF");

        StringBuilder createQuery = new StringBuilder();
        
        // Neither column is a key, so the same pair can be stored twice. Both columns are not null
        // and are checked against their parent tables once foreign keys are on.
        createQuery.append("create table COURSE_PLU_CATEGORY (");
        createQuery.append("    COURSE_ID bigint not null, ");
        createQuery.append("    PLU_CATEGORY_ID bigint not null, ");
        createQuery.append("    constraint FKEY_COUPLUCAT_COURSE_ID foreign key (COURSE_ID) references COURSE (ID), ");
        createQuery.append("    constraint FKEY_COUPLUCAT_PLU_CATEGORY_ID foreign key (PLU_CATEGORY_ID) references PLU_CATEGORY (ID)");        
        createQuery.append(")");
        
        db.execSQL(createQuery.toString());
        
        // Separate indexes serve lookups from either side of the link.
        db.execSQL("create index IDX_COUPLUCAT_COURSE_ID on COURSE_PLU_CATEGORY (COURSE_ID)");
        db.execSQL("create index IDX_COUPLUCAT_PLU_CATEGORY_ID on COURSE_PLU_CATEGORY (PLU_CATEGORY_ID)");        
        
        db.execSQL("PRAGMA foreign_keys=ON");        
    }
}
