/*
 * Tests how the app reacts to outside events: kitchen messages from the back office, connectivity
 * changes, airplane mode, boot, and the demo-mode gate on KassandraSynchroService. Each test gets
 * a server from the TestDevice.Server rule and the short round interval from Rounds.prepare().
 * Most tests send a broadcast and then idle the main looper so the receivers' work runs before the
 * checks. Robolectric only records started services, so Rounds.create builds the service from the
 * recorded intent. That controller is kept in a field so @After can destroy it.
 */
package sk.zalriro.kassandra.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.zalriro.kassandra.sync.Rounds.waitFor;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.TestDevice;
import sk.zalriro.kassandra.component.CircleButton;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.synchro.KassandraSynchroService;

/** Kitchen messages, connectivity, airplane mode, start on boot and the demo-mode gate. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	/**
	 * One server per test through the JUnit rule; device.get() reaches it.
	 */
	@Rule
	public final TestDevice.Server device = new TestDevice.Server(false);
	private Application app;
	/**
	 * Holds the service built by whichever test started one, so stop() can destroy it; it stays
	 * null in tests that start none.
	 */
	private ServiceController<KassandraSynchroService> service;

	@Before
	public void prepare() {
		// Must run before any service is created, so the service reads the short interval.
		Rounds.prepare();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() {
		// Null when the test started no service, as in the airplane-mode test.
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void kitchenMessageShowsTheEnvelopeAndOpensInItsDialog() throws Throwable {
		TestDevice.activate(device.get());
		service = Rounds.startFromMenu(TestDevice.signIn("2222"));
		// Queued after the service is running, so a later round fetches it for this device's
		// identity.
		device.get().queueKitchenMessage(KassandraApp.getInstance().getIdentity(), "Kitchen", "Order 42", "Bar 1: soup is ready");

		// The envelope is a CircleButton added straight to the window manager; waitFor idles up to
		// 20 s because the first round comes after 10 s.
		assertTrue(waitFor(() -> envelope() != null && envelope().getVisibility() == View.VISIBLE));
		envelope().performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Bar 1: soup is ready", ((TextView) dialog.findViewById(R.id.textViewDialogExternalMessageText)).getText().toString());
		assertEquals("Kitchen", ((TextView) dialog.findViewById(R.id.textViewDialogExternalMessageTitle)).getText().toString());
	}

	@Test
	public void losingTheConnectionWarnsAndResumingRestartsTheRounds() throws Throwable {
		TestDevice.activate(device.get());
		final OpenedBill bill = Rounds.orderBill();
		service = Rounds.startFromMenu(TestDevice.signIn("2222"));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the connection can be brought back later with the same network info.
		NetworkInfo online = cm.getActiveNetworkInfo();

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// The change reaches the app only through this broadcast; idling lets its receiver show
		// the toast.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// The toast has its own layout, so its text is read from the summary view.
		assertEquals(app.getString(R.string.connection_inactive), toastSummary());
		// the first round (after 10 s) finds no connection: the bill waits
		assertFalse(TestDevice.waitFor(() -> Rounds.isSent(bill), 12000));

		// Restoring the saved network and broadcasting again is what should restart the rounds.
		shadowOf(cm).setActiveNetworkInfo(online);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The 5 s limit is shorter than the first 10 s round, so the bill must go out because of
		// the resumed connection, not a round that was already due.
		assertTrue(TestDevice.waitFor(() -> Rounds.isSent(bill), 5000));
	}

	@Test
	public void airplaneModeWarnsAndLeadsToItsSettings() {
		// The airplane warning is checked with this preference switched on first.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("kassandra.enforceOffOnAirplaneMode", true).commit();
		// The state extra true reports airplane mode being turned on.
		app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.airplane_mode_was_activated_needed_switch_off), shadowOf(warning).getMessage().toString());
		// The neutral button leads to the airplane settings; idling lets that start run.
		warning.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void bootStartsTheSynchronization() throws Throwable {
		TestDevice.activate(device.get());
		// Sent after activation, so the receiver's service is let run its rounds.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		service = Rounds.create(shadowOf(app).getNextStartedService());
		assertTrue(KassandraSynchroService.isSynchronizationRunning());
	}

	@Test
	public void demoModeRefusesTheSynchronizationUntilActivation() throws Throwable {
		// a fresh install is in demo mode; the boot receiver starts the service, which refuses to run
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// Rounds.create fails the test if the boot receiver started no service.
		service = Rounds.create(shadowOf(app).getNextStartedService());
		assertEquals(app.getString(R.string.synchro_bills_demo_mode), ShadowToast.getTextOfLatestToast());
		assertFalse(KassandraSynchroService.isSynchronizationRunning());
		// In demo mode the app starts nothing and returns false, which the next assertion
		// confirms.
		assertFalse(KassandraApp.getInstance().startSynchroServiceIfNeeded());
		assertNull(shadowOf(app).getNextStartedService());

		// activation leaves demo mode and, as the wizard's last page does, asks the running service to start its rounds
		TestDevice.activate(device.get());
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, KassandraSynchroService.class);
		// Lists the service as running in the shadow ActivityManager, so
		// startSynchroServiceIfNeeded treats it as already running.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		KassandraApp.getInstance().startSynchroServiceIfNeeded();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(KassandraSynchroService.isSynchronizationRunning());
	}

	/**
	 * Returns the first CircleButton among the views added to the window manager, or null before
	 * the envelope is shown.
	 */
	private CircleButton envelope() {
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		for (View view : windows.getViews()) {
			if (view instanceof CircleButton) {
				return (CircleButton) view;
			}
		}
		return null;
	}

	private static String toastSummary() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textViewNotificationSummary)).getText().toString();
	}
}
