// The app's own remote/* classes against the back-office stand-in (stubs/server), one test per base path:
// each answer must be computed from what the app sent. All over http, Test over https.
package backoffice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.model.ActivationWizardCashdesks;
import sk.zalriro.kassandra.model.BillsRequest;
import sk.zalriro.kassandra.model.BillsResponse;
import sk.zalriro.kassandra.model.BlueGastroVersion;
import sk.zalriro.kassandra.model.Cashdesk;
import sk.zalriro.kassandra.model.ClosingRequest;
import sk.zalriro.kassandra.model.ClosingsDocumentResponse;
import sk.zalriro.kassandra.model.KassandraSettings;
import sk.zalriro.kassandra.model.KassandraSettingsRequest;
import sk.zalriro.kassandra.model.KassandraVersion;
import sk.zalriro.kassandra.model.LoyalityAcceptPaymentRequest;
import sk.zalriro.kassandra.model.LoyalityAcceptedPayment;
import sk.zalriro.kassandra.model.LoyalityAccountInfoRequest;
import sk.zalriro.kassandra.model.LoyalityApplyAcceptedPaymentRequest;
import sk.zalriro.kassandra.model.LoyalityApplyAcceptedPaymentResponse;
import sk.zalriro.kassandra.model.MoveOpenedBillsRequest;
import sk.zalriro.kassandra.model.NotificationFlag;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.OpenedBillItem;
import sk.zalriro.kassandra.model.PaymentOptions;
import sk.zalriro.kassandra.model.PaymentRequest;
import sk.zalriro.kassandra.model.Plu;
import sk.zalriro.kassandra.model.ProductionTerminalMessageRequest;
import sk.zalriro.kassandra.model.SynchroRequest;
import sk.zalriro.kassandra.model.SynchroResponse;
import sk.zalriro.kassandra.model.UploadLogRequest;
import sk.zalriro.kassandra.model.WellnessStandardVerifyCardReturn;
import sk.zalriro.kassandra.remote.ActivationWizardRemote;
import sk.zalriro.kassandra.remote.BaseListsRemote;
import sk.zalriro.kassandra.remote.BillsRemote;
import sk.zalriro.kassandra.remote.BlueGastroServerRemote;
import sk.zalriro.kassandra.remote.ClosingRemote;
import sk.zalriro.kassandra.remote.LoyalityRemote;
import sk.zalriro.kassandra.remote.PaymentRemote;
import sk.zalriro.kassandra.remote.ProductionTerminalRemote;
import sk.zalriro.kassandra.remote.RetailSalesRemote;
import sk.zalriro.kassandra.remote.SettingsRemote;
import sk.zalriro.kassandra.remote.SupportRemote;
import sk.zalriro.kassandra.remote.SynchroRemote;
import sk.zalriro.kassandra.remote.TestRemote;
import sk.zalriro.kassandra.remote.VersionRemote;
import sk.zalriro.kassandra.remote.WellnessStandardRemote;
import sk.zalriro.kassandra.remote.base.Remote;

@RunWith(RobolectricTestRunner.class)
public class RemoteCallsTest {

	static final String OTHER_DEVICE = "0c0ffee0000000000000000000000001";    // seed device T1

	private final Gson gson = new GsonBuilder().setDateFormat(Remote.GSON_DATE_FORMAT).create();
	private BackOfficeServer server;
	private KassandraApp app;

	@Before
	public void startServer() throws Exception {
		server = BackOfficeServer.start(0, 0, "stubs/server/seed.json");
		app = (KassandraApp) RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("kassandra.hostname", "127.0.0.1")
				.putString("kassandra.port", String.valueOf(server.getHttpPort()))
				.putBoolean("kassandra.encryptComm", false)
				.putString("kassandra.primaryCashdeskId", "1")
				.commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static OpenedBillItem item(Long id, long pluId, String name, String unitPrice, String quantity) {
		OpenedBillItem i = new OpenedBillItem();
		i.setId(id);
		i.setPluId(pluId);
		i.setName(name);
		i.setUnitPrice(new BigDecimal(unitPrice));
		i.setQuantity(new BigDecimal(quantity));
		i.setLastQuantityIncrement(new BigDecimal(quantity));
		i.setCashdeskId(1L);
		i.setOrderNumber(1);
		return i;
	}

	private static OpenedBill bill(Long id, String name, OpenedBillItem... items) {
		OpenedBill b = new OpenedBill();
		b.setId(id);
		b.setName(name);
		b.setCreated(new Date());
		b.setCashdeskId(1L);
		b.setUserId(2L);
		b.setTableId(11L);
		b.setItems(new LinkedList<>(Arrays.asList(items)));
		return b;
	}

	/** The server copy of a stored bill, as the app's model. */
	private OpenedBill serverBill(long bgBillId) {
		return gson.fromJson(server.getBill(bgBillId), OpenedBill.class);
	}

	@Test
	public void testReversesTheStringSentOverHttps() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("kassandra.port", String.valueOf(server.getHttpsPort()))
				.putBoolean("kassandra.encryptComm", true)
				.commit();

		assertEquals("noitcennoCsaH", new TestRemote(app).test("HasConnection"));
	}

