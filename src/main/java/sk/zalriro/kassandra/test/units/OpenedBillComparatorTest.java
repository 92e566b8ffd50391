/*
 * Checks the opened-bill comparator in two cases built from the same hand-filled bill of three
 * items. Each test fills a bill and its items through setters, sets the bill price from
 * getPriceSum, clones the bill and compares the original with the clone. One test edits the
 * clone's items before comparing and expects a nonzero result plus a nonempty list of changed
 * items. The other leaves the clone untouched and expects zero and an empty list. Each test builds
 * its own comparator, so the changed-items list read after compare comes from that single
 * comparison.
 */
package sk.zalriro.kassandra.test.units;

import android.test.ActivityTestCase;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import junit.framework.Assert;

import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.OpenedBillItem;
import sk.zalriro.kassandra.util.OpenedBillComparator;

public class OpenedBillComparatorTest extends ActivityTestCase
{
    public void testMovedItemsOnServerFromOpenedBills() throws CloneNotSupportedException{

        // A fresh comparator per test; the second assertion reads getChangedOpenedBillItems right
        // after compare, so it checks what that one call recorded.
        OpenedBillComparator comparator = new OpenedBillComparator();

        //ob1
        Date created = new Date();
        OpenedBill ob1 = new OpenedBill();
        ob1.setBlueGastroOpenedBillId(1L);
        ob1.setCanceled(false);
        ob1.setCashdeskId(1L);
        ob1.setControlString("abcdef01234567890");
        ob1.setCreated(created);
        ob1.setId(1L);
        ob1.setName("aaa|re-1-1");
        ob1.setTableId(1L);
        ob1.setTableOrderNumber(1);
        ob1.setUserId(1L);

        // Items go into the list in the order obi1, obi2, obi3; the index-based removals on the
        // clone below depend on this order.
        List<OpenedBillItem> ob1Items = new LinkedList<OpenedBillItem>();

        //polozka 1
        OpenedBillItem obi1 = new OpenedBillItem();
        obi1.setBlueGastroOpenedBillItemId(1L);
        obi1.setBlueGastroOpenedBillItemOrder(10);
        obi1.setCanceled(false);
        obi1.setCashdeskId(1L);
        Date obi1Created = new Date();
        obi1.setCreated(obi1Created);
        obi1.setDphId(1L);
        obi1.setId(1L);
        obi1.setName("Skuska polozky 1");
        obi1.setOrderNumber(10);
        obi1.setPluCode(1000);
        obi1.setPluId(1L);
        obi1.setQuantity(new BigDecimal("1.000"));
        obi1.setUnitPrice(new BigDecimal("11.50"));
        obi1.setUserId(1L);
        ob1Items.add(obi1);

        //polozka 2
        OpenedBillItem obi2 = new OpenedBillItem();
        obi2.setBlueGastroOpenedBillItemId(2L);
        obi2.setBlueGastroOpenedBillItemOrder(20);
        obi2.setCanceled(false);
        obi2.setCashdeskId(1L);
        Date obi2Created = new Date();
        obi2.setCreated(obi2Created);
        obi2.setDphId(1L);
        obi2.setId(2L);
        obi2.setName("Skuska polozky 2");
        obi2.setOrderNumber(20);
        obi2.setPluCode(1100);
        obi2.setPluId(2L);
        obi2.setQuantity(new BigDecimal("2.000"));
        obi2.setUnitPrice(new BigDecimal("6.25"));
        obi2.setUserId(1L);
        ob1Items.add(obi2);

        //polozka 3
        OpenedBillItem obi3 = new OpenedBillItem();
        obi3.setBlueGastroOpenedBillItemId(3L);
        // Item order 20 is the same as obi2's, while ids, order numbers (10, 20, 30) and PLU codes
        // stay distinct.
        obi3.setBlueGastroOpenedBillItemOrder(20);
        obi3.setCanceled(false);
        obi3.setCashdeskId(1L);
        Date obi3Created = new Date();
        obi3.setCreated(obi3Created);
        obi3.setDphId(1L);
        obi3.setId(3L);
        obi3.setName("Skuska polozky 3");
        obi3.setOrderNumber(30);
        obi3.setPluCode(1200);
        obi3.setPluId(3L);
        obi3.setQuantity(new BigDecimal("1.000"));
        obi3.setUnitPrice(new BigDecimal("10.0"));
        obi3.setUserId(1L);
        ob1Items.add(obi3);

        ob1.setItems(ob1Items);
        // setItems must run first so getPriceSum works over the three items just added.
        ob1.setPrice(ob1.getPriceSum());

        OpenedBill ob2 = (OpenedBill)ob1.clone();
        // Removing index 0 twice drops the first two entries; with the clone's list in the same
        // order as ob1Items, obi1 and then obi2 go, leaving the third item alone at index 0.
        ob2.getItems().remove(0);
        ob2.getItems().remove(0);
        // BigDecimal.valueOf(0.5d) is 0.5, so the remaining quantity goes from 1.000 to 0.500 and
        // the clone differs in both item count and quantity.
        ob2.getItems().get(0).setQuantity(ob2.getItems().get(0).getQuantity().subtract(BigDecimal.valueOf(0.5d)));

        // Only a nonzero result is required; neither its sign nor which items end up in the
        // changed list is checked.
        Assert.assertTrue(comparator.compare(ob1,ob2) != 0);
        Assert.assertTrue(comparator.getChangedOpenedBillItems().size() > 0);

    }

