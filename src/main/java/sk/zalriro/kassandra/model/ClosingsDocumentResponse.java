/*
 * A serializable response bean that carries the documents to print and a ReturnMessage.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sk.zalriro.kassandra.model.base.BaseModelObject;

public class ClosingsDocumentResponse extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty ArrayList, so reading it needs no null check unless a setter passed null.
	 * The getter hands out this same list, so changes made through it alter the response.
	 */
	private List<DocumentForPrint> documentsForPrint = new ArrayList<DocumentForPrint>();
	private ReturnMessage returnMessage;

	public List<DocumentForPrint> getDocumentsForPrint() {
		return documentsForPrint;
	}

	public void setDocumentsForPrint(List<DocumentForPrint> documentsForPrint) {
		this.documentsForPrint = documentsForPrint;
	}

	public ReturnMessage getReturnMessage() {
		return returnMessage;
	}

	public void setReturnMessage(ReturnMessage returnMessage) {
		this.returnMessage = returnMessage;
	}

}