	@Test
	public void serverReportsTheVersionItRuns() throws Exception {
		server.setServerVersion(4, 4, 2);

		BlueGastroVersion v = new BlueGastroServerRemote(app).getBlueGastroVersion();

		assertEquals(4, v.getMajor());
		assertEquals(4, v.getMinor());
		assertEquals(2, v.getBuild());
	}

	@Test
	public void versionOffersOnlyANewerAppAndItsApk() throws Exception {
		VersionRemote remote = new VersionRemote(app);
		server.setNewKassandraVersion("2.0", 200, new byte[] {1, 2, (byte) 0xff});

		assertNull(remote.getAvailableKassandraNewVersion(200));
		KassandraVersion kv = remote.getAvailableKassandraNewVersion(199);
		assertEquals("2.0", kv.getVersion());
		assertArrayEquals(new byte[] {1, 2, (byte) 0xff}, remote.getKassandraVersion(kv));
	}

	@Test
	public void activationWizardChecksTheManagerAndAssignsTheCashdesks() throws Exception {
		ActivationWizardRemote remote = new ActivationWizardRemote(app);

		assertEquals(2, remote.getCashdesksForDevice("manager", "wrong").getReturnMessage().getMessageType());
		assertNull(remote.checkManagerUser("manager", "secret"));
		assertNull(remote.assignCashdesksForDevice("manager", "secret", Collections.singletonList(2L)));

		ActivationWizardCashdesks cashdesks = remote.getCashdesksForDevice("manager", "secret");
		assertNull(cashdesks.getReturnMessage());
		assertEquals(2, cashdesks.getCashdesks().size());
		assertFalse(cashdesks.getCashdesks().get(0).isSelected());
		assertTrue(cashdesks.getCashdesks().get(1).isSelected());
		assertEquals(app.getIdentity(), server.getDevices().get(1).getAsJsonObject().get("identity").getAsString());
	}

	@Test
	public void baseListsServeTheDevicesCashdesksAndPagePlus() {
		server.registerDevice(app.getIdentity(), 2);
		server.renamePlu(105, "Wiener schnitzel");
		BaseListsRemote remote = new BaseListsRemote(app);

		List<Cashdesk> cashdesks = remote.getCashdeskList();
		assertEquals(1, cashdesks.size());
		assertEquals(Character.valueOf('N'), cashdesks.get(0).getCashdeskSettings().getPluOrdering());
		assertEquals("K2", remote.getDeviceCode());
		List<Plu> first = remote.getPluList(0, 5), second = remote.getPluList(1, 5);
		assertEquals(5, first.size());
		assertEquals(4, second.size());
		assertTrue(second.get(3).isSeparator());
		assertEquals("Wiener schnitzel", first.get(4).getName());
		assertEquals(Long.valueOf(2), first.get(0).getCashdeskId());
		assertTrue(remote.getPluList(2, 5).isEmpty());
	}

	@Test
	public void settingsStoredByTheDeviceComeBack() {
		SettingsRemote remote = new SettingsRemote(app);
		assertNull(remote.getKassandraSettings().getSettings());
		KassandraSettingsRequest request = new KassandraSettingsRequest();
		request.setSettings(new KassandraSettings());
		request.getSettings().setSynchroServiceInterval("25");

		assertNotNull(remote.storeKassandraSettings(request).getSettings().getChangedAt());
		assertEquals("25", remote.getKassandraSettings().getSettings().getSynchroServiceInterval());
	}

