package sk.zalriro.kassandra.hardware;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.TestDevice;
import sk.zalriro.kassandra.view.OpenedBillsActivity;

/**
 * The Joya Touch cradle: every sign-in asks the cradle SDK for the cradle to unlock the device. The SDK's
 * stand-in has no cradle (CradleManager.getCradle() returns null), so the job runs as far as that question.
 */
@RunWith(RobolectricTestRunner.class)
public class CradleTest {

	@Before
	public void setUp() {
		TestDevice.reset();
	}

	@Test
	public void signInOnAJoyaTouchWithoutCradleSignsInAndUnlocksNothing() {
		ShadowBuild.setModel("Joya Touch A6");

		// a new install (demo mode): any quick password signs in
		OpenedBillsActivity bills = TestDevice.signIn("0000");

		assertFalse(bills.isFinishing());
		assertNotNull(((KassandraApp) bills.getApplication()).getSignedUser());
		TestDevice.idle();
		assertFalse(ShadowToast.showedCustomToast(bills.getString(R.string.unlocking_device), R.id.textViewNotificationSummary));
		assertFalse(ShadowToast.showedCustomToast(bills.getString(R.string.could_not_unlocking_device), R.id.textViewNotificationSummary));
	}
}
