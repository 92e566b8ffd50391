// Stand-in for the Datalogic self-shopping SDK interface
// com.datalogic.extension.selfshopping.cradle.CradleInsertionListener: no cradle on this host;
// only the callbacks the app implements.
package com.datalogic.extension.selfshopping.cradle;

public interface CradleInsertionListener {

	void onDeviceInsertedCorrectly();

	void onDeviceInsertedWrongly();

	void onDeviceExtracted();
}
