/*
 * Request bean naming a message by id together with the sender's identity and primary cashdesk id;
 * all three fields start null and the setters assign without checks.
 */
package sk.zalriro.kassandra.model;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class ProductionTerminalMessageRequest extends BaseModelObject {

	private static final long serialVersionUID = 1L;

	private String identity;

	private Long primaryCashdeskId;
	
	private Integer messageId;

	
	

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public Long getPrimaryCashdeskId() {
		return primaryCashdeskId;
	}

	public void setPrimaryCashdeskId(Long primaryCashdeskId) {
		this.primaryCashdeskId = primaryCashdeskId;
	}

	public Integer getMessageId() {
		return messageId;
	}

	public void setMessageId(Integer messageId) {
		this.messageId = messageId;
	}

	
	
		
}
