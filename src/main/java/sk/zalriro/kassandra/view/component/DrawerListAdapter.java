/*
 * Supplies the five fixed rows of a side drawer. Row 0 holds a quick synchronization button, row 1
 * the times of the last full and quick synchronization, and row 2 user, cashdesk, device and
 * version info with a button to change the primary cashdesk. Row 3 uploads the log and row 4 runs
 * a test print. The quick synchronization runs in an AsyncTask behind a progress dialog, then
 * calls notifyDataSetChanged so row 1 re-reads its times from the preferences. The cashdesk name
 * is looked up lazily and cached until the primary cashdesk changes.
 */
package sk.zalriro.kassandra.view.component;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.Version;
import sk.zalriro.kassandra.model.Cashdesk;
import sk.zalriro.kassandra.model.User;
import sk.zalriro.kassandra.provider.CashdeskProvider;
import sk.zalriro.kassandra.provider.OpenedBillProvider;
import sk.zalriro.kassandra.util.BluetoothPrinterUtils;
import sk.zalriro.kassandra.util.DatabaseHelper;
import sk.zalriro.kassandra.util.LogUtils;
import sk.zalriro.kassandra.util.SynchronizeHelper;
import sk.zalriro.kassandra.view.OpenedBillsActivity;

/**
 * adapter tvoriaci zlozenie zobrazovane v dialogovom okne nachadzajucom sa vpravo z tych moznosti ktore su user-ovi
 * zobrazovane tu patria  zobrazenie informacii o synchronizacii, zobrazenie
 * info o pouzivatelovi, info o primarej pokladni, info o pouzitej verzii aplikacie....
 */
public class DrawerListAdapter extends BaseAdapter {

    /** logger. */
	protected Logger logger = LoggerFactory.getLogger(getClass());
	
    /** drawer layout. */
    private DrawerLayout drawerLayout;
    /**
     * The activity is needed beyond a plain Context: getApplication, runOnUiThread and starting
     * activities all use it.
     */
    private Activity context;
    
    /**
     * Id of the cashdesk whose name row 2 shows; it is replaced when the user picks another
     * primary cashdesk.
     */
    private long cashdeskId;
    /**
     * Cache filled by getCashdeskName; null means the next call reads the database again.
     */
    private String cashdeskName;

    /**
     * konstruktor.
     */
    public DrawerListAdapter(Activity context, DrawerLayout drawerLayout, long cashdeskId) {
        this.context = context;
        this.drawerLayout = drawerLayout;
        this.cashdeskId = cashdeskId;
    }

    @Override
    public int getCount() {
        // The fixed count matches the five branches, positions 0 to 4, in getView.
        return 5;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no data object, so each call returns a new placeholder.
        return new Object();
    }

    @Override
    public long getItemId(int position) {
        // All rows share id -1, as the rows have no identities.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored because each position uses a different layout; every call
        // inflates a new row.
        View view = null;

        if (position == 0) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_opened_bills_info_buttons, null, false);