	@Test
	public void synchroMergesQuantityIncrementsAndTellsOfChangesElsewhere() {
		SynchroRemote remote = new SynchroRemote(app);
		OpenedBill local = bill(7L, "k|Ba-1-1", item(70L, 101, "Espresso", "1.50", "2"), item(71L, 105, "Schnitzel", "9.90", "1"));
		local.setTransactionId(remote.getNewTransactionId());
		SynchroRequest request = new SynchroRequest();
		request.setOpenedBill(local);

		OpenedBill first = remote.synchroRequest(request).getOpenedBill();
		assertEquals(Long.valueOf(7), first.getId());
		assertEquals(Long.valueOf(70), first.getItems().get(0).getId());
		assertEquals(0, new BigDecimal("12.90").compareTo(first.getPrice()));
		long bg = first.getBlueGastroOpenedBillId();

		// the back office raises the schnitzel to 3 while the device adds one espresso
		server.setItemQuantity(bg, first.getItems().get(1).getBlueGastroOpenedBillItemId(), new BigDecimal("3"));
		first.getItems().get(0).setQuantity(new BigDecimal("3"));
		first.getItems().get(0).setLastQuantityIncrement(BigDecimal.ONE);
		first.setTransactionId(remote.getNewTransactionId());
		request.setOpenedBill(first);
		OpenedBill merged = remote.synchroRequest(request).getOpenedBill();
		assertEquals(0, new BigDecimal("3").compareTo(merged.getItems().get(0).getQuantity()));
		assertEquals(0, new BigDecimal("3").compareTo(merged.getItems().get(1).getQuantity()));
		assertEquals(first.getTransactionId(), remote.getBillViaTransactionId(first.getTransactionId()).getOpenedBill().getTransactionId());

		server.cancelBillElsewhere(bg);
		SynchroRequest ask = new SynchroRequest();
		NotificationFlag flag = new NotificationFlag();
		flag.setName("HAS_BILLS_CHANGES");
		flag.getValues().add(20);
		ask.getOthersRequestFlags().add(flag);
		SynchroResponse changes = remote.synchroRequest(ask);
		assertEquals("HAS_BILLS_CHANGES", changes.getNotificationFlags().get(0).getName());
		assertEquals(Double.valueOf(bg), changes.getNotificationFlags().get(0).getValues().get(0));
	}

	@Test
	public void billsDownloadsTheDevicesBillsAndStoresOnlineChanges() throws Exception {
		long mine = server.storeBill(app.getIdentity(), gson.toJson(bill(3L, "k|Ba-1-1", item(30L, 103, "Draught beer 0.5l", "2.40", "2"))));
		server.storeBill(OTHER_DEVICE, gson.toJson(bill(9L, "T1|Re-1-1", item(90L, 104, "Garlic soup", "3.20", "1"))));
		BillsRemote remote = new BillsRemote(app);
		BillsRequest request = new BillsRequest();
		request.setPrimaryCashdeskId(1);

		List<OpenedBill> downloaded = remote.getMyBillsFromServer(request).getListOpenedBill();
		assertEquals(1, downloaded.size());
		assertNull(downloaded.get(0).getId());
		assertEquals(Long.valueOf(mine), downloaded.get(0).getBlueGastroOpenedBillId());

		BillsResponse all = remote.getFullBillsFromServer(request);
		assertEquals(2, all.getListOpenedBill().size());
		OpenedBill online = all.getListOpenedBill().get(1);
		online.getItems().get(0).setQuantity(new BigDecimal("3"));
		online.getItems().get(0).setLastQuantityIncrement(new BigDecimal("2"));
		SynchroRequest store = new SynchroRequest();
		store.setOpenedBill(online);
		assertNull(remote.onlineStoreOpenedBill(store).getReturnMessage());
		assertEquals(0, new BigDecimal("3").compareTo(serverBill(online.getBlueGastroOpenedBillId()).getItems().get(0).getQuantity()));

		MoveOpenedBillsRequest move = new MoveOpenedBillsRequest();
		move.getOpenedBillIds().add(mine);
		move.setToDeviceId(1L);
		move.setToUserId(3L);
		assertNull(remote.moveOpenedBills(move));
		assertEquals(OTHER_DEVICE, server.getBillOwner(mine));
	}

	@Test
	public void paymentClosesTheBillOnlyWhenThePaymentsCoverIt() {
		long bg = server.storeBill(app.getIdentity(), gson.toJson(bill(5L, "k|Ba-1-2", item(50L, 101, "Espresso", "1.50", "2"))));
		OpenedBill local = serverBill(bg);
		local.setId(5L);
		PaymentRemote remote = new PaymentRemote(app);
		PaymentRequest options = new PaymentRequest();
		options.setBillAmount(local.getPrice());
		PaymentOptions cash = remote.getActualPaymentOptions(options).getPaymentOptionsList().get(0);
		assertEquals(Character.valueOf('H'), cash.getCode());
		cash.setAmountCash(new BigDecimal("2.00"));
		local.getListPaymentOptions().add(cash);
		SynchroRequest request = new SynchroRequest();
		request.setOpenedBill(local);
		request.setOpenedBillForCompare(local);

		assertEquals(20001, remote.payBill(request).getReturnMessage().getMessageType());

		cash.setAmountCash(new BigDecimal("5.00"));
		SynchroResponse paid = remote.payBill(request);
		assertNull(paid.getReturnMessage());
		assertEquals(Long.valueOf(5), paid.getOpenedBill().getId());
		assertEquals(1, paid.getDocumentsForPrint().size());
		assertTrue(serverBill(bg).isFlagPaidOrClosed());
	}

