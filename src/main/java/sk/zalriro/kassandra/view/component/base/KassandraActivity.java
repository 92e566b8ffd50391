package sk.zalriro.kassandra.view.component.base;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import sk.zalriro.kassandra.KassandraConsts;

/**
 * Base of the application's activities. Keeps the screen on while the activity is shown when the
 * preference kassandra.neverSleepMode is set.
 */
public class KassandraActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		applyNeverSleepMode(this);
	}

	/** Sets or clears FLAG_KEEP_SCREEN_ON of the activity's window as kassandra.neverSleepMode says. */
	static void applyNeverSleepMode(Activity activity) {
		if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(KassandraConsts.PREF_NEVER_SLEEP_MODE, false)) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}