            // synchro
            Button btnSync = (Button) view.findViewById(R.id.buttonOpenedBillsInfoButtonsSynchro);
            btnSync.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    partialSynchronization();
                }
            });

        } else if (position == 1) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_opened_bills_info_synchro_info, null, false);

            // zobrazime datum a cas poslednej synchronizacie
            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
            // A missing key yields -1 and is shown as unknown; any stored value of 0 or more is
            // formatted as a date-time in the default locale.
            long synchroTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("kassandra.lastSynchroTime", -1l);
            if (synchroTime >= 0) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(synchroTime);

                TextView textViewOpenedBillsInfoSynchroInfo = ((TextView) view.findViewById(R.id.textViewOpenedBillsInfoSynchroInfoSynchro));
                textViewOpenedBillsInfoSynchroInfo.setText(dateFormat.format(cal.getTime()));
            } else {
                ((TextView) view.findViewById(R.id.textViewOpenedBillsInfoSynchroInfoSynchro)).setText(context.getString(R.string.unknown));
            }

            // zobrazime datum a cas poslednej rychlej synchronizacie
            synchroTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("kassandra.lastPartialSynchroTime", -1l);
            // The same rule applies to the quick synchronization time, stored under its own key.
            if (synchroTime >= 0) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(synchroTime);

                TextView textViewOpenedBillsInfoSynchroInfo = ((TextView) view.findViewById(R.id.textViewOpenedBillsInfoSynchroInfoPartialSynchro));
                textViewOpenedBillsInfoSynchroInfo.setText(dateFormat.format(cal.getTime()));
            } else {
                ((TextView) view.findViewById(R.id.textViewOpenedBillsInfoSynchroInfoPartialSynchro)).setText(context.getString(R.string.unknown));
            }
        } else if (position == 2) {
            // info o pouzivatelovi, pokladni, zariadeni a verzii
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_opened_bills_info, null, false);

            // With no signed-in user, the name field is left empty.
            User user = ((KassandraApp) context.getApplication()).getSignedUser();
            ((TextView) view.findViewById(R.id.textViewOpenedBillsInfoUserRealName)).setText(user != null ? user.getFullName() : "");
            Button btnPC = (Button) view.findViewById(R.id.buttonOpenedBillsInfoPrimaryCashdesk);
            // The first bind, and the first bind after a cashdesk change, reads the name from the
            // database on the UI thread.
            btnPC.setText(getCashdeskName());
            btnPC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrimaryCashdeskChangeDialog dialog = new PrimaryCashdeskChangeDialog(context, new PrimaryCashdeskChangeDialog.PrimaryCashdeskChangeListener() {
					@Override
					public void changedPrimaryCashdesk(Long oldPrimaryCashdeskId, Long newPrimaryCashdeskId) {
						// The finally block resets the happy hours cache even if starting the
						// activity throws.
						try{
							// Keeps the new id for later database lookups. The cached cashdeskName
							// is cleared so it is looked up again.
							cashdeskId = newPrimaryCashdeskId;
							cashdeskName = null;
							// Restarts the opened bills screen so it is built for the new primary
							// cashdesk.
							context.startActivity(new Intent(context, OpenedBillsActivity.class));
						}
						finally{
							OpenedBillProvider.getInstance(context).getHappyHoursProvider().resetCache();
						}
					}
				});
				dialog.show();
			}
		});
            
            ((TextView) view.findViewById(R.id.textViewOpenedBillsInfoDeviceIdentity)).setText(KassandraApp.getIdentity(context));
            ((TextView) view.findViewById(R.id.textViewOpenedBillsInfoDeviceCode)).setText(PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("kassandra.deviceCode", context.getString(R.string.unknown)));

            // verzia
            StringBuilder version = new StringBuilder();
            try {
                // If the package lookup throws, the catch logs it and the version text keeps only
                // what was appended before the failure, possibly nothing.
                version.append(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
                version.append(" build-");
                // Fixed build label appended after the package version name.
                version.append("20190603-1949");
            } catch (Exception ex) {
                logger.warn(ex.getMessage(), ex);
            }
            ((TextView) view.findViewById(R.id.textViewOpenedBillsInfoVersion)).setText(version.toString());

            // minimalna podporovana verzia BlueGastro
            ((TextView) view.findViewById(R.id.textViewOpenedBillsInfoSupportedBGVersion)).setText(Version.MIN_SUPPORTED_BLUE_GASTRO_VERSION.toString());
        } else if (position == 3) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_opened_bills_upload_log_button, null, false);

            Button btnUploadLog = (Button) view.findViewById(R.id.buttonOpenedBillsDrawerUploadLogButton);
            btnUploadLog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The runnable closes the drawers; when LogUtils calls it is decided by
                    // LogUtils.
                    LogUtils.uploadLogToServer(context, new Runnable() {
                        @Override
                        public void run() {
                            drawerLayout.closeDrawers();
                        }
                    });
                }
            });
        } else if (position == 4) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_opened_bills_test_print, null, false);
            Button btnTestPrint = (Button) view.findViewById(R.id.buttonTestPrint);
            btnTestPrint.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					BluetoothPrinterUtils.testPrint(null);
				}
			});
        }
        return view;
    }

    /*
     * Metoda vykona rychlu synchronizaciu. Pocas nej sa zobrazuje progress dialog a samotna synchronizacia
     * je vykonavana v inom vlakne nez v UI vlakne.
     */
    public void partialSynchronization() {
        // Raw AsyncTask type, hence the suppressed unchecked warning; no parameters are passed to
        // execute.
        @SuppressWarnings("unchecked")
        AsyncTask asyncTask = new AsyncTask() {

            /** Progress dialog vyuzivany v metodach tohto AsyncTask-u. */
            private ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the background work; it is not cancelable, so the
                // user cannot dismiss it while the synchronization runs.
                pd = new ProgressDialog(context);
                pd.setTitle(null);
                pd.setMessage(context.getText(R.string.synchronization));
                pd.setCancelable(false);
                pd.setIndeterminate(true);
                pd.show();
            }

            @Override
            protected Object doInBackground(Object... objects) {
                // Runs on a worker thread, keeping the network and database work off the UI
                // thread.
                SynchronizeHelper syncHelper = new SynchronizeHelper(context);
                syncHelper.partialSynchronization();

                // dat refresni data vramci drawer layoutu
                context.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // Guards against the dialog not having been created before dismissing it.
                if (pd != null) {
                    pd.dismiss();
                }
            }
        };

        asyncTask.execute();
    }
    
    private String getCashdeskName(){
    	// Only a null cache triggers a database read; a cached name is returned directly.
    	if(cashdeskName == null){
    		DatabaseHelper dbHelper = new DatabaseHelper(context);
	    	try {
	    		SQLiteDatabase db =  dbHelper.getReadableDatabase();
	    		CashdeskProvider provider = new CashdeskProvider(db);
	    		Cashdesk cd = provider.getCashdesk(cashdeskId);
	    		cashdeskName = cd.getName();
	    	}
	    	finally {
	    		if(dbHelper != null){
	    			// Closing the helper also closes the database it opened.
	    			dbHelper.close();
	    		}
	    	}
    	}
    	
    	return cashdeskName;
    }
}
