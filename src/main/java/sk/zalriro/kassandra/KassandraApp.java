/*
 * Holds process-wide state for the app: a static instance set in the constructor, a cached device
 * identity, and the signed-in user guarded by synobj1. onCreate runs the Updater, loads or derives
 * the identity and caches it in default shared preferences, then installs a crash handler that
 * logs, tries to start the synchronization service and passes on to the previous handler. signIn
 * hashes the quick password with MD5 and looks the user up through UserProvider. On success it
 * unlocks a docked cradle, whose next correct insertion signs the user out.
 * startSynchroServiceIfNeeded starts, nudges or stops KassandraSynchroService depending on the
 * demo-mode and autostart preferences.
 */
package sk.zalriro.kassandra;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.datalogic.extension.selfshopping.cradle.Cradle;
import com.datalogic.extension.selfshopping.cradle.CradleInsertionListener;
import com.datalogic.extension.selfshopping.cradle.CradleManager;
import com.datalogic.extension.selfshopping.cradle.joyatouch.CradleJoyaTouch;
import com.datalogic.extension.selfshopping.cradle.joyatouch.LockAction;

import java.security.MessageDigest;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.model.User;
import sk.zalriro.kassandra.provider.UserProvider;
import sk.zalriro.kassandra.synchro.KassandraSynchroService;
import sk.zalriro.kassandra.update.Updater;
import sk.zalriro.kassandra.util.DatabaseHelper;
import sk.zalriro.kassandra.util.StringUtils;
import sk.zalriro.kassandra.util.ToastUtils;
import sk.zalriro.kassandra.view.LoginActivity;

/**
 * Instance of this class is Kassandra application singleton for system.
 */
public class KassandraApp extends Application {

	protected Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Read and written only under synobj1: signIn sets it, signOutSignedUser clears it.
	 */
	private volatile User signedUser = null;
	
	/**
	 * Null until onCreate loads or derives it, and stays null if hashing fails there.
	 */
	private String identity;

	private Locale defaultLocale;

	private volatile Object synobj1 = new Object();

	/**
	 * Captured in onCreate before handler replaces it, so the platform's default crash behaviour
	 * still runs at the end.
	 */
	private Thread.UncaughtExceptionHandler androidDefaultUEH;

