/*
 * Reads and writes app-wide settings in the context's default shared preferences rather than the
 * database, which is why the base provider gets no database handle. Three groups of keys are kept:
 * visit-table levels, cashdesk rounding and PLU settings, and the domestic currency. Each group
 * has a store method that writes all its keys in one editor commit, and a getter that builds a
 * fresh model object and fills keys that were never stored with defaults. Static variants read the
 * same keys from a passed context. Key strings and defaults are repeated in every reader and
 * writer and must stay identical for values to round-trip.
 */
package sk.zalriro.kassandra.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.math.BigDecimal;

import sk.zalriro.kassandra.KassandraConsts;
import sk.zalriro.kassandra.model.DomesticCurrency;
import sk.zalriro.kassandra.model.GlobalCashdeskSettings;
import sk.zalriro.kassandra.model.GlobalSettings;
import sk.zalriro.kassandra.provider.base.Provider;
import sk.zalriro.kassandra.util.AccountingUtils;

public class GlobalSettingsProvider extends Provider {

	/**
	 * Source of the default shared preferences for every instance method; the static methods take
	 * their own context instead.
	 */
	private Context context;

	public GlobalSettingsProvider(Context context) {
		// No database is handed to the base class; no method here touches one.
		super(null);
		this.context = context;
	}

