// Stand-in for the Zebra EMDK class com.symbol.emdk.EMDKManager: no EMDK service on this host, so
// getEMDKManager() reports a failure and never opens a manager. Members: those the app uses.
package com.symbol.emdk;

import android.content.Context;

public final class EMDKManager {

	public enum FEATURE_TYPE {
		BARCODE
	}

	public interface EMDKListener {

		void onOpened(EMDKManager emdkManager);

		void onClosed();
	}

	private EMDKManager() {
	}

	public static EMDKResults getEMDKManager(Context context, EMDKListener listener) {
		return new EMDKResults(EMDKResults.STATUS_CODE.FAILURE);
	}

	public Object getInstance(FEATURE_TYPE featureType) {
		return null;
	}

	public void release(FEATURE_TYPE featureType) {
	}

	public void release() {
	}
}
