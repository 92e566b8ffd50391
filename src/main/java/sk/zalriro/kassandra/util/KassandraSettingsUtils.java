/*
 * Synchronises a fixed set of seventeen "kassandra." preferences with a server in both directions.
 * Each public method first shows a question dialog, and only the positive answer executes an
 * AsyncTask. That task shows a blocking progress dialog, talks to SettingsRemote in the
 * background, and dismisses the dialog in onPostExecute. The download writes the received values
 * into the default SharedPreferences through helpers that fall back to per-key defaults, while the
 * upload reads the same keys back as strings. Both record the server's change time under
 * "kassandra.settingsChangedAt" using the shared CHANGED_AT_DATETIME_FORMAT. A thrown exception is
 * logged and returned from doInBackground, which is the only case that shows the failure dialog.
 */
package sk.zalriro.kassandra.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.KassandraSettings;
import sk.zalriro.kassandra.model.KassandraSettingsRequest;
import sk.zalriro.kassandra.model.KassandraSettingsResponse;
import sk.zalriro.kassandra.remote.SettingsRemote;

/**
 * Utilities class for {@link KassandraSettings}.
 */
public class KassandraSettingsUtils {

	/** Changed at datetime format. */
	public static final SimpleDateFormat CHANGED_AT_DATETIME_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS", Locale.getDefault());

