// Stand-in for the Datalogic self-shopping SDK type com.datalogic.extension.selfshopping.cradle.Cradle:
// no cradle on this host (CradleManager.getCradle() returns null); only the methods the app calls.
package com.datalogic.extension.selfshopping.cradle;

public interface Cradle {

	boolean isDeviceInCradle();

	void addCradleInsertionListener(CradleInsertionListener listener);

	void removeCradleInsertionListener(CradleInsertionListener listener);
}
