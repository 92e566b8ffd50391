// Stand-in for the restaurant back-office server the app talks to (JSON over HTTP POST under
// /KassandraService/json/<Base>/<method>). It keeps what the app sends in memory and
// answers from that and from the seed data file (stubs/server/seed.json). http and https (certificate
// stubs/server/server.p12, trusted by the app's res/raw/truststore), both on loopback.
// Start from the project root (source-file mode, gson from the local Maven repository):
//   java -cp ~/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar stubs/server/backoffice/BackOfficeServer.java [httpPort [httpsPort [seed]]]
package backoffice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackOfficeServer {

	static final String PREFIX = "/KassandraService/json/";
	static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	static final char[] KEY_PASSWORD = "backoffice".toCharArray();
	static final String HAS_CHANGES = "HAS_BILLS_CHANGES", MOVED_TO = "MOVED_BILLS_TO_DEVICE",
			MOVED_FROM = "MOVED_BILLS_FROM_DEVICE", MESSAGES = "HAVE_UNREAD_MESSAGES_FROM_PRODUCTION_TERMINAL";
	/** Bill header fields the server keeps itself instead of taking the device's value. */
	static final Set<String> OWN_HEADER = new LinkedHashSet<>(Arrays.asList("id", "items", "blueGastroOpenedBillId", "price",
			"flagPaidOrClosed", "synchronizedBill", "transactionId", "ownerDeviceId", "movedFromDeviceId",
			"flagWasMovedToOtherDevice", "flagWasMovedToThisDevice", "flagForRemovingBillFromDevice", "canceled"));
	static final Set<String> OWN_ITEM = new LinkedHashSet<>(Arrays.asList("id", "blueGastroOpenedBillItemId",
			"blueGastroOpenedBillItemOrder", "quantity", "lastQuantityIncrement", "movement", "canceled"));

	/** One open or closed bill: the server copy plus the local ids the devices holding it gave it. */
	static class Bill {
		JsonObject data = new JsonObject();
		String owner;                                   // identity of the owning device, null = the cash desk
		Map<String, Long> local = new HashMap<>();      // holding device -> its local bill id (null = not known yet)
		Map<String, Long> itemLocal = new HashMap<>();  // device + "/" + BG item id -> local item id
		Long paidCashdeskId;
		boolean dailyClosed, monthlyClosed;
	}

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final JsonObject seed;
	private final Map<Long, Bill> bills = new LinkedHashMap<>();
	private final Map<Long, JsonObject> byTransaction = new HashMap<>();
	private final Map<String, Map<String, Set<Long>>> pending = new HashMap<>();
	private final Map<String, JsonObject> kassandraSettings = new HashMap<>();
	private final Map<Long, JsonObject> messages = new LinkedHashMap<>();
	private final Map<String, Integer> usedVouchers = new HashMap<>();
	private final List<JsonObject> fireNotes = new ArrayList<>(), uploadedLogs = new ArrayList<>();
	private long nextBillId = 1, nextItemId = 1, nextTransactionId = 1000, nextMessageId = 1, retailCounter = 0;
	private int closingCounter = 0;
	private JsonObject newKassandraVersion;
	private String apkHex;

	private HttpServer http;
	private HttpsServer https;
	private ExecutorService executor;

	BackOfficeServer(String seedPath) throws IOException {
		try (Reader r = Files.newBufferedReader(new File(seedPath).toPath(), StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(r).getAsJsonObject();
		}
	}

	/** Starts the stand-in; port 0 = a free port, httpsPort -1 = no https. */
	public static BackOfficeServer start(int httpPort, int httpsPort, String seedPath) throws Exception {
		BackOfficeServer s = new BackOfficeServer(seedPath);
		s.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backoffice");
			t.setDaemon(true);
			return t;
		});
		InetAddress lo = InetAddress.getLoopbackAddress();
		s.http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
		s.http.createContext(PREFIX, s::handle);
		s.http.setExecutor(s.executor);
		s.http.start();
		if (httpsPort >= 0) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			File p12 = new File(new File(seedPath).getAbsoluteFile().getParentFile(), "server.p12");
			try (InputStream in = new FileInputStream(p12)) {
				ks.load(in, KEY_PASSWORD);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, KEY_PASSWORD);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			s.https = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 0);
			s.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			s.https.createContext(PREFIX, s::handle);
			s.https.setExecutor(s.executor);
			s.https.start();
		}
		return s;
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	public int getHttpsPort() {
		return https == null ? -1 : https.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		if (https != null)
			https.stop(0);
		executor.shutdownNow();
	}

	/** Arguments: http port (8080), https port (8443, -1 = off), seed file (stubs/server/seed.json). */
	public static void main(String[] args) throws Exception {
		BackOfficeServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? Integer.parseInt(args[1]) : 8443, args.length > 2 ? args[2] : "stubs/server/seed.json");
		System.out.println("Back-office stand-in: http://127.0.0.1:" + s.getHttpPort() + PREFIX
				+ (s.https != null ? ", https port " + s.getHttpsPort() : ""));
	}

	// ---------------------------------------------------------------- transport

	private void handle(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String path = ex.getRequestURI().getPath().substring(PREFIX.length());
		JsonElement out;
		int status = 200;
		synchronized (this) {
			try {
				out = answer(path, body);
			} catch (UnsupportedOperationException e) {
				System.err.println("back-office stand-in: unknown path " + path);
				out = null;
				status = 404;
			} catch (RuntimeException e) {
				e.printStackTrace();
				out = rm("Server error: " + e, 3);
			}
		}
		byte[] bytes = (out == null ? "null" : gson.toJson(out)).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	JsonElement answer(String path, String body) {
		String text = body.trim();
		JsonObject q = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
		// ID calls carry the bare identity as the body
		String id = text.startsWith("{") ? str(q, "identity") : text.replace("\"", "");
		switch (path) {
		case "Test":
			return new JsonPrimitive(new StringBuilder(str(q, "testString")).reverse().toString());
		case "BlueGastroServer/getBlueGastroVersion":
			return seed.get("serverVersion");
		case "Version/getAvailableKassandraNewVersion":
			return newKassandraVersion != null && lng(newKassandraVersion, "versionNumber") > lng(q, "kassandraVersion")
					? newKassandraVersion : null;
		case "Version/getKassandraVersion":
		case "Version/getApkFile":
			return apkHex == null ? null : new JsonPrimitive(apkHex);

		case "ActivationWizard/checkManagerUser":
			return checkManager(q);
		case "ActivationWizard/storeAndAllowKassandraDevice":
			if (checkManager(q) != null)
				return checkManager(q);
			deviceFor(id);
			return null;
		case "ActivationWizard/getCashdesksForDevice":
			return cashdesksForDevice(q, id);
		case "ActivationWizard/assignCashdesksForDevice": {
			if (checkManager(q) != null)
				return checkManager(q);
			JsonObject d = deviceFor(id);
			d.add("cashdeskIds", arr(q, "assignedCashdeskIds").deepCopy());
			return null;
		}

		case "Settings/getGlobalSettings":
			return seed.get("globalSettings");
		case "Settings/getGlobalCashdeskSettings":
			return seed.get("globalCashdeskSettings");
		case "Settings/getDomesticCurrency":
			return seed.get("domesticCurrency");
		case "Settings/getKassandraSettings": {
			JsonObject r = new JsonObject();
			if (kassandraSettings.containsKey(id))
				r.add("settings", kassandraSettings.get(id).deepCopy());
			return r;
		}
		case "Settings/storeKassandraSettings": {
			JsonObject settings = obj(q, "settings") == null ? new JsonObject() : obj(q, "settings").deepCopy();
			settings.addProperty("changedAt", now());
			kassandraSettings.put(id, settings);
			JsonObject r = new JsonObject();
			r.add("settings", settings.deepCopy());
			return r;
		}

		case "BaseLists/getCashdeskList":
			return filter("cashdesks", "id", desks(id));
		case "BaseLists/getUserList":
		case "BaseLists/getUserListForSpinner":
			return seed.get("users");
		case "BaseLists/getCashdeskUserList":
			return filter("cashdeskUsers", "cashdeskId", desks(id));
		case "BaseLists/getAreaList":
			return seed.get("areas");
		case "BaseLists/getTableOnAreaList":
			return seed.get("tables");
		case "BaseLists/getAreaHiddenList":
			return filter("areaHidden", "cashdeskId", desks(id));
		case "BaseLists/getAreaOrderList":
			return filter("areaOrder", "cashdeskId", desks(id));
		case "BaseLists/getCourseList":
			return seed.get("courses");
		case "BaseLists/getPluCategoryList":
			return seed.get("pluCategories");
		case "BaseLists/getCoursePluCategoryList":
			return seed.get("coursePluCategories");
		case "BaseLists/getPluList":
			return pluPage(id, (int) (long) lng(q, "pageNum"), (int) (long) lng(q, "pageCount"));
		case "BaseLists/getDeviceCode": {
			JsonObject d = device(id);
			return d == null ? null : d.get("code");
		}
		case "BaseLists/getNoteOptionsList":
			return seed.get("notes");
		case "BaseLists/getHappyHoursList":
			return filter("happyHours", "cashdeskId", desks(id));
		case "BaseLists/getDeviceList": {
			JsonArray r = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("devices")) {
				JsonObject d = e.getAsJsonObject().deepCopy();
				d.remove("cashdeskIds");
				r.add(d);
			}
			return r;
		}

		case "Synchro/synchroRequest":
			return synchro(id, q);
		case "Synchro/getNewTransactionId":
			return new JsonPrimitive(++nextTransactionId);
		case "Synchro/getBillViaTransactionId": {
			JsonObject r = new JsonObject();
			JsonObject b = byTransaction.get(lng(q, "transactionId"));
			if (b != null)
				r.add("openedBill", b.deepCopy());
			return r;
		}
		case "Synchro/getKassandraOpenedBill": {
			Bill b = bills.get(lng(q, "blueGastroBillId"));
			JsonObject r = new JsonObject();
			if (b == null)
				r.add("returnMessage", rm("Bill " + lng(q, "blueGastroBillId") + " does not exist", 2));
			else {
				forget(b, id);
				b.local.put(id, null);
				r.add("openedBill", view(b, id));
			}
			return r;
		}
		case "Synchro/fireNote":
			return fireNote(id, q);

		case "Bills/getMyBillsFromServer":
			return myBills(id);
		case "Bills/getFullBillsFromServer":
			return fullBills(q);
		case "Bills/onlineStoreOpenedBill": {
			JsonObject in = obj(q, "openedBill");
			if (bills.get(lng(in, "blueGastroOpenedBillId")) == null)
				return response(null, rm("Bill " + str(in, "name") + " does not exist on the server", 2));
			return response(view(merge(id, in, false), null), null);
		}
		case "Bills/createOnlineEstimatedBill": {
			boolean online = bool(q, "onlineBill");
			Bill b = merge(id, obj(q, "openedBill"), !online);
			JsonObject r = response(view(b, online ? null : id), null);
			r.getAsJsonArray("documentsForPrint").add(document("Estimate " + str(b.data, "name") + ": "
					+ dec(b.data, "price") + " " + currency(), "ESTIMATE", b, false));
			return r;
		}
		case "Bills/onlineCancelOpenedBill": {
			Bill b = bills.get(lng(obj(q, "openedBill"), "blueGastroOpenedBillId"));
			if (b == null || closed(b))
				return rm("Bill is not open on the server", 2);
			b.data.addProperty("canceled", true);
			b.data.add("cancelUserId", q.get("userId"));
			changed(b, null);
			return null;
		}
		case "Bills/onlineSplitAndStoreOpenedBill":
			return split(id, q);
		case "Bills/moveOpenedBills":
			return move(id, arr(q, "openedBillIds"), bool(q, "onlyToCashdesk"), lng(q, "toDeviceId"), lng(q, "toUserId"));
		case "Bills/moveOpenedBillsToCashdesk":
			return move(id, arr(q, "openedBillIds"), true, null, null);

		case "Payment/getActualPaymentOptions": {
			JsonArray options = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("paymentOptions")) {
				JsonObject o = e.getAsJsonObject().deepCopy();
				if (o.has("paymentLimit") && dec(q, "billAmount").compareTo(dec(o, "paymentLimit")) > 0)
					o.addProperty("enabled", false);
				options.add(o);
			}
			JsonObject r = new JsonObject();
			r.add("paymentOptionsList", options);
			return r;
		}
		case "Payment/payBill":
			return pay(id, q, false);
		case "Payment/payOnlineBill":
			return pay(id, q, true);

		case "Closing/doSystemClosing":
			return closing(q);

		case "Loyality/loyalityGetPartyTimeVouchers": {
			JsonObject r = new JsonObject(), g = guest(str(q, "guestNumber"));
			JsonArray vouchers = new JsonArray();
			r.add("vouchers", vouchers);
			if (g == null)
				r.add("returnMessage", rm("Unknown guest " + str(q, "guestNumber"), 1));
			else
				for (JsonElement e : arr(g, "vouchers")) {
					JsonObject v = e.getAsJsonObject();
					int left = (int) (long) lng(v, "maxQuantity") - usedVouchers.getOrDefault(str(v, "code"), 0);
					if (left > 0)
						vouchers.add(voucher(v, left));
				}
			return r;
		}
		case "Loyality/loyalityGetAccountInfo":
			return accountInfo(q);
		case "Loyality/loyalityAcceptPayment":
			return acceptLoyalty(q);
		case "Loyality/loyalityApplyAcceptedPayment":
			return applyLoyalty(q);

		case "WellnessStandard/wellnessStandardVerifyCard": {
			JsonObject c = seed.getAsJsonObject("wellnessCard"), r = new JsonObject();
			if (!Objects.equals(str(c, "cardNumber"), str(q, "cardNumber"))) {
				r.addProperty("validCard", false);
				r.add("returnMessage", rm("Unknown card " + str(q, "cardNumber"), 1));
				return r;
			}
			r.addProperty("validCard", true);
			r.addProperty("blockedAccount", bool(c, "blocked"));
			r.addProperty("uncontrolledAccount", false);
			r.addProperty("accommodateGuest", bool(c, "accommodated"));
			r.add("fullCredit", c.get("fullCredit"));
			r.add("exhaustedCredit", c.get("exhaustedCredit"));
			r.addProperty("freeCredit", dec(c, "fullCredit").subtract(dec(c, "exhaustedCredit")));
			r.add("loyalityCardNumber", c.get("loyalityCardNumber"));
			return r;
		}

		case "ProductionTerminal/getUnreadMessage": {
			JsonObject m = messages.get(lng(q, "messageId"));
			if (m == null || !Objects.equals(str(m, "identity"), id) || bool(m, "read"))
				return response(null, rm("No unread message " + lng(q, "messageId"), 0));
			JsonObject r = m.deepCopy();
			r.remove("identity");
			r.remove("read");
			return r;
		}
		case "ProductionTerminal/readMessage": {
			JsonObject m = messages.get(lng(q, "messageId"));
			if (m == null)
				return rm("No message " + lng(q, "messageId"), 0);
			m.addProperty("read", true);
			return null;
		}

		case "RetailSales/getNewRetailBillNumber":
			return new JsonPrimitive(String.format("R%05d", ++retailCounter));
		case "RetailSales/getRetailCodeForCustomer": {
			String s = String.format("29%010d", ++retailCounter);
			int sum = 0;
			for (int i = 0; i < 12; i++)
				sum += (s.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
			return new JsonPrimitive(s + (10 - sum % 10) % 10);
		}

		case "Support/uploadLog": {
			JsonObject log = q.deepCopy();
			log.remove("majorObjectModelVersion");
			log.remove("minorObjectModelVersion");
			log.remove("supportedBlueGastroVersion");
			uploadedLogs.add(log);
			return null;
		}
		default:
			throw new UnsupportedOperationException(path);
		}
	}

	// ---------------------------------------------------------------- activation and lists

	private JsonObject checkManager(JsonObject q) {
		JsonObject m = seed.getAsJsonObject("manager");
		if (Objects.equals(str(m, "userName"), str(q, "userName")) && Objects.equals(str(m, "password"), str(q, "password")))
			return null;
		return rm("Wrong user name or password of the manager", 2);
	}

	private JsonObject cashdesksForDevice(JsonObject q, String identity) {
		JsonObject r = new JsonObject();
		JsonArray list = new JsonArray();
		r.add("cashdesks", list);
		if (checkManager(q) != null) {
			r.add("returnMessage", checkManager(q));
			return r;
		}
		JsonObject d = device(identity);
		for (JsonElement e : seed.getAsJsonArray("cashdesks")) {
			JsonObject c = e.getAsJsonObject(), s = new JsonObject();
			s.add("id", c.get("id"));
			s.add("name", c.get("name"));
			s.addProperty("selected", d != null && d.has("cashdeskIds") && arr(d, "cashdeskIds").contains(c.get("id")));
			s.addProperty("primary", false);
			list.add(s);
		}
		return r;
	}

	private JsonObject device(String identity) {
		for (JsonElement e : seed.getAsJsonArray("devices"))
			if (Objects.equals(str(e.getAsJsonObject(), "identity"), identity))
				return e.getAsJsonObject();
		return null;
	}

	private JsonObject deviceById(Long deviceId) {
		for (JsonElement e : seed.getAsJsonArray("devices"))
			if (Objects.equals(lng(e.getAsJsonObject(), "id"), deviceId))
				return e.getAsJsonObject();
		return null;
	}

	/** Cash desks of a device: those assigned to it, or all of them for a device not yet assigned. */
	private Set<Long> desks(String identity) {
		JsonObject d = device(identity);
		Set<Long> ids = new LinkedHashSet<>();
		for (JsonElement e : d != null && d.has("cashdeskIds") ? arr(d, "cashdeskIds") : ids(seed.getAsJsonArray("cashdesks")))
			ids.add(e.getAsLong());
		return ids;
	}

	private static JsonArray ids(JsonArray list) {
		JsonArray r = new JsonArray();
		for (JsonElement e : list)
			r.add(e.getAsJsonObject().get("id"));
		return r;
	}

	private JsonArray filter(String list, String key, Set<Long> values) {
		JsonArray r = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray(list))
			if (values.contains(lng(e.getAsJsonObject(), key)))
				r.add(e);
		return r;
	}

	private JsonArray pluPage(String identity, int pageNum, int pageCount) {
		List<JsonObject> all = new ArrayList<>();
		for (Long desk : desks(identity))
			for (JsonElement e : seed.getAsJsonArray("plus"))
				if (arr(e.getAsJsonObject(), "cashdeskIds").contains(new JsonPrimitive(desk))) {
					JsonObject p = e.getAsJsonObject().deepCopy();
					p.remove("cashdeskIds");
					p.addProperty("cashdeskId", desk);
					all.add(p);
				}
		JsonArray r = new JsonArray();
		int size = pageCount > 0 ? pageCount : 1000;
		for (int i = pageNum * size; i >= 0 && i < all.size() && i < (pageNum + 1) * size; i++)
			r.add(all.get(i));
		return r;
	}

	// ---------------------------------------------------------------- bills

	/**
	 * Merge rule: the bill is found by its BG id or created; header fields come
	 * from the sender, items with a BG id get the sent quantity increment, items without one are new.
	 * deviceBill = the bill is the sender's local copy (its local ids are remembered); false = an
	 * online bill, which the sender does not keep.
	 */
	private Bill merge(String identity, JsonObject in, boolean deviceBill) {
		Long bg = lng(in, "blueGastroOpenedBillId");
		Bill b = bg == null ? null : bills.get(bg);
		boolean created = b == null;
		if (created) {
			b = new Bill();
			bg = bg != null ? bg : nextBillId;
			nextBillId = Math.max(nextBillId, bg + 1);
			b.owner = deviceBill ? identity : null;
			b.data.addProperty("blueGastroOpenedBillId", bg);
			JsonObject d = device(identity);
			if (deviceBill && d != null)
				b.data.add("ownerDeviceId", d.get("id"));
			bills.put(bg, b);
		}
		boolean remember = deviceBill && (created || b.local.containsKey(identity));
		JsonObject before = created ? null : b.data.deepCopy();
		for (Map.Entry<String, JsonElement> e : in.entrySet())
			if (!OWN_HEADER.contains(e.getKey()))
				b.data.add(e.getKey(), e.getValue().deepCopy());
		if (bool(in, "canceled"))
			b.data.addProperty("canceled", true);
		JsonArray items = arr(b.data, "items");
		b.data.add("items", items);
		for (JsonElement e : arr(in, "items")) {
			JsonObject ci = e.getAsJsonObject();
			Long bgItem = lng(ci, "blueGastroOpenedBillItemId");
			JsonObject si = item(b, bgItem);
			if (si == null) {
				if (dec(ci, "quantity").signum() == 0)
					continue;
				si = new JsonObject();
				bgItem = nextItemId++;
				si.addProperty("blueGastroOpenedBillItemId", bgItem);
				si.addProperty("blueGastroOpenedBillItemOrder", items.size() + 1);
				si.add("quantity", ci.get("quantity"));
				items.add(si);
			} else
				si.addProperty("quantity", dec(si, "quantity").add(dec(ci, "lastQuantityIncrement")));
			for (Map.Entry<String, JsonElement> f : ci.entrySet())
				if (!OWN_ITEM.contains(f.getKey()))
					si.add(f.getKey(), f.getValue().deepCopy());
			if (bool(ci, "canceled"))
				si.addProperty("canceled", true);
			si.addProperty("lastQuantityIncrement", 0);
			if (remember && lng(ci, "id") != null)
				b.itemLocal.put(identity + "/" + bgItem, lng(ci, "id"));
		}
		if (remember)
			b.local.put(identity, lng(in, "id"));
		price(b);
		if (!b.data.equals(before))
			changed(b, deviceBill ? identity : null);
		if (deviceBill)
			pending(identity, HAS_CHANGES).remove(bg);
		return b;
	}

	private static JsonObject item(Bill b, Long bgItem) {
		if (bgItem != null)
			for (JsonElement e : arr(b.data, "items"))
				if (bgItem.equals(lng(e.getAsJsonObject(), "blueGastroOpenedBillItemId")))
					return e.getAsJsonObject();
		return null;
	}

	private static BigDecimal priceOf(JsonArray items) {
		BigDecimal sum = BigDecimal.ZERO;
		for (JsonElement e : items) {
			JsonObject i = e.getAsJsonObject();
			if (!bool(i, "canceled"))
				sum = sum.add(dec(i, "quantity").multiply(dec(i, "unitPrice")).setScale(2, RoundingMode.HALF_UP));
		}
		return sum;
	}

	private static void price(Bill b) {
		b.data.addProperty("price", priceOf(arr(b.data, "items")));
	}

	private static boolean closed(Bill b) {
		return bool(b.data, "canceled") || bool(b.data, "flagPaidOrClosed");
	}

	/** Tells every device holding the bill, except the one that changed it, through HAS_BILLS_CHANGES. */
	private void changed(Bill b, String by) {
		for (String h : b.local.keySet())
			if (!h.equals(by))
				pending(h, HAS_CHANGES).add(lng(b.data, "blueGastroOpenedBillId"));
	}

	/** The device no longer holds the bill (deleted it, or it was moved away). */
	private static void forget(Bill b, String identity) {
		b.local.remove(identity);
		b.itemLocal.keySet().removeIf(k -> k.startsWith(identity + "/"));
	}

	/** The bill as the given device sees it: its own local ids, null where it has none. */
	private static JsonObject view(Bill b, String identity) {
		JsonObject v = b.data.deepCopy();
		Long id = identity == null ? null : b.local.get(identity);
		if (id != null)
			v.addProperty("id", id);
		for (JsonElement e : arr(v, "items")) {
			JsonObject i = e.getAsJsonObject();
			Long itemId = identity == null ? null : b.itemLocal.get(identity + "/" + lng(i, "blueGastroOpenedBillItemId"));
			if (itemId != null)
				i.addProperty("id", itemId);
		}
		return v;
	}

	private Set<Long> pending(String identity, String flag) {
		return pending.computeIfAbsent(identity, k -> new HashMap<>()).computeIfAbsent(flag, k -> new LinkedHashSet<>());
	}

	private static JsonObject response(JsonObject bill, JsonObject returnMessage) {
		JsonObject r = new JsonObject();
		if (bill != null)
			r.add("openedBill", bill);
		if (returnMessage != null)
			r.add("returnMessage", returnMessage);
		r.add("notificationFlags", new JsonArray());
		r.add("documentsForPrint", new JsonArray());
		return r;
	}

	private JsonObject synchro(String identity, JsonObject q) {
		JsonObject r = response(null, null);
		JsonObject in = obj(q, "openedBill");
		if (in != null) {
			Long tr = lng(in, "transactionId");
			if (tr != null && byTransaction.containsKey(tr))
				r.addProperty("duplicateTransactionWasDetected", true);
			else {
				Bill b = merge(identity, in, true);
				JsonObject v = view(b, identity);
				if (in.has("id"))
					v.add("id", in.get("id"));    // also for the last sync of a bill moved away, which the device then deletes by this id
				if (tr != null) {
					v.addProperty("transactionId", tr);
					byTransaction.put(tr, v.deepCopy());
				}
				r.add("openedBill", v);
				if (closed(b) || bool(in, "flagForRemovingBillFromDevice"))
					forget(b, identity);
			}
		}
		JsonArray flags = r.getAsJsonArray("notificationFlags");
		for (JsonElement e : arr(q, "othersRequestFlags")) {
			JsonObject f = e.getAsJsonObject();
			JsonArray values = arr(f, "values");
			if ("DROP_BILL_CHANGES".equals(str(f, "name")) && values.size() > 0) {
				Bill b = bills.get(values.get(0).getAsLong());
				if (b != null) {    // the device does not have the bill: it stores it as new
					forget(b, identity);
					b.local.put(identity, null);
					pending(identity, HAS_CHANGES).remove(lng(b.data, "blueGastroOpenedBillId"));
					r.add("openedBill", view(b, identity));
				}
			} else if (HAS_CHANGES.equals(str(f, "name")))
				flag(flags, HAS_CHANGES, pending(identity, HAS_CHANGES), values.size() > 0 ? values.get(0).getAsInt() : 20);
		}
		flag(flags, MOVED_TO, pending(identity, MOVED_TO), 5);
		flag(flags, MOVED_FROM, pending(identity, MOVED_FROM), 5);
		flag(flags, MESSAGES, pending(identity, MESSAGES), Integer.MAX_VALUE);
		return r;
	}

	/** Moves up to max queued ids into a response flag. */
	private static void flag(JsonArray flags, String name, Set<Long> queued, int max) {
		if (queued.isEmpty())
			return;
		JsonObject f = new JsonObject();
		JsonArray values = new JsonArray();
		for (Iterator<Long> i = queued.iterator(); i.hasNext() && values.size() < max; ) {
			values.add(i.next());
			i.remove();
		}
		f.addProperty("name", name);
		f.add("values", values);
		flags.add(f);
	}

	private JsonObject myBills(String identity) {
		JsonArray list = new JsonArray();
		for (Bill b : bills.values()) {
			forget(b, identity);    // the device deletes all its local bills
			if (identity.equals(b.owner) && !closed(b)) {
				b.local.put(identity, null);
				list.add(view(b, identity));
			}
		}
		pending(identity, HAS_CHANGES).clear();
		JsonObject r = new JsonObject();
		r.add("listOpenedBill", list);
		return r;
	}

	private JsonObject fullBills(JsonObject q) {
		JsonArray list = new JsonArray();
		for (Bill b : bills.values())
			if (!closed(b) && (lng(q, "tableId") == null || lng(q, "tableId").equals(lng(b.data, "tableId")))
					&& (b.owner != null || !q.has("alsoExternalAccounts") || bool(q, "alsoExternalAccounts")))
				list.add(view(b, null));
		JsonObject r = new JsonObject();
		r.add("listOpenedBill", list);
		return r;
	}

	private JsonObject split(String identity, JsonObject q) {
		boolean online = bool(q, "oldOpenedBillIsOnline");
		JsonObject old = obj(q, "oldOpenedBill"), nw = obj(q, "newOpenedBill").deepCopy();
		JsonObject r = new JsonObject();
		if (online && bills.get(lng(old, "blueGastroOpenedBillId")) == null) {
			r.add("returnMessage", rm("Bill " + str(old, "name") + " does not exist on the server", 2));
			return r;
		}
		// the original carries the moved quantities as its items' increments; the new bill, or the open bill the
		// items are moved into, carries the moved items
		Bill ob = merge(identity, old, !online);
		changed(ob, online ? null : identity);
		Bill nb = merge(identity, nw, true);
		r.add("originalOpenedBill", view(ob, online ? null : identity));
		r.add("newOpenedBill", view(nb, identity));
		return r;
	}

	private JsonObject move(String by, JsonArray ids, boolean toCashdesk, Long toDeviceId, Long toUserId) {
		JsonObject target = toCashdesk ? null : deviceById(toDeviceId);
		if (!toCashdesk && target == null)
			return rm("Unknown device " + toDeviceId, 2);
		for (JsonElement e : ids)
			if (bills.get(e.getAsLong()) == null || closed(bills.get(e.getAsLong())))
				return rm("Bill " + e.getAsLong() + " is not open on the server", 2);
		for (JsonElement e : ids)
			moveBill(bills.get(e.getAsLong()), by, target, toUserId);
		return null;
	}

	private void moveBill(Bill b, String by, JsonObject target, Long toUserId) {
		long bg = lng(b.data, "blueGastroOpenedBillId");
		String to = target == null ? null : str(target, "identity");
		if (toUserId != null)
			b.data.addProperty("userId", toUserId);
		if (!Objects.equals(to, b.owner)) {
			JsonObject from = device(b.owner);
			if (from != null)
				b.data.add("movedFromDeviceId", from.get("id"));
			b.owner = to;
			if (target == null)
				b.data.remove("ownerDeviceId");
			else
				b.data.add("ownerDeviceId", target.get("id"));
		}
		for (String h : new ArrayList<>(b.local.keySet()))
			if (!h.equals(to)) {
				forget(b, h);
				if (!h.equals(by))
					pending(h, MOVED_FROM).add(bg);
			}
		if (to != null && !b.local.containsKey(to)) {
			b.local.put(to, null);
			if (!to.equals(by))
				pending(to, MOVED_TO).add(bg);
		} else
			changed(b, by);
	}

	private JsonObject pay(String identity, JsonObject q, boolean online) {
		JsonObject in = obj(q, "openedBill");
		Bill b = bills.get(lng(in, "blueGastroOpenedBillId"));
		if (online && b == null)
			return response(null, rm("Bill " + str(in, "name") + " does not exist on the server", 2));
		if (b != null && closed(b))
			return response(null, rm("Bill " + str(in, "name") + " is already closed", 20001));
		JsonObject saved = b == null ? null : b.data.deepCopy();
		b = merge(identity, in, !online);
		BigDecimal price = dec(b.data, "price"), sent = priceOf(arr(in, "items")), paid = BigDecimal.ZERO;
		for (JsonElement e : arr(in, "listPaymentOptions")) {
			JsonObject po = e.getAsJsonObject(), lt = obj(po, "lunchTicket");
			paid = paid.add(po.has("amountCash") ? dec(po, "amountCash") : lt == null ? BigDecimal.ZERO
					: dec(lt, "price").multiply(dec(lt, "count")));
		}
		JsonObject problem = null;
		if (price.compareTo(sent) != 0)
			problem = rm("The bill was changed on the server: total " + price + " " + currency() + ", sent " + sent, 1);
		else if (paid.compareTo(price) < 0)
			problem = rm("Payment could not be done: paid " + paid + " of " + price + " " + currency(), 20001);
		if (problem != null) {    // nothing of this call stays on the server
			if (saved == null)
				bills.remove(lng(b.data, "blueGastroOpenedBillId"));
			else
				b.data = saved;
			return response(null, problem);
		}
		b.data.addProperty("flagPaidOrClosed", true);
		b.data.addProperty("paidAt", now());
		b.paidCashdeskId = lng(q, "primaryCashdeskId") != null ? lng(q, "primaryCashdeskId") : lng(b.data, "cashdeskId");
		for (JsonElement e : arr(in, "listPaymentOptions")) {
			JsonObject po = e.getAsJsonObject(), card = seed.getAsJsonObject("wellnessCard"), g = guest(str(in, "loyalityCardNumber"));
			if ("W".equals(str(po, "code")) && Objects.equals(str(card, "cardNumber"), str(in, "wellnessStandardCardNumber")))
				card.addProperty("exhaustedCredit", dec(card, "exhaustedCredit").add(dec(po, "amountCash")));
			if ("L".equals(str(po, "code")) && g != null && obj(in, "loyalityAcceptedPayment") != null) {
				JsonObject lap = obj(in, "loyalityAcceptedPayment");
				g.addProperty("points", dec(lap, "totalCreditPoints"));
				g.addProperty("credit", dec(lap, "totalCredit"));
				for (JsonElement v : arr(lap, "vouchers"))
					usedVouchers.merge(str(v.getAsJsonObject(), "code"), dec(v.getAsJsonObject(), "usedQuantity").intValue(), Integer::sum);
			}
		}
		changed(b, online ? null : identity);
		JsonObject r = response(view(b, online ? null : identity), null);
		if (!online)
			forget(b, identity);
		r.getAsJsonArray("documentsForPrint").add(document("Bill " + str(b.data, "name") + " paid: " + price + " " + currency(),
				"RECEIPT", b, true));
		return r;
	}

	private JsonObject fireNote(String identity, JsonObject q) {
		JsonObject in = obj(q, "openedBill"), note = new JsonObject();
		note.addProperty("identity", identity);
		note.add("userId", q.get("userId"));
		note.add("blueGastroOpenedBillId", in.get("blueGastroOpenedBillId"));
		note.add("billName", in.get("name"));
		note.add("fireNote", in.get("fireNote"));
		note.add("fireNoteForCourse", in.get("fireNoteForCourse"));
		note.add("course", q.get("course"));
		JsonArray items = new JsonArray();
		for (JsonElement e : arr(in, "items"))
			if (e.getAsJsonObject().has("fireNote"))
				items.add(str(e.getAsJsonObject(), "name") + ": " + str(e.getAsJsonObject(), "fireNote"));
		note.add("itemFireNotes", items);
		fireNotes.add(note);
		return null;
	}

	private JsonObject closing(JsonObject q) {
		int type = (int) (long) lng(q, "closingType");
		if (type != 1 && type != 2)
			return response(null, rm("Unknown closing type " + type, 2));
		Long desk = lng(q, "primaryCashdeskId");
		BigDecimal total = BigDecimal.ZERO;
		Map<String, BigDecimal> byPayment = new LinkedHashMap<>();
		int count = 0;
		for (Bill b : bills.values())
			if (bool(b.data, "flagPaidOrClosed") && !bool(b.data, "canceled") && (desk == null || desk.equals(b.paidCashdeskId))
					&& !(type == 1 ? b.dailyClosed : b.monthlyClosed)) {
				count++;
				total = total.add(dec(b.data, "price"));
				for (JsonElement e : arr(b.data, "listPaymentOptions"))
					byPayment.merge(str(e.getAsJsonObject(), "text"), dec(e.getAsJsonObject(), "amountCash"), BigDecimal::add);
				if (type == 1)
					b.dailyClosed = true;
				else
					b.monthlyClosed = true;
			}
		String title = (type == 1 ? "Daily" : "Monthly") + " closing " + (++closingCounter);
		List<String> lines = new ArrayList<>(Arrays.asList(title.toUpperCase(), "Cash desk " + desk, now(), "Bills: " + count));
		for (Map.Entry<String, BigDecimal> e : byPayment.entrySet())
			lines.add(e.getKey() + ": " + e.getValue());
		lines.add("Total: " + total + " " + currency());
		JsonObject r = response(null, null);
		r.remove("notificationFlags");
		r.getAsJsonArray("documentsForPrint").add(document(title + ": " + count + " bills, " + total + " " + currency(), lines));
		return r;
	}

	private JsonObject document(String message, String title, Bill b, boolean payments) {
		List<String> lines = new ArrayList<>(Arrays.asList(title, str(b.data, "name")));
		for (JsonElement e : arr(b.data, "items")) {
			JsonObject i = e.getAsJsonObject();
			if (!bool(i, "canceled"))
				lines.add(dec(i, "quantity").stripTrailingZeros().toPlainString() + " x " + str(i, "name") + "  "
						+ dec(i, "quantity").multiply(dec(i, "unitPrice")).setScale(2, RoundingMode.HALF_UP));
		}
		lines.add("TOTAL " + dec(b.data, "price") + " " + currency());
		if (payments)
			for (JsonElement e : arr(b.data, "listPaymentOptions"))
				lines.add(str(e.getAsJsonObject(), "text") + " " + dec(e.getAsJsonObject(), "amountCash"));
		return document(message, lines);
	}

	/** A document for the printer: its lines as hex strings of their bytes. */
	private static JsonObject document(String message, List<String> lines) {
		JsonObject d = new JsonObject();
		JsonArray hex = new JsonArray();
		for (String line : lines) {
			StringBuilder sb = new StringBuilder();
			for (byte x : line.getBytes(StandardCharsets.UTF_8))
				sb.append(String.format("%02X", x));
			hex.add(sb.toString());
		}
		d.addProperty("message", message);
		d.add("lines", hex);
		return d;
	}

	// ---------------------------------------------------------------- loyalty

	private JsonObject guest(String number) {
		JsonObject g = seed.getAsJsonObject("loyaltyGuest");
		return number != null && number.equals(str(g, "guestNumber")) ? g : null;
	}

	private static JsonObject voucher(JsonObject v, int left) {
		JsonObject r = new JsonObject();
		r.add("code", v.get("code"));
		r.add("name", v.get("name"));
		r.addProperty("maxQuantity", left);
		r.addProperty("usedQuantity", 0);
		return r;
	}

	private JsonObject accountInfo(JsonObject q) {
		JsonObject g = guest(str(q, "guestNumber")), r = new JsonObject();
		if (g == null) {
			r.add("returnMessage", rm("Unknown guest " + str(q, "guestNumber"), 1));
			return r;
		}
		r.add("guestNumber", g.get("guestNumber"));
		r.add("guestName", g.get("guestName"));
		r.add("actualGuestStatus", g.get("status"));
		r.add("guestRegistration", g.get("registration"));
		r.add("actualPoints", g.get("points"));
		r.add("actualCredit", g.get("credit"));
		r.add("possibleCredit", g.get("credit"));
		r.addProperty("possiblePointsInCredit", dec(g, "points").multiply(dec(g, "pointValue")).setScale(2, RoundingMode.HALF_UP));
		r.addProperty("motivationalMessage", "Thank you, " + str(g, "guestName"));
		for (JsonElement e : arr(g, "vouchers"))
			if (str(e.getAsJsonObject(), "code").equals(str(q, "voucherCode")))
				r.add("voucher", voucher(e.getAsJsonObject(), (int) (long) lng(e.getAsJsonObject(), "maxQuantity")
						- usedVouchers.getOrDefault(str(q, "voucherCode"), 0)));
		return r;
	}

	/** Credit ("C"), points ("P") or none ("S") taken off the bill sent; a point a whole currency unit paid. */
	private JsonObject acceptLoyalty(JsonObject q) {
		JsonObject g = guest(str(q, "guestNumber")), r = new JsonObject();
		JsonArray vouchers = new JsonArray();
		for (String k : new String[] {"recommendedDiscounts", "newBillItems", "statusGuestAccount"})
			r.add(k, new JsonArray());
		r.add("vouchers", vouchers);
		if (g == null) {
			r.add("returnMessage", rm("Unknown guest " + str(q, "guestNumber"), 1));
			return r;
		}
		Map<String, Integer> wanted = new LinkedHashMap<>();
		for (JsonElement e : arr(q, "vouchers"))
			wanted.merge(e.getAsString(), 1, Integer::sum);
		for (Map.Entry<String, Integer> w : wanted.entrySet()) {
			JsonObject v = null;
			for (JsonElement e : arr(g, "vouchers"))
				if (str(e.getAsJsonObject(), "code").equals(w.getKey()))
					v = e.getAsJsonObject();
			if (v == null || lng(v, "maxQuantity") - usedVouchers.getOrDefault(w.getKey(), 0) < w.getValue()) {
				r.add("returnMessage", rm("Voucher " + w.getKey() + " cannot be used " + w.getValue() + " times", 1));
				return r;
			}
			JsonObject used = voucher(v, (int) (long) lng(v, "maxQuantity"));
			used.addProperty("usedQuantity", w.getValue());
			vouchers.add(used);
		}
		BigDecimal price = priceOf(arr(obj(q, "openedBill"), "items")), credit = BigDecimal.ZERO, points = BigDecimal.ZERO;
		String type = str(q, "paymentType");
		if ("C".equals(type))
			credit = min(q.has("maxCredit") ? dec(q, "maxCredit") : dec(g, "credit"), min(dec(g, "credit"), price));
		else if ("P".equals(type)) {
			points = min(q.has("maxPoints") ? dec(q, "maxPoints") : dec(g, "points"), dec(g, "points"));
			points = min(points, price.divide(dec(g, "pointValue"), 0, RoundingMode.DOWN));
			credit = points.multiply(dec(g, "pointValue")).setScale(2, RoundingMode.HALF_UP);
		}
		BigDecimal earned = price.subtract(credit).setScale(0, RoundingMode.DOWN);
		r.add("guestNumber", g.get("guestNumber"));
		r.add("customerName", g.get("guestName"));
		r.addProperty("credit", credit);
		r.addProperty("priceOfCredit", credit);
		r.addProperty("creditPoints", points.intValue());
		r.addProperty("creditPointsOfThisTransaction", earned.intValue());
		r.addProperty("totalCreditPoints", dec(g, "points").subtract(points).add(earned).intValue());
		r.addProperty("totalCredit", "C".equals(type) ? dec(g, "credit").subtract(credit) : dec(g, "credit"));
		r.addProperty("overdrawnCredit", false);
		r.addProperty("motivationalMessage", "Points earned: " + earned.intValue());
		return r;
	}

	/** The bill sent, with its loyalty payment set to the accepted credit. */
	private JsonObject applyLoyalty(JsonObject q) {
		JsonObject bill = obj(q, "openedBill").deepCopy(), lap = obj(q, "loyalityAcceptedPayment"), r = new JsonObject();
		if (lap == null || guest(str(lap, "guestNumber")) == null) {
			r.add("returnMessage", rm("The loyalty payment was not accepted", 1));
			return r;
		}
		JsonArray options = arr(bill, "listPaymentOptions");
		JsonObject l = null;
		for (JsonElement e : options)
			if ("L".equals(str(e.getAsJsonObject(), "code")))
				l = e.getAsJsonObject();
		if (l == null)
			for (JsonElement e : seed.getAsJsonArray("paymentOptions"))
				if ("L".equals(str(e.getAsJsonObject(), "code"))) {
					l = e.getAsJsonObject().deepCopy();
					options.add(l);
				}
		l.addProperty("amountCash", dec(lap, "credit"));
		bill.add("listPaymentOptions", options);
		bill.add("loyalityCardNumber", lap.get("guestNumber"));
		r.add("openedBill", bill);
		return r;
	}

	// ---------------------------------------------------------------- helpers

	private String currency() {
		return str(seed.getAsJsonObject("domesticCurrency"), "code");
	}

	static JsonObject rm(String message, int type) {
		JsonObject r = new JsonObject();
		r.addProperty("message", message);
		r.addProperty("messageType", type);
		return r;
	}

	static String now() {
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	static BigDecimal min(BigDecimal a, BigDecimal b) {
		return a.compareTo(b) < 0 ? a : b;
	}

	static String str(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static Long lng(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsLong();
	}

	static BigDecimal dec(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? BigDecimal.ZERO : e.getAsBigDecimal();
	}

	static boolean bool(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e != null && !e.isJsonNull() && e.getAsBoolean();
	}

	static JsonObject obj(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
	}

	static JsonArray arr(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	// ---------------------------------------------------------------- test control: acts as another device or the back office

	private JsonObject deviceFor(String identity) {
		JsonObject d = device(identity);
		if (d == null) {
			long id = 1;
			for (JsonElement e : seed.getAsJsonArray("devices"))
				id = Math.max(id, lng(e.getAsJsonObject(), "id") + 1);
			d = new JsonObject();
			d.addProperty("id", id);
			d.addProperty("code", "K" + id);
			d.addProperty("identity", identity);
			seed.getAsJsonArray("devices").add(d);
		}
		return d;
	}

	/** Another device sends its local bill (JSON of OpenedBill) as Synchro/synchroRequest does; returns its BG id. */
	public synchronized long storeBill(String identity, String billJson) {
		return lng(merge(identity, JsonParser.parseString(billJson).getAsJsonObject(), true).data, "blueGastroOpenedBillId");
	}

	/** The back office changes the quantity of an item. */
	public synchronized void setItemQuantity(long bgBillId, long bgItemId, BigDecimal quantity) {
		Bill b = bills.get(bgBillId);
		item(b, bgItemId).addProperty("quantity", quantity);
		price(b);
		changed(b, null);
	}

	public synchronized void payBillElsewhere(long bgBillId) {
		Bill b = bills.get(bgBillId);
		b.data.addProperty("flagPaidOrClosed", true);
		b.data.addProperty("paidAt", now());
		b.paidCashdeskId = lng(b.data, "cashdeskId");
		changed(b, null);
	}

	/** The back office gives the bill to the device (null = to the cash desk). */
	public synchronized void moveBillToDevice(long bgBillId, String identity) {
		moveBill(bills.get(bgBillId), null, identity == null ? null : device(identity), null);
	}

	/** A production terminal (kitchen) sends a message to the device; returns its id. */
	public synchronized long queueKitchenMessage(String identity, String terminalName, String documentNumber, String text) {
		long id = nextMessageId++;
		JsonObject m = new JsonObject();
		m.addProperty("identity", identity);
		m.addProperty("dateAndTime", now());
		m.addProperty("terminalName", terminalName);
		m.addProperty("documentNumber", documentNumber);
		m.addProperty("messageText", text);
		messages.put(id, m);
		pending(identity, MESSAGES).add(id);
		return id;
	}

	public synchronized void renamePlu(long pluId, String name) {
		for (JsonElement e : seed.getAsJsonArray("plus"))
			if (lng(e.getAsJsonObject(), "id") == pluId) {
				e.getAsJsonObject().addProperty("name", name);
				e.getAsJsonObject().addProperty("nameForSearch", name.toLowerCase());
			}
	}

	public synchronized void setServerVersion(int major, int minor, int build) {
		JsonObject v = new JsonObject();
		v.addProperty("major", major);
		v.addProperty("minor", minor);
		v.addProperty("build", build);
		seed.add("serverVersion", v);
	}

	/** Offers a newer app version whose APK is the given bytes. */
	public synchronized void setNewKassandraVersion(String version, int versionNumber, byte[] apk) {
		newKassandraVersion = new JsonObject();
		newKassandraVersion.addProperty("version", version);
		newKassandraVersion.addProperty("versionNumber", versionNumber);
		newKassandraVersion.add("minimalSupportedBlueGastroVersion", seed.get("serverVersion"));
		StringBuilder sb = new StringBuilder();
		for (byte x : apk)
			sb.append(String.format("%02x", x));
		apkHex = sb.toString();
	}

	/** The server copy of a bill (null when unknown). */
	public synchronized JsonObject getBill(long bgBillId) {
		return bills.containsKey(bgBillId) ? bills.get(bgBillId).data.deepCopy() : null;
	}

	/** The cash desk a paid bill was booked on (null when unknown or not paid). */
	public synchronized Long getPaidCashdeskId(long bgBillId) {
		return bills.containsKey(bgBillId) ? bills.get(bgBillId).paidCashdeskId : null;
	}

	public synchronized List<JsonObject> getBills() {
		List<JsonObject> r = new ArrayList<>();
		for (Bill b : bills.values())
			r.add(b.data.deepCopy());
		return r;
	}

	/** Identity of the device that owns the bill (null = the cash desk). */
	public synchronized String getBillOwner(long bgBillId) {
		return bills.get(bgBillId).owner;
	}

	public synchronized List<JsonObject> getUploadedLogs() {
		return new ArrayList<>(uploadedLogs);
	}

	public synchronized List<JsonObject> getFireNotes() {
		return new ArrayList<>(fireNotes);
	}

	public synchronized JsonObject getKassandraSettings(String identity) {
		return kassandraSettings.get(identity);
	}
}
