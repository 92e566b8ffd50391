package sk.zalriro.kassandra.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sk.zalriro.kassandra.model.base.BaseModelObject;

/**
 * Document the server returns for printing; lines hold hex printer data.
 */
public class DocumentForPrint extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String message;

	private List<String> lines = new ArrayList<>();

	public String getMessage() {
		return message;
	}

	public List<String> getLines() {
		return lines;
	}

}
