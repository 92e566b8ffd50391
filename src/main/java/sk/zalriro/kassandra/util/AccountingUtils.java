package sk.zalriro.kassandra.util;

import android.content.Context;

import java.math.BigDecimal;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import sk.zalriro.kassandra.KassandraConsts;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.OpenedBillItem;
import sk.zalriro.kassandra.model.PaymentOptions;
import sk.zalriro.kassandra.model.Plu;
import sk.zalriro.kassandra.provider.GlobalSettingsProvider;

/**
 * Static helpers for half portions, payment checks, payment limits, and rounding and formatting by
 * the global settings.
 */
public final class AccountingUtils {

	/**
	 * Halves an item only once: the item must have a PLU, must not already be halved, and must
	 * have quantity exactly 1. compareTo also accepts 1.000. Separator PLUs are untouched, and the
	 * PLU's two percentages must be non-null. Example: amount 50 and price 60 turn quantity 1 and
	 * unit price 10.00 into 0.5 and 6.00. Dividing by 100 always terminates, so divide needs no
	 * MathContext.
	 */
	public static void applyHalfPortion(OpenedBillItem obi) {
		if(obi.getPluId() != null && !obi.isHalfPortion() && obi.getQuantity().compareTo(BigDecimal.ONE) == 0) {
			Plu plu = PluUtils.getPlu(obi.getPluId());
			
			if(!plu.isSeparator()) {
				obi.setQuantity(obi.getQuantity().multiply(plu.getHalfPortionAmountPerc().divide(new BigDecimal(100))));
				obi.setUnitPrice(obi.getUnitPrice().multiply(plu.getHalfPortionPricePerc().divide(new BigDecimal(100))));
				obi.setHalfPortion(true);
			}
		}
	}
	
	/**
	 * Kontroluje či v účte existuje platba so zadaným kódom platby.
	 */
	public static boolean hasPayment(OpenedBill openedBill, Character paymentCode) {
		// Returns false for a null code or when the bill has no payments.
		boolean hasPayment = false;
		
		if(paymentCode != null && openedBill.getListPaymentOptions() != null && openedBill.getListPaymentOptions().size() > 0) {
			for(PaymentOptions po : openedBill.getListPaymentOptions()) {
				if(po.getCode() != null && po.getCode().equals(paymentCode)) {
					hasPayment = true;
					break;
				}
			}
		}
		
		return hasPayment;
	}
	
	/**
	 * Kontroluje, či účet má platbu vernostným programom.
	 */
	public static boolean hasLoyalityPayment(OpenedBill openedBill) {
		return hasPayment(openedBill, KassandraConsts.PAYMENT_TYPE_LOYALTY);
	}
	
	/**
	 * Kontroluje, či účet má platbu wellness balíčkom.
	 */
	public static boolean hasWellnessPayment(OpenedBill openedBill) {
		return hasPayment(openedBill, KassandraConsts.PAYMENT_TYPE_WELLNESS);
	}
	
	/**
	 * Vyberie z položiek účtu len tie, ktoré sú aktuálne, tzn. neboli stornované a nepatria k PLU oddeľovača.
	 * 
	 * @param openedBill - účet z ktorého sa vyberajú aktuálne položky účtu
	 * @param pluSeparator - PLU oddeľovača, ktorého položky sa vynechajú, môže byť null
	 */
	public static List<OpenedBillItem> getOnlyActualItems(OpenedBill openedBill, Plu pluSeparator) {
		// A new list is built, so the bill's own item list is not modified.
		List<OpenedBillItem> items = new LinkedList<OpenedBillItem>();
		
		for(OpenedBillItem item : openedBill.getItems()) {
			// Canceled items are always dropped. Items of the separator PLU are dropped only when
			// pluSeparator is given.
			if((pluSeparator == null && !item.isCanceled()) || (!item.isCanceled() && pluSeparator != null && (item.getPluId() == null || !item.getPluId().equals(pluSeparator.getId())))) {
				items.add(item);
			}
		}
		
		return items;
	}
	
	/**
	 * Metoda zaokruhli cenu pre zadanú položku podľa aktuálneho nastavenia budeme zaokruhľovať na požadvaný počet znakov
	 * 
	 * @param price - cena na zaokruhlenie
	 */
	public static BigDecimal roundBillItemPrice(Context context, BigDecimal price) {
		return MathUtils.round(price, GlobalSettingsProvider.getRoundBillItemPrice(context));
	}
	