	/**
	 * Download kassandra settings from server and setup to preferences.
	 *
	 * @param context        the context
	 * @param runnableOnDone runnable executed on the UI thread after the settings were stored
	 */
	public static void loadAndSetupKassandraSettingsFromServer(final Activity context, final Runnable runnableOnDone) {
		// The task is built before the question is asked and is executed only from the positive
		// button, so declining leaves it unrun; an AsyncTask can be executed once, which matches
		// one question per call.
		final AsyncTask asyncTask = new AsyncTask() {
			private ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				// The spinner is indeterminate and cannot be cancelled, so the user waits until
				// onPostExecute dismisses it on both success and failure.
				pd = new ProgressDialog(context);
				pd.setTitle(null);
				pd.setMessage(context.getResources().getText(R.string.communication));
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}

			private void putBoolean(SharedPreferences.Editor editor, String propertyName, String propertyValue, boolean defaultValue) {
				// A null or blank value stores the default. Otherwise Boolean.valueOf gives true
				// only for "true" in any letter case, so " TRUE " becomes true while "yes" or "1"
				// become false.
				if (propertyValue == null || propertyValue.trim().isEmpty()) {
					editor.putBoolean(propertyName, defaultValue);
				} else {
					editor.putBoolean(propertyName, Boolean.valueOf(propertyValue.trim()));
				}
			}

			private void putNumber(SharedPreferences.Editor editor, String propertyName, String propertyValue, Integer defaultValue) {
				// Numbers are kept as strings. If the value is blank and the default is null, the
				// key is removed. Otherwise the trimmed text is parsed, so " 07 " is stored as
				// "7". Text such as "abc" throws NumberFormatException, which reaches the catch
				// below before commit, so none of the downloaded values are saved.
				if (propertyValue == null || propertyValue.trim().isEmpty()) {
					if (defaultValue != null) {
						editor.putString(propertyName, defaultValue.toString());
					} else {
						editor.remove(propertyName);
					}
				} else {
					editor.putString(propertyName, Integer.valueOf(propertyValue.trim()).toString());
				}
			}

			private void putString(SharedPreferences.Editor editor, String propertyName, String propertyValue, String defaultValue) {
				// Unlike the other helpers, the value is not trimmed: only null or empty counts as
				// missing, so "  " is stored as it is. With the null default used below, a missing
				// value removes the key.
				if (propertyValue == null || propertyValue.isEmpty()) {
					if (defaultValue != null) {
						editor.putString(propertyName, defaultValue);
					} else {
						editor.remove(propertyName);
					}
				} else {
					editor.putString(propertyName, propertyValue);
				}
			}


			@Override
			protected Object doInBackground(Object... objects) {
				try {
					SettingsRemote settingsRemote = new SettingsRemote(context);
					KassandraSettingsResponse response = settingsRemote.getKassandraSettings();
					// A server return message or an absent settings object ends the task with a
					// toast and a null result. No failure dialog follows, and the preferences are
					// left untouched.
					if (response.getReturnMessage() != null) {
						ToastUtils.toastReturnMessage(response.getReturnMessage());
					} else {
						if (response.getSettings() == null) {
							ToastUtils.toastWarning(context.getString(R.string.kassandra_settings_utils_download_not_exists));
						} else {

							SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
							SharedPreferences.Editor editor = sp.edit();

							// Every put below is collected in one editor and written together by
							// commit, so an exception thrown before commit leaves all stored
							// preferences unchanged.
							editor.putString("kassandra.settingsChangedAt", CHANGED_AT_DATETIME_FORMAT.format(response.getSettings().getChangedAt()));
							putBoolean(editor, "kassandra.autoselectionCourse", response.getSettings().getAutoselectionCourse(), false);
							putNumber(editor, "kassandra.pluSearch.searchType", response.getSettings().getPluSearchSearchType(), 3);
							putNumber(editor, "kassandra.pluSearch.minNumberOfChars", response.getSettings().getPluSearchMinNumberOfChars(), 1);
							putBoolean(editor, "kassandra.pluSearch.prefixSearching", response.getSettings().getPluSearchPrefixSearching(), true);
							putBoolean(editor, "kassandra.displayPluCodeInBillItem", response.getSettings().getDisplayPluCodeInBillItem(), false);
							putBoolean(editor, "kassandra.existBillsShowAlsoBillsFromExternalSystems", response.getSettings().getExistBillsShowAlsoBillsFromExternalSystems(), true);
							putBoolean(editor, "kassandra.offerDefaultNotes", response.getSettings().getOfferDefaultNotes(), false);
							putNumber(editor, "kassandra.synchroServiceInterval", response.getSettings().getSynchroServiceInterval(), 10);
							putNumber(editor, "kassandra.maxBillCountInProgress", response.getSettings().getMaxBillCountInProgress(), 20);
							putNumber(editor, "kassandra.threadCountInOneInterval", response.getSettings().getThreadCountInOneInterval(), 5);
							putBoolean(editor, "kassandra.autostartSynchroService", response.getSettings().getAutostartSynchroService(), true);
							putBoolean(editor, "kassandra.synchroServiceNotificationOnActionBar", response.getSettings().getSynchroServiceNotificationOnActionBar(), false);
							putBoolean(editor, "kassandra.synchroServiceOpenedBillChangesAllowNotifications", response.getSettings().getSynchroServiceOpenedBillChangesAllowNotifications(), true);
							putBoolean(editor, "kassandra.synchroServiceOpenedBillChangesPlaySound", response.getSettings().getSynchroServiceOpenedBillChangesPlaySound(), true);
							putBoolean(editor, "kassandra.synchroServiceOpenedBillChangesVibrate", response.getSettings().getSynchroServiceOpenedBillChangesVibrate(), true);
							putString(editor, "kassandra.bluetoothDeviceChipReading", response.getSettings().getBluetoothDeviceChipReading(), null);
							putBoolean(editor, "kassandra.bluetoothDeviceReverseChipNumber", response.getSettings().getBluetoothDeviceReverseChipNumber(), true);

							editor.commit();

							ToastUtils.toastInfo(context.getString(R.string.kassandra_settings_utils_download_successful));

							// runnableOnDone is posted to the UI thread only after a successful
							// commit. It does not run after an exception, a server message or
							// missing settings.
							if (runnableOnDone != null) {
								context.runOnUiThread(runnableOnDone);
							}
						}
					}
				} catch (Exception ex) {
					// The exception is returned rather than rethrown, so that onPostExecute,
					// running on the UI thread, can show the failure dialog.
					LoggerFactory.getLogger(KassandraSettingsUtils.class).error(ex.getMessage(), ex);
					return ex;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object o) {
				if (pd != null) pd.dismiss();
				if (o != null) DialogUtils.prepareWarningDialog(context, R.string.kassandra_settings_utils_download_unsuccessful).show();
			}
		};
		DialogUtils.prepareQuestionDialog(
				context,
				R.string.kassandra_settings_utils_download_question,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						asyncTask.execute();
					}
				},
				new DialogInterface.OnClickListener() {
					// The negative button does nothing, so the prepared task is never executed and
					// no request is sent.
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Store actually kassandra settings to preferences on remote server.
	 *
	 * @param context the context
	 */
	public static void storeKassandraSettingsOnServer(final Context context) {
		// Same structure as the download task: question first, then progress dialog, background
		// request, and a failure dialog only for an exception.
		final AsyncTask asyncTask = new AsyncTask() {
			private ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(context);
				pd.setTitle(null);
				pd.setMessage(context.getResources().getText(R.string.communication));
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}

			// Reads through getAll, so a value of any stored type is returned via toString. A
			// boolean preference becomes "true" or "false", a number string stays as it is, and a
			// missing key gives null.
			private String get(SharedPreferences sp, String key) {
				Object valueObj = sp.getAll().get(key);
				String value = null;
				if (valueObj != null) {
					value = valueObj.toString();
				}
				return value;
			}

			@Override
			protected Object doInBackground(Object... objects) {
				try {
					SettingsRemote settingsRemote = new SettingsRemote(context);
					KassandraSettingsRequest ksr = new KassandraSettingsRequest();
					KassandraSettings ks = new KassandraSettings();
					ksr.setSettings(ks);

					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
					// Sends the same seventeen keys that the download writes, in the string form
					// the server delivers them; settingsChangedAt itself is not sent.
					ks.setAutoselectionCourse(get(sp, "kassandra.autoselectionCourse"));
					ks.setAutostartSynchroService(get(sp, "kassandra.autostartSynchroService"));
					ks.setBluetoothDeviceChipReading(get(sp, "kassandra.bluetoothDeviceChipReading"));
					ks.setBluetoothDeviceReverseChipNumber(get(sp, "kassandra.bluetoothDeviceReverseChipNumber"));
					ks.setDisplayPluCodeInBillItem(get(sp, "kassandra.displayPluCodeInBillItem"));
					ks.setExistBillsShowAlsoBillsFromExternalSystems(get(sp, "kassandra.existBillsShowAlsoBillsFromExternalSystems"));
					ks.setMaxBillCountInProgress(get(sp, "kassandra.maxBillCountInProgress"));
					ks.setOfferDefaultNotes(get(sp, "kassandra.offerDefaultNotes"));
					ks.setPluSearchMinNumberOfChars(get(sp, "kassandra.pluSearch.minNumberOfChars"));
					ks.setPluSearchPrefixSearching(get(sp, "kassandra.pluSearch.prefixSearching"));
					ks.setPluSearchSearchType(get(sp, "kassandra.pluSearch.searchType"));
					ks.setSynchroServiceInterval(get(sp, "kassandra.synchroServiceInterval"));
					ks.setSynchroServiceNotificationOnActionBar(get(sp, "kassandra.synchroServiceNotificationOnActionBar"));
					ks.setSynchroServiceOpenedBillChangesAllowNotifications(get(sp, "kassandra.synchroServiceOpenedBillChangesAllowNotifications"));
					ks.setSynchroServiceOpenedBillChangesPlaySound(get(sp, "kassandra.synchroServiceOpenedBillChangesPlaySound"));
					ks.setSynchroServiceOpenedBillChangesVibrate(get(sp, "kassandra.synchroServiceOpenedBillChangesVibrate"));
					ks.setThreadCountInOneInterval(get(sp, "kassandra.threadCountInOneInterval"));

					// On success only settingsChangedAt is written locally, taken from the
					// response; the other preferences stay as they were read above.
					KassandraSettingsResponse response = settingsRemote.storeKassandraSettings(ksr);
					if (response.getReturnMessage() != null) {
						ToastUtils.toastReturnMessage(response.getReturnMessage());
					} else {
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("kassandra.settingsChangedAt", CHANGED_AT_DATETIME_FORMAT.format(response.getSettings().getChangedAt()));
						editor.commit();

						ToastUtils.toastInfo(context.getString(R.string.kassandra_settings_utils_store_successful));
					}
				} catch (Exception ex) {
					LoggerFactory.getLogger(KassandraSettingsUtils.class).error(ex.getMessage(), ex);
					return ex;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object o) {
				if (pd != null) pd.dismiss();
				// Shown only for an exception; a return message from the server is reported just
				// by the toast in doInBackground.
				if (o != null) DialogUtils.prepareWarningDialog(context, R.string.kassandra_settings_utils_store_unsuccessful).show();
			}
		};
		DialogUtils.prepareQuestionDialog(
				context,
				R.string.kassandra_settings_utils_store_question,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Executes the task built above for this call; the negative button below
						// leaves it unrun.
						asyncTask.execute();
					}
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
}
