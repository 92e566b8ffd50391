// Stand-in for the Datalogic self-shopping SDK class com.datalogic.extension.selfshopping.cradle.CradleManager:
// no cradle on this host, so getCradle() returns null.
package com.datalogic.extension.selfshopping.cradle;

public final class CradleManager {

	private CradleManager() {
	}

	public static Cradle getCradle() {
		return null;
	}
}