	/**
	 * Metoda zaokruhli jednotkovú cenu podľa aktuálneho nastavenia budeme zaokruhľovať na požadvaný počet znakov
	 * 
	 * @param price - cena na zaokruhlenie
	 */
	public static BigDecimal roundUnitPrice(Context context, BigDecimal price) {
		return MathUtils.round(price, GlobalSettingsProvider.getRoundUnitPrice(context));
	}

	/**
	 * Metoda zaokruhlí požadované množstvo podľa aktuálneho nastavenia.
	 * 
	 * @param quantity - hodnota ktorú chceme zaokruhľiť
	 */
	public static BigDecimal roundItemQuantity(Context context, BigDecimal quantity) {
		return MathUtils.round(quantity, GlobalSettingsProvider.getRoundQuantity(context));
	}
	
	/**
	 * Zaokruhluj cenu účtu podľa nastavenia.
	 */
	public static BigDecimal roundBillPrice(Context context, BigDecimal price) {
		// The step is compared as a double and must exactly equal one of the five values below.
		// Any other step, or a null price, returns null.
		double zaokruhlenie = GlobalSettingsProvider.getBillRoundCash(context).doubleValue();
		int typZaokruhlenia = GlobalSettingsProvider.getBillRoundType(context);
		BigDecimal zaokruhlena = null;
		if(price != null) {
			// typZaokruhlenia applies only to the setScale branches. The 50 and 5 cent branches
			// use their own fixed rules.
			if(zaokruhlenie == 0) {
				// Zaokruhlovat na celé eura
				zaokruhlena = price.setScale(0, typZaokruhlenia);
			} else if(zaokruhlenie == 0.5) {
				// Zaokruhlovat na 50 centov
				zaokruhlena = roundTo50(price);
			} else if(zaokruhlenie == 0.05) {
				// Zaokruhlovat na 5 centov
				zaokruhlena = roundTo5Cents(price);
			} else if(zaokruhlenie == 0.1) {
				// Zaokruhlovat na 10 centov
				zaokruhlena = price.setScale(1, typZaokruhlenia);
			} else if(zaokruhlenie == 0.01) {
				// Zaokruhlovat na 1 cent
				zaokruhlena = price.setScale(2, typZaokruhlenia);
			}
		}
		return zaokruhlena;
	}
	
	/**
	 * Prekonvertuje typ zaokruhlenia z nastavenia na typ zaokruhlenia v BigDecimal.
	 */
	public static int getRoundType(Integer type) {
		// Maps setting codes 0 to 4 to BigDecimal modes. ROUND_UP goes away from zero, and
		// ROUND_CEILING goes toward positive infinity. Null and unknown codes give ROUND_HALF_UP.
		int roundType;
		if(type==null){
			roundType = BigDecimal.ROUND_HALF_UP;
		} else {
			switch(type){
			case KassandraConsts.ROUND_TYPE_UP:
				roundType = BigDecimal.ROUND_UP;
				break;
			case KassandraConsts.ROUND_TYPE_DOWN:
				roundType = BigDecimal.ROUND_DOWN;
				break;
			case KassandraConsts.ROUND_TYPE_RIGHT:
				roundType = BigDecimal.ROUND_CEILING;	//nahor
				break;
			case KassandraConsts.ROUND_TYPE_LEFT:
				roundType = BigDecimal.ROUND_FLOOR;	//nadol
				break;
			case KassandraConsts.ROUND_TYPE_MATH:
				roundType = BigDecimal.ROUND_HALF_UP;	//aritmeticke
				break;
			default:
				roundType = BigDecimal.ROUND_HALF_UP;	//-precaution
			}
		}
		return roundType;
	}
	
