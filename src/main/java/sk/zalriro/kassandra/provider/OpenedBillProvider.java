/*
 * Stores opened bills (table OPENED_BILL) and their items (OPENED_BILL_ITEM) in SQLite through one
 * shared instance that keeps a single writable database handle. Every method that writes, and the
 * unsynchronized-id query, locks synobj1 and runs inside a database transaction, so a failure
 * rolls the whole step back. storeOpenedBill is the central write path: it inserts or updates the
 * header, gives new rows ids from SequenceUtils, numbers new items and removes items that are no
 * longer on the bill. The read methods rebuild model objects through readOpenedBillFromCursor and
 * readOpenedBillItemFromCursor. Callers obtain the instance through getInstance, which also
 * reopens the database after close().
 */
package sk.zalriro.kassandra.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.model.Area;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.OpenedBillItem;
import sk.zalriro.kassandra.model.TableOnArea;
import sk.zalriro.kassandra.provider.base.Provider;
import sk.zalriro.kassandra.util.AccountingUtils;
import sk.zalriro.kassandra.util.DatabaseHelper;
import sk.zalriro.kassandra.util.SequenceUtils;
import sk.zalriro.kassandra.util.TableOrderComparator;

/**
 * Provider layer for accessing opened bills
 */
public class OpenedBillProvider extends Provider {
    /**
     * Synchronization object
     */
    private volatile Object synobj1 = new Object();

    /**
     * The single shared instance. The first getInstance call creates it, and later calls reuse it.
     */
    private static OpenedBillProvider openedBillProvider = null;

    /**
     * Area and table lookups used by generateNewBillName. getInstance rebuilds this helper
     * whenever it reopens the database, so the helper never keeps a closed handle.
     */
    private AreaAndTableProvider areaAndTableProvider;

    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Step between order numbers assigned automatically to items. getItemMaximumOrderNumber rounds
     * down to a multiple of this value, so new items receive 10, 20, 30 and so on.
     */
    public static final int ORDER_NUMBER_INCREMENT = 10;

    /**
     * Shares this provider's database handle and is recreated together with it in getInstance.
     */
    private HappyHoursProvider happyHoursProvider;

    /**
     * Only getInstance calls this constructor. Both helper providers receive the same db, so all
     * three work on one connection and take part in the same transactions.
     */
    private OpenedBillProvider(SQLiteDatabase db) {
        super(db);
        areaAndTableProvider = new AreaAndTableProvider(db);
        happyHoursProvider = new HappyHoursProvider(db);
    }

    /**
     * Sets db to null after closing it. Every other method uses db directly, so getInstance must
     * be called again before further use; that call opens a new database and rebuilds the helpers.
     */
    public void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    /**
     * The application context is used so that the long-lived singleton keeps no reference to the
     * caller's Context.
     */
    public static final OpenedBillProvider getInstance(Context context) {
        if (openedBillProvider == null) {
            openedBillProvider = new OpenedBillProvider(new DatabaseHelper(context.getApplicationContext()).getWritableDatabase());
        }
        // Handles a handle that close() set to null, or one that was closed elsewhere. A new
        // database is opened and both helper providers are replaced, so they do not keep the dead
        // handle.
        if (openedBillProvider.db == null || !openedBillProvider.db.isOpen()) {
            openedBillProvider.db = new DatabaseHelper(context.getApplicationContext()).getWritableDatabase();
            openedBillProvider.areaAndTableProvider = new AreaAndTableProvider(openedBillProvider.db);
            openedBillProvider.happyHoursProvider = new HappyHoursProvider(openedBillProvider.db);
        }
        return openedBillProvider;
    }

    /**
     * Returns the helper bound to the current database. After getInstance reopens the database,
     * earlier references to the helper are stale.
     */
    public HappyHoursProvider getHappyHoursProvider() {
        return happyHoursProvider;
    }

