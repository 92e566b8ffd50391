// Stand-in for the Datalogic self-shopping SDK type
// com.datalogic.extension.selfshopping.cradle.joyatouch.CradleJoyaTouch: no cradle on this host;
// only the methods the app calls on a cradle cast to it.
package com.datalogic.extension.selfshopping.cradle.joyatouch;

import com.datalogic.extension.selfshopping.cradle.Cradle;

public interface CradleJoyaTouch extends Cradle {

	boolean controlLock(LockAction action);

	boolean reset();
}