	/**
	 * Zaokruhli cenu na nasobky 50 centov
	 */
	private static BigDecimal roundTo50(BigDecimal price){
		// Doubling makes each 0.50 step a whole number. Example: 1.24 gives 2.48, then 2, then
		// 1.0. 1.25 gives 2.50, then 3, then 1.5. Negative -1.25 gives -1.0.
		BigDecimal now = price.add(price);
		
		if (now.compareTo(BigDecimal.ZERO) < 0) {
			//this value is negative. Halves are rounded towards zero, so that ties go upwards like for positive values
			return now.setScale(0, BigDecimal.ROUND_HALF_DOWN).divide(BigDecimal.valueOf(2), 1, BigDecimal.ROUND_HALF_DOWN);
		}
		else {
			return now.setScale(0, BigDecimal.ROUND_HALF_UP).divide(BigDecimal.valueOf(2), 1, BigDecimal.ROUND_HALF_UP);
		}
	}
	/**
	 * zaokruhli na nasobky 5 centov 
	 */
	private static BigDecimal roundTo5Cents(BigDecimal price){
		// Multiplying by 20 makes each 0.05 step a whole number. Example: 1.23 gives 24.60, then
		// 25, then 1.25.
		BigDecimal now = price.multiply(BigDecimal.valueOf(20));
		
		if (now.compareTo(BigDecimal.ZERO) < 0) {
			//this value is negative. Halves are rounded towards zero, so that ties go upwards like for positive values
			return now.setScale(0, BigDecimal.ROUND_HALF_DOWN).divide(BigDecimal.valueOf(20), 2, BigDecimal.ROUND_HALF_DOWN);
		}
		else {
			return now.setScale(0, BigDecimal.ROUND_HALF_UP).divide(BigDecimal.valueOf(20), 2, BigDecimal.ROUND_HALF_UP);
		}
	}
	
	public static String formatUnitPrice(Context context, BigDecimal price) {
		BigDecimal round = GlobalSettingsProvider.getRoundUnitPrice(context);
		NumberFormat nf = DecimalFormat.getInstance();
		nf.setMinimumIntegerDigits(1);
		// The number of decimals follows the scale of the rounding setting, for example 0.01 shows
		// two. The separator follows the default locale.
		nf.setMinimumFractionDigits(round.scale());
		nf.setMaximumFractionDigits(round.scale());
	
		return nf.format(roundUnitPrice(context, price));
	}
	
	public static String formatBillItemPrice(Context context, BigDecimal price) {
		BigDecimal round = GlobalSettingsProvider.getRoundBillItemPrice(context);
		NumberFormat nf = DecimalFormat.getInstance();
		nf.setMinimumIntegerDigits(1);
		nf.setMinimumFractionDigits(round.scale());
		nf.setMaximumFractionDigits(round.scale());
	
		return nf.format(roundBillItemPrice(context, price));
	}
	
	public static String formatBillPrice(Context context, BigDecimal price) {
		BigDecimal round = GlobalSettingsProvider.getBillRoundCash(context);
		NumberFormat nf = DecimalFormat.getInstance();
		nf.setMinimumIntegerDigits(1);
		nf.setMinimumFractionDigits(round.scale());
		nf.setMaximumFractionDigits(round.scale());
	
		return nf.format(roundBillPrice(context, price));
	}
	
	public static String formatQuantity(Context context, BigDecimal quantity) {
		BigDecimal round = GlobalSettingsProvider.getRoundQuantity(context);
		NumberFormat nf = DecimalFormat.getInstance();
		nf.setMinimumIntegerDigits(1);
		// The minimum of zero decimals drops trailing zeros, so 2.500 shows as 2.5.
		nf.setMinimumFractionDigits(0);
		nf.setMaximumFractionDigits(round.scale());
	
		return nf.format(roundItemQuantity(context, quantity));
	}
	
	/**
	 * Sums the new payment and earlier payments of the same limit group. Each earlier payment
	 * counts its cash, else its lunch ticket total, else zero. The new payment's cash must be
	 * non-null. Example: limit 10, earlier 6, new 5 gives 11, so the result is false.
	 */
	public static boolean controlPaymentGroupLimit(OpenedBill openedBill, PaymentOptions payment) {
		boolean result = true;
		
		if(payment.getLimitGroupId() != null && payment.getPaymentLimit() != null) {
			BigDecimal paymentAmount = payment.getAmountCash();
			if(openedBill.getListPaymentOptions() != null) {
				for(PaymentOptions po :openedBill.getListPaymentOptions()) {
					if(po.getLimitGroupId() != null && po.getLimitGroupId().equals(payment.getLimitGroupId())) {
						paymentAmount = paymentAmount.add(po.getAmountCash() != null ? po.getAmountCash() : po.getLunchTicket() != null ? po.getLunchTicket().getTotalPriceLunchTickets() : BigDecimal.ZERO);
					}
				}
			}
			
			result = paymentAmount.compareTo(payment.getPaymentLimit()) <= 0;
		}
		
		return result;
	}
	
