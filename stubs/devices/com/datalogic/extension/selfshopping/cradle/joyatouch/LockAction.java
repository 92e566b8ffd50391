// Stand-in for the Datalogic self-shopping SDK enum
// com.datalogic.extension.selfshopping.cradle.joyatouch.LockAction: no cradle on this host;
// only the constant the app uses.
package com.datalogic.extension.selfshopping.cradle.joyatouch;

public enum LockAction {
	UNLOCK_WITH_LED_ON
}
