package sk.zalriro.kassandra.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.zalriro.kassandra.view.LoginActivity;
import sk.zalriro.kassandra.view.SettingsActivity;
import sk.zalriro.kassandra.R;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ScratchH10Test {
	@Test
	public void pages() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
		Intent i = shadowOf(login).getNextStartedActivity();
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, i).setup().get();
		ListView lv = s.getListView();
		System.out.println("headers " + lv.getAdapter().getCount());
		String[] frags = {"BaseSettingsFragment", "ApplicationSettingsFragment", "PluSearchSettingsFragment", "RetailSalesSettingsFragment"};
		for (int k = 0; k < 4; k++) {
			PreferenceActivity.Header h = (PreferenceActivity.Header) lv.getAdapter().getItem(k);
			lv.performItemClick(lv, k, k);
			shadowOf(Looper.getMainLooper()).idle();
			s.getFragmentManager().executePendingTransactions();
			System.out.println(s.getFragmentManager().getFragments() + " " + shadowOf(s).getNextStartedActivity());
		}
		File f = new File("/data/data/sk.zalriro.kassandra/files/log/kassandra.log");
		System.out.println("log " + f.exists() + " " + f.length());
	}
}