	/**
	 * Each step sits in a finally, so a failure in logging or in starting the service still
	 * reaches the previous default handler.
	 */
	private Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
		public void uncaughtException(Thread thread, Throwable ex) {

			try {
				logger.error(ex.getMessage(), ex);
			} finally {
				try {
					startSynchroServiceIfNeeded();
				} finally {
					androidDefaultUEH.uncaughtException(thread, ex);
				}
			}
		}
	};

	/**
	 * Assigned in the constructor, so getInstance returns null until the platform has created this
	 * application object.
	 */
	private static KassandraApp instance;

	public KassandraApp() {
		super();
		instance = this;
	}

	public static final KassandraApp getInstance() {
		return instance;
	}
	
	/**
	 * Resolves the application only through an Activity or Service; any other Context, such as a
	 * receiver's or the application context, yields null.
	 */
	public static final String getIdentity(Context context) {
		if (context instanceof Activity)
			return ((KassandraApp) ((Activity) context).getApplication()).getIdentity();
		if (context instanceof Service)
			return ((KassandraApp) ((Service) context).getApplication()).getIdentity();
		return null;
	}
	
	public final String getIdentity() {
		return identity;
	}

	public User getSignedUser() {
		synchronized (synobj1) {
			return this.signedUser;
		}
	}

	/**
	 * Opens LoginActivity from whatever context is given. FLAG_ACTIVITY_NEW_TASK is needed because
	 * callers such as the cradle listener pass the application context rather than an Activity.
	 */
	public void signOutSignedUser(Context context) {
		synchronized (synobj1) {
			this.signedUser = null;
			Intent intent = new Intent(context, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Check signed user via quick password. 
	 * It does same as signIn but no signIn user is performed.  
	 * @param quickPassword quick password
	 * @return Null if no user exists via DB or user if signed user exists 
	 */
	public User checkUserViaQuickPassword(String quickPassword) {
		User user;
		// Any failure, including a null quickPassword or a database error, is logged and turns
		// into a null result; signedUser and synobj1 are not touched.
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The password is compared as the hex string of its MD5 digest, the same form signIn
			// uses.
			String hexaMD5QuickPassword = StringUtils.getHexString(md.digest(quickPassword.getBytes("utf-8")));

			DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			try {
				UserProvider userProvider = new UserProvider(db);

				user = userProvider.getUserViaQuickPassword(hexaMD5QuickPassword);
			} finally {
				if (db != null) {
					db.close();
				}
			}
		} catch (Throwable e) {
			logger.error(e.getMessage(), e);
			user = null;
		}
		return user;
	}

	/**
	 * Runs only after a successful signIn. If the device sits in the cradle, it tries to unlock
	 * twice, resetting the cradle after each failed attempt, and toasts the outcome.
	 */
	private void unlockCradle() {
		final Cradle cradle = CradleManager.getCradle();
		if (cradle != null) {
			if (cradle.isDeviceInCradle()) {
				boolean result = false;
				for (int c = 0; c < 2; c++) {
					result = ((CradleJoyaTouch) cradle).controlLock(LockAction.UNLOCK_WITH_LED_ON);
					if (result) {
						break;
					}
					((CradleJoyaTouch) cradle).reset();
				}
				if (result) {
					ToastUtils.toastInfo(getString(R.string.unlocking_device));
				} else {
					ToastUtils.toastWarning(getString(R.string.could_not_unlocking_device));
				}
			}
			// Registered whether or not the device was docked. The next correct insertion signs
			// the user out, and the listener removes itself so it fires once.
			cradle.addCradleInsertionListener(new CradleInsertionListener() {

				@Override
				public void onDeviceInsertedCorrectly() {
					try {
						// The Handler binds to the looper of the thread delivering the callback;
						// the removal in finally runs even if posting throws.
						new Handler().post(new Runnable() {
							public void run() {
								signOutSignedUser(getApplicationContext());
							}
						});
					} finally {
						cradle.removeCradleInsertionListener(this);
					}
				}

				@Override
				public void onDeviceInsertedWrongly() {
				}

				@Override
				public void onDeviceExtracted() {
				}
			});
		}
	}

	/**
	 * Login
	 * @param quickPassword quick password
	 * @return true if the user was signed in, false otherwise
	 */
	public boolean signIn(String quickPassword) {
		boolean success;
		// Holding synobj1 for the whole attempt makes getSignedUser and signOutSignedUser wait
		// until the attempt is finished.
		synchronized (synobj1) {
			boolean demoMode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(KassandraConsts.PREF_DEMO_MODE, false);

			// Outside demo mode a null or blank password fails at once; in demo mode this check is
			// skipped.
			if (!demoMode && (quickPassword == null || quickPassword.trim().isEmpty())) {
				success = false;
			} else {
				try {
					MessageDigest md = MessageDigest.getInstance("MD5");
					String hexaMD5QuickPassword = StringUtils.getHexString(md.digest(quickPassword.getBytes("utf-8")));

					DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
					try {
						SQLiteDatabase db = dbHelper.getReadableDatabase();
						UserProvider userProvider = new UserProvider(db);

						// In demo mode the user is looked up with cashdesk id 1 and a fixed hash,
						// ignoring the entered password. If that finds nobody, the code falls
						// through to the normal lookup.
						if (demoMode && ((this.signedUser = userProvider.getUserViaQuickPassword(1L, "B5C1E9EE281E1292A2C2CFEA74C09FA8")) != null)) {
							unlockCradle();
							success = true;
						} else {
							// The cashdesk id is a string preference that defaults to "-1". A
							// non-numeric value throws NumberFormatException, which the catch
							// below turns into a failed sign-in.
							long primaryCashdeskId = Long.valueOf(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(KassandraConsts.PREF_PRIMARY_CASHDESK_ID, "-1"));
							// The assignment stores the lookup result even when it is null, so a
							// failed attempt that gets this far also clears any previous user.
							if ((this.signedUser = userProvider.getUserViaQuickPassword(primaryCashdeskId, hexaMD5QuickPassword)) != null) {
								unlockCradle();
								success = true;
							} else {
								success = false;
							}

						}
					} finally {
						dbHelper.close();
					}

				} catch (Throwable e1) {
					logger.error(e1.getMessage(), e1);
					success = false;
				}
			}
		}
		return success;
	}

	/**
	 * Set current locale language.<br>
	 * 
	 * If param is null is set default language.
	 * 
	 * @param lang language code, or null for the default language
	 */
	public void setLocate(String lang) {

		// Sets the default locale first, then copies it into the base context's resource
		// configuration, calling updateConfiguration only when they differ. For example,
		// setLocate("sk") applies new Locale("sk"), and setLocate(null) restores the locale
		// captured in onCreate.
		Configuration config = getBaseContext().getResources().getConfiguration();

		if (lang == null) {
			Locale.setDefault(this.defaultLocale);
		} else {
			Locale locale = new Locale(lang);
			Locale.setDefault(locale);
		}

		if (!config.locale.equals(Locale.getDefault())) {
			config.locale = Locale.getDefault();
			getBaseContext().getResources().updateConfiguration(config, null);
		}
	}

	/**
	 * Return true, if application is in demo mode.
	 */
	public static final boolean isDemoMode() {
		// Reads the preference on each call and goes through getInstance, so it must not run
		// before the application object exists.
		return PreferenceManager.getDefaultSharedPreferences(getInstance().getApplicationContext()).getBoolean(KassandraConsts.PREF_DEMO_MODE, false);
	}

	/**
	 * Returns true only when this call started the service. With demo mode off and autostart on
	 * (autostart defaults to true), a service that is not running is started. A running one whose
	 * synchronization is idle gets an ACTION_START_SCHEDULERS broadcast marked online. Otherwise
	 * the service is stopped.
	 */
	public synchronized boolean startSynchroServiceIfNeeded() {
		boolean needStart = false;

		logger.debug("startSynchroServiceIfNeeded");

		Intent kassandraSynchroServiceIntent = new Intent(this, KassandraSynchroService.class);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

		boolean autostart = pref.getBoolean(KassandraConsts.PREF_AUTOSTART_SYNCHRO_SERVICE, true);
		boolean demoMode = pref.getBoolean(KassandraConsts.PREF_DEMO_MODE, false);

		if (demoMode == false && autostart == true) {

			if (!isServiceRunning(KassandraSynchroService.class)) {
				// startService returns null when no such service is found; needStart then stays
				// false.
				if (startService(kassandraSynchroServiceIntent) != null) {
					logger.debug("KassandraSynchroService is started.");
					needStart = true;
				} else {
					logger.debug("startService -> KassandraSynchroService is already running.");
				}
			} else {
				logger.debug("isServiceRunning -> KassandraSynchroService is already running. What schedulers?");
				if (!KassandraSynchroService.isSynchronizationRunning()) {
					logger.debug("Schedulers not running, sent request for start ...");
					Intent synchroIntent = new Intent("ACTION_START_SCHEDULERS");
					synchroIntent.putExtra(KassandraSynchroService.PARAM_CONNECTION_ONLINE, true);
					sendBroadcast(synchroIntent);
					logger.debug("startSynchroServiceIfNeeded >> sendBroadcast - for start synchro.");
				} else {
					logger.debug("Schedulers going good.");
				}
			}
		} else {
			stopService(kassandraSynchroServiceIntent);
		}
		return needStart;
	}

	public synchronized boolean isServiceRunning(Class<?> serviceClass) {
		boolean running = false;
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Matches by class name; Integer.MAX_VALUE lifts the cap on how many running services are
		// listed.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				running = true;
				break;
			}
		}
		return running;
	}

	public void onCreate() {
		super.onCreate();

		// remember the startup locale so setLocate(null) can restore it
		defaultLocale = Locale.getDefault();

		logger.info("Starting up Kassandra application ...");

		try {
			// Built only for its side effects; an exception is logged so startup still reaches the
			// identity and handler setup.
			new Updater(this, new DatabaseHelper(this));
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}

		// The identity is derived once and then read from PREF_IDENTITY on later starts.
		identity = PreferenceManager.getDefaultSharedPreferences(this).getString(KassandraConsts.PREF_IDENTITY, null);

		if (identity == null || identity.isEmpty()) {
			TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String imei = null;
			try {
				imei = tel.getDeviceId();
			} catch (SecurityException ex) {
				// Android 10+ gives the IMEI to privileged apps only: the identity then rests on ANDROID_ID
				logger.warn(ex.getMessage());
			}
			String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

			// A missing value is written as "null" in the string; for example, with no IMEI it
			// becomes "IMEI-null-AID-" followed by the ANDROID_ID.
			String identityResource = "IMEI-" + imei + "-AID-" + androidId;

			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(identityResource.getBytes("ASCII"));
				byte[] messageDigest = md.digest();

				StringBuilder hexString = new StringBuilder();
				// Masks each byte to 0..255 and pads values up to 0xf with a leading zero, so each
				// byte gives two hex digits: 0x0a becomes "0a" and 0xff becomes "ff". The 16 MD5
				// bytes give 32 characters.
				for (byte b : messageDigest) {
					int unsignedByte = ((int) b) & 0x000000ff;
					if (unsignedByte <= 0xf) {
						hexString.append('0');
					}
					hexString.append(Integer.toHexString(unsignedByte));
				}

				identity = hexString.length() > 0 ? hexString.toString() : null;
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
			}

			// cache identity hash
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			// If hashing failed, null is stored, which removes the key, so the next start derives
			// the identity again.
			editor.putString(KassandraConsts.PREF_IDENTITY, identity);
			editor.commit();

			logger.debug("Identity: " + identity);
		} else {
			logger.debug("Identity (cached): " + identity);
		}

		// Installed last, so exceptions thrown earlier in onCreate reach the platform handler
		// directly.
		androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();

		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

}
