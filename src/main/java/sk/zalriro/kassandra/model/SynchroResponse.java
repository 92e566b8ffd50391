/*
 * Response bean for a synchronisation call, returning notification flags, the opened bill, a
 * return message, a duplicate-transaction flag and documents to print. Both lists start empty (a
 * LinkedList and an ArrayList) and the getters return the stored lists, so callers can append to
 * them. The duplicate flag defaults to false.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class SynchroResponse extends BaseModelObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<NotificationFlag> notificationFlags = new LinkedList<>();

    private OpenedBill openedBill;

    private ReturnMessage returnMessage;

    private boolean duplicateTransactionWasDetected = false;
    
    private List<DocumentForPrint> documentsForPrint = new ArrayList<>();

    public List<NotificationFlag> getNotificationFlags() {
	return notificationFlags;
    }

    /**
     * Replaces the list reference; a null argument makes the getter return null afterwards.
     * setDocumentsForPrint behaves the same way.
     */
    public void setNotificationFlags(List<NotificationFlag> notificationFlags) {
	this.notificationFlags = notificationFlags;
    }

    public OpenedBill getOpenedBill() {
	return openedBill;
    }

    public void setOpenedBill(OpenedBill openedBill) {
	this.openedBill = openedBill;
    }

    public ReturnMessage getReturnMessage() {
	return returnMessage;
    }

    public void setReturnMessage(ReturnMessage returnMessage) {
	this.returnMessage = returnMessage;
    }

	public boolean isDuplicateTransactionWasDetected()
	{
		return duplicateTransactionWasDetected;
	}

	public void setDuplicateTransactionWasDetected(boolean duplicateTransactionWasDetected)
	{
		this.duplicateTransactionWasDetected = duplicateTransactionWasDetected;
	}

	public List<DocumentForPrint> getDocumentsForPrint() {
		return documentsForPrint;
	}

	public void setDocumentsForPrint(List<DocumentForPrint> documentsForPrint) {
		this.documentsForPrint = documentsForPrint;
	}



}
