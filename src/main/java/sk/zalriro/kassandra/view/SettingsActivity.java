/*
 * Shows the app's preference screen: a header list of setting fragments plus a footer of buttons
 * for a connection test, synchronization, preference reset, bill reset, a Bluetooth chip reading
 * test and version checks. A User passed as an intent extra decides access: headers and the reset
 * button need demo mode or the "actKonfiguraciaKassandra" function, while the server store and
 * load menu items need that function outside demo mode. Long actions run in an AsyncTask behind a
 * non-cancelable progress dialog, and the background code posts its result dialogs back with
 * runOnUiThread. While resumed, the activity listens for preference changes to restart the synchro
 * service or clear a cache. The nested fragments fill their list preferences at run time from the
 * database, bonded Bluetooth devices and resource arrays filtered by detected hardware.
 */
package sk.zalriro.kassandra.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.KassandraConsts;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.Version;
import sk.zalriro.kassandra.Version.OnNewVersionListener;
import sk.zalriro.kassandra.Version.OnVersionListener;
import sk.zalriro.kassandra.model.BlueGastroVersion;
import sk.zalriro.kassandra.model.Cashdesk;
import sk.zalriro.kassandra.model.KassandraVersion;
import sk.zalriro.kassandra.model.User;
import sk.zalriro.kassandra.provider.CashdeskProvider;
import sk.zalriro.kassandra.provider.OpenedBillProvider;
import sk.zalriro.kassandra.remote.TestRemote;
import sk.zalriro.kassandra.synchro.KassandraSynchroService;
import sk.zalriro.kassandra.util.BluetoothChipReadingUtils;
import sk.zalriro.kassandra.util.C4000CardReaderFactory;
import sk.zalriro.kassandra.util.DatabaseHelper;
import sk.zalriro.kassandra.util.DatalogicBarcodeReaderFactory;
import sk.zalriro.kassandra.util.DialogUtils;
import sk.zalriro.kassandra.util.KT55BarcodeReaderFactory;
import sk.zalriro.kassandra.util.KassandraSettingsUtils;
import sk.zalriro.kassandra.util.LogUtils;
import sk.zalriro.kassandra.util.SynchronizeHelper;
import sk.zalriro.kassandra.util.TC51ZebraBarcodeReaderFactory;

