/*
 * Turns each connectivity broadcast into two app-level broadcasts. It reads the active network and
 * shows a toast only when the connected flag differs from the last value this instance saw. It
 * then always sends ACTION_CONNECTIVITY_STATE_CHANGED with an online flag and
 * ACTION_NOTIF_CONN_STATE_CHANGED with a three-way state.
 */
package sk.zalriro.kassandra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.util.ToastUtils;

/**
 * Receiver for the broadcast action from Android system - changed connection
 * status
 * 
 */
public class KassandraConnectivityReceiver extends BroadcastReceiver {
	protected Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Starts as true, so the first broadcast while offline shows a toast and the first while
	 * online stays silent. If the platform creates a new instance for each broadcast, the
	 * comparison is always against true.
	 */
	private volatile boolean lastConnectState = true;
	
	/** Connection is disconnected. */
	public static final int CONNECTIVITY_STATE_DISCONNECTED = 0;
	/** Connection is connected. */
	public static final int CONNECTIVITY_STATE_CONNECTED = 1;
	/** Connection is connecting. */
	public static final int CONNECTIVITY_STATE_CONNECTING = 2;

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean currentConnectState = activeNetwork != null && activeNetwork.isConnected();

		// if connection status changed, than do something ...
		if (currentConnectState != lastConnectState) {
			lastConnectState = currentConnectState;

			if (currentConnectState) {
				logger.debug("Connection active.");
				ToastUtils.toastInfo(KassandraApp.getInstance().getString(R.string.connection_active));
			} else {
				logger.debug("Connection inactive.");
				ToastUtils.toastWarning(KassandraApp.getInstance().getString(R.string.connection_inactive));
			}
		}

		// Sent on every call, even when the connected flag did not change.
		final Intent stateIntent = new Intent("ACTION_CONNECTIVITY_STATE_CHANGED");
		stateIntent.putExtra("PARAM_CONNECTION_ONLINE", currentConnectState);
		context.sendBroadcast(stateIntent);

		//notification
		int connectState;
		// A connected network wins. A network that is connecting or merely available counts as
		// connecting, and no active network counts as disconnected.
		if (activeNetwork != null && activeNetwork.isConnected())
			connectState = CONNECTIVITY_STATE_CONNECTED;
		else if (activeNetwork != null && (activeNetwork.isConnectedOrConnecting() || activeNetwork.isAvailable()))
			connectState = CONNECTIVITY_STATE_CONNECTING;
		else
			connectState = CONNECTIVITY_STATE_DISCONNECTED;
		final Intent intentNotif = new Intent("ACTION_NOTIF_CONN_STATE_CHANGED");
		intentNotif.putExtra("PARAM_CONNECTION_STATE", connectState);
		context.sendBroadcast(intentNotif);

	}
}