	/**
	 * Counts all payments regardless of group. No maximum limit means true.
	 */
	public static boolean controlMaxPaymentLimit(OpenedBill openedBill, PaymentOptions payment) {
		boolean result = true;
		
		BigDecimal maxLimit = getMaxLimit(openedBill, payment);
		
		if(maxLimit != null) {
			BigDecimal paymentAmount = payment.getAmountCash();
			if(openedBill.getListPaymentOptions() != null) {
				for(PaymentOptions po :openedBill.getListPaymentOptions()) {
					paymentAmount = paymentAmount.add(po.getAmountCash() != null ? po.getAmountCash() : po.getLunchTicket() != null ? po.getLunchTicket().getTotalPriceLunchTickets() : BigDecimal.ZERO);
				}
			}
			
			result = paymentAmount.compareTo(maxLimit) <= 0;
		}
		
		return result;
	}
	
	/**
	 * Metoda vracia maximalny limit platieb pripadne null, ak niektora platba nema limit.
	 * 
	 * @param openedBill - aktualne platny ucet
	 * @param payment - aktualne vybrana forma platby
	 */
	public static BigDecimal getMaxLimit(OpenedBill openedBill, PaymentOptions payment) {
		BigDecimal result = null, maxLimit = null;
		
		if(openedBill.getListPaymentOptions() != null) {
			for(PaymentOptions po :openedBill.getListPaymentOptions()) {
				if(po.getPaymentLimit() != null) {
					if(maxLimit == null) {
						maxLimit = po.getPaymentLimit();
					} else if(po.getPaymentLimit().compareTo(maxLimit) > 0) {
						maxLimit = po.getPaymentLimit();
					}
				} else {
					return result;
				}
			}
		}
		
		if(payment != null) {
			if(payment.getPaymentLimit() != null) {
				if(maxLimit == null) {
					maxLimit = payment.getPaymentLimit();
				} else if(payment.getPaymentLimit().compareTo(maxLimit) > 0) {
					maxLimit = payment.getPaymentLimit();
				}
			} else {
				return result;
			}
		}
		
		return maxLimit;
	}
	
	/**
	 * Metoda dopocita aktualnu zostavajucu cast ceny pre zadanu formu platby, ktora moze byt v zadanej forme uhradena
	 * 
	 * @param openedBill - aktualne otvoreny ucet
	 * @param payment - predbezna forma platby, ktora je potrebna na dopocet
	 * @return - vyuctovacia castka na platbu
	 */
	public static BigDecimal calculatePredefinedAmountWithLimit(OpenedBill openedBill, PaymentOptions payment) {
		BigDecimal result = null;
		
		if(payment.getLimitGroupId() != null && payment.getPaymentLimit() != null) {
			BigDecimal ret;
			BigDecimal paymentAmount = BigDecimal.ZERO;
			BigDecimal limit = BigDecimal.ZERO;
			
			if(openedBill.getListPaymentOptions() != null) {
				for(PaymentOptions po : openedBill.getListPaymentOptions()) {
					paymentAmount = paymentAmount.add(po.getAmountCash() != null ? po.getAmountCash() : po.getLunchTicket() != null ? po.getLunchTicket().getTotalPriceLunchTickets() : BigDecimal.ZERO);
					
					if(po.getLimitGroupId() != null && po.getLimitGroupId().equals(payment.getLimitGroupId())) {
						limit = limit.add(po.getAmountCash() != null ? po.getAmountCash() : po.getLunchTicket() != null ? po.getLunchTicket().getTotalPriceLunchTickets() : BigDecimal.ZERO);
					}
				}
			}
			
			BigDecimal zvysok = openedBill.getPriceSum().subtract(paymentAmount);
			
			if(zvysok.compareTo(payment.getPaymentLimit().subtract(limit)) > 0) {
				ret = payment.getPaymentLimit().subtract(limit);
			} else {
				ret = zvysok;
			}
			
			if(ret.compareTo(BigDecimal.ZERO) < 0) {
				result = BigDecimal.ZERO;
			} else {
				BigDecimal maxLimit = getMaxLimit(openedBill, payment);
				if(maxLimit != null) {
					BigDecimal maxRemaining = maxLimit.subtract(paymentAmount);
					if(ret.compareTo(maxRemaining) > 0) {
						return maxRemaining;
					}
				}
				result = ret;
			}
		} else {
			// Without a limit group and limit, the payment's own cash amount is returned as is.
			result = payment.getAmountCash();
		}
		
		return result;
	}
	
	public static String generateControlString(Long openedBillId, String openedBillName, Date openedBillCreated) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		// All three arguments must be non-null. Example: 15, " A1 " and time 1000 are encrypted as
		// "15A11000".
		return SecurityUtils.encrypt(openedBillId.toString() + openedBillName.trim() + openedBillCreated.getTime());
	}
}