/**
 * The activity is itself the preference change listener, and it is registered only between
 * onResume and onPause.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Key for the User extra: the simple class name, a dash, then "EXTRA_PARAM_USER". onCreate,
	 * onCreateOptionsMenu and onBuildHeaders each read it back with get and a cast to User.
	 */
	public static final String EXTRA_PARAM_USER = SettingsActivity.class.getSimpleName() + "-" + "EXTRA_PARAM_USER";
	
	protected Logger logger = LoggerFactory.getLogger(getClass());
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        
        User user = null;
        // getExtras is null when the activity starts without extras; user then stays null, and
        // outside demo mode that disables the reset button.
        user = (User) (getIntent().getExtras() != null ? getIntent().getExtras().get(EXTRA_PARAM_USER) : null);
        
		final ActionBar actionBar = getActionBar();
        // Tapping the home icon arrives as android.R.id.home in onOptionsItemSelected, which
        // finishes the activity.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        
        final LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = li.inflate(R.layout.settings_button_set, null, false);
        
        // All action buttons live in this footer view, so they are looked up in it and not in the
        // activity's content layout.
        setListFooter(view);
        
        Button buttonSettingsTestConnection = (Button) view.findViewById(R.id.buttonSettingsTestConnection);
        buttonSettingsTestConnection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				test();
			}
		});
        
        Button buttonSettingsSynchronisation = (Button) view.findViewById(R.id.buttonSettingsSynchronisation);
        buttonSettingsSynchronisation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				synchronize();
			}
		});
        
        Button buttonSettingsReset = (Button) view.findViewById(R.id.buttonSettingsReset);
        // Enabled in demo mode, or when the user's enabled functions contain
        // "actKonfiguraciaKassandra". This is the same check onBuildHeaders uses to show the
        // headers.
        buttonSettingsReset.setEnabled(KassandraApp.isDemoMode() || (user != null && user.getEnabledFunctions().contains("actKonfiguraciaKassandra")));
        buttonSettingsReset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reset itself runs only inside the listener given to this confirmation
				// dialog.
				Dialog d = DialogUtils.prepareQuestionDialog(SettingsActivity.this, 
						R.string.settings_activity_reset_settings_question, 
						new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
						// The device code is read before clear and written back afterwards, so the
						// reset keeps it and removes every other key from the default preferences.
						// If no code was stored, nothing is written back.
						String deviceCode = pref.getString("kassandra.deviceCode", null);
						Editor editor = pref.edit();
						editor.clear();
						if (deviceCode != null) {
							editor.putString("kassandra.deviceCode", deviceCode);
						}
						// commit writes synchronously. Because the listener is registered while
						// resumed, onSharedPreferenceChanged is called for this change.
						editor.commit();
						
						SettingsActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(SettingsActivity.this, R.string.settings_activity_reset_settings_info, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}, null);
				d.show();
			}
		});
        
        Button buttonSettingsBluetoothChipReadingTest = (Button) view.findViewById(R.id.buttonSettingsBluetoothChipReadingTest);
        buttonSettingsBluetoothChipReadingTest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BluetoothChipReadingUtils.bluetoothChipReading(SettingsActivity.this, null);
			}
		});

        Button buttonSettingsResetBills = view.findViewById(R.id.buttonSettingsResetBills);
        buttonSettingsResetBills.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetBills();
			}
		});

        Button buttonSettingsCheckVersion = view.findViewById(R.id.buttonSettingsCheckVersion);
        buttonSettingsCheckVersion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyServerVersion();
			}
		});

        Button buttonSettingsCheckNewVersion = view.findViewById(R.id.buttonSettingsCheckNewVersion);
        buttonSettingsCheckNewVersion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyKassandraNewVersion();
			}
		});
    }

	/**
	 * Restarts the activity with the same intent, so the user extra survives and the headers,
	 * fragments and menu are rebuilt from the current preferences. The server-load menu action
	 * uses this after new settings arrive.
	 */
	private void refresh() {
		finish();
		startActivity(getIntent());
	}
	
	/**
	 * Only the "no new version" outcome shows anything here. The dialog is posted with
	 * runOnUiThread, so it works whichever thread delivers the callback; the available and failed
	 * callbacks show nothing in this activity.
	 */
	private void verifyKassandraNewVersion() {
		Version.checkKassandraNewVersion(this, null, new OnNewVersionListener() {
			@Override
			public void newVersionAvailable(KassandraVersion version) {
				// nothing to do
			}
			@Override
			public void newVersionNotAvailable() {
				SettingsActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Dialog dialog = DialogUtils.prepareInfoDialog(SettingsActivity.this, 
								getString(R.string.settings_activity_verify_new_version_not_available));
						dialog.show();
					}
				});
			}
			@Override
			public void newVersionFailed() {
				// nothing to do
			}

		}, SettingsActivity.class);
	}

	/**
	 * On success, shows version.toString() inside the "server version okay" message. A failure
	 * shows nothing here.
	 */
	private void verifyServerVersion() {
		Version.checkServerVersion(this, null, new OnVersionListener() {
			@Override
			public void versionOkay(final BlueGastroVersion version) {
				SettingsActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Dialog dialog = DialogUtils.prepareInfoDialog(SettingsActivity.this, 
								getString(R.string.settings_activity_verify_server_version_okay, version.toString()));
						dialog.show();
					}
				});
			}

			@Override
			public void versionFailed() {
				// nothing to do
			}
		}, SettingsActivity.class);
	}

	/**
	 * Asks for confirmation in two steps. After the first yes, a second question appears only if
	 * the provider reports more than zero unsynchronized bills; with zero, the reset starts at
	 * once. The empty listeners just close the dialog and change nothing.
	 */
	private void resetBills() {
		Dialog d = DialogUtils.prepareQuestionDialog(SettingsActivity.this, 
				R.string.settings_button_set_reset_bills_question1, 
				new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				OpenedBillProvider provider = OpenedBillProvider.getInstance(SettingsActivity.this);
				int ubCnt = provider.getUnsynchrozedBillsCounter();
				if (ubCnt > 0) {
					DialogUtils.prepareQuestionDialog(SettingsActivity.this, 
							R.string.settings_button_set_reset_bills_question2, 
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							doResetBillsProcess();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						}
					}).show();
				}
				else {
					doResetBillsProcess();
				}
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
			}
		});
		d.show();

	}

	/**
	 * Deletes all existing bills off the UI thread. Both the success and failure dialogs are
	 * posted from doInBackground, and the progress dialog is closed in onPostExecute.
	 */
	private void doResetBillsProcess() {
		AsyncTask<Object, Object, Object> asyncTask = new AsyncTask<Object, Object, Object>() {
			private ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				// The progress dialog is indeterminate and cannot be cancelled, so it stays until
				// onPostExecute dismisses it.
				pd = new ProgressDialog(SettingsActivity.this);
				pd.setTitle(null);
				pd.setMessage(SettingsActivity.this.getText(R.string.settings_button_set_reset_bills_progress_info));
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected Object doInBackground(Object... params) {
				try {
					OpenedBillProvider provider = OpenedBillProvider.getInstance(SettingsActivity.this);
					provider.deleteAllExistBills();
					SettingsActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtils.prepareInfoDialog(SettingsActivity.this, 
									R.string.settings_button_set_reset_bills_successful).show();
						}
					});
				}
				catch (final Throwable th) {
					SettingsActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The exception message follows the fixed text on a new line. If
							// getMessage() returns null, string concatenation shows the literal
							// "null".
							String msg = SettingsActivity.this.getString(R.string.settings_button_set_reset_bills_fail) + "\n" + th.getMessage();
							Dialog dialog = DialogUtils.prepareWarningDialog(SettingsActivity.this, msg);
							dialog.show();
						}
					});
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				if (pd != null)
					pd.dismiss();
			}
		};

		asyncTask.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set up a listener whenever a key changes
	    PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		// Unregistering here, paired with the registration in onResume, means no restarts or cache
		// resets happen from this activity while it is in the background.
		super.onPause();
		// Unregister the listener whenever a key changes
	     PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Sends a fixed string through TestRemote.test and counts the test as passed only if the reply
	 * is that string reversed. For "Abc…789" the expected reply is "987…cbA". Any other reply or
	 * an exception shows the failure warning.
	 */
	public void test(){
		
		AsyncTask<Object, Object, Object> asyncTask = new AsyncTask<Object, Object, Object>() {
			private ProgressDialog pd;
			
			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(SettingsActivity.this);
				pd.setTitle(null);
				pd.setMessage(SettingsActivity.this.getText(R.string.communication));
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected Object doInBackground(Object... params) {
				try {
					
					TestRemote testRemote = new TestRemote(SettingsActivity.this);
					final String msg = testRemote.test("Abcdefghijklmnopqrstuvwxyz0123456789");
					
					StringBuilder sb = new StringBuilder("Abcdefghijklmnopqrstuvwxyz0123456789");
					// reverse() changes sb in place before toString. equals returns false for a
					// null msg, so a null reply counts as a failure.
					final Boolean testResult = sb.reverse().toString().equals(msg);
					
					SettingsActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (testResult) {
								Dialog dialog = DialogUtils.prepareInfoDialog(SettingsActivity.this, 
										R.string.settings_activity_test_successful);
								dialog.show();
							}
							else {
								DialogUtils.prepareWarningDialog(SettingsActivity.this, 
										R.string.settings_activity_test_failure).show();
							}
						}
					});
					
				} catch (final Exception ex) {
					// Only Exception is caught. It is logged with its stack trace before the same
					// failure warning is shown as for a wrong reply.
					SettingsActivity.this.logger.error(ex.getMessage(), ex);
					SettingsActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtils.prepareWarningDialog(SettingsActivity.this, 
									R.string.settings_activity_test_failure).show();
							
						}
					});
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				if (pd != null) pd.dismiss();
			}
		};
		
		asyncTask.execute();
	}
	
	/**
	 * Runs synchronizeAll on the background thread, then invalidates the options menu on the UI
	 * thread. This makes onCreateOptionsMenu run again and re-check demo mode and the user.
	 */
	public void synchronize(){
		
		AsyncTask<Object, Object, Object> asyncTask = new AsyncTask<Object, Object, Object>() {
			private ProgressDialog pd;
			
			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(SettingsActivity.this);
				pd.setTitle(null);
				pd.setMessage(SettingsActivity.this.getText(R.string.synchronization));
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected Object doInBackground(Object... params) {
				SynchronizeHelper syncHelper = new SynchronizeHelper(SettingsActivity.this);
				syncHelper.synchronizeAll();
				SettingsActivity.this.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						SettingsActivity.this.invalidateOptionsMenu();
					}
				});
				return null;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				if (pd != null) pd.dismiss();
			}
		};
		
		asyncTask.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_settings, menu);

        User user = null;
        user = (User) (getIntent().getExtras() != null ? getIntent().getExtras().get(EXTRA_PARAM_USER) : null);
	    
	    MenuItem itemStore = menu.findItem(R.id.action_settings_store_on_server);
	    // Store and load need non-demo mode plus the function. In demo mode the headers and reset
	    // button are available, but these two items stay disabled.
	    itemStore.setEnabled(!KassandraApp.isDemoMode() && user != null && user.getEnabledFunctions().contains("actKonfiguraciaKassandra"));
	    
	    MenuItem itemLoad = menu.findItem(R.id.action_settings_load_from_server);
	    itemLoad.setEnabled(!KassandraApp.isDemoMode() && user != null && user.getEnabledFunctions().contains("actKonfiguraciaKassandra"));

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each matched item returns true to mark the selection as handled; other items take their
		// result from the default branch.
		boolean result = true;
	    switch (item.getItemId()) {
        case android.R.id.home:
        	finish();
        	break;
	    case R.id.action_settings_log_read:
	    	Intent i = new Intent(SettingsActivity.this, LogReaderActivity.class);
			startActivity(i);
	    	break;
	    case R.id.action_settings_upload_log:
	    	LogUtils.uploadLogToServer(SettingsActivity.this);
	    	break;
	    case R.id.action_settings_store_on_server:
			KassandraSettingsUtils.storeKassandraSettingsOnServer(SettingsActivity.this);
			break;
	    case R.id.action_settings_load_from_server:
			// When loading finishes, the runnable restarts the activity through refresh so the
			// fragments show the loaded values.
			KassandraSettingsUtils.loadAndSetupKassandraSettingsFromServer(
					SettingsActivity.this, new Runnable(){
						@Override
						public void run() {
							SettingsActivity.this.refresh();
						}});			
	    	break;
	    default:
	    	result = super.onContextItemSelected(item);
			break;
	    }
		return result;
	}

	/**
	 * Headers load only in demo mode or for a user with the function. Otherwise target stays empty
	 * and only the footer buttons appear.
	 */
	@Override
	public void onBuildHeaders(List<Header> target) {
		
		User user = null;
        user = (User) (getIntent().getExtras() != null ? getIntent().getExtras().get(EXTRA_PARAM_USER) : null);

        if (KassandraApp.isDemoMode() || (user != null && user.getEnabledFunctions().contains("actKonfiguraciaKassandra"))) {
			loadHeadersFromResource(R.xml.setting_headers, target);
		}
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		// Only fragments nested in this class pass, since their names start with the outer class
		// name and "$", for example "…SettingsActivity$BaseSettingsFragment". PreferenceActivity
		// refuses to show any other fragment name.
		return fragmentName.startsWith(SettingsActivity.class.getName() + "$");
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	    if (key == null) return;	// Editor.clear() (Reset) is reported with a null key on API 30+
	    if (key.equals("kassandra.synchroServiceInterval") || 
	    		key.equals("kassandra.maxBillCountInProgress") || 
	    		key.equals("kassandra.threadCountInOneInterval") || 
	    		key.equals("kassandra.autostartSynchroService")) {

	    	// restart the synchro service so that it picks up the new settings
	    	boolean autostartSynchroService = sharedPreferences.getBoolean("kassandra.autostartSynchroService", true);
	    	
	    	// Stopping first makes the service start anew and pick up the new values, rather than
	    	// a start call landing on a service that is already running.
	    	stopService(new Intent(this, KassandraSynchroService.class));
	    	if (autostartSynchroService) startService(new Intent(this, KassandraSynchroService.class));
	    }
	    else if (key.equals("kassandra.primaryCashdeskId")) {
	    	// reset cache - important
	    	OpenedBillProvider.getInstance(this).getHappyHoursProvider().resetCache();
	    }
	}

	/**
	 * Only inflates the retail sales preferences; no entries are filled at run time.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class RetailSalesSettingsFragment extends PreferenceFragment {
		@SuppressLint("NewApi")
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.retail_sales_settings);
		}
	}
	
	/**
	 * Fills three kinds of lists at run time: primary cashdesk from the database, bonded Bluetooth
	 * devices for chip reading and the printer, and card reader types filtered by detected
	 * hardware. Defaults are applied last.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class ApplicationSettingsFragment extends PreferenceFragment {
		@SuppressLint("NewApi")
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.application_settings);
			
			// setup cashdesks entries for primary cashdesk list
			ListPreference lp = (ListPreference) findPreference("kassandra.primaryCashdeskId");
			// Parallel lists, always added in pairs: shown names go in one, and cashdesk ids as
			// strings go in the other, which is what the preference stores.
			List<String> listEntries = new LinkedList<String>();
			List<String> listEntryValues = new LinkedList<String>();
			SQLiteDatabase db;
			DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
			try {
				db = dbHelper.getReadableDatabase();

			    CashdeskProvider cp = new CashdeskProvider(db);
			    for (Cashdesk c : cp.listCashdeskAll()) {
			    	listEntries.add(c.getName());
			    	listEntryValues.add(c.getId().toString());
			    }
			}
			finally {
				// The helper is closed in finally even if listing fails. The cashdesks are fully
				// iterated inside try, before the close.
				dbHelper.close();
			}
		    
		    lp.setEntries(listEntries.toArray(new String[0]));
		    lp.setEntryValues(listEntryValues.toArray(new String[0]));
		    
		    // setup bluetooth devices entries for bluetoothDeviceChipReading and bluetoothDevicePrinter lists
		    ListPreference lpBT = (ListPreference) findPreference("kassandra.bluetoothDeviceChipReading");
		    ListPreference lpPrinter = (ListPreference) findPreference("kassandra.bluetoothDevicePrinter");
		    
		    List<String> listEntriesBT = new LinkedList<String>();
			List<String> listEntryValuesBT = new LinkedList<String>();
			BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
			// With no Bluetooth adapter, or no bonded devices, both lists stay empty and the two
			// preferences get no choices.
			if (ba != null && ba.getBondedDevices() != null && ba.getBondedDevices().size() > 0) {
				for (BluetoothDevice device : ba.getBondedDevices()) {
					if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
						// The label is the device name followed by its address in parentheses, but
						// the stored value is the address alone.
						listEntriesBT.add(device.getName() + " (" + device.getAddress() + ")");
						listEntryValuesBT.add(device.getAddress());
					}
				}
			}
			lpBT.setEntries(listEntriesBT.toArray(new String[0]));
			lpBT.setEntryValues(listEntryValuesBT.toArray(new String[0]));
			
			// The same bonded-device list serves both the chip reading preference and the printer
			// preference.
			lpPrinter.setEntries(listEntriesBT.toArray(new String[0]));
			lpPrinter.setEntryValues(listEntryValuesBT.toArray(new String[0]));
			
			// setup card reader type list
			String[] names = getResources().getStringArray(R.array.card_chip_reader_type_list);
			String[] values = getResources().getStringArray(R.array.card_chip_reader_type_list_values);
			// Names and values must line up one to one; arrays of different lengths throw
			// IllegalStateException and abort the fragment's creation.
			if (names.length != values.length) {
				throw new IllegalStateException();
			}
			
			ListPreference lpCardReader = (ListPreference) findPreference("kassandra.accounting.cardChipReaderType");
			List<String> listNames = new LinkedList<String>();
			List<String> listValues = new LinkedList<String>();
			// Each value is parsed as an int, so a non-numeric value throws. The range from NFC to
			// BLUETOOTH is always offered. The C4000 range and the single DL40 and KT55 types
			// appear only when their factory's device check is true.
			for (int c = 0; c < values.length; c++) {
				int key = Integer.valueOf(values[c]);
				if (key >= KassandraConsts.CARD_CHIP_READER_TYPE_NFC && key <= KassandraConsts.CARD_CHIP_READER_TYPE_BLUETOOTH) {
					listNames.add(names[c]);
					listValues.add(values[c]);
				}
				else if (C4000CardReaderFactory.isC4000() && key >= KassandraConsts.CARD_CHIP_READER_TYPE_C4000_RFID && key <= KassandraConsts.CARD_CHIP_READER_TYPE_C4000_BARCODE_2D_SOFT) {
					listNames.add(names[c]);
					listValues.add(values[c]);
				} 
				else if (DatalogicBarcodeReaderFactory.isDatalogicDevice() && key == KassandraConsts.CARD_CHIP_READER_TYPE_DL40_DATALOGIC) {
					listNames.add(names[c]);
					listValues.add(values[c]);
				}
				else if (KT55BarcodeReaderFactory.isKT55Device() && key == KassandraConsts.CARD_CHIP_READER_TYPE_KT55_SPEEDATA) {
					listNames.add(names[c]);
					listValues.add(values[c]);
				}
			}
			lpCardReader.setEntries(listNames.toArray(new String[0]));
			lpCardReader.setEntryValues(listValues.toArray(new String[0]));
			
			// With readAgain false, defaults are not re-applied once the default-values flag is
			// set, and values already stored are not overwritten.
			PreferenceManager.setDefaultValues(getActivity(), R.xml.application_settings, false);
		}
	}
	
	/**
	 * Builds the EAN reader list. NONE is always offered, and device-specific types appear when
	 * their device is detected. If none of the four device checks is true, every type is offered:
	 * NONE by the first branch and the rest by the last. On a device that only the fourth check
	 * recognizes, only NONE remains.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class PluSearchSettingsFragment extends PreferenceFragment {
		
		@SuppressLint("NewApi")
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.plu_search_settings);
			
			String[] names = getResources().getStringArray(R.array.ean_reader_type_list);
			String[] values = getResources().getStringArray(R.array.ean_reader_type_list_values);
			if (names.length != values.length) {
				throw new IllegalStateException();
			}
			
			ListPreference lpEanReader = (ListPreference) findPreference("kassandra.accounting.eanReaderType");
			List<String> listNames = new LinkedList<String>();
			List<String> listValues = new LinkedList<String>();
			for (int c = 0; c < values.length; c++) {
				int key = Integer.valueOf(values[c]);
				if (key == KassandraConsts.EAN_READER_TYPE_NONE) {
					listNames.add(names[c]);
					listValues.add(values[c]);
				}
				else if (C4000CardReaderFactory.isC4000() && key >= KassandraConsts.EAN_READER_TYPE_C4000_BARCODE_1D && key <= KassandraConsts.EAN_READER_TYPE_C4000_BARCODE_2D_SOFT) {
					listNames.add(names[c]);
					listValues.add(values[c]);
				}
				else if (DatalogicBarcodeReaderFactory.isDatalogicDevice() && key == KassandraConsts.EAN_READER_TYPE_DL40_DATALOGIC) {
					listNames.add(names[c]);
					listValues.add(values[c]);
				} 
				else if (KT55BarcodeReaderFactory.isKT55Device() && key == KassandraConsts.EAN_READER_TYPE_KT55_SPEEDATA) {
					listNames.add(names[c]);
					listValues.add(values[c]);
				}
				else if (!C4000CardReaderFactory.isC4000() && !DatalogicBarcodeReaderFactory.isDatalogicDevice() &&  !KT55BarcodeReaderFactory.isKT55Device() && !TC51ZebraBarcodeReaderFactory.isTC51ZebraDevice()) {
					// no special reader device: offer every reader type
					listNames.add(names[c]);
					listValues.add(values[c]);
				}
			}
			lpEanReader.setEntries(listNames.toArray(new String[0]));
			lpEanReader.setEntryValues(listValues.toArray(new String[0]));
			
			PreferenceManager.setDefaultValues(getActivity(), R.xml.plu_search_settings, false);
		}
	}
	
	/**
	 * Applies the base defaults before inflating, then guards "kassandra.timeout" twice: an input
	 * filter caps the value while typing, and a change listener enforces the full range when
	 * saving.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class BaseSettingsFragment extends PreferenceFragment {
		
		protected Logger logger = LoggerFactory.getLogger(getClass());
		
		/**
		 * Only the change listener enforces MIN_TIMEOUT; the input filter checks MAX_TIMEOUT
		 * alone.
		 */
		public static final int MIN_TIMEOUT = 3000;
		public static final int MAX_TIMEOUT = 30000;
		
		@SuppressLint("NewApi")
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			
			PreferenceManager.setDefaultValues(getActivity(), R.xml.base_settings, false);
			
			addPreferencesFromResource(R.xml.base_settings);
			
			
			EditTextPreference etpTimeout = (EditTextPreference) findPreference("kassandra.timeout");
			
			etpTimeout.getEditText().setFilters(new InputFilter[] { 
				new InputFilter() { 
				    @Override 
				    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				        try {
				        	// The candidate value is the current text with the replaced range
				        	// swapped for the typed characters; returning null accepts the keystroke and "" drops it.
				        	// Only the upper bound is checked here, because a partial entry such
				        	// as "3" must be allowed while typing toward 3000. For example, "3000"
				        	// plus "0" gives 30000 and is accepted, while "3000" plus "1" gives
				        	// 30001 and is dropped. Non-numeric input is dropped too.
				        	int input = Integer.parseInt(dest.subSequence(0, dstart).toString() + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()).toString());
				            if (input <= MAX_TIMEOUT)
				                return null;
				        } catch (NumberFormatException nfe) { }
				        // For a deletion the source range is empty, so returning "" still lets the
				        // characters go. Clearing the field therefore works even though "" fails
				        // to parse. Digit strings too long for an int also fail to parse and are
				        // dropped.
				        return ""; 
				    }
				} 
			});
			
			etpTimeout.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Returning false keeps the stored value. Null, empty and non-numeric values
					// are refused; for example "2999" is refused while "3000" and "30000" are
					// saved. Parse failures are also logged as warnings.
					if (newValue != null && newValue.toString().length() > 0) {
						try {
							int input = Integer.parseInt(newValue.toString());
					        if (input >= MIN_TIMEOUT && input <= MAX_TIMEOUT) {
					        	return true;
					        }
						}
						catch (NumberFormatException ex) {
							logger.warn(ex.getMessage());
						}
					}
					return false;
				}
			});
		}
	
	}

}
