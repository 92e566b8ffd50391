/*
 * Holds one payment option as a plain bean: its identifiers, display texts, flags, limits, the
 * linked lunch ticket, loyality and wellness objects, and a cash amount. Only the cash amount is
 * observable: setAmountCash fires an "amount_cash" change event through a PropertyChangeSupport
 * that is created on first use. addPropertyChangeListener both registers a listener and remembers
 * it in listen, and clone reads that remembered listener so the copy notifies the same party. The
 * support object and the remembered listener are transient, so a deserialized instance starts with
 * no listeners until one is added again.
 */
package sk.zalriro.kassandra.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.math.BigDecimal;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class PaymentOptions extends BaseModelObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String text;

    private Character code;

    private BigDecimal amountCash;

    private BigDecimal totalAmountCash;

    /**
     * Starts null and after deserialization is null again because it is transient; always reach it
     * through getPropertyChangeSupport, which creates it on demand.
     */
    private transient PropertyChangeSupport pps = null;

    /**
     * Property name passed to every event from setAmountCash; a listener that filters by property
     * name must compare against this value.
     */
    public static final String PROPERTY_AMOUNT_CASH = "amount_cash";

    private boolean selected;

    private String secondName;

    /**
     * Defaults to true, so a newly constructed option is enabled until setEnabled(false) is
     * called.
     */
    private boolean enabled = true;

    private LunchTicket lunchTicket; // default null

    private Loyality loyality; // default null

    private WellnessStandardVerifyCardReturn wellness; // default null

    private Long priceLevel;

    /**
     * Only the listener from the latest addPropertyChangeListener call; clone re-registers just
     * this one on the copy, and it is not serialized.
     */
    private transient PropertyChangeListener listen;

    private Long type;

    private boolean paybackFromTickets = false;
    
    private Long limitGroupId;
    
    private Character fiscalType;
    
    /**
     * clone compares getType() against this with equals, so any Long holding 2 matches, not only
     * this instance.
     */
    public static Long STRAVNE_LISTKY = Long.valueOf("2");

    private Integer transactionId;

    private boolean internal;

	private String currencyCode;

	private BigDecimal lunchTicketPrice;
	private boolean lunchTicketPriceCanChanhed = false;

	private BigDecimal paymentLimit;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Character getCode() {
        return code;
    }

    public void setCode(Character code) {
        this.code = code;
    }

    public BigDecimal getAmountCash() {
        return amountCash;
    }

    public void setAmountCash(BigDecimal amountCash) {
        BigDecimal old = this.amountCash;
        this.amountCash = amountCash;
        // PropertyChangeSupport skips the event only when old and new are equal and non-null;
        // BigDecimal.equals also compares scale, so 5.00 to 5.00 fires nothing but 5.0 to 5.00
        // fires, and null to null still fires.
        getPropertyChangeSupport().firePropertyChange(PROPERTY_AMOUNT_CASH, old, amountCash);
    }

    public BigDecimal getTotalAmountCash() {
        return totalAmountCash;
    }

    public void setTotalAmountCash(BigDecimal totalAmountCash) {
        this.totalAmountCash = totalAmountCash;
    }

    /**
     * Lazy creation covers both a fresh object and one restored by deserialization, where the
     * transient field is null.
     */
    private PropertyChangeSupport getPropertyChangeSupport() {
        if (pps == null) {
            pps = new PropertyChangeSupport(this);
        }
        return pps;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // PropertyChangeSupport keeps duplicate registrations, so removing first leaves one copy;
        // adding the same listener twice still yields one event per change. A null listener makes
        // both calls do nothing.
        getPropertyChangeSupport().removePropertyChangeListener(listener);
        getPropertyChangeSupport().addPropertyChangeListener(listener);
        setListen(listener); // potrebujem si to zapamatat - pre klon
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSecondName() {
        return this.secondName;
    }

    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    @Override
    public Object clone() {
        // Built through the no-arg constructor and setters; the copy has no listener yet, so its
        // setAmountCash call below notifies no one.
        PaymentOptions p = new PaymentOptions();
        p.setId(getId());
        p.setText(getText());
        p.setAmountCash(getAmountCash());
        p.setSecondName(getSecondName());
        p.setSelected(isSelected());
        p.setTotalAmountCash(getTotalAmountCash());
        p.setCode(getCode());
        p.setCurrencyCode(getCurrencyCode());
        p.setEnabled(isEnabled());
        p.setFiscalType(getFiscalType());
        p.setInternal(isInternal());
        p.setLimitGroupId(getLimitGroupId());
        p.setPaybackFromTickets(isPaybackFromTickets());
        p.setPriceLevel(getPriceLevel());
        p.setTransactionId(getTransactionId());
        p.setType(getType());
        // The wellness and loyality setters only assign, so the copy shares these objects with the
        // original rather than holding copies.
        p.setWellness(getWellness());
        p.setLoyality(getLoyality());
        p.setLunchTicketPrice(getLunchTicketPrice());
        p.setLunchTicketPriceCanChanhed(isLunchTicketPriceCanChanhed());
        p.setPaymentLimit(getPaymentLimit());
        
        // The lunch ticket is copied through its own clone; the checked CloneNotSupportedException
        // is rethrown as an unchecked IllegalStateException because this clone declares no checked
        // exception.
        if (getLunchTicket() != null) {
            try {
				p.setLunchTicket((LunchTicket) getLunchTicket().clone());
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
        } else if(PaymentOptions.STRAVNE_LISTKY.equals(getType())){
           p.setLunchTicket(new LunchTicket());
        }
        // Reattaches the remembered listener to the copy; when none was ever added, getListen() is
        // null, the add does nothing and the copy's listen stays null.
        p.addPropertyChangeListener(getListen());
        return p;
    }

    public LunchTicket getLunchTicket() {
        return lunchTicket;
    }

    public void setLunchTicket(LunchTicket lunchTicket) {
        this.lunchTicket = lunchTicket;
    }

    public Loyality getLoyality() {
        return loyality;
    }

    public void setLoyality(Loyality loyality) {
        this.loyality = loyality;
    }

    public WellnessStandardVerifyCardReturn getWellness() {
        return wellness;
    }

    public void setWellness(WellnessStandardVerifyCardReturn wellness) {
        this.wellness = wellness;
    }

    public PropertyChangeListener getListen() {
        return listen;
    }

    public void setListen(PropertyChangeListener listen) {
        this.listen = listen;
    }

    public Long getType() {
        return type;
    }

    public void setType(Long type) {
        this.type = type;
    }
    
    public Character getFiscalType() {
	return fiscalType;
    }

    public void setFiscalType(Character fiscalType) {
	this.fiscalType = fiscalType;
    }

    public Long getPriceLevel() {
        return priceLevel;
    }

    public void setPriceLevel(Long priceLevel) {
        this.priceLevel = priceLevel;
    }

    public Long getLimitGroupId() {
		return limitGroupId;
	}

	public void setLimitGroupId(Long limitGroupId) {
		this.limitGroupId = limitGroupId;
	}

	public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Integer getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(Integer transactionId) {
        this.transactionId = transactionId;
    }

    public boolean isPaybackFromTickets() {
        return paybackFromTickets;
    }

    public void setPaybackFromTickets(boolean paybackFromTickets) {
        this.paybackFromTickets = paybackFromTickets;
    }

	public boolean isInternal() {
		return internal;
	}

	public void setInternal(boolean internal) {
		this.internal = internal;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public BigDecimal getLunchTicketPrice() {
		return lunchTicketPrice;
	}

	public void setLunchTicketPrice(BigDecimal lunchTicketPrice) {
		this.lunchTicketPrice = lunchTicketPrice;
	}

	public boolean isLunchTicketPriceCanChanhed() {
		return lunchTicketPriceCanChanhed;
	}

	public void setLunchTicketPriceCanChanhed(boolean lunchTicketPriceCanChanhed) {
		this.lunchTicketPriceCanChanhed = lunchTicketPriceCanChanhed;
	}
        
	public BigDecimal getPaymentLimit() {
            return paymentLimit;
	}

	public void setPaymentLimit(BigDecimal paymentLimit) {
            this.paymentLimit = paymentLimit;
	}

}
