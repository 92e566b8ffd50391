/*
 * Response bean for a terminal message: a return message, a date and time, the terminal name, a
 * document number and the message text. All fields start null. getDateAndTime returns the stored
 * Date itself, so changing that object also changes this response.
 */
package sk.zalriro.kassandra.model;

import java.util.Date;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class ProductionTerminalMessageResponse extends BaseModelObject {

    private static final long serialVersionUID = 1L;

    private ReturnMessage returnMessage;

    private Date dateAndTime;

    private String terminalName;

    private String documentNumber;

    private String messageText;

    public ReturnMessage getReturnMessage() {
	return returnMessage;
    }

    public void setReturnMessage(ReturnMessage returnMessage) {
	this.returnMessage = returnMessage;
    }

    public Date getDateAndTime() {
	return dateAndTime;
    }

    public void setDateAndTime(Date dateAndTime) {
	this.dateAndTime = dateAndTime;
    }

    public String getTerminalName() {
	return terminalName;
    }

    public void setTerminalName(String terminalName) {
	this.terminalName = terminalName;
    }

    public String getDocumentNumber() {
	return documentNumber;
    }

    public void setDocumentNumber(String documentNumber) {
	this.documentNumber = documentNumber;
    }

    public String getMessageText() {
	return messageText;
    }

    public void setMessageText(String messageText) {
	this.messageText = messageText;
    }

}
