package sk.zalriro.kassandra.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sk.zalriro.kassandra.model.base.BaseModelObject;

/**
 * Flag exchanged with the server in a synchronisation request or response. The values list
 * starts empty; JSON numbers in it are read back as Double.
 */
public class NotificationFlag extends BaseModelObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private List<Object> values = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Object> getValues() {
		return values;
	}

	public void setValues(List<Object> values) {
		this.values = values;
	}

}