    /**
     * Builds the same bill data as the first test, but compares against an unmodified clone.
     */
    public void testSameOpenedBills() throws CloneNotSupportedException{
        OpenedBillComparator comparator = new OpenedBillComparator();

        //ob1
        Date created = new Date();
        OpenedBill ob1 = new OpenedBill();
        ob1.setBlueGastroOpenedBillId(1L);
        ob1.setCanceled(false);
        ob1.setCashdeskId(1L);
        ob1.setControlString("abcdef01234567890");
        ob1.setCreated(created);
        ob1.setId(1L);
        ob1.setName("aaa|re-1-1");
        ob1.setTableId(1L);
        ob1.setTableOrderNumber(1);
        ob1.setUserId(1L);

        List<OpenedBillItem> ob1Items = new LinkedList<OpenedBillItem>();

        //polozka 1
        OpenedBillItem obi1 = new OpenedBillItem();
        obi1.setBlueGastroOpenedBillItemId(1L);
        obi1.setBlueGastroOpenedBillItemOrder(10);
        obi1.setCanceled(false);
        obi1.setCashdeskId(1L);
        Date obi1Created = new Date();
        obi1.setCreated(obi1Created);
        obi1.setDphId(1L);
        obi1.setId(1L);
        obi1.setName("Skuska polozky 1");
        obi1.setOrderNumber(10);
        obi1.setPluCode(1000);
        obi1.setPluId(1L);
        obi1.setQuantity(new BigDecimal("1.000"));
        obi1.setUnitPrice(new BigDecimal("11.50"));
        obi1.setUserId(1L);
        ob1Items.add(obi1);

        //polozka 2
        OpenedBillItem obi2 = new OpenedBillItem();
        obi2.setBlueGastroOpenedBillItemId(2L);
        obi2.setBlueGastroOpenedBillItemOrder(20);
        obi2.setCanceled(false);
        obi2.setCashdeskId(1L);
        Date obi2Created = new Date();
        obi2.setCreated(obi2Created);
        obi2.setDphId(1L);
        obi2.setId(2L);
        obi2.setName("Skuska polozky 2");
        obi2.setOrderNumber(20);
        obi2.setPluCode(1100);
        obi2.setPluId(2L);
        obi2.setQuantity(new BigDecimal("2.000"));
        obi2.setUnitPrice(new BigDecimal("6.25"));
        obi2.setUserId(1L);
        ob1Items.add(obi2);

        //polozka 3
        OpenedBillItem obi3 = new OpenedBillItem();
        obi3.setBlueGastroOpenedBillItemId(3L);
        obi3.setBlueGastroOpenedBillItemOrder(20);
        obi3.setCanceled(false);
        obi3.setCashdeskId(1L);
        Date obi3Created = new Date();
        obi3.setCreated(obi3Created);
        obi3.setDphId(1L);
        obi3.setId(3L);
        obi3.setName("Skuska polozky 3");
        obi3.setOrderNumber(30);
        obi3.setPluCode(1200);
        obi3.setPluId(3L);
        obi3.setQuantity(new BigDecimal("1.000"));
        obi3.setUnitPrice(new BigDecimal("10.0"));
        obi3.setUserId(1L);
        ob1Items.add(obi3);

        ob1.setItems(ob1Items);
        ob1.setPrice(ob1.getPriceSum());

        OpenedBill ob2 = (OpenedBill)ob1.clone();
        // An unedited clone must compare as zero and leave the changed list empty, the baseline
        // against which the nonzero result of the other test means something.
        assertTrue(comparator.compare(ob1,ob2) == 0);
        assertTrue(comparator.getChangedOpenedBillItems().size() == 0);
    }
}