    /**
     * Method does cancel all bill items in open bill. 
     * Synchronized bill set with status to nonSynchronized.
     * @param openedBill
     */
    public void cancelOpenedBill(OpenedBill openedBill, long signedUserId) {
        // Does nothing for a bill that was never stored (null id). Both flags are reset to false,
        // so the canceled bill again matches the SYNCHRONIZED_BILL=0 and STORED_WITHOUT_ORDERING=0
        // filter used by getUnsynchronizedOpenedBillIds and getUnsynchrozedBillsCounter.
        synchronized (synobj1) {
            if (openedBill.getId() != null) {
                db.beginTransaction();
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("CANCELED", true);
                    cv.put("SYNCHRONIZED_BILL", false);
                    cv.put("STORED_WITHOUT_ORDERING", false);
                    cv.put("LAST_CHANGE", new Date().getTime());
                    db.update("OPENED_BILL", cv, "ID=?", new String[] { openedBill.getId().toString() });
                    // The same ContentValues object is reused for the item update, so it must be
                    // cleared. Otherwise the header columns would be written into OPENED_BILL_ITEM
                    // as well.
                    cv.clear();
                    cv.put("CANCEL_USER_ID", signedUserId);
                    cv.put("CANCELED_AT", new Date().getTime());
                    cv.put("CANCELED", true);
                    // Only items that are not canceled yet (CANCELED='0') receive this user and
                    // time. Items canceled earlier keep their original cancel user and timestamp.
                    db.update("OPENED_BILL_ITEM", cv, "OPENED_BILL_ID=? and CANCELED=?", new String[] { openedBill.getId().toString(), "0" });
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * Rewrite last visit table value in the openedBill
     */
    public void updateLastVisitTable(long openedBillId, Date lastVisit) {
        synchronized (synobj1) {
            db.beginTransaction();
            try {
                ContentValues cv = new ContentValues();
                // A null date stores SQL NULL, which readOpenedBillFromCursor turns back into a
                // null lastVisitTable.
                cv.put("LAST_VISIT_TABLE", lastVisit != null ? lastVisit.getTime() : null);
                db.update("OPENED_BILL", cv, "ID=?", new String[] {String.valueOf(openedBillId)});
                db.setTransactionSuccessful();
            }
            finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Set transactionId to this bill
     * @param openedBillId
     * @param transactionId
     */
    public void updateTransactionId(long openedBillId, Long transactionId) {
        synchronized (synobj1) {
            db.beginTransaction();
            try {
                ContentValues cv = new ContentValues();
                if (transactionId != null) {
                    cv.put("TRANSACTION_ID", transactionId);
                }
                else {
                    // A null transactionId clears the stored value instead of leaving the previous
                    // one in place.
                    cv.putNull("TRANSACTION_ID");
                }
                db.update("OPENED_BILL", cv, "ID=?", new String[] {String.valueOf(openedBillId)});
                db.setTransactionSuccessful();
            }
            finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Method sets the flag that the bill was accepted by another device and should by removed from this database.
     * @param openedBillId
     * @param value if the flag is set to true
     */
    public void updateFlagWasMovedToOtherDevice(long openedBillId, boolean value) {
        synchronized (synobj1) {
            db.beginTransaction();
            try {
                ContentValues cv = new ContentValues();
                // listOpenedBillOnlyHeaders filters on FLAG_WAS_MOVED_TO_OTHER_DEVICE=0, so
                // setting the flag to true hides the bill from those lists while its rows stay in
                // the database.
                cv.put("FLAG_WAS_MOVED_TO_OTHER_DEVICE", value);
                db.update("OPENED_BILL", cv, "ID=?", new String[] {String.valueOf(openedBillId)});
                db.setTransactionSuccessful();
            }
            finally {
                db.endTransaction();
            }
        }
        
    }

    /**
     * Delete opened bill with itemes
     * @param id
     */
    public void deleteOpenedBill(long id) {
        synchronized (synobj1) {
            getOpenedBill(id);
            db.beginTransaction();
            try {
                String sBillId = String.valueOf(id);
                // Items are deleted before the header. Both deletes run in one transaction, so
                // either the bill and all its items disappear together or nothing changes.
                db.delete("OPENED_BILL_ITEM", "OPENED_BILL_ID=?", new String[] { sBillId });
                db.delete("OPENED_BILL", "ID=?", new String[] { sBillId });

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Changes only the header USER_ID, which listOpenedBillOnlyHeaders filters on. Each item keeps
     * its own USER_ID.
     */
    public void updateOwnerForOpenedBill(long billId, long signedUserId) {
        synchronized(synobj1) {
            db.beginTransaction();
            try {
                ContentValues cv = new ContentValues();
                cv.put("USER_ID", signedUserId);
                db.update("OPENED_BILL", cv, "ID=?", new String[] {String.valueOf(billId)});
                db.setTransactionSuccessful();
            }
            finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Returns the highest item order number of the stored bill, rounded down to a multiple of
     * ORDER_NUMBER_INCREMENT. It returns 0 for an unsaved bill or one with no stored row. When the
     * passed bill differs from the loaded one according to OpenedBill.equals, the in-memory items
     * also count. Example: the largest order number among stored and in-memory items is 37; 37 -
     * 37 % 10 gives 30, and the next new item in storeOpenedBill gets 40.
     */
    private int getItemMaximumOrderNumber(OpenedBill openedBill) {
        int orderNumber = 0;
        if (openedBill.getId() == null) return 0;
        OpenedBill oldOpenedBill = getOpenedBill(openedBill.getId());
        if (oldOpenedBill != null) {
            for(OpenedBillItem obi : oldOpenedBill.getItems()) {
                if (obi.getOrderNumber() != null && obi.getOrderNumber() > orderNumber) {
                    orderNumber = obi.getOrderNumber();
                }
            }
            if (!oldOpenedBill.equals(openedBill)) {
                // The items maximum is from notSavedBill
                for (OpenedBillItem obi : openedBill.getItems()) {
                    if (obi.getOrderNumber() != null && obi.getOrderNumber() > orderNumber) {
                        orderNumber = obi.getOrderNumber();
                    }
                }
            }
        }
        orderNumber = orderNumber - (orderNumber % ORDER_NUMBER_INCREMENT);
        return orderNumber;
    }

    /**
     * Linear search by id that returns null when no item matches. Items loaded from the database
     * always carry an id, because readOpenedBillItemFromCursor sets it from getLong.
     */
    private OpenedBillItem getOpenedBillItemFromOpenedBill(OpenedBill openedBill, long openedBillItemId) {
        for(OpenedBillItem item : openedBill.getItems()) {
            if (item.getId() == openedBillItemId) return item;
        }
        return null;
    }

    /**
     * Insert OpenedBill to the database without rewriting the flag moved to this device.
     * @param openedBill
     * @param calcIncrement
     */
    public void storeOpenedBill(final OpenedBill openedBill, final boolean calcIncrement) {
        // On update, this overload leaves the stored FLAG_WAS_MOVED_TO_THIS_DEVICE untouched.
        // Locking synobj1 again in the callee is allowed because Java monitors are reentrant.
        synchronized (synobj1) {
            storeOpenedBill(openedBill, calcIncrement, false);
        }
    }

    /**
     * Insert OpenedBill to the database
     * @param openedBill
     */
    public void storeOpenedBill(final OpenedBill openedBill, final boolean calcIncrement, final boolean rewriteFlagMovedToThisDevice) {
        // Writes the header first, then each item, then deletes items that were dropped from the
        // bill, all in one transaction. The bill object receives its new id only after the
        // transaction is marked successful. If an exception occurs, endTransaction rolls
        // everything back and a new bill keeps a null id.
        synchronized (synobj1) {
            db.beginTransaction();
            try {
                // For a new bill this local value is replaced by a sequence value below.
                // openedBill.getId() stays null until the end, which is why oldOpenedBill is null
                // for new bills.
                Long id = openedBill.getId();

                ContentValues cv = new ContentValues();
                cv.put("BLUE_GASTRO_OPENED_BILL_ID", openedBill.getBlueGastroOpenedBillId());
                cv.put("CANCELED", openedBill.isCanceled());
                cv.put("SYNCHRONIZED_BILL", openedBill.isSynchronizedBill());
                cv.put("STORED_WITHOUT_ORDERING", openedBill.isStoredWithoutOrdering());
                cv.put("CASHDESK_ID", openedBill.getCashdeskId());
                cv.put("USER_ID", openedBill.getUserId());
                cv.put("TABLE_ON_AREA_ID", openedBill.getTableId());
                cv.put("NAME", openedBill.getName());
                cv.put("TABLE_ORDER_NUMBER", openedBill.getTableOrderNumber());
                cv.put("NOTE", openedBill.getNote());
                // The BigDecimal sum is stored as a double. readOpenedBillFromCursor converts it
                // back through String.valueOf.
                cv.put("PRICE", openedBill.getPriceSum().doubleValue());
                cv.put("CREATED", openedBill.getCreated().getTime());
                cv.put("LAST_CHANGE", new Date().getTime());
                cv.put("LAST_VISIT_TABLE", openedBill.getLastVisitTable() != null ? openedBill.getLastVisitTable().getTime() : null);
                cv.put("TRANSACTION_ID", openedBill.getTransactionId());
                cv.put("FLAG_WAS_MOVED_TO_OTHER_DEVICE", openedBill.isFlagWasMovedToOtherDevice());
                // When the flag is not put here, an update keeps the stored column value.
                if (rewriteFlagMovedToThisDevice) {
                    cv.put("FLAG_WAS_MOVED_TO_THIS_DEVICE", openedBill.isFlagWasMovedToThisDevice());
                }
                cv.put("RETAIL_SALES_EAN", openedBill.getRetailSalesEan());

                // CONTROL_STRING is never put on this path, so updating a bill keeps the control
                // string it received when it was inserted.
                if (openedBill.getId() != null) {
                    db.update("OPENED_BILL", cv, "ID=?", new String[] { id.toString() });
                }
                else {
                    id = SequenceUtils.nextSequenceValue(db, "OPENED_BILL", "ID");
                    // Generate the control string for bills not coming from BlueGastro
                    if (openedBill.getBlueGastroOpenedBillId() == null) {
                        if (openedBill.getControlString() == null) {
                            try {
                                openedBill.setControlString(AccountingUtils.generateControlString(id, openedBill.getName(), openedBill.getCreated()));
                                cv.put("CONTROL_STRING", openedBill.getControlString());
                            }
                            catch (Exception ex) {
                                logger.error(ex.getMessage(), ex);
                                throw new IllegalStateException(ex.getMessage(), ex);
                            }
                        }
                    }
                    cv.put("ID", id);
                    // insertOrThrow throws on a database error instead of returning -1, so a
                    // failed insert also aborts the transaction.
                    db.insertOrThrow("OPENED_BILL", null, cv);

                }

                // Loaded after the header write, so its header shows the new values while its
                // items are still the ones stored before this call. That is why it serves as the
                // baseline for increments and deletions.
                OpenedBill oldOpenedBill = null;
                if (openedBill.getId() != null)
                    oldOpenedBill = getOpenedBill(openedBill.getId());

                if (openedBill.getItems() != null && openedBill.getItems().size() > 0) {
                    // The base is computed once. Each item without an order number then takes the
                    // next step. Example: with base 30 and items whose order numbers are [null,
                    // 15, null], the stored numbers are 40, 15 and 50.
                    int orderNumber = getItemMaximumOrderNumber(openedBill);
                    Set<Long> existsItems = new HashSet<Long>();
                    for (OpenedBillItem item : openedBill.getItems()) {
                        // Clears the header columns left from the bill write before each item row
                        // is filled.
                        cv.clear();
                        cv.put("OPENED_BILL_ID", id);
                        cv.put("NAME", item.getName());
                        cv.put("NOTE", item.getNote());
                        cv.put("PLU_ID", item.getPluId());
                        cv.put("DPH_ID", item.getDphId());
                        cv.put("COURSE_ID", item.getCourseId());
                        cv.put("CASHDESK_ID", item.getCashdeskId());
                        cv.put("USER_ID", item.getUserId());
                        cv.put("CANCELED", item.isCanceled());
                        cv.put("HALF_PORTION", item.isHalfPortion());
                        cv.put("CREATED", item.getCreated() != null ? item.getCreated().getTime() : null);
                        cv.put("CANCELED_AT", item.getCanceledAt() != null ? item.getCanceledAt().getTime() : null);
                        cv.put("CANCEL_USER_ID", item.getCancelUserId());
                        cv.put("QUANTITY", item.getQuantity().doubleValue());
                        // Stores 0 when increments are not calculated. Otherwise it stores the
                        // item's own value, which the BlueGastro branch below may overwrite for
                        // existing items.
                        cv.put("LAST_QUANTITY_INCREMENT", calcIncrement ? item.getLastQuantityIncrement().doubleValue() : 0);
                        cv.put("UNIT_PRICE", item.getUnitPrice().doubleValue());
                        int orderNumberInt = item.getOrderNumber() != null ? item.getOrderNumber() : (orderNumber += ORDER_NUMBER_INCREMENT);
                        cv.put("ORDER_NUMBER", orderNumberInt);
                        cv.put("BLUE_GASTRO_OPENED_BILL_ITEM_ID", item.getBlueGastroOpenedBillItemId());
                        cv.put("BLUE_GASTRO_OPENED_BILL_ITEM_ORDER", item.getBlueGastroOpenedBillItemOrder());
                        cv.put("BLUE_GASTRO_DISCOUNT_ITEM_ID", item.getBgDiscountBillItemId());
                        cv.put("BLUE_GASTRO_DISCOUNT_TYPE", item.getBgDiscountType());
                        // A new item gets a sequence id and is inserted. The id is written back to
                        // the item at once, and it is recorded in existsItems so that the deletion
                        // pass keeps the row.
                        if (item.getId() == null) {
                            // New item
                            Long newId = SequenceUtils.nextSequenceValue(db, "OPENED_BILL_ITEM", "ID");
                            cv.put("ID", newId);
                            db.insertOrThrow("OPENED_BILL_ITEM", null, cv);
                            existsItems.add(newId);
                            item.setId(newId);
                        }
                        else {
                            // If exists old bill and in opened bill are BlueGastro order items calculate increment
                            if (calcIncrement && oldOpenedBill != null && item.getId() != null && item.getBlueGastroOpenedBillItemId() != null) {
                                OpenedBillItem oldItem = getOpenedBillItemFromOpenedBill(oldOpenedBill, item.getId());
                                BigDecimal increment = item.getQuantity().subtract(BigDecimal.ONE.negate().multiply(oldItem.getLastQuantityIncrement()).add(oldItem.getQuantity()));
                                item.setLastQuantityIncrement(increment);
                                cv.put("LAST_QUANTITY_INCREMENT", increment.doubleValue());
                            }
                            // Existing item
                            db.update("OPENED_BILL_ITEM", cv, "ID=?", new String[] { item.getId().toString() });
                            existsItems.add(item.getId());
                        }
                    }
                    // Remove stored items missing from the bill, and items not sent to the kitchen with zero quantity
                    if (oldOpenedBill != null) {
                        // Re-reads the bill inside the transaction, so its items include the rows
                        // just inserted or updated as well as stale ones.
                        OpenedBill actualOpenedBill = getOpenedBill(id);
                        for(OpenedBillItem item : actualOpenedBill.getItems()) {
                            if (!existsItems.contains(item.getId())
                                    || (item.getBlueGastroOpenedBillItemId() == null && item.getQuantity().compareTo(BigDecimal.ZERO) == 0)) {
                                db.delete("OPENED_BILL_ITEM", "ID=?", new String[] { item.getId().toString() });
                            }
                        }
                    }
                }
                else {
                    // An existing bill saved with an empty or null item list loses all its stored
                    // items.
                    if (openedBill.getId() != null) {
                        if (oldOpenedBill != null && oldOpenedBill.getItems() != null && oldOpenedBill.getItems().size() > 0) {
                            db.delete("OPENED_BILL_ITEM", "OPENED_BILL_ID=?", new String[] { openedBill.getId().toString() });
                        }
                    }
                }

                db.setTransactionSuccessful();
                // Set after setTransactionSuccessful but before endTransaction, so a new bill's
                // object keeps its null id if an exception occurs before this point.
                openedBill.setId(id);
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Maps one OPENED_BILL row to a bill without items. Boolean columns were written from Java
     * booleans and are stored as 1 or 0, hence the == 1 tests. One Calendar is reused, which is
     * harmless because each getTime() returns a new Date.
     */
    private OpenedBill readOpenedBillFromCursor(Cursor cursor) {
        OpenedBill openedBill = new OpenedBill();
        Calendar cal;
        openedBill.setId(cursor.getLong(cursor.getColumnIndexOrThrow("ID")));
        openedBill.setBlueGastroOpenedBillId(cursor.isNull(cursor.getColumnIndexOrThrow("BLUE_GASTRO_OPENED_BILL_ID")) ? null : cursor.getLong(cursor.getColumnIndexOrThrow("BLUE_GASTRO_OPENED_BILL_ID")));
        openedBill.setName(cursor.getString(cursor.getColumnIndexOrThrow("NAME")));
        openedBill.setTableOrderNumber(cursor.isNull(cursor.getColumnIndexOrThrow("TABLE_ORDER_NUMBER")) ? null : cursor.getInt(cursor.getColumnIndexOrThrow("TABLE_ORDER_NUMBER")));
        openedBill.setNote(cursor.getString(cursor.getColumnIndexOrThrow("NOTE")));
        cal = Calendar.getInstance();
        cal.setTimeInMillis(cursor.getLong(cursor.getColumnIndexOrThrow("CREATED")));
        openedBill.setCreated(cal.getTime());
        if (cursor.isNull(cursor.getColumnIndexOrThrow("LAST_CHANGE"))) {
            openedBill.setLastChange(null);
        }
        else {
            cal.setTimeInMillis(cursor.getLong(cursor.getColumnIndexOrThrow("LAST_CHANGE")));
            openedBill.setLastChange(cal.getTime());
        }
        if (cursor.isNull(cursor.getColumnIndexOrThrow("LAST_VISIT_TABLE"))) {
            openedBill.setLastVisitTable(null);
        }
        else {
            cal.setTimeInMillis(cursor.getLong(cursor.getColumnIndexOrThrow("LAST_VISIT_TABLE")));
            openedBill.setLastVisitTable(cal.getTime());
        }
        openedBill.setTableId(cursor.isNull(cursor.getColumnIndexOrThrow("TABLE_ON_AREA_ID")) ? null : cursor.getLong(cursor.getColumnIndexOrThrow("TABLE_ON_AREA_ID")));
        openedBill.setCashdeskId(cursor.isNull(cursor.getColumnIndexOrThrow("CASHDESK_ID")) ? null : cursor.getLong(cursor.getColumnIndexOrThrow("CASHDESK_ID")));
        openedBill.setCanceled(cursor.getInt(cursor.getColumnIndex("CANCELED")) == 1);
        openedBill.setSynchronizedBill(cursor.getInt(cursor.getColumnIndex("SYNCHRONIZED_BILL")) == 1);
        // Converting through String.valueOf(double) keeps the shortest decimal form. For example,
        // a stored 2.3 becomes BigDecimal 2.3 instead of the long binary expansion that new
        // BigDecimal(double) would produce.
        openedBill.setPrice(!cursor.isNull(cursor.getColumnIndexOrThrow("PRICE")) ? new BigDecimal(String.valueOf(cursor.getDouble(cursor.getColumnIndexOrThrow("PRICE")))) : null);
        openedBill.setUserId(!cursor.isNull(cursor.getColumnIndexOrThrow("USER_ID")) ? cursor.getLong(cursor.getColumnIndexOrThrow("USER_ID")) : null);
        openedBill.setStoredWithoutOrdering(cursor.getInt(cursor.getColumnIndex("STORED_WITHOUT_ORDERING")) == 1);
        openedBill.setControlString(cursor.isNull(cursor.getColumnIndex("CONTROL_STRING")) ? null : cursor.getString(cursor.getColumnIndex("CONTROL_STRING")));
        openedBill.setTransactionId(!cursor.isNull(cursor.getColumnIndex("TRANSACTION_ID")) ? cursor.getLong(cursor.getColumnIndex("TRANSACTION_ID")) : null);
        openedBill.setFlagWasMovedToOtherDevice(cursor.getInt(cursor.getColumnIndex("FLAG_WAS_MOVED_TO_OTHER_DEVICE")) == 1);
        openedBill.setFlagWasMovedToThisDevice(cursor.getInt(cursor.getColumnIndex("FLAG_WAS_MOVED_TO_THIS_DEVICE")) == 1);
        openedBill.setRetailSalesEan(cursor.getString(cursor.getColumnIndexOrThrow("RETAIL_SALES_EAN")));
        return openedBill;
    }

    public OpenedBillItem getOpenedBillItem(long id) {
        // The left join matches PLU on both id and cash desk. PLU_CODE is null when no PLU row
        // matches, and readOpenedBillItemFromCursor expects this alias to be present.
        Cursor cursor = db.rawQuery("select A.*, B.CODE as PLU_CODE from OPENED_BILL_ITEM A left join PLU B on A.PLU_ID=B.ID and A.CASHDESK_ID=B.CASHDESK_ID where A.ID=?", new String[] { String.valueOf(id) });
        try {
            cursor.moveToFirst();
            // Returns null when no item has this id.
            if (cursor.isAfterLast()) {
                return null;
            }
            else {
                return readOpenedBillItemFromCursor(cursor);
            }
        }
        finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Loads the header and then appends the items in ORDER_NUMBER order. Each item carries its PLU
     * code from the same join used by getOpenedBillItem.
     */
    public OpenedBill getOpenedBill(long id) {
        OpenedBill openedBill = null;
        Cursor cursor = db.rawQuery("select * from OPENED_BILL where ID=?", new String[] { String.valueOf(id) }); 
        try {
            cursor.moveToFirst();
            // Without a matching header row, openedBill stays null.
            if (!cursor.isAfterLast()) {
                openedBill = readOpenedBillFromCursor(cursor);
            }
        }
        finally {
            if (cursor != null) cursor.close();
            
        }
        cursor = db.rawQuery(
                "select A.*, B.CODE as PLU_CODE from OPENED_BILL_ITEM A left join PLU B on A.PLU_ID=B.ID and A.CASHDESK_ID=B.CASHDESK_ID " +
                "where A.OPENED_BILL_ID=? " + 
                "order by A.ORDER_NUMBER",
                new String[] {String.valueOf(id)}
        );
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                openedBill.getItems().add(readOpenedBillItemFromCursor(cursor));
                cursor.moveToNext();
            }
        }
        finally {
            if (cursor != null) cursor.close();
        }
        return openedBill;
    }

    /**
     * Method returns bill via BGOpenedBill
     * @param bgOpenedBillId
     * @return
     */
    public Long getOpenedBillIdViaBGBillId(long bgOpenedBillId) {
        Long billId = null;
        // Returns the id of the first row whose BlueGastro id matches, or null when no row
        // matches.
        Cursor cursor = db.rawQuery("select ID from OPENED_BILL where BLUE_GASTRO_OPENED_BILL_ID is not null and BLUE_GASTRO_OPENED_BILL_ID=?", new String[] { String.valueOf(bgOpenedBillId) });
        try {
            cursor.moveToFirst();
            if (cursor.isAfterLast() || cursor.isNull(0)) {
                billId = null;
            }
            else {
                billId = cursor.getLong(0); 
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return billId;
    }

    /**
     * Unlike getOpenedBill, this loads only the header and leaves the items list unfilled.
     */
    public OpenedBill getOpenedBillViaBGBillId(long bgOpenedBillId) {
        OpenedBill openedBill = null;
        Cursor cursor = db.rawQuery("select * from OPENED_BILL where BLUE_GASTRO_OPENED_BILL_ID is not null and BLUE_GASTRO_OPENED_BILL_ID=?", new String[] { String.valueOf(bgOpenedBillId) });
        try {
            cursor.moveToFirst();
            if (cursor.isAfterLast() || cursor.isNull(0)) {
                openedBill = null;
            }
            else {
                openedBill = readOpenedBillFromCursor(cursor); 
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return openedBill;
    }

    /**
     * Method make transient object open bill with fill only header.
     * @param id
     * @return
     */
    public OpenedBill getOpenedBillHeader(long id) {
        // Performs the same header read as the first part of getOpenedBill, without the item
        // query, so callers that need no items avoid the join.
        OpenedBill openedBill = null;
        Cursor cursor = db.rawQuery("select * from OPENED_BILL where ID=?", new String[] { String.valueOf(id) }); 
        try {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                openedBill = readOpenedBillFromCursor(cursor);
            }
        }
        finally {
            if (cursor != null) cursor.close();
        }
        return openedBill;
    }

    /**
     * Maps one item row. The cursor must expose the PLU_CODE alias from the join used by this
     * class's item queries, otherwise getColumnIndexOrThrow throws. The rounding setting is read
     * again for every row.
     */
    private OpenedBillItem readOpenedBillItemFromCursor(Cursor cursor) {
        OpenedBillItem item = new OpenedBillItem();
        Calendar cal;
        BigDecimal itemRounding = GlobalSettingsProvider.getRoundBillItemPrice(KassandraApp.getInstance()); 
        item.setItemPriceSumRounding(itemRounding);
        item.setId(cursor.getLong(cursor.getColumnIndexOrThrow("ID")));
        item.setName(cursor.getString(cursor.getColumnIndexOrThrow("NAME")));
        item.setNote(cursor.getString(cursor.getColumnIndexOrThrow("NOTE")));
        item.setPluId(cursor.getLong(cursor.getColumnIndexOrThrow("PLU_ID")));
        item.setPluCode(cursor.isNull(cursor.getColumnIndexOrThrow("PLU_CODE")) ? null : cursor.getInt(cursor.getColumnIndexOrThrow("PLU_CODE")));
        item.setDphId(cursor.isNull(cursor.getColumnIndexOrThrow("DPH_ID")) ? null : cursor.getLong(cursor.getColumnIndexOrThrow("DPH_ID")));
        item.setCashdeskId(!cursor.isNull(cursor.getColumnIndexOrThrow("CASHDESK_ID")) ? cursor.getLong(cursor.getColumnIndexOrThrow("CASHDESK_ID")) : null);
        item.setQuantity(!cursor.isNull(cursor.getColumnIndexOrThrow("QUANTITY")) ? new BigDecimal(String.valueOf(cursor.getDouble(cursor.getColumnIndexOrThrow("QUANTITY")))) : null);
        item.setLastQuantityIncrement(!cursor.isNull(cursor.getColumnIndexOrThrow("LAST_QUANTITY_INCREMENT")) ? new BigDecimal(String.valueOf(cursor.getDouble(cursor.getColumnIndexOrThrow("LAST_QUANTITY_INCREMENT")))) : null);
        item.setUnitPrice(!cursor.isNull(cursor.getColumnIndexOrThrow("UNIT_PRICE"))? new BigDecimal(String.valueOf(cursor.getDouble(cursor.getColumnIndexOrThrow("UNIT_PRICE")))) : null);
        item.setCourseId(!cursor.isNull(cursor.getColumnIndexOrThrow("COURSE_ID")) ? cursor.getLong(cursor.getColumnIndexOrThrow("COURSE_ID")) : null);
        item.setBlueGastroOpenedBillItemId(!cursor.isNull(cursor.getColumnIndexOrThrow("BLUE_GASTRO_OPENED_BILL_ITEM_ID")) ? cursor.getLong(cursor.getColumnIndexOrThrow("BLUE_GASTRO_OPENED_BILL_ITEM_ID")) : null);
        item.setBlueGastroOpenedBillItemOrder(!cursor.isNull(cursor.getColumnIndexOrThrow("BLUE_GASTRO_OPENED_BILL_ITEM_ORDER")) ? cursor.getInt(cursor.getColumnIndexOrThrow("BLUE_GASTRO_OPENED_BILL_ITEM_ORDER")) : null);
        item.setUserId(!cursor.isNull(cursor.getColumnIndexOrThrow("USER_ID")) ? cursor.getLong(cursor.getColumnIndexOrThrow("USER_ID")) : null);
        item.setOrderNumber(!cursor.isNull(cursor.getColumnIndexOrThrow("ORDER_NUMBER")) ? cursor.getInt(cursor.getColumnIndexOrThrow("ORDER_NUMBER")) : null);
        item.setCanceled(cursor.getInt(cursor.getColumnIndex("CANCELED")) == 1);
        item.setHalfPortion(cursor.getInt(cursor.getColumnIndex("HALF_PORTION")) == 1);
        // Keeps the quantity as loaded, so later edits to quantity can be compared with the stored
        // value.
        item.setOriginalQuantity(item.getQuantity());

        if (cursor.isNull(cursor.getColumnIndexOrThrow("CREATED")))
            item.setCreated(null);
        else {
            cal = Calendar.getInstance();
            cal.setTimeInMillis(cursor.getLong(cursor.getColumnIndexOrThrow("CREATED")));
            item.setCreated(cal.getTime());
        }


        if (cursor.isNull(cursor.getColumnIndexOrThrow("CANCELED_AT")))
            item.setCanceledAt(null);
        else {
            cal = Calendar.getInstance();
            cal.setTimeInMillis(cursor.getLong(cursor.getColumnIndexOrThrow("CANCELED_AT")));
            item.setCanceledAt(cal.getTime());
        }
        item.setCancelUserId(cursor.isNull(cursor.getColumnIndexOrThrow("CANCEL_USER_ID")) ? null : cursor.getLong(cursor.getColumnIndexOrThrow("CANCEL_USER_ID")));
        item.setBgDiscountBillItemId(cursor.isNull(cursor.getColumnIndexOrThrow("BLUE_GASTRO_DISCOUNT_ITEM_ID")) ? null : cursor.getLong(cursor.getColumnIndexOrThrow("BLUE_GASTRO_DISCOUNT_ITEM_ID")));
        item.setBgDiscountType(!cursor.isNull(cursor.getColumnIndexOrThrow("BLUE_GASTRO_DISCOUNT_TYPE")) ? cursor.getString(cursor.getColumnIndexOrThrow("BLUE_GASTRO_DISCOUNT_TYPE")) : null);
        return item;
    }

    /**
     * Method deletes all existing bills and their items from database.
     */
    public void deleteAllExistBills() {
        synchronized (synobj1) {
            db.beginTransaction();
            try {
                // Items are removed before headers within one transaction, so the two tables are
                // emptied together or not at all.
                db.delete("OPENED_BILL_ITEM", null, null);
                db.delete("OPENED_BILL", null, null);
                db.setTransactionSuccessful();
            }
            finally {
                db.endTransaction();
            }
        }
    }

    public int getUnsynchrozedBillsCounter() {
        int counter = 0;
        
        // Uses the same filter as getUnsynchronizedOpenedBillIds, so this count matches the number
        // of ids that method returns when no ids are excluded and the limit is large enough.
        Cursor cursor = db.rawQuery("select count(1) as POCET from OPENED_BILL where SYNCHRONIZED_BILL=? and STORED_WITHOUT_ORDERING=?", new String[] {"0", "0"});
        try {
            cursor.moveToFirst();
            // A count query always returns one row, so this branch only guards against an empty
            // cursor.
            if (cursor.isAfterLast()) 
                return counter;
            counter = cursor.getInt(0);
        }
        finally {
            if (cursor != null) cursor.close();
        }
        return counter;
    }

    /**
     * Lists headers without items for bills that are neither canceled nor moved to another device,
     * newest first, optionally limited by cash desk and table and optionally excluding one bill.
     * The params list is filled in exactly the order of the ? placeholders appended below, so both
     * must change together.
     */
    public List<OpenedBill> listOpenedBillOnlyHeaders(Long tableId, Long cashdeskId, Long signedUserId,  boolean onlyForUser, Long withoutOpenedBillId) {
        List<OpenedBill> list = new LinkedList<OpenedBill>();
        List<String> params = new LinkedList<String>();
        if (withoutOpenedBillId != null) params.add(withoutOpenedBillId.toString());
        params.add("0");
        params.add("0");
        if (cashdeskId != null) {
            params.add(String.valueOf(cashdeskId));
        }
        if (signedUserId != null) {
            params.add(String.valueOf(signedUserId));
        }
        if (tableId != null) {
            params.add(tableId.toString());
        }
        // The sign user without access permission to all bills print only own open bills
        if (!onlyForUser && signedUserId != null) {
            if (withoutOpenedBillId != null) params.add(withoutOpenedBillId.toString());
            params.add("0");
            params.add("0");
            if (cashdeskId != null) {
                params.add(String.valueOf(cashdeskId));
            }
            if (signedUserId != null) {
                params.add(String.valueOf(signedUserId));
            }
            if (tableId != null) {
                params.add(tableId.toString());
            }
        }
        StringBuilder sql = new StringBuilder();
        sql.append("select * from OPENED_BILL ");
        sql.append("where ");
        if (withoutOpenedBillId != null) sql.append("ID<>? and ");
        sql.append("CANCELED=? ");
        sql.append("and ").append("FLAG_WAS_MOVED_TO_OTHER_DEVICE=? ");
        if (cashdeskId != null) {
            sql.append("and CASHDESK_ID=? ");
        }
        if (signedUserId != null) {
            sql.append("and USER_ID=? ");
        }
        if (tableId != null) {
            sql.append("and TABLE_ON_AREA_ID=? ");
        }
        // The second select takes the other users' bills (USER_ID<>?), so together the two parts
        // cover every bill with a non-null owner. Example: onlyForUser false with user 5 returns
        // the bills of user 5 and those of all other users. With onlyForUser true it returns only
        // user 5's bills.
        if (!onlyForUser && signedUserId != null) {
            sql.append("union all ");
            sql.append("select * from OPENED_BILL ");
            sql.append("where ");
            if (withoutOpenedBillId != null) sql.append("ID<>? and ");
            sql.append("CANCELED=? ");
            sql.append("and ").append("FLAG_WAS_MOVED_TO_OTHER_DEVICE=? ");
            if (cashdeskId != null) {
                sql.append("and CASHDESK_ID=? ");
            }
            if (signedUserId != null) {
                sql.append("and USER_ID<>? ");
            }
            if (tableId != null) {
                sql.append("and TABLE_ON_AREA_ID=? ");
            }
        }
        // In SQLite, this ORDER BY applies to the whole union result, not only to the second
        // select.
        sql.append("order by CREATED desc");
        
        Cursor cursor = db.rawQuery(sql.toString(), params.toArray(new String[0]));
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(readOpenedBillFromCursor(cursor));
                cursor.moveToNext();
            }
        }
        finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }

    /**
     * Return Object array of size 2, where at first position is bill name and cast to 
     * Integer at second position, which is order for many bills at one table.
     * @param context
     * @param tableId
     * @return
     */
    public Object[] generateNewBillName(Context context, long tableId) {
        // Both lookups throw NullPointerException with a message when the table or its area is
        // missing.
        Area area = areaAndTableProvider.getAreaViaTableId(tableId);
        if (area == null) throw new NullPointerException("Could not found area via tableId=" + tableId + ".");
        TableOnArea table = areaAndTableProvider.getTableOnArea(tableId);
        if (table == null) throw new NullPointerException("Could not found table with id=" + tableId + ".");
        int counter = 1;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The device code from shared preferences prefixes every generated name; "k" is used when
        // it is unset.
        String prefix = sp.getString("kassandra.deviceCode", "k");
        Cursor cursor = db.rawQuery(
            "select max(TABLE_ORDER_NUMBER) as POCET " +
            "from OPENED_BILL A " +
            "join TABLE_ON_AREA B on A.TABLE_ON_AREA_ID=B.ID " +
            "join AREA C on B.AREA_ID=C.ID " +
            "where A.TABLE_ON_AREA_ID=?",
            new String[] {String.valueOf(tableId)}
        );
        try {
            StringBuilder sb = new StringBuilder(prefix);
            // Builds a name of the form prefix|areaSortName-tableNumber-counter.
            sb.append("|").append(area.getSortName().trim()).append("-").append(String.valueOf(TableOrderComparator.getNumber(table))).append("-");
            cursor.moveToFirst();
            // Starts from the highest TABLE_ORDER_NUMBER stored for this table, or 0 when there is
            // none. Example: with prefix "k", sort name "T", table number 5 and maximum 2, the
            // loop first tries "k|T-5-3", then "k|T-5-4" if that name is taken.
            counter = cursor.isAfterLast() ? 0 : (cursor.isNull(0) ? 0 : cursor.getInt(0));

            do {
                // Checks names across all bills of any table, including canceled ones, so the
                // returned counter can exceed the table maximum by more than one.
                counter++;
            } while (isExistsOpenedBillName(sb.toString() + counter));
            sb.append(String.valueOf(counter));
            // Returns the name and, as an Integer, the counter that storeOpenedBill callers can
            // keep in TABLE_ORDER_NUMBER.
            return new Object[] {sb.toString(), counter};
        }
        finally {
            if (cursor != null) cursor.close();
        }
    }

    private boolean isExistsOpenedBillName(String billName) {
        int counter = 0;
        Cursor cursor = db.rawQuery("select count(*) as POCET from OPENED_BILL where NAME=?", new String[] { billName });
        try {
            cursor.moveToFirst();
            if (cursor.isAfterLast()) return false;
            counter = cursor.isNull(0) ? 0 : cursor.getInt(0);
            return counter > 0;
        }
        finally {
            if (cursor != null) cursor.close();
        }
    }

    public boolean isFlagWasMovedToThisDevice(long openBillId) {
        Cursor cursor = db.rawQuery("select FLAG_WAS_MOVED_TO_THIS_DEVICE from OPENED_BILL where ID=?", new String[] {String.valueOf(openBillId)});
        try {
            cursor.moveToFirst();
            // Returns false when no bill has this id.
            if (cursor.isAfterLast()) return false;
            return cursor.getInt(cursor.getColumnIndexOrThrow("FLAG_WAS_MOVED_TO_THIS_DEVICE")) == 1;
        }
        finally {
            if (cursor != null) cursor.close();
        }
    }
    
    /**
     * Returns ID only from table OPENED_BILL. Size of number of list will be with maximum size of maxBillCount
     * @param withoutBillIds
     * @param maxBillCount
     * @return
     */
    public List<Long> getUnsynchronizedOpenedBillIds(Collection<Long> withoutBillIds, int maxBillCount) {
        // Returns the ids of bills that are neither synchronized nor stored without ordering,
        // lowest id first, skipping the given ids and returning at most maxBillCount entries.
        // Example: excluded ids {4, 7} and a maximum of 2 produce "... and ID not in (?,?) order
        // by ID limit 2 offset 0" with the parameters "0", "0", "4", "7".
        synchronized (synobj1) {
            List<String> listParams = new LinkedList<String>();
            StringBuilder sql = new StringBuilder("select ");
            sql.append("ID");
            sql.append(" from ");
            sql.append("OPENED_BILL");
            sql.append(" where ");
            sql.append("SYNCHRONIZED_BILL");
            sql.append("=? and ");
            listParams.add("0");
            sql.append("STORED_WITHOUT_ORDERING");
            sql.append("=? ");
            listParams.add("0");
            if (withoutBillIds != null && withoutBillIds.size() > 0) {
                sql.append(" and ");
                sql.append("ID");
                sql.append(" not in (");
                Long[] ids = withoutBillIds.toArray(new Long[0]);
                for(int c = 0; c < ids.length; c++) {
                    sql.append("?");
                    listParams.add(ids[c].toString());
                    // The comma is added after every placeholder except the last. The comparison
                    // uses the collection size, which equals ids.length.
                    if (c < withoutBillIds.size() - 1) {
                        sql.append(",");
                    }
                }
                sql.append(")");
            }
            sql.append(" order by ");
            sql.append("ID");
            // The limit is appended as a literal number rather than as a bound parameter.
            sql.append(" limit " + maxBillCount + " offset 0");
            
            List<Long> listIds = new LinkedList<Long>();
            Cursor cursor = db.rawQuery(sql.toString(), listParams.toArray(new String[0]));
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    listIds.add(cursor.getLong(0));
                    cursor.moveToNext();
                }
            }
            finally {
                if (cursor != null) cursor.close();
            }
            return listIds;
        }        
    }

}
