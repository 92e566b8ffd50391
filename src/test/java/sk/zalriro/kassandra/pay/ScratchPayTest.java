package sk.zalriro.kassandra.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOfficeServer;
import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.OpenedBillItem;
import sk.zalriro.kassandra.model.Plu;
import sk.zalriro.kassandra.provider.OpenedBillProvider;
import sk.zalriro.kassandra.provider.PluProvider;
import sk.zalriro.kassandra.util.DatabaseHelper;
import sk.zalriro.kassandra.util.SynchronizeHelper;
import sk.zalriro.kassandra.view.SplitBillActivity;

@RunWith(RobolectricTestRunner.class)
public class ScratchPayTest {
	BackOfficeServer server;

	@Before
	public void setUp() throws Throwable {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		server = BackOfficeServer.start(0, -1, "stubs/server/seed.json");
		KassandraApp app = KassandraApp.getInstance();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("kassandra.hostname", "127.0.0.1")
				.putString("kassandra.port", String.valueOf(server.getHttpPort())).putBoolean("kassandra.encryptComm", false)
				.putString("kassandra.primaryCashdeskId", "1").putBoolean("kassandra.demoMode", false).commit();
		server.registerDevice(app.getIdentity(), 1, 2);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		new SynchronizeHelper(a).synchronizeAllForActivationWizard(null);
		assertTrue(app.signIn("2222"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!c.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timeout");
			idle();
			Thread.sleep(20);
		}
	}

	OpenedBill bill(long tableId, long... pluIds) {
		KassandraApp app = KassandraApp.getInstance();
		OpenedBillProvider prov = OpenedBillProvider.getInstance(app);
		OpenedBill ob = new OpenedBill();
		Object[] name = prov.generateNewBillName(app, tableId);
		ob.setName((String) name[0]);
		ob.setTableOrderNumber((Integer) name[1]);
		ob.setTableId(tableId);
		ob.setUserId(app.getSignedUser().getId());
		ob.setCashdeskId(1L);
		SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
		PluProvider pp = new PluProvider(db);
		for (long id : pluIds) {
			Plu plu = pp.getPlu(id);
			OpenedBillItem i = new OpenedBillItem();
			i.setPluId(plu.getId());
			i.setName(plu.getName());
			i.setQuantity(BigDecimal.ONE);
			i.setUnitPrice(plu.getUnitPrice());
			i.setCashdeskId(1L);
			i.setUserId(ob.getUserId());
			ob.getItems().add(i);
		}
		db.close();
		prov.storeOpenedBill(ob, true);
		return prov.getOpenedBill(ob.getId());
	}

	void sync(long id) {
		new sk.zalriro.kassandra.synchro.OpenedBillSynchroPool(KassandraApp.getInstance(), id, false, false, false) {
			public void onDoNotificationFlagsEvent(java.util.List<sk.zalriro.kassandra.model.NotificationFlag> f) {}
		}.run();
	}

	void dump(String title) {
		System.out.println("== " + title);
		for (com.google.gson.JsonObject b : server.getBills()) {
			StringBuilder sb = new StringBuilder("S " + b.get("blueGastroOpenedBillId") + " " + b.get("name") + " price " + b.get("price") + " canceled " + b.get("canceled") + " paid " + b.get("flagPaidOrClosed") + ":");
			for (com.google.gson.JsonElement e : b.getAsJsonArray("items")) sb.append(" " + e.getAsJsonObject().get("name") + "x" + e.getAsJsonObject().get("quantity") + (e.getAsJsonObject().has("canceled") && e.getAsJsonObject().get("canceled").getAsBoolean() ? "(c)" : ""));
			System.out.println(sb);
		}
		OpenedBillProvider p = OpenedBillProvider.getInstance(KassandraApp.getInstance());
		for (OpenedBill b : p.listOpenedBillOnlyHeaders(null, null, 2L, true, null)) { OpenedBill f = p.getOpenedBill(b.getId()); StringBuilder sb = new StringBuilder("L " + f.getId() + " " + f.getName() + " bg " + f.getBlueGastroOpenedBillId() + " " + f.getPriceSum() + " sync " + f.isSynchronizedBill() + ":"); for (OpenedBillItem i : f.getItems()) sb.append(" " + i.getName() + "x" + i.getQuantity() + (i.isCanceled() ? "(c)" : "")); System.out.println(sb); }
	}

	@Test
	public void moveIntoExisting() throws Exception {
		OpenedBill a0 = bill(11, 101, 102, 103);
		OpenedBill b0 = bill(12, 101);
		sync(a0.getId());
		sync(b0.getId());
		dump("before");
		OpenedBill ob = OpenedBillProvider.getInstance(KassandraApp.getInstance()).getOpenedBill(a0.getId());
		Intent i = new Intent(KassandraApp.getInstance(), SplitBillActivity.class);
		i.putExtra("OPENED_BILL", ob);
		SplitBillActivity a = Robolectric.buildActivity(SplitBillActivity.class, i).setup().get();
		ListView lv = a.findViewById(R.id.listViewOpenedBillSplitItem);
		ListAdapter ad = lv.getAdapter();
		ad.getView(0, null, lv).findViewById(R.id.buttonNewCountItem).performClick();
		ad.getView(2, null, lv).findViewById(R.id.buttonNewCountItem).performClick();
		a.onOptionsItemSelected(new RoboMenuItem(R.id.action_opened_bill_split_bill_existing_bill));
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		ListView bl = d.findViewById(R.id.listViewOpenedBills);
		System.out.println("bills " + bl.getAdapter().getCount());
		View row = bl.getAdapter().getView(0, null, bl);
		System.out.println("row " + row + " tag " + row.getTag());
		row.performClick();
		idle();
		waitFor(new Callable<Boolean>() { public Boolean call() { return shadowOf(a).peekNextStartedActivity() != null; } });
		System.out.println("next " + shadowOf(a).getNextStartedActivity());
		dump("after");
	}

	@Test
	public void payCashAndVouchers() throws Exception {
		OpenedBill ob = bill(11, 105, 106, 107); // 9.90 + 7.50 + 3.60 = 21.00
		Intent i = new Intent(KassandraApp.getInstance(), sk.zalriro.kassandra.view.PayBillActivity.class);
		i.putExtra("OPENED_BILL", ob);
		final sk.zalriro.kassandra.view.PayBillActivity a = Robolectric.buildActivity(sk.zalriro.kassandra.view.PayBillActivity.class, i).setup().get();
		waitFor(new Callable<Boolean>() { public Boolean call() { return ShadowDialog.getLatestDialog() instanceof sk.zalriro.kassandra.view.component.SelectionPaymentOptionsDialog; } });
		Dialog d = ShadowDialog.getLatestDialog();
		ListView ol = d.findViewById(R.id.listViewPaymentOptionsChooser);
		System.out.println("options " + ol.getAdapter().getCount());
		View row = ol.getAdapter().getView(2, null, ol);
		ol.performItemClick(row, 2, 3);
		idle();
		ListView pl = a.findViewById(R.id.listViewPaymentOptions);
		System.out.println("payments " + pl.getAdapter().getCount());
		View prow = pl.getAdapter().getView(0, null, pl);
		prow.findViewById(R.id.buttonAcount).performClick();
		idle();
		android.app.AlertDialog ld = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		System.out.println("lunch dialog " + ld);
		((android.widget.NumberPicker) ld.findViewById(R.id.numberPicker1)).setValue(3);
		ld.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		System.out.println("after vouchers: paid " + ((TextView) a.findViewById(R.id.textViewOpenedBillTitlePaidMoney)).getText() + " back " + ((TextView) a.findViewById(R.id.textViewOpenedBillTitleBackMoney)).getText() + " " + ((TextView) a.findViewById(R.id.Pay_Return)).getText());
		a.onOptionsItemSelected(new RoboMenuItem(R.id.payment_options_do_pay));
		idle();
		System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		a.onOptionsItemSelected(new RoboMenuItem(R.id.payment_options_item));
		waitFor(new Callable<Boolean>() { public Boolean call() { return ShadowDialog.getLatestDialog() instanceof sk.zalriro.kassandra.view.component.SelectionPaymentOptionsDialog && ShadowDialog.getLatestDialog().isShowing(); } });
		d = ShadowDialog.getLatestDialog();
		ol = d.findViewById(R.id.listViewPaymentOptionsChooser);
		ol.performItemClick(ol.getAdapter().getView(0, null, ol), 0, 1);
		idle();
		System.out.println("payments " + pl.getAdapter().getCount());
		prow = pl.getAdapter().getView(1, null, pl);
		System.out.println("cash btn " + ((TextView) prow.findViewById(R.id.buttonAcount)).getText());
		prow.findViewById(R.id.buttonAcount).performClick();
		idle();
		ld = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) ld.findViewById(R.id.editTextPaymentItemCash)).setText("10");
		ld.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		System.out.println("after cash: paid " + ((TextView) a.findViewById(R.id.textViewOpenedBillTitlePaidMoney)).getText() + " back " + ((TextView) a.findViewById(R.id.textViewOpenedBillTitleBackMoney)).getText() + " " + ((TextView) a.findViewById(R.id.Pay_Return)).getText());
		a.onOptionsItemSelected(new RoboMenuItem(R.id.payment_options_do_pay));
		waitFor(new Callable<Boolean>() { public Boolean call() { return shadowOf(a).peekNextStartedActivity() != null; } });
		System.out.println("next " + shadowOf(a).getNextStartedActivity() + " toast " + ShadowToast.getTextOfLatestToast());
		dump("after pay");
	}

	sk.zalriro.kassandra.view.PayBillActivity pay(OpenedBill ob, org.robolectric.android.controller.ActivityController<sk.zalriro.kassandra.view.PayBillActivity>[] ctl) throws Exception {
		Intent i = new Intent(KassandraApp.getInstance(), sk.zalriro.kassandra.view.PayBillActivity.class);
		i.putExtra("OPENED_BILL", ob);
		ctl[0] = Robolectric.buildActivity(sk.zalriro.kassandra.view.PayBillActivity.class, i).setup();
		waitFor(new Callable<Boolean>() { public Boolean call() { return ShadowDialog.getLatestDialog() instanceof sk.zalriro.kassandra.view.component.SelectionPaymentOptionsDialog; } });
		return ctl[0].get();
	}

	void choose(int pos) {
		Dialog d = ShadowDialog.getLatestDialog();
		ListView ol = d.findViewById(R.id.listViewPaymentOptionsChooser);
		ol.performItemClick(ol.getAdapter().getView(pos, null, ol), pos, pos + 1);
		idle();
	}

	@Test
	public void wellness() throws Exception {
		OpenedBill ob = bill(11, 105, 105, 105, 105, 105, 105, 105, 105, 105); // 89.10
		org.robolectric.android.controller.ActivityController<sk.zalriro.kassandra.view.PayBillActivity>[] c = new org.robolectric.android.controller.ActivityController[1];
		final sk.zalriro.kassandra.view.PayBillActivity a = pay(ob, c);
		choose(3);
		System.out.println("dialog " + ShadowDialog.getLatestDialog());
		Intent nfc = new Intent(android.nfc.NfcAdapter.ACTION_TECH_DISCOVERED);
		nfc.putExtra(android.nfc.NfcAdapter.EXTRA_ID, new byte[] {0x12, 0x34, 0x56, 0x78, (byte) 0x90});
		c[0].newIntent(nfc);
		waitFor(new Callable<Boolean>() { public Boolean call() { return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing() && !(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() instanceof sk.zalriro.kassandra.view.component.SelectionPaymentOptionsDialog); } });
		System.out.println("alert " + shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		System.out.println("payments " + ((ListView) a.findViewById(R.id.listViewPaymentOptions)).getAdapter().getCount());
	}

	@Test
	public void loyalty() throws Exception {
		OpenedBill ob = bill(11, 105, 106, 107); // 21.00
		org.robolectric.android.controller.ActivityController<sk.zalriro.kassandra.view.PayBillActivity>[] c = new org.robolectric.android.controller.ActivityController[1];
		final sk.zalriro.kassandra.view.PayBillActivity a = pay(ob, c);
		choose(4);
		Intent li = shadowOf(a).getNextStartedActivity();
		System.out.println("next " + li);
		final sk.zalriro.kassandra.view.LoyalityActivity l = Robolectric.buildActivity(sk.zalriro.kassandra.view.LoyalityActivity.class, li).setup().get();
		((TextView) l.findViewById(R.id.editLoyalityNumber)).setText("2900000000017");
		l.findViewById(R.id.buttonLoyalityRefresh).performClick();
		final ListView vl = l.findViewById(R.id.listViewVouchers);
		waitFor(new Callable<Boolean>() { public Boolean call() { return vl.getAdapter().getCount() > 0; } });
		System.out.println("vouchers " + vl.getAdapter().getCount() + " " + ((TextView) vl.getAdapter().getView(0, null, vl).findViewById(R.id.textViewItemName)).getText());
		l.onOptionsItemSelected(new RoboMenuItem(R.id.payment_options_loyality_info));
		waitFor(new Callable<Boolean>() { public Boolean call() { return ShadowDialog.getLatestDialog() instanceof sk.zalriro.kassandra.view.component.PaymentOptionsLoyalityInfoDialog; } });
		Dialog info = ShadowDialog.getLatestDialog();
		System.out.println("owner " + ((TextView) info.findViewById(R.id.editTextViewOwner)).getText() + " credit " + ((TextView) info.findViewById(R.id.editTextViewStatusPossiblePumpingCredit)).getText());
		info.dismiss();
		((TextView) l.findViewById(R.id.editTextLoyalityKredit)).setText("5");
		l.onOptionsItemSelected(new RoboMenuItem(R.id.payment_options_loyality_do_pay));
		waitFor(new Callable<Boolean>() { public Boolean call() { return ShadowDialog.getLatestDialog() instanceof sk.zalriro.kassandra.view.component.PaymentOptionsLoyalityAcceptationDialog; } });
		android.app.AlertDialog acc = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		System.out.println("credit used " + ((TextView) acc.findViewById(R.id.editTextViewExpectedStatusCredits)).getText());
		acc.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		Intent pi = shadowOf(l).getNextStartedActivity();
		System.out.println("next " + pi);
		sk.zalriro.kassandra.view.PayBillActivity p2 = Robolectric.buildActivity(sk.zalriro.kassandra.view.PayBillActivity.class, pi).setup().get();
		idle();
		System.out.println("paid " + ((TextView) p2.findViewById(R.id.textViewOpenedBillTitlePaidMoney)).getText() + " back " + ((TextView) p2.findViewById(R.id.textViewOpenedBillTitleBackMoney)).getText());
	}

	@Test
	public void splitIntoNewBill() throws Exception {
		OpenedBill ob = bill(11, 101, 102, 103);
		System.out.println("bill " + ob.getId() + " items " + ob.getItems().size() + " ids " + ob.getItems().get(0).getId());
		Intent i = new Intent(KassandraApp.getInstance(), SplitBillActivity.class);
		i.putExtra("OPENED_BILL", ob);
		SplitBillActivity a = Robolectric.buildActivity(SplitBillActivity.class, i).setup().get();
		ListView lv = a.findViewById(R.id.listViewOpenedBillSplitItem);
		ListAdapter ad = lv.getAdapter();
		System.out.println("rows " + ad.getCount());
		View row = ad.getView(2, null, lv);
		row.findViewById(R.id.buttonNewCountItem).performClick();
		System.out.println(((TextView) a.findViewById(R.id.textViewOpenedBillTotalPriceBill1)).getText() + " | "
				+ ((TextView) a.findViewById(R.id.textViewOpenedBillTotalPriceBill2)).getText());
		a.onOptionsItemSelected(new RoboMenuItem(R.id.action_opened_bill_split_bill_new_bill));
		Dialog d = ShadowDialog.getLatestDialog();
		idle();
		System.out.println("dialog " + d);
		android.widget.GridView g = d.findViewById(R.id.gridViewTableChooserTables);
		System.out.println("tables " + g.getAdapter().getCount());
		View t = g.getAdapter().getView(1, null, g);
		System.out.println("table view " + t + " tag " + t.getTag());
		t.findViewById(R.id.buttonTableOnAreaItem).performClick();
		idle();
		waitFor(new Callable<Boolean>() { public Boolean call() { return shadowOf(a).peekNextStartedActivity() != null; } });
		System.out.println("next " + shadowOf(a).getNextStartedActivity());
		System.out.println("server " + server.getBills());
		System.out.println("local " + OpenedBillProvider.getInstance(a).listOpenedBillOnlyHeaders(null, null, null, false, null));
		for (OpenedBill b : OpenedBillProvider.getInstance(a).listOpenedBillOnlyHeaders(null, null, null, false, null)) { OpenedBill f = OpenedBillProvider.getInstance(a).getOpenedBill(b.getId()); System.out.println(f.getName() + " " + f.getTableId() + " " + f.getBlueGastroOpenedBillId() + " items " + f.getItems().size() + " " + f.getPriceSum() + " sync " + f.isSynchronizedBill() + " canceled " + f.isCanceled()); }
	}
}