	@Test
	public void closingSumsTheBillsPaidSinceTheLastOne() {
		long bg = server.storeBill(OTHER_DEVICE, gson.toJson(bill(4L, "T1|Ba-2-1", item(40L, 106, "Halusky", "7.50", "2"))));
		server.payBillElsewhere(bg);
		ClosingRemote remote = new ClosingRemote(app);
		ClosingRequest request = new ClosingRequest();
		request.setClosingType(1);
		request.setUserId(1L);

		ClosingsDocumentResponse daily = remote.doSystemClosing(request);
		assertEquals("Daily closing 1: 1 bills, 15.00 EUR", daily.getDocumentsForPrint().get(0).getMessage());
		assertEquals("Daily closing 2: 0 bills, 0 EUR", remote.doSystemClosing(request).getDocumentsForPrint().get(0).getMessage());
	}

	@Test
	public void loyalityRedeemsTheGuestsPointsAgainstTheBillSent() {
		LoyalityRemote remote = new LoyalityRemote(app);
		LoyalityAccountInfoRequest info = new LoyalityAccountInfoRequest();
		info.setGuestNumber("2900000000017");
		assertEquals(0, new BigDecimal("120").compareTo(remote.loyalityGetAccountInfo(info).getActualPoints()));

		OpenedBill b = bill(6L, "k|Re-2-1", item(60L, 105, "Schnitzel", "9.90", "2"));
		LoyalityAcceptPaymentRequest accept = new LoyalityAcceptPaymentRequest();
		accept.setGuestNumber("2900000000017");
		accept.setOpenedBill(b);
		accept.setPaymentType("P");
		accept.setMaxPoints(50);
		LoyalityAcceptedPayment accepted = remote.loyalityAcceptPayment(accept);
		assertNull(accepted.getReturnMessage());
		assertEquals(0, new BigDecimal("5.00").compareTo(accepted.getCredit()));
		assertEquals(Integer.valueOf(14), accepted.getCreditPointsOfThisTransaction());

		LoyalityApplyAcceptedPaymentRequest apply = new LoyalityApplyAcceptedPaymentRequest();
		apply.setOpenedBill(b);
		apply.setLoyalityAcceptedPayment(accepted);
		LoyalityApplyAcceptedPaymentResponse applied = remote.loyalityApplyAcceptedPayment(apply);
		PaymentOptions loyalty = applied.getOpenedBill().getListPaymentOptions().get(0);
		assertEquals(Character.valueOf('L'), loyalty.getCode());
		assertEquals(0, new BigDecimal("5.00").compareTo(loyalty.getAmountCash()));
	}

	@Test
	public void wellnessVerifiesTheCardSent() throws Exception {
		WellnessStandardRemote remote = new WellnessStandardRemote(app);

		WellnessStandardVerifyCardReturn card = remote.wellnessStandardVerifyCard("1234567890");
		assertTrue(card.isValidCard());
		assertEquals(0, new BigDecimal("80.00").compareTo(card.getFreeCredit()));
		assertFalse(remote.wellnessStandardVerifyCard("999").isValidCard());
	}

	@Test
	public void productionTerminalHandsOverTheKitchenMessageOnce() throws Exception {
		long id = server.queueKitchenMessage(app.getIdentity(), "Kitchen", "42", "Schnitzel is ready");
		SynchroResponse round = new SynchroRemote(app).synchroRequest(new SynchroRequest());
		assertEquals("HAVE_UNREAD_MESSAGES_FROM_PRODUCTION_TERMINAL", round.getNotificationFlags().get(0).getName());
		ProductionTerminalRemote remote = new ProductionTerminalRemote(app);
		ProductionTerminalMessageRequest request = new ProductionTerminalMessageRequest();
		request.setPrimaryCashdeskId(1L);
		request.setMessageId((int) id);

		assertEquals("Schnitzel is ready", remote.getUnreadMessage(request).getMessageText());
		assertNull(remote.readMessage(request));
		assertNotNull(remote.getUnreadMessage(request).getReturnMessage());
	}

	@Test
	public void retailSalesNumbersAreNewEachTimeAndTheEanChecks() {
		RetailSalesRemote remote = new RetailSalesRemote(app);

		assertFalse(remote.getNewRetailBillNumber().equals(remote.getNewRetailBillNumber()));
		String ean = remote.getRetailCodeForCustomer();
		int sum = 0;
		for (int i = 0; i < 13; i++)
			sum += (ean.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
		assertEquals(13, ean.length());
		assertEquals(0, sum % 10);
	}

	@Test
	public void supportKeepsTheUploadedLog() throws Exception {
		UploadLogRequest request = new UploadLogRequest();
		request.setFileName("kassandra.log.zip");
		request.setHexData("504B0304");

		assertNull(new SupportRemote(app).uploadLog(request));
		JsonObject log = server.getUploadedLogs().get(0);
		assertEquals("kassandra.log.zip", log.get("fileName").getAsString());
		assertEquals(app.getIdentity(), log.get("identity").getAsString());
	}
}
