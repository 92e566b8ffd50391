/*
 * When the shared preference kassandra.enforceOffOnAirplaneMode is set and the airplane-mode
 * broadcast reports the mode switched on, shows a warning dialog whose button opens the system
 * airplane-mode settings.
 */
package sk.zalriro.kassandra;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;

import sk.zalriro.kassandra.util.DialogUtils;

public class KassandraAirplaneModeReceiver extends BroadcastReceiver {
	public KassandraAirplaneModeReceiver(){
		
	}
	@Override
	public void onReceive(final Context context, Intent intent) { 
			// intern() returns the pooled string, so == against this literal matches the action
			// that Intent.ACTION_AIRPLANE_MODE_CHANGED carries.
			if(intent.getAction().intern() == "android.intent.action.AIRPLANE_MODE"){
		    // A missing preference reads as false, so nothing happens until it is enabled.
		    boolean enforce = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("kassandra.enforceOffOnAirplaneMode", false);
			if (enforce){
					Boolean state = intent.getExtras().getBoolean("state");
					if(state != null){
						if(state.booleanValue()){
							Dialog dialog = DialogUtils.prepareWarningSystemDialog(KassandraApp.getInstance(), R.string.airplane_mode_was_activated_needed_switch_off, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
		   							Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
									// Needed because a receiver's context is not an Activity and
									// has no task to start into.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intent);
								}
							});
							dialog.show();
						}
					}

				}
			  }		 
	}

}
