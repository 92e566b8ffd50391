/*
 * Starts or stops the synchronization service after device boot, according to the autostart
 * preference, which counts as on when unset.
 */
package sk.zalriro.kassandra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.synchro.KassandraSynchroService;

/**
 * Receiver on {@link Intent#ACTION_BOOT_COMPLETED} action.
 */
public class KassandraReceiver extends BroadcastReceiver {

	protected Logger logger = LoggerFactory.getLogger(getClass());
	
	@Override
	public void onReceive(Context context, Intent intent) { 
		if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			boolean autostart = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("kassandra.autostartSynchroService", true);
			
			Intent kassandraSynchroServiceIntent = new Intent(context, KassandraSynchroService.class);
			if (autostart) {
				logger.debug("KassandraSynchroService is starting up ...");
				context.startService(kassandraSynchroServiceIntent);
			} else {
				// With autostart off, the service is stopped explicitly, not just left unstarted.
				context.stopService(kassandraSynchroServiceIntent);
			}
		}
	}
}
