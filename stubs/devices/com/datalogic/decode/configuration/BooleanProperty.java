// Stand-in for the type of the Datalogic SDK field DisplayNotification.enable (a boolean configuration
// property): no such device here; it only holds the value set.
package com.datalogic.decode.configuration;

public class BooleanProperty {

	private Boolean value;

	public Boolean get() {
		return value;
	}

	public void set(Boolean value) {
		this.value = value;
	}
}
