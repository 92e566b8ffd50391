package sk.zalriro.kassandra.view.component.base;

import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import sk.zalriro.kassandra.KassandraConsts;

/**
 * Base of the application's fragment activities; keeps the screen on like KassandraActivity.
 */
public class KassandraFragmentActivity extends FragmentActivity {

	@Override
	protected void onResume() {
		super.onResume();
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(KassandraConsts.PREF_NEVER_SLEEP_MODE, false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}
