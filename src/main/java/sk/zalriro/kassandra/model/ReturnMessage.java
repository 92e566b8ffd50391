package sk.zalriro.kassandra.model;

import java.io.Serializable;

import sk.zalriro.kassandra.model.base.BaseModelObject;

/**
 * Message returned by the server with a response. messageType: 0 and 4 info, 1 warning,
 * 2 error, 3 fatal.
 */
public class ReturnMessage extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String message;

	private int messageType;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

}
