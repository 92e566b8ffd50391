/*
 * Holds the server's answer for the activation wizard: a list of cashdesks and a return message.
 * Each cashdesk's id and name can only be read, while its selected and primary flags are the only
 * values the class lets callers change, so the wizard can mark choices on the received objects
 * themselves.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sk.zalriro.kassandra.model.base.BaseModelObject;

/**
 * Cashdesks the server offers to a device in the activation wizard.
 */
public class ActivationWizardCashdesks extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty list, and this class has no setter that replaces it. getCashdesks hands
	 * out this same list object, so a caller that changes it changes the response.
	 */
	private List<CashdeskForSelection> cashdesks = new ArrayList<>();

	/**
	 * No setter here, so it stays null unless something outside this class fills it in.
	 */
	private ReturnMessage returnMessage;

	public List<CashdeskForSelection> getCashdesks() {
		return cashdesks;
	}

	public ReturnMessage getReturnMessage() {
		return returnMessage;
	}

	/**
	 * A cashdesk in the wizard's list; selected and primary are the user's choice.
	 */
	public static class CashdeskForSelection extends BaseModelObject implements Serializable {

		private static final long serialVersionUID = 1L;

		private Long id;

		private String name;

		/**
		 * Nothing in this class ties primary to selected, or limits how many cashdesks are
		 * primary; any such rule has to be kept by the caller.
		 */
		private boolean primary;

		private boolean selected;

		public Long getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public boolean isPrimary() {
			return primary;
		}

		public void setPrimary(boolean primary) {
			this.primary = primary;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

	}

}
