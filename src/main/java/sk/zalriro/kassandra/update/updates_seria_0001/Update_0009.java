/*
 * Adds a nullable TABLE_ORDER_NUMBER to OPENED_BILL and numbers the bills of each table from 1
 * upward in ID order.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import android.content.ContentValues;
import android.database.Cursor;

import sk.zalriro.kassandra.update.base.Update;

/**
 * Aktualizácia č. 9
 * Pridanie stĺpca TABLE_ORDER_NUMBER do OPENED_BILL.
 * Do tohto stĺpca vložiť číslo po stole stupajní od 1.
 */
public class Update_0009 extends Update {
    @Override
    public void update() throws Exception {

        db.execSQL("alter table OPENED_BILL add TABLE_ORDER_NUMBER integer null;");

        // Ordering by TABLE_ON_AREA_ID and then ID keeps each table's bills together, so a change
        // of table id is enough to restart the count. Rows without a table sort first, are skipped
        // and keep a null number.
        Cursor cur = db.rawQuery("select * from OPENED_BILL order by TABLE_ON_AREA_ID, ID", null);

        try {
            cur.moveToFirst();

            int pocet=1;

            long lastTableId = -1;

            ContentValues cv = new ContentValues();

            while (!cur.isAfterLast()) {
                if (!cur.isNull(cur.getColumnIndex("TABLE_ON_AREA_ID"))) {
                    long id = cur.getLong(cur.getColumnIndex("ID"));
                    long tableId = cur.getLong(cur.getColumnIndex("TABLE_ON_AREA_ID"));

                    // Example: bills (table 5, ID 10), (table 5, ID 12) and (table 7, ID 11) get
                    // 1, 2 and 1.
                    if (tableId != lastTableId)
                        pocet = 1;

                    lastTableId = tableId;

                    cv.clear();
                    cv.put("TABLE_ORDER_NUMBER", pocet++);

                    db.update("OPENED_BILL", cv, "ID=?", new String[] {String.valueOf(id)});
                }

                cur.moveToNext();
            }

        } finally {
            if (cur != null) cur.close();
        }

    }
}