	/**
	 * Each value falls back to its listed default when the key was never stored, so a fresh
	 * install gets the table enabled with levels 5, 10 and 15 and an extend time of 15.
	 */
	public GlobalSettings getGlobalSettings() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this.context);
		GlobalSettings gs = new GlobalSettings();
		gs.setVisitTableEnabled(sp.getBoolean(
				"kassandra.lastVisitTableEnabled", true));
		gs.setVisitTableFirstLevel(sp.getInt(
				"kassandra.lastVisitTableFirstLevel", 5));
		gs.setVisitTableSecondLevel(sp.getInt(
				"kassandra.lastVisitTableSecondLevel", 10));
		gs.setVisitTableThirdLevel(sp.getInt(
				"kassandra.lastVisitTableThirdLevel", 15));
		gs.setVisitTableExtendTime(sp.getInt(
				"kassandra.lastVisitTableExtendTime", 15));
		return gs;
	}

	/**
	 * Uses the same key and default (true) as getGlobalSettings, so both report the same flag.
	 */
	public boolean isLastVisitTableEnabled() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this.context);
		return sp.getBoolean("kassandra.lastVisitTableEnabled", true);
	}

	/**
	 * All five values go through a single editor, and commit writes them synchronously before
	 * returning, so an immediate getGlobalSettings call sees them.
	 */
	public void storeGlobalSettigs(GlobalSettings gs) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this.context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putBoolean("kassandra.lastVisitTableEnabled",
				gs.isVisitTableEnabled());
		editor.putInt("kassandra.lastVisitTableFirstLevel",
				gs.getVisitTableFirstLevel());
		editor.putInt("kassandra.lastVisitTableSecondLevel",
				gs.getVisitTableSecondLevel());
		editor.putInt("kassandra.lastVisitTableThirdLevel",
				gs.getVisitTableThirdLevel());
		editor.putInt("kassandra.lastVisitTableExtendTime",
				gs.getVisitTableExtendTime());

		editor.commit();
	}

	/**
	 * Null BigDecimal fields are replaced by the KassandraConsts defaults before storing, so
	 * readers never fall back for those keys after a store. Values are kept as float, so any
	 * precision beyond a float is lost.
	 */
	public void storeGlobalCashdeskSettings(GlobalCashdeskSettings gcs) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this.context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putFloat("kassandra.roundQuantity",
				gcs.getRoundQuantity() != null ? gcs.getRoundQuantity()
						.floatValue() : KassandraConsts.DEFAULT_ROUND_QUANTITY
						.floatValue());
		editor.putFloat("kassandra.roundBillItemPrice",
				gcs.getRoundBillItemPrice() != null ? gcs
						.getRoundBillItemPrice().floatValue()
						: KassandraConsts.DEFAULT_ROUND_BILL_ITEM_PRICE
								.floatValue());
		editor.putFloat("kassandra.roundCalculateVat",
				gcs.getRoundCalculateVat() != null ? gcs.getRoundCalculateVat()
						.floatValue() : KassandraConsts.DEFAULT_ROUND_CALCULATE_VAT
						.floatValue());
		editor.putFloat("kassandra.roundUnitPrice",
				gcs.getRoundUnitPrice() != null ? gcs.getRoundUnitPrice()
						.floatValue()
						: KassandraConsts.DEFAULT_ROUND_UNIT_PRICE
								.floatValue());
		// A null coefficient is stored as -1; the getters turn any negative value back into null,
		// so null survives a store and read.
		editor.putInt("kassandra.roundCoefficientVat",
				gcs.getRoundCoefficientVat() != null ? gcs
						.getRoundCoefficientVat() : -1);
		editor.putLong("kassandra.pluIdTip", gcs.getPluIdTip());
		editor.putFloat("kassandra.billRoundDecimalPlaces",
				gcs.getBillRoundDecimalPlaces() != null ? gcs
						.getBillRoundDecimalPlaces().floatValue()
						: KassandraConsts.DEFAULT_BILL_ROUND_DECIMAL_PLACES
								.floatValue());
		editor.putBoolean("kassandra.billRoundOn50ForCash",
				gcs.getBillRoundOn50ForCash());
		editor.putFloat("kassandra.billRoundCash",
				gcs.getBillRoundCash() != null ? gcs.getBillRoundCash()
						.floatValue() : KassandraConsts.DEFAULT_BILL_ROUND_CASH
						.floatValue());
		// The round type is stored as the int that AccountingUtils.getRoundType returns for it,
		// and it is read back as a plain int with default 4.
		editor.putInt("kassandra.billRoundType",
				AccountingUtils.getRoundType(gcs.getBillRoundType()));
		editor.putLong("kassandra.billRoundPluId", gcs.getBillRoundPluId());
		editor.commit();
	}

	/**
	 * Each float becomes a BigDecimal through its String form, which keeps the short decimal: a
	 * stored 0.01f becomes 0.01, whereas new BigDecimal(0.01f) would give
	 * 0.00999999977648258209228515625.
	 */
	public GlobalCashdeskSettings getGlobalCashdeskSettings() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this.context);
		GlobalCashdeskSettings gcs = new GlobalCashdeskSettings();
		gcs.setRoundQuantity(new BigDecimal(String.valueOf(sp.getFloat(
				"kassandra.roundQuantity",
				KassandraConsts.DEFAULT_ROUND_QUANTITY.floatValue()))));
		gcs.setRoundBillItemPrice(new BigDecimal(String.valueOf(sp.getFloat(
				"kassandra.roundBillItemPrice",
				KassandraConsts.DEFAULT_ROUND_BILL_ITEM_PRICE.floatValue()))));
		gcs.setRoundCalculateVat(new BigDecimal(String.valueOf(sp.getFloat(
				"kassandra.roundCalculateVat",
				KassandraConsts.DEFAULT_ROUND_CALCULATE_VAT.floatValue()))));
		gcs.setRoundUnitPrice(new BigDecimal(String.valueOf(sp.getFloat(
				"kassandra.roundUnitPrice",
				KassandraConsts.DEFAULT_ROUND_UNIT_PRICE.floatValue()))));
		// The key is read twice with the same default; a stored 2 stays 2, while -1 or any other
		// negative value becomes null.
		gcs.setRoundCoefficientVat(sp.getInt("kassandra.roundCoefficientVat", -1) >= 0 ? sp
				.getInt("kassandra.roundCoefficientVat", -1)
				: null);
		// Both PLU ids read back as -1 when they were never stored.
		gcs.setPluIdTip(sp.getLong("kassandra.pluIdTip", -1L));
		gcs.setBillRoundDecimalPlaces(new BigDecimal(String.valueOf(sp
				.getFloat("kassandra.billRoundDecimalPlaces",
						KassandraConsts.DEFAULT_BILL_ROUND_DECIMAL_PLACES
								.floatValue()))));
		gcs.setBillRoundOn50ForCash(sp.getBoolean(
				"kassandra.billRoundOn50ForCash", false));
		gcs.setBillRoundCash(new BigDecimal(String.valueOf(sp.getFloat(
				"kassandra.billRoundCash",
				KassandraConsts.DEFAULT_BILL_ROUND_CASH.floatValue()))));
		gcs.setBillRoundType(sp.getInt("kassandra.billRoundType", 4));
		gcs.setBillRoundPluId(sp.getLong("kassandra.billRoundPluId", -1l));
		return gcs;
	}

	/**
	 * Uses the same keys, defaults and conversions as the instance getter, but reads from the
	 * given context, so callers need no provider instance.
	 */
	public static final GlobalCashdeskSettings getGlobalCashdeskSettings(
			Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		GlobalCashdeskSettings gcs = new GlobalCashdeskSettings();
		gcs.setRoundQuantity(new BigDecimal(String.valueOf(sp.getFloat(
				"kassandra.roundQuantity",
				KassandraConsts.DEFAULT_ROUND_QUANTITY.floatValue()))));
		gcs.setRoundBillItemPrice(new BigDecimal(String.valueOf(sp.getFloat(
				"kassandra.roundBillItemPrice",
				KassandraConsts.DEFAULT_ROUND_BILL_ITEM_PRICE.floatValue()))));
		gcs.setRoundCalculateVat(new BigDecimal(String.valueOf(sp.getFloat(
				"kassandra.roundCalculateVat",
				KassandraConsts.DEFAULT_ROUND_CALCULATE_VAT.floatValue()))));
		gcs.setRoundUnitPrice(new BigDecimal(String.valueOf(sp.getFloat(
				"kassandra.roundUnitPrice",
				KassandraConsts.DEFAULT_ROUND_UNIT_PRICE.floatValue()))));
		gcs.setRoundCoefficientVat(sp.getInt("kassandra.roundCoefficientVat", -1) >= 0 ? sp
				.getInt("kassandra.roundCoefficientVat", -1)
				: null);
		gcs.setPluIdTip(sp.getLong("kassandra.pluIdTip", -1L));
		gcs.setBillRoundDecimalPlaces(new BigDecimal(String.valueOf(sp
				.getFloat("kassandra.billRoundDecimalPlaces",
						KassandraConsts.DEFAULT_BILL_ROUND_DECIMAL_PLACES
								.floatValue()))));
		gcs.setBillRoundOn50ForCash(sp.getBoolean(
				"kassandra.billRoundOn50ForCash", false));
		gcs.setBillRoundCash(new BigDecimal(String.valueOf(sp.getFloat(
				"kassandra.billRoundCash",
				KassandraConsts.DEFAULT_BILL_ROUND_CASH.floatValue()))));
		gcs.setBillRoundType(sp.getInt("kassandra.billRoundType", 4));
		gcs.setBillRoundPluId(sp.getLong("kassandra.billRoundPluId", -1l));
		return gcs;
	}

	/**
	 * These single-value readers use the same keys, defaults and float-to-String-to-BigDecimal
	 * conversion as getGlobalCashdeskSettings, so their results equal the matching fields it
	 * returns.
	 */
	public static final BigDecimal getRoundUnitPrice(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return new BigDecimal(String.valueOf(sp.getFloat(
				"kassandra.roundUnitPrice",
				KassandraConsts.DEFAULT_ROUND_UNIT_PRICE.floatValue())));
	}

	public static final BigDecimal getRoundBillItemPrice(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return new BigDecimal(String.valueOf(sp.getFloat(
				"kassandra.roundBillItemPrice",
				KassandraConsts.DEFAULT_ROUND_BILL_ITEM_PRICE.floatValue())));
	}

	public static final BigDecimal getRoundQuantity(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return new BigDecimal(String.valueOf(sp.getFloat(
				"kassandra.roundQuantity",
				KassandraConsts.DEFAULT_ROUND_QUANTITY.floatValue())));
	}

	public static final BigDecimal getBillRoundCash(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return new BigDecimal(String.valueOf(sp.getFloat(
				"kassandra.billRoundCash",
				KassandraConsts.DEFAULT_BILL_ROUND_CASH.floatValue())));
	}
	
	/**
	 * Returns the raw stored int, or 4 when nothing was stored.
	 */
	public static final int getBillRoundType(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getInt("kassandra.billRoundType", 4);
	}
	
	/**
	 * A null currency, or a null code or sign, stores the EUR defaults in its place; given values
	 * are trimmed, so " USD " is stored as "USD".
	 */
	public void storeDomesticCurrency(DomesticCurrency dc) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this.context);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString("kassandra.domesticCurrencyCode",
				 dc != null && dc.getCode() != null ?  dc.getCode().trim() : "EUR");
		editor.putString("kassandra.domesticCurrencySign",
				 dc != null && dc.getSign() != null ?  dc.getSign().trim() : "\u20ac");
		editor.commit();
	}

	/**
	 * Returns what storeDomesticCurrency wrote, or the same EUR defaults it uses for null when
	 * nothing was stored.
	 */
	public DomesticCurrency getDomesticCurrency() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this.context);
		DomesticCurrency dc = new DomesticCurrency();
		dc.setCode(sp.getString("kassandra.domesticCurrencyCode", "EUR"));
		dc.setSign(sp.getString("kassandra.domesticCurrencySign", "\u20ac"));
		return dc;
	}
	
	/**
	 * Reads the same keys with the same defaults as the instance method, from the given context.
	 */
	public static final DomesticCurrency getDomesticCurrency(
			Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		DomesticCurrency dc = new DomesticCurrency();
		dc.setCode(sp.getString("kassandra.domesticCurrencyCode", "EUR"));
		dc.setSign(sp.getString("kassandra.domesticCurrencySign", "\u20ac"));
		return dc;
	}
}
