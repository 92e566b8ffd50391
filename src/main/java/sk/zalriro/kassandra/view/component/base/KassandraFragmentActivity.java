package sk.zalriro.kassandra.view.component.base;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the application's fragment activities; keeps the screen on like KassandraActivity.
 */
public class KassandraFragmentActivity extends FragmentActivity {

	@Override
	protected void onResume() {
		super.onResume();
		KassandraActivity.applyNeverSleepMode(this);
	}
}
