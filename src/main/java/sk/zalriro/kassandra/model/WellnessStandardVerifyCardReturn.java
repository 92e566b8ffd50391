/*
 * Carries the outcome of verifying a card: three credit amounts, a ReturnMessage, four account and
 * card flags, and the loyalty card number. It is a Serializable holder with no logic of its own,
 * so each setter stores exactly what it receives.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class WellnessStandardVerifyCardReturn implements Serializable {

	/**
	 * A fixed value keeps previously serialized instances readable after the class changes.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The three credit amounts are independent fields, and nothing here checks how they relate to
	 * one another. Each stays null until its setter is called.
	 */
	private BigDecimal exhaustedCredit;
    private BigDecimal fullCredit;
    private BigDecimal freeCredit;
    /**
     * Null until setReturnMessage is called.
     */
    private ReturnMessage returnMessage;
    /**
     * Primitive booleans, so every one of these flags reads false unless it is explicitly set to
     * true.
     */
    private boolean uncontrolledAccount;
    private boolean blockedAccount;
    private boolean accommodateGuest;
    private boolean validCard;
    /**
     * Null until setLoyalityCardNumber is called.
     */
    private String loyalityCardNumber;

    
    public boolean isAccommodateGuest() {
        return accommodateGuest;
    }

    public void setAccommodateGuest(boolean accommodateGuest) {
        this.accommodateGuest = accommodateGuest;
    }

    public boolean isBlockedAccount() {
        return blockedAccount;
    }

    public void setBlockedAccount(boolean blockedAccount) {
        this.blockedAccount = blockedAccount;
    }

    public BigDecimal getExhaustedCredit() {
        return exhaustedCredit;
    }

    public void setExhaustedCredit(BigDecimal exhaustedCredit) {
        this.exhaustedCredit = exhaustedCredit;
    }

    public BigDecimal getFreeCredit() {
        return freeCredit;
    }

    public void setFreeCredit(BigDecimal freeCredit) {
        this.freeCredit = freeCredit;
    }

    public BigDecimal getFullCredit() {
        return fullCredit;
    }

    public void setFullCredit(BigDecimal fullCredit) {
        this.fullCredit = fullCredit;
    }

    public boolean isUncontrolledAccount() {
        return uncontrolledAccount;
    }

    public void setUncontrolledAccount(boolean uncontrolledAccount) {
        this.uncontrolledAccount = uncontrolledAccount;
    }

    public boolean isValidCard() {
        return validCard;
    }

    public void setValidCard(boolean validCard) {
        this.validCard = validCard;
    }

    public String getLoyalityCardNumber() {
        return loyalityCardNumber;
    }

    public void setLoyalityCardNumber(String loyalityCardNumber) {
        this.loyalityCardNumber = loyalityCardNumber;
    }

    public ReturnMessage getReturnMessage() {
        return returnMessage;
    }

    public void setReturnMessage(ReturnMessage returnMessage) {
        this.returnMessage = returnMessage;
    }

}
