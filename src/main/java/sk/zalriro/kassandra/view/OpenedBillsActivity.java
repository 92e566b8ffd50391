/*
 * Shows the signed-in user's opened bills in a list and sends each action on them to another
 * screen, a dialog or a remote call. onCreate reads the signed user's id, the primary cash desk id
 * from shared preferences and a set of privilege flags, then wires up the list, the drawer, the
 * buttons, the search box and the broadcast receivers. Those flags decide which bills may be
 * opened and which menu items are enabled. Remote work (fetching bills, estimated bills,
 * transfers) runs in AsyncTasks that show a non-cancelable progress dialog and post results back
 * with runOnUiThread. Receivers keep the list adapter current and recolour the action bar; onPause
 * unregisters them, and onResume registers them again and restarts the optional refresher.
 */
package sk.zalriro.kassandra.view;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.Spanned;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.KassandraConnectivityReceiver;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.BillsRequest;
import sk.zalriro.kassandra.model.BillsResponse;
import sk.zalriro.kassandra.model.ClosingRequest;
import sk.zalriro.kassandra.model.DocumentForPrint;
import sk.zalriro.kassandra.model.MoveOpenedBillsRequest;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.ReturnMessage;
import sk.zalriro.kassandra.model.SynchroRequest;
import sk.zalriro.kassandra.model.SynchroResponse;
import sk.zalriro.kassandra.model.TableOnArea;
import sk.zalriro.kassandra.model.User;
import sk.zalriro.kassandra.provider.AreaAndTableProvider;
import sk.zalriro.kassandra.provider.GlobalSettingsProvider;
import sk.zalriro.kassandra.provider.OpenedBillProvider;
import sk.zalriro.kassandra.remote.BillsRemote;
import sk.zalriro.kassandra.remote.RetailSalesRemote;
import sk.zalriro.kassandra.remote.util.ClosingRemoteUtils;
import sk.zalriro.kassandra.synchro.KassandraSynchroService;
import sk.zalriro.kassandra.synchro.StackChangedBillsFactory;
import sk.zalriro.kassandra.util.AsyncUtils;
import sk.zalriro.kassandra.util.BillUtils;
import sk.zalriro.kassandra.util.BluetoothPrinterUtils;
import sk.zalriro.kassandra.util.DatabaseHelper;
import sk.zalriro.kassandra.util.DialogUtils;
import sk.zalriro.kassandra.util.LogUtils;
import sk.zalriro.kassandra.util.RemoteHelper;
import sk.zalriro.kassandra.util.SecurityUtils;
import sk.zalriro.kassandra.util.StringUtils;
import sk.zalriro.kassandra.util.ToastUtils;
import sk.zalriro.kassandra.view.component.BillNameDialog;
import sk.zalriro.kassandra.view.component.DownloadBillsAndSelectionOneOpenedBillDialog;
import sk.zalriro.kassandra.view.component.DrawerListAdapter;
import sk.zalriro.kassandra.view.component.LastVisitTableDialog;
import sk.zalriro.kassandra.view.component.MoveSelectedOpenedBillsDialog;
import sk.zalriro.kassandra.view.component.OpenedBillsAdapter;
import sk.zalriro.kassandra.view.component.SearchSuggestionsOpenedBillsAdapter;
import sk.zalriro.kassandra.view.component.TableAdapter;
import sk.zalriro.kassandra.view.component.TableChooserDialog;
import sk.zalriro.kassandra.view.component.base.KassandraActivity;

public class OpenedBillsActivity extends KassandraActivity {

	/**
	 * Created in the constructor from the runtime class, so a subclass logs under its own class
	 * name.
	 */
	protected Logger logger;

	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;
	private OpenedBillsAdapter adapter;
	private SearchSuggestionsOpenedBillsAdapter searchSuggestionsOpenedBillsAdapter;
	/**
	 * Read once in onCreate from the application's signed user. It is compared with each bill's
	 * owner id to decide whether the other-user privileges are needed, and it is stamped on every
	 * bill created here.
	 */
	private long signedUserId;
	/**
	 * Parsed in onCreate from the "kassandra.primaryCashdeskId" preference. It goes into every new
	 * bill and every bills request, so the screen cannot work without it.
	 */
	private long primaryCashdeskId;

	private Button btnTables;
	private Button btnNewBill;
	/**
	 * Read from the "kassandra.retailSalesAllowed" preference, defaulting to false. When true, the
	 * new-bill button asks the server for a retail bill number instead of choosing a table, and
	 * the long-press naming path is not registered.
	 */
	private boolean flagRetailSalesAllowed;

	/**
	 * Broadcast action that only triggers a fresh read of the network state; the receiver ignores
	 * any extras.
	 */
	public final static String ACTION_NOTIF_CONN_STATE_CHANGED = "ACTION_NOTIF_CONN_STATE_CHANGED";
	public static final String PARAM_CONNECTION_STATE = "PARAM_CONNECTION_STATE";
	/**
	 * Set once in onCreate from GlobalSettingsProvider. It enables both the periodic list redraw
	 * in onResume and the last-visit item in the row context menu.
	 */
	private boolean lastVisitTableEnabled;
	/**
	 * Non-null only from onResume until onPause, and only while lastVisitTableEnabled is set. Each
	 * tick redraws the list on the UI thread without reloading any data.
	 */
	private ScheduledExecutorService schedulerRefresher;

	/**
	 * Used as both the initial delay and the period, so the first redraw comes one minute after
	 * onResume and then one each minute after that.
	 */
	public final static int LAST_VISIT_TABLE_INTERVAL = 1; // in minutes

	/**
	 * With TRANSFER_OWN_BILLS alone, moving is allowed only when every affected bill belongs to
	 * the signed user.
	 */
	private boolean privilegeTransferOwnBills;

	/**
	 * TRANSFER_ALL_BILLS takes precedence over the own-bills flag wherever both are checked.
	 */
	private boolean privilegeTransferAllBills;

	public OpenedBillsActivity() {
		this.logger = LoggerFactory.getLogger(this.getClass());
	}

	/**
	 * Without OTHER_USER_BILL_ORDER, bills owned by another user cannot be opened and their
	 * context menu is replaced by a warning. The finish flag below only gates the pay item.
	 */
	private boolean privilegeOthenUserBillOrder;
	private boolean privilegeOthenUserBillFinish;
	/**
	 * The table chosen in the table filter, or null for all tables. It is sent with the
	 * existing-bill request and reused when refreshing the list after a cancel.
	 */
	private Long tableId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.drawer_left_opened_bills);
		// Assumes a user is already signed in when the activity is created; the sign-in check in
		// onResume runs only afterwards.
		signedUserId = ((KassandraApp) this.getApplication()).getSignedUser().getId();
		String sPrimaryCashdeskId = PreferenceManager.getDefaultSharedPreferences(this).getString("kassandra.primaryCashdeskId", null);
		// A missing preference aborts creation before any view is wired. Long.valueOf will also
		// throw when the stored text is not a number.
		if (sPrimaryCashdeskId == null) {
			throw new NullPointerException();
		}
		primaryCashdeskId = Long.valueOf(sPrimaryCashdeskId);

		// Privileges are sampled once here, so changes to the user's enabled functions take effect
		// only in a new instance of this activity.
		privilegeOthenUserBillOrder = ((KassandraApp) this.getApplication()).getSignedUser().getEnabledFunctions().contains("OTHER_USER_BILL_ORDER");
		privilegeOthenUserBillFinish = ((KassandraApp) this.getApplication()).getSignedUser().getEnabledFunctions().contains("OTHER_USER_BILL_FINISH");
		privilegeTransferOwnBills = ((KassandraApp) this.getApplication()).getSignedUser().getEnabledFunctions().contains("TRANSFER_OWN_BILLS");
		privilegeTransferAllBills = ((KassandraApp) this.getApplication()).getSignedUser().getEnabledFunctions().contains("TRANSFER_ALL_BILLS");

		// list of opened bills
		ListView listViewOpenedBills = (ListView) findViewById(R.id.listViewOpetenedBills);
		// Long-pressing a row builds the menu in onCreateContextMenu, which switches on this
		// list's view id.
		registerForContextMenu(listViewOpenedBills);
		adapter = new OpenedBillsAdapter(this, signedUserId);
		listViewOpenedBills.setAdapter(adapter);
		listViewOpenedBills.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The bill comes from the row view's tag, which the adapter fills. Rows whose tag
				// holds no bill ignore the tap.
				final OpenedBillsAdapter.Item item = (OpenedBillsAdapter.Item) view.getTag();

				if (item == null || item.getOpenedBill() == null) {
					return;
				}
				// A tap on the bill that StackChangedBillsFactory reports as being in edit mode
				// does nothing.
				if (StackChangedBillsFactory.getInstance().getOpenedBillIdInEditMode() != null && StackChangedBillsFactory.getInstance().getOpenedBillIdInEditMode().equals(item.getOpenedBill().getId())) {
					return;
				}

				// A bill still marked in progress only gets a warning toast; otherwise the detail
				// is loaded off the UI thread.
				if (StackChangedBillsFactory.getInstance().isInProgress(item.getOpenedBill().getId())) {
					ToastUtils.toastWarning(getString(R.string.opened_bill_in_progres_now));
				} else if (!StackChangedBillsFactory.getInstance().isInProgress(item.getOpenedBill().getId()) || item.getOpenedBill().getTransactionId() != null) {
					// The spinner belongs to the tapped row. It is shown before the load and
					// hidden in finally, so it also disappears when openOpenedBillDetail throws.
					final ProgressBar pb = (ProgressBar) view.findViewById(R.id.progressOpenedBillsItem);
					AsyncUtils.executeAsyncTask(OpenedBillsActivity.this, new Runnable() {
						@Override
						public void run() {
							OpenedBillsActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									pb.setVisibility(View.VISIBLE);
								}
							});
							try {
								// openOpenedBillDetail is synchronized, so rapid taps on several
								// rows are handled one after another.
								openOpenedBillDetail(item.getOpenedBill().getId());
							} finally {
							OpenedBillsActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									pb.setVisibility(View.GONE);
								}
							});
							}
						}
					});
				}
			}
		});

		// drawer layout init.
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.drawer_list);
		drawerList.setAdapter(new DrawerListAdapter(this, drawerLayout, primaryCashdeskId));
		// Both drawer callbacks set the same title and rebuild the options menu, so
		// onPrepareOptionsMenu can hide sign-out, functions and select-all while the drawer is
		// open.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.open, R.string.close) {
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				getActionBar().setTitle(R.string.title_activity_opened_bills);
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				getActionBar().setTitle(R.string.title_activity_opened_bills);
				invalidateOptionsMenu();
			}
		};
		drawerLayout.setDrawerListener(drawerToggle);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setIcon(R.drawable.ic_launcher);
		// The receivers only react to later changes, so the icon and the bar colour are set here
		// from the current network state and from RemoteHelper's last communication state.
		checkAndNotifiConnectivity();
		checkCommunicationState(null);

		flagRetailSalesAllowed = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("kassandra.retailSalesAllowed", false);

		// button "tables filter"
		btnTables = (Button) findViewById(R.id.buttonOpenedBillsSearchTable);
		btnTables.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tableFilter();
			}
		});

		// button "new bill"
		btnNewBill = (Button) findViewById(R.id.buttonOpenedBillsNewBill);
		btnNewBill.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// There are three paths: retail mode gets a number from the server; with no table
				// filter a table chooser opens first; with a filtered table, whose object
				// tableFilter stored as the button tag, the bill is created for that table
				// directly.
				if (flagRetailSalesAllowed) {
					AsyncUtils.executeAsyncTask(OpenedBillsActivity.this, getString(R.string.retailsales_new_bill), new Runnable() {
						@Override
						public void run() {
							RetailSalesRemote rsr = new RetailSalesRemote(OpenedBillsActivity.this);
							// A blank number leaves the user on this screen without any message.
							String nbn = rsr.getNewRetailBillNumber();
							if (!StringUtils.isBlank(nbn)) {
								Intent intent = new Intent(OpenedBillsActivity.this, OpenedBillActivity.class);
								OpenedBill openedBill = new OpenedBill();
								openedBill.setName(nbn);
								openedBill.setUserId(signedUserId);
								openedBill.setCashdeskId(primaryCashdeskId);
								intent.putExtra("OPENED_BILL", openedBill);
								startActivity(intent);
							}
						}
					});
				} else if ((btnNewBill.getTag() == null) || !(btnNewBill.getTag() instanceof TableOnArea)) {
					TableChooserDialog dlg = new TableChooserDialog(OpenedBillsActivity.this, new TableAdapter.TableListener() {
						@Override
						public void tableEvent(TableOnArea table) {
							doNewBill(table);
						}
					});
					dlg.show();
				} else {
					TableOnArea table = (TableOnArea) btnNewBill.getTag();
					doNewBill(table);
				}
			}
		});
		if (!flagRetailSalesAllowed) {
			// Long-press creates a bill with a typed name and no table. Returning true keeps the
			// normal click listener from firing as well.
			btnNewBill.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					BillNameDialog dlg = new BillNameDialog(OpenedBillsActivity.this);
					dlg.setBillNameListener(new BillNameDialog.BillNameListener() {
						@Override
						public void billNameEvent(String newBillName) {
							Intent intent = new Intent(OpenedBillsActivity.this, OpenedBillActivity.class);
							OpenedBill openedBill = new OpenedBill();
							openedBill.setName(newBillName);
							openedBill.setUserId(signedUserId);
							openedBill.setCashdeskId(primaryCashdeskId);
							intent.putExtra("OPENED_BILL", openedBill);
							startActivity(intent);
						}
					});
					dlg.show();
					return true;
				}
			});
		}

		// button "add items to exist bill"
		Button buttonExistingBill = (Button) findViewById(R.id.buttonOpenedBillsExistingBill);
		buttonExistingBill.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addItemsToExistBill();
			}
		});

		// One receiver serves all five refresh actions and dispatches on the action name in
		// onReceive.
		registerReceiver(messageReceiver, new IntentFilter("ACTION_REFRESH__OPENED_BILL"));
		registerReceiver(messageReceiver, new IntentFilter("ACTION_REFRESH_CANCELED_BILL"));
		registerReceiver(messageReceiver, new IntentFilter("ACTION_REFRESH_PAID_BILL"));
		registerReceiver(messageReceiver, new IntentFilter("ACTION_REFRESH_EXCHANGE"));
		registerReceiver(messageReceiver, new IntentFilter("ACTION_REFRESH_ALL"));

		// search view
		final AutoCompleteTextView searchView = (AutoCompleteTextView) findViewById(R.id.searchViewOpenedBills);
		searchSuggestionsOpenedBillsAdapter = new SearchSuggestionsOpenedBillsAdapter(this, signedUserId);
		// A threshold of 1 makes suggestions appear from the first typed character.
		searchView.setThreshold(1);
		searchView.setAdapter(searchSuggestionsOpenedBillsAdapter);
		searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Negative positions are ignored, since the adapter is asked for a bill id by
				// position.
				if (position < 0) {
					return;
				}
				long openedBillId = searchSuggestionsOpenedBillsAdapter.getOpenedBillId(position);
				// Clearing focus and the suggestion cache before opening keeps stale suggestions
				// from showing on return. Unlike a list tap, this path loads the bill on the UI
				// thread.
				searchView.clearFocus();
				searchSuggestionsOpenedBillsAdapter.resetCache();
				openOpenedBillDetail(openedBillId);
				searchView.setText("");
			}
		});

		// checking for last_visit_table feature
		lastVisitTableEnabled = new GlobalSettingsProvider(this).isLastVisitTableEnabled();

		// register for notification about changing connection state
		registerReceiver(notifConnectionStateChangedReceived, new IntentFilter(ACTION_NOTIF_CONN_STATE_CHANGED));
		registerReceiver(communicationStateReceiver, new IntentFilter("ACTION_COMMUNICATION_STATE"));
	}

	/**
	 * A null argument means "use the last state RemoteHelper recorded". COMMUNICATION_OK paints
	 * the base colour, COMMUNICATION_FAILURE paints the failure colour, and any other value leaves
	 * the bar unchanged. Anything thrown is caught and logged rather than passed to the receiver's
	 * caller.
	 */
	private void checkCommunicationState(Integer iState) {
		try {
			if (iState == null) {
				iState = RemoteHelper.lastCommunicationState;
			}
			switch (iState) {
			case RemoteHelper.COMMUNICATION_OK:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.KassandraBaseColor2)));
					}

				});
				break;
			case RemoteHelper.COMMUNICATION_FAILURE:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.CommunicationFailure)));
					}

				});
				break;
			}
		} catch (Throwable t) {
			logger.warn(t.getMessage(), t);
		}
	}

	/**
	 * Maps the active network to an icon. 0 (no network) shows red. 1 (connected) shows
	 * the normal icon. 2 (network present or connecting but not connected) shows orange.
	 */
	private synchronized void checkAndNotifiConnectivity() {
		// The method can be called off the UI thread, so every icon change is posted with
		// runOnUiThread. It is synchronized to keep concurrent notifications from interleaving.
		try {
			ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			// A null active network leaves the state disconnected. A network that is only
			// available, not connecting, still counts as connecting and gets the orange icon.
			int state = KassandraConnectivityReceiver.CONNECTIVITY_STATE_DISCONNECTED;
			if ((activeNetwork != null) && activeNetwork.isConnected()) {
				state = KassandraConnectivityReceiver.CONNECTIVITY_STATE_CONNECTED;
			} else if ((activeNetwork != null) && (activeNetwork.isConnectedOrConnecting() || activeNetwork.isAvailable())) {
				state = KassandraConnectivityReceiver.CONNECTIVITY_STATE_CONNECTING;
			}
			switch (state) {
			case KassandraConnectivityReceiver.CONNECTIVITY_STATE_DISCONNECTED:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getActionBar().setIcon(R.drawable.ic_launcher_red);
					}

				});
				break;
			case KassandraConnectivityReceiver.CONNECTIVITY_STATE_CONNECTING:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getActionBar().setIcon(R.drawable.ic_launcher_orange);
					}

				});
				break;
			case KassandraConnectivityReceiver.CONNECTIVITY_STATE_CONNECTED:
			// Unknown states fall through to the normal icon together with connected.
			default:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getActionBar().setIcon(R.drawable.ic_launcher);
					}

				});
				break;
			}

		} catch (Throwable t) {
			logger.warn(t.getMessage(), t);
		}
	}

	private BroadcastReceiver communicationStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			// A broadcast without the extra defaults to COMMUNICATION_OK, so it restores the base
			// bar colour.
			int state = intent.getIntExtra("PARAM_COMMUNICATION_STATE", RemoteHelper.COMMUNICATION_OK);
			checkCommunicationState(state);
		}
	};

	// notif-change-connection-state
	private BroadcastReceiver notifConnectionStateChangedReceived = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			checkAndNotifiConnectivity();
		}
	};

	/**
	 * Loads the bill again from the local provider by id and picks one of three outcomes: a
	 * warning for an unsynchronized bill that already has a transaction id, a warning when another
	 * user owns it and OTHER_USER_BILL_ORDER is missing, or else OpenedBillActivity with the
	 * loaded bill. For example, a bill owned by user 7, opened by user 3 without the privilege,
	 * gets the owner warning.
	 */
	private synchronized void openOpenedBillDetail(final long billId) {
		OpenedBillProvider provider = OpenedBillProvider.getInstance(OpenedBillsActivity.this);
		final OpenedBill ob = provider.getOpenedBill(billId);
		if (ob != null && !ob.isSynchronizedBill() && ob.getTransactionId() != null) {
			// an unsynchronized bill with a transaction id cannot be opened,
			// showing warning dialog with exact state
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Spanned spn = Html.fromHtml(getString(R.string.opened_bills_activity_can_not_open_opened_bill_invalid_state, ob.getName()));
					DialogUtils.prepareWarningDialog(OpenedBillsActivity.this, spn).show();
				}
			});
		} else if (ob != null && ob.getUserId() != null && ob.getUserId() != signedUserId && !privilegeOthenUserBillOrder) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogUtils.prepareWarningDialog(OpenedBillsActivity.this, R.string.opened_bills_activity_bill_user_is_not_owner).show();
				}
			});
		} else {
			Intent intent = new Intent(this, OpenedBillActivity.class);
			intent.putExtra("OPENED_BILL", ob);
			startActivity(intent);
		}
	}

	@Override
	protected void onPause() {
		// shutdownNow cancels the pending periodic redraw. super.onPause sits in finally so it
		// still runs if an unregister call throws.
		try {
			unregisterReceiver(this.messageReceiver);
			unregisterReceiver(this.notifConnectionStateChangedReceived);
			unregisterReceiver(this.communicationStateReceiver);
			if (schedulerRefresher != null) {
				schedulerRefresher.shutdownNow();
				schedulerRefresher = null;
			}
		} finally {
			super.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// LoginActivity is started when the session check fails, but the rest of this method still
		// runs.
		if (!SecurityUtils.checkUserSignIn(this)) {
			// we go back to the login activity
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}

		// registering receivers for broadcast messages
		registerReceiver(this.messageReceiver, new IntentFilter("ACTION_REFRESH__OPENED_BILL"));
		registerReceiver(this.messageReceiver, new IntentFilter("ACTION_REFRESH_CANCELED_BILL"));
		registerReceiver(this.messageReceiver, new IntentFilter("ACTION_REFRESH_PAID_BILL"));
		registerReceiver(this.messageReceiver, new IntentFilter("ACTION_REFRESH_EXCHANGE"));
		registerReceiver(this.messageReceiver, new IntentFilter("ACTION_REFRESH_ALL"));
		registerReceiver(this.notifConnectionStateChangedReceived, new IntentFilter(ACTION_NOTIF_CONN_STATE_CHANGED));
		registerReceiver(this.communicationStateReceiver, new IntentFilter("ACTION_COMMUNICATION_STATE"));

		// at first WE DO stop scheduler refresher
		// calling notifyDataSetChanged
		if (schedulerRefresher != null) {
			schedulerRefresher.shutdownNow();
			schedulerRefresher = null;
		}
		if (lastVisitTableEnabled) {
			schedulerRefresher = Executors.newSingleThreadScheduledExecutor();
			schedulerRefresher.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
				}

			}, LAST_VISIT_TABLE_INTERVAL, LAST_VISIT_TABLE_INTERVAL, TimeUnit.MINUTES);
		}

		// The adapter is set in onCreate, so normally the list is just reloaded. Without one, the
		// whole activity is rebuilt.
		if (adapter != null) {
			adapter.refreshData();
		} else {
			recreate();
		}
	}

	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		// The lock is private to this receiver and serializes its handling of every action.
		private volatile Object synobj1 = new Object();

		@Override
		public void onReceive(Context context, final Intent intent) {
			synchronized (synobj1) {
				// -1 marks a missing id.
				long openedBillId = intent.getLongExtra("PARAM_OPENED_BILL_ID", -1);
				if (intent.getAction().equals("ACTION_REFRESH__OPENED_BILL")) {
					adapter.refreshOpenedBill(openedBillId);
				} else if (intent.getAction().equals("ACTION_REFRESH_CANCELED_BILL") || intent.getAction().equals("ACTION_REFRESH_PAID_BILL")) {
					// Cancel and paid broadcasts may carry the id under the remove key instead.
					// For example, an intent with only PARAM_REMOVE_OPENED_BILL_ID=42 first reads
					// -1, then 42.
					if (openedBillId < 0) {
						openedBillId = intent.getLongExtra("PARAM_REMOVE_OPENED_BILL_ID", -1);
					}
					adapter.removeOpenedBillAndRefresh(openedBillId);
				} else if (intent.getAction().equals("ACTION_REFRESH_EXCHANGE")) {
					// An exchange swaps one list row for another; either id may be -1 when its
					// extra is absent.
					long removedBillId = intent.getLongExtra("PARAM_REMOVE_OPENED_BILL_ID", -1);
					long addedBillId = intent.getLongExtra("PARAM_ADD_OPENED_BILL_ID", -1);
					adapter.removeAndAddOpenedBillAndRefresh(removedBillId, addedBillId);
				} else if (intent.getAction().equals("ACTION_REFRESH_ALL")) {
					adapter.refreshData();
				}
			}
		}
	};

	/**
	 * generateNewBillName returns a pair: element 0 is the name String and element 1 the table
	 * order Integer. The casts throw ClassCastException if those types differ. This method only
	 * builds the bill and hands it to OpenedBillActivity in the intent.
	 */
	private void doNewBill(TableOnArea table) {
		OpenedBillProvider provider = OpenedBillProvider.getInstance(OpenedBillsActivity.this);
		Intent intent = new Intent(this, OpenedBillActivity.class);
		OpenedBill newOpenedBill = new OpenedBill();
		Object[] billNameObj = provider.generateNewBillName(this, table.getId());
		newOpenedBill.setName((String) billNameObj[0]);
		newOpenedBill.setTableOrderNumber((Integer) billNameObj[1]);
		newOpenedBill.setTableId(table.getId());
		newOpenedBill.setUserId(signedUserId);
		newOpenedBill.setCashdeskId(primaryCashdeskId);
		intent.putExtra("OPENED_BILL", newOpenedBill);
		startActivity(intent);
	}

	/**
	 * Choosing a table filters the list, labels both buttons and stores the table as the new-bill
	 * button's tag and in tableId. Choosing all tables undoes all of that. For example, area short
	 * name "T" and table 5 make the tables button read "T-5" and append ` "T-5"` to the new-bill
	 * label; with no area only "5" is used.
	 */
	private void tableFilter() {
		TableChooserDialog dlg = new TableChooserDialog(this, new TableAdapter.TableListener() {
			@Override
			public void tableEvent(final TableOnArea table) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.refreshData(table.getId());
						String area = "";
						if (table.getAreaId() != null) {
							area = getAreaShortName(table.getAreaId()) + "-";
						}

						StringBuilder sb = new StringBuilder(getString(R.string.button_opened_bills_new_bill));
						sb.append(" \"")
								.append(area)
								.append(table.getTableNumber())
								.append("\"");
						btnNewBill.setText(sb.toString());
						btnNewBill.setTag(table);
						btnTables.setText(area + table.getTableNumber());
						tableId = table.getId();
					}
				});
			}
		}, new TableChooserDialog.AllTableListener() {
			@Override
			public void allTableEvent() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.refreshData(null);
						btnNewBill.setText(R.string.button_opened_bills_new_bill);
						btnNewBill.setTag(null);
						btnTables.setText(R.string.button_opened_bills_search_table);
						tableId = null;
					}
				});
			}
		});
		dlg.show();
	}

	/**
	 * Opens its own database for each lookup and closes it in finally. An unknown area id makes
	 * getArea's result null and throws here. getSortName is the provider's accessor as named.
	 */
	private String getAreaShortName(Long areaId) {
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			AreaAndTableProvider provider = new AreaAndTableProvider(db);
			return provider.getArea(areaId).getSortName();
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// sync the toggle state after onRestoreInstanceState has occurred.
		if (drawerToggle != null) {
			drawerToggle.syncState();
		}
	}

	/**
	 * Asks for confirmation first; only the positive answer signs the user out through
	 * KassandraApp, and the negative answer does nothing.
	 */
	private void doSignOut() {
		DialogUtils.prepareQuestionDialog(this, R.string.action_opened_bills_sign_out_question, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((KassandraApp) OpenedBillsActivity.this.getApplication()).signOutSignedUser(OpenedBillsActivity.this);
					}
				});
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}
		}).show();
	}

	/**
	 * Back never leaves the screen directly; it always goes through the sign-out question.
	 */
	@Override
	public void onBackPressed() {
		doSignOut();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items that return true are fully handled here. The others break out and are also offered
		// to the drawer toggle, which handles the home icon, and then to the superclass.
		switch (item.getItemId()) {
		case R.id.action_opened_bills_sign_out:
			doSignOut();
			return true;
		case R.id.action_opened_bills_select_all:
			// Toggles the adapter's selection mode rather than selecting every row.
			adapter.setSelectable(!adapter.isSelectable());
			return true;
		case R.id.action_opened_bills_upload_log_to_server:
			LogUtils.uploadLogToServer(this);
			break;
		case R.id.action_synchro_control:
			KassandraSynchroService.checkAndStartIfNeeded(this);
			break;
		case R.id.action_opened_bills_download_bills:
			BillUtils.downloadBills(this, adapter);
			break;
		case R.id.action_opened_bills_transfer_bills:
			// Passes the adapter's selected ids; an empty selection makes transferBillsToCashdesk
			// return without doing anything.
			transferBillsToCashdesk(adapter.getSelectedOpenedBillIds());
			break;
		case R.id.action_opened_bills_move_bills:
			// null means "move the adapter's current selection" rather than a single bill.
			moveSelectedOpenedBills(null);
			return true;
		case R.id.action_opened_bills_sysclos_daily:
			ClosingRemoteUtils.doSystemClosing(this, ClosingRequest.TYPE_DAILY_CLOSING);
			break;
		case R.id.action_opened_bills_sysclos_monthly:
			ClosingRemoteUtils.doSystemClosing(this, ClosingRequest.TYPE_MONTHLY_CLOSING);
			break;
		default:
			break;
		}

		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void moveSelectedOpenedBills(OpenedBill openedBill) {
		// A single bill needs its external id, the id that is also used for transfers. The
		// adapter's synchronized check applies in both cases, so a single-bill move is also
		// refused while the selection holds an unsynchronized bill.
		if ((openedBill != null && openedBill.getBlueGastroOpenedBillId() == null) || !adapter.areSelectedOpenedBillsSynchronized()) {
			DialogUtils.prepareWarningDialog(this, R.string.move_selected_opened_bills_must_be_synchro).show();
		} else {
			// The dialog gets either a one-element list with the single bill's external id or the
			// selected ids. On success, selection mode is turned off and the menu is rebuilt so
			// the move and transfer items are recomputed.
			MoveSelectedOpenedBillsDialog dialog = new MoveSelectedOpenedBillsDialog(this, (openedBill != null && openedBill.getBlueGastroOpenedBillId() != null) ? new ArrayList<Long>(Arrays.asList(openedBill.getBlueGastroOpenedBillId())) : adapter.getSelectedOpenedBillIds()) {
				@Override
				public void successful() {
					adapter.setSelectable(false);
					invalidateOptionsMenu();
				}
			};
			dialog.show();
		}
	}

	/**
	 * Downloading replaces every local bill, so the user confirms once. If the provider reports
	 * unsynchronized bills, a second question must also be confirmed before the download starts.
	 */
	private void downloadBills() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtils.prepareQuestionDialog(OpenedBillsActivity.this, R.string.action_opened_bills_download_bills_question, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								OpenedBillProvider provider = OpenedBillProvider.getInstance(OpenedBillsActivity.this);
								if (provider.getUnsynchrozedBillsCounter() != 0) {
									DialogUtils.prepareQuestionDialog(OpenedBillsActivity.this, R.string.action_opened_bills_download_bills_question1, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													downloadMyBillsFromServer();
												}
											});
										}
									}, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// no action
										}
									}).show();
								} else {
									downloadMyBillsFromServer();
								}
							}

							// Passing null reloads the list without a table filter.
							private void refreshBillList() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										adapter.refreshData(null);
									}
								});
							}

							private void downloadMyBillsFromServer() {
								AsyncTask<Object, Object, Object> asyncTask = new AsyncTask<Object, Object, Object>() {
									private ProgressDialog pd;

									@Override
									protected void onPreExecute() {
										pd = new ProgressDialog(OpenedBillsActivity.this);
										pd.setTitle(null);
										pd.setMessage(getText(R.string.communication));
										pd.setCancelable(false);
										pd.setIndeterminate(true);
										pd.show();
									}

									@Override
									protected Object doInBackground(Object... objects) {
										try {
											OpenedBillProvider provider = OpenedBillProvider.getInstance(OpenedBillsActivity.this);
											BillsRemote billsRemote = new BillsRemote(OpenedBillsActivity.this);
											BillsRequest billsRequest = new BillsRequest();
											billsRequest.setSignedUserId(signedUserId);
											billsRequest.setPrimaryCashdeskId(primaryCashdeskId);
											final BillsResponse billsResponse = billsRemote.getMyBillsFromServer(billsRequest);
											// A null response does nothing beyond dismissing the
											// progress dialog.
											if (billsResponse != null) {
												// ok, server replied
												if (billsResponse.getReturnMessage() == null && billsResponse.getListOpenedBill().size() == 0) {
													// server replied - empty list of bills
													provider.deleteAllExistBills();
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															Toast.makeText(OpenedBillsActivity.this, R.string.opened_bills_download_bills_emptylist, Toast.LENGTH_SHORT).show();
														}
													});
													refreshBillList();
												} else if (billsResponse.getReturnMessage() == null && billsResponse.getListOpenedBill().size() != 0) {
													// server replied - list of bills exist
													provider.deleteAllExistBills();
													for (OpenedBill ob : billsResponse.getListOpenedBill()) {
														ob.setSynchronizedBill(true);
														provider.storeOpenedBill(ob, false);
													}
													refreshBillList();
												}
												// On an error message the local bills are left
												// untouched. The refresh toast below is still shown
												// whenever the server replied.
												if (billsResponse.getReturnMessage() != null) {
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															DialogUtils.prepareErrorDialog(OpenedBillsActivity.this, billsResponse.getReturnMessage().getMessage().toString()).show();
														}
													});
												}
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Toast.makeText(OpenedBillsActivity.this, R.string.opened_bills_refresh, Toast.LENGTH_SHORT).show();
													}
												});
											}
										} catch (Exception ex) {
											// Failures are logged and their message is shown in an
											// error dialog instead of ending the task.
											logger.error(ex.getMessage(), ex);
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													DialogUtils.prepareErrorDialog(OpenedBillsActivity.this, ex.getMessage()).show();
												}
											});
										}
										return null;
									}

									@Override
									protected void onPostExecute(Object o) {
										if (pd != null) {
											pd.dismiss();
										}
									}
								};
								asyncTask.execute();
							}
						});
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// no action
					}
				}).show();
			}
		});
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Called after invalidateOptionsMenu from the drawer callbacks; the three items are hidden
		// while the drawer is open.
		if (drawerLayout != null) {
			boolean drawerOpen = drawerLayout.isDrawerOpen(drawerList);
			menu.findItem(R.id.action_opened_bills_sign_out).setVisible(!drawerOpen);
			menu.findItem(R.id.action_opened_bills_functions).setVisible(!drawerOpen);
			menu.findItem(R.id.action_opened_bills_select_all).setVisible(!drawerOpen);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_opened_bills, menu);
		// Cancelling bills from the action bar is always disabled; single bills are cancelled from
		// the row context menu.
		menu.findItem(R.id.action_opened_bills_cancel_bills).setEnabled(false);

		// Move starts disabled. With TRANSFER_ALL_BILLS it needs any selection; with only
		// TRANSFER_OWN_BILLS the selection must also contain only the user's own bills.
		menu.findItem(R.id.action_opened_bills_move_bills).setEnabled(false);
		if (privilegeTransferAllBills) {
			menu.findItem(R.id.action_opened_bills_move_bills).setEnabled(adapter != null && adapter.isSomethingSelected());
		} else if (privilegeTransferOwnBills) {
			menu.findItem(R.id.action_opened_bills_move_bills).setEnabled(adapter != null && adapter.isSomethingSelected() && adapter.areSelectedOnlyOwn());
		}

		MenuItem m = menu.findItem(R.id.action_opened_bills_transfer_bills);
		// Transfer needs a selection in which every bill is synchronized and assigned to a table.
		m.setEnabled(adapter != null && adapter.isSomethingSelected() && adapter.areSelectedOpenedBillsSynchronized() && adapter.areSelectedOpenedBillsWithTable());
		// The closings group needs both CLOSINGS and CLOSINGS_SYSTEM, while daily and monthly
		// closings each check their own function independently.
		boolean privilegeClosingsEnabled = ((KassandraApp) getApplication()).getSignedUser().getEnabledFunctions().contains("CLOSINGS") && ((KassandraApp) getApplication()).getSignedUser().getEnabledFunctions().contains("CLOSINGS_SYSTEM");
		boolean privilegeClosingsDaily = ((KassandraApp) getApplication()).getSignedUser().getEnabledFunctions().contains("CLOSING_SYSTEM_DAILY");
		boolean privilegeClosingsMonthly = ((KassandraApp) getApplication()).getSignedUser().getEnabledFunctions().contains("CLOSING_SYSTEM_MONTHLY");
		menu.findItem(R.id.action_opened_bills_system_closings).setEnabled(privilegeClosingsEnabled);
		menu.findItem(R.id.action_opened_bills_sysclos_daily).setEnabled(privilegeClosingsDaily);
		menu.findItem(R.id.action_opened_bills_sysclos_monthly).setEnabled(privilegeClosingsMonthly);
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final OpenedBillsAdapter.Item item = (OpenedBillsAdapter.Item) info.targetView.getTag();
		final OpenedBill openedBill = item.getOpenedBill();

		// Without OTHER_USER_BILL_ORDER another user's bill gets a warning instead of a menu.
		// Long.equals compares against the boxed signed user id.
		if (!openedBill.getUserId().equals(signedUserId) && !privilegeOthenUserBillOrder) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogUtils.prepareWarningDialog(OpenedBillsActivity.this, R.string.opened_bills_activity_bill_user_is_not_owner).show();
				}
			});
		} else {

			MenuInflater inflater = getMenuInflater();
			switch (v.getId()) {
			case R.id.listViewOpetenedBills:
				inflater.inflate(R.menu.menu_opened_bills_item_long_click, menu);
				// The last-visit item needs both the feature setting and a bill assigned to a
				// table.
				menu.findItem(R.id.action_opened_bills_last_visit_table).setEnabled(lastVisitTableEnabled && (openedBill.getTableId() != null));
				User signedUser = KassandraApp.getInstance().getSignedUser();
				if (!signedUser.getEnabledFunctions().contains("PRINT_ESTIMATED_BILL")) {
					menu.findItem(R.id.action_opened_bills_estimated_bill).setEnabled(false);
				}
				MenuItem miCancel = menu.findItem(R.id.action_opened_bills_cancel_bill);
				miCancel.setEnabled(signedUser.getEnabledFunctions().contains("OPEN_BILL_CANCEL"));
				MenuItem miPay = menu.findItem(R.id.action_opened_bills_pay_bill);
				// The user can always pay their own bills; other users' bills need
				// OTHER_USER_BILL_FINISH.
				if (!openedBill.getUserId().equals(signedUser.getId())) {
					miPay.setEnabled(privilegeOthenUserBillFinish);
				} else {
					miPay.setEnabled(true);
				}

				MenuItem miMove = menu.findItem(R.id.action_opened_bills_move_bill);
				if (privilegeTransferAllBills) {
					miMove.setEnabled(true);
				} else if (privilegeTransferOwnBills) {
					miMove.setEnabled(openedBill.getUserId().equals(signedUser.getId()));
				} else {
					miMove.setEnabled(false);
				}
				
				MenuItem miTransfer = menu.findItem(R.id.action_opened_bills_transfer_bill);
				// Transfer needs the external id and a synchronized bill, and the table check
				// below disables it again for bills without a table.
				miTransfer.setEnabled(openedBill.getBlueGastroOpenedBillId() != null && openedBill.isSynchronizedBill());
				if(openedBill.getTableId() == null){
					miTransfer.setEnabled(false);
				}
				break;
			default:
				super.onCreateContextMenu(menu, v, menuInfo);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		OpenedBillsAdapter.Item listItem = (OpenedBillsAdapter.Item) info.targetView.getTag();
		final OpenedBill openedBill = listItem.getOpenedBill();

		// The owner check is repeated here, with the same rule as onCreateContextMenu.
		if (openedBill.getUserId().longValue() != signedUserId && !privilegeOthenUserBillOrder) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogUtils.prepareWarningDialog(OpenedBillsActivity.this, R.string.opened_bills_activity_bill_user_is_not_owner).show();
				}
			});
		} else {
			switch (item.getItemId()) {
			case R.id.action_opened_bills_pay_bill:
				// go to paying activity
				OpenedBillProvider provider = OpenedBillProvider.getInstance(OpenedBillsActivity.this);
				OpenedBill ob = provider.getOpenedBill(openedBill.getId());
				Intent intent = new Intent(this, PayBillActivity.class);
				intent.putExtra("OPENED_BILL", ob);
				startActivity(intent);
				break;
			case R.id.action_opened_bills_last_visit_table:
				new LastVisitTableDialog(this, openedBill, new LastVisitTableDialog.LastVisitTableListener() {

					@Override
					public void lastVisitTableConfirm() {
						adapter.notifyDataSetChanged();
					}
				}).show();
				break;
			case R.id.action_opened_bills_move_bill:
				moveSelectedOpenedBills(openedBill);
				break;
			case R.id.action_opened_bills_transfer_bill:
				// A single bill is transferred by its external id wrapped in a one-element list,
				// the same form as a multi-selection.
				transferBillsToCashdesk(new LinkedList<Long>(Arrays.asList(openedBill.getBlueGastroOpenedBillId())));
				break;
			case R.id.action_opened_bills_cancel_bill:
				cancelOpenedBill(openedBill);
				break;
			case R.id.action_opened_bills_estimated_bill:
				createOnlineEstimatedBill(openedBill);
				break;
			}
		}
		return false;
	}

	/**
	 * Fetches full bills from the server, limited to tableId when a table filter is active. An
	 * empty result shows a toast, a non-empty one opens a chooser, and the chosen bill opens in
	 * OpenedBillActivity marked with ONLINE_EXIST_BILL. A server error message is shown in an
	 * error dialog.
	 */
	private void addItemsToExistBill() {
		AsyncTask<Object,Object,Object> asyncTask = new AsyncTask<Object, Object, Object>() {
			private ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(OpenedBillsActivity.this);
				pd.setTitle(null);
				pd.setMessage(getText(R.string.communication));
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				// On a finishing activity the dialog is not shown, and cancelling at this point
				// stops the background request from running.
				if (!isFinishing()) {
					pd.show();
				} else {
					this.cancel(true);
				}
			}

			@Override
			protected Object doInBackground(Object... objects) {
				try {
					BillsRemote billsRemote = new BillsRemote(OpenedBillsActivity.this);
					BillsRequest billsRequest = new BillsRequest();
					billsRequest.setSignedUserId(signedUserId);
					billsRequest.setPrimaryCashdeskId(primaryCashdeskId);
					billsRequest.setTableId(tableId);
					BillsResponse billsResponse = billsRemote.getFullBillsFromServer(billsRequest);
					if (billsResponse != null) {
						// ok, server replied
						if (billsResponse.getReturnMessage() == null) {
							if (billsResponse.getListOpenedBill().size() == 0) {
								// server replied - empty list of bills
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(OpenedBillsActivity.this, R.string.opened_bills_download_bills_emptylist, Toast.LENGTH_SHORT).show();
									}
								});

							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										DownloadBillsAndSelectionOneOpenedBillDialog dlg = new DownloadBillsAndSelectionOneOpenedBillDialog(OpenedBillsActivity.this, billsResponse.getListOpenedBill()) {
											@Override
											public void oneSelectedBill(OpenedBill oneSelectedBill) {
												Intent intent = new Intent(OpenedBillsActivity.this, OpenedBillActivity.class);
												intent.putExtra("OPENED_BILL", oneSelectedBill);
												intent.putExtra("ONLINE_EXIST_BILL", true);
												startActivity(intent);
											}
										};
										// The chooser is shown only while the activity is not
										// finishing.
										if (!isFinishing()) {
											dlg.show();
										} else {
											cancel(true);
										}
									}
								});

							}

						}
						if (billsResponse.getReturnMessage() != null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DialogUtils.prepareErrorDialog(OpenedBillsActivity.this, billsResponse.getReturnMessage().getMessage().toString()).show();
								}
							});
						}
					}
				} catch (Exception ex) {
					logger.error(ex.getMessage(), ex);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtils.prepareWarningDialog(OpenedBillsActivity.this, ex.getMessage()).show();
						}
					});
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object o) {
				if (pd != null) {
					pd.dismiss();
				}
			}
		};
		asyncTask.execute();
	}

	/**
	 * Cancels the bill in the local provider synchronously on the UI thread, then reloads the list
	 * with the current table filter.
	 */
	private void cancelOpenedBill(OpenedBill openedBill) {
		OpenedBillProvider provider = OpenedBillProvider.getInstance(this);
		provider.cancelOpenedBill(openedBill, KassandraApp.getInstance().getSignedUser().getId());
		adapter.refreshData(tableId);
		Toast.makeText(getBaseContext(), R.string.opened_bill_activity_bill_was_canceled, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sends the locally stored copy of the bill and the signed user's id to the server. Each
	 * returned document may show a toast message and send its lines to the Bluetooth printer. The
	 * bill in the reply is then stored as synchronized and its row is refreshed.
	 */
	private void createOnlineEstimatedBill(OpenedBill openedBill) {
		AsyncTask<Object,Object,Object> asyncTask = new AsyncTask<Object, Object, Object>() {
			private ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(OpenedBillsActivity.this);
				pd.setTitle(null);
				pd.setMessage(getText(R.string.communication));
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected Object doInBackground(Object... objects) {
				try {
					BillsRemote billsRemote = new BillsRemote(OpenedBillsActivity.this);
					SynchroRequest request = new SynchroRequest();
					OpenedBillProvider provider = OpenedBillProvider.getInstance(OpenedBillsActivity.this);
					OpenedBill ob = provider.getOpenedBill(openedBill.getId());
					request.setOpenedBill(ob);
					request.setUserId(((KassandraApp) getApplication()).getSignedUser().getId());

					SynchroResponse response = billsRemote.createOnlineEstimatedBill(request);
					if (response != null) {
						// ok, server replied
						if (response.getReturnMessage() == null) {
							// Printing errors are caught on their own, so the returned bill is
							// still stored even when printing fails.
							try {
								// multiple printable document maybe
								for (final DocumentForPrint dfp : response.getDocumentsForPrint()) {
									if (dfp.getMessage() != null && !dfp.getMessage().trim().isEmpty()) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(getBaseContext(), dfp.getMessage(), Toast.LENGTH_SHORT).show();
											}
										});
									}
									if (dfp.getLines() != null) {
										BluetoothPrinterUtils.sendDataHexStr(dfp.getLines());
									}
								}
							} catch (Exception ex) {
								logger.error(ex.getMessage(), ex);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										DialogUtils.prepareErrorDialog(OpenedBillsActivity.this, ex.getMessage()).show();
									}
								});
							}
							// Marking the stored bill as synchronized and as not
							// stored-without-ordering makes the local copy match the server's
							// reply.
							final OpenedBill ob2 = response.getOpenedBill();
							ob2.setSynchronizedBill(true);
							ob2.setStoredWithoutOrdering(false);
							provider.storeOpenedBill(ob2, false);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									adapter.refreshOpenedBill(ob2.getId());
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DialogUtils.prepareErrorDialog(OpenedBillsActivity.this, response.getReturnMessage().getMessage().toString()).show();
								}
							});
						}
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogUtils.prepareWarningDialog(OpenedBillsActivity.this, R.string.estimated_bill_req_without_response).show();
							}
						});
					}
				} catch (Exception ex) {
					logger.error(ex.getMessage(), ex);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtils.prepareErrorDialog(OpenedBillsActivity.this, ex.getMessage()).show();
						}
					});
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object o) {
				if (pd != null) {
					pd.dismiss();
				}
			}
		};
		asyncTask.execute();
	}

	private void transferBillsToCashdesk(final List<Long> openedBillIds) {
		// An empty or null list returns before any progress dialog or request.
		if (openedBillIds == null || openedBillIds.size() == 0) {
			return;
		}
		AsyncTask<Object,Object,Object> asyncTask = new AsyncTask<Object, Object, Object>() {
			private ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(OpenedBillsActivity.this);
				pd.setTitle(null);
				pd.setMessage(getText(R.string.communication));
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected Object doInBackground(Object... objects) {
				try {
					BillsRemote remote = new BillsRemote(OpenedBillsActivity.this);
					MoveOpenedBillsRequest request = new MoveOpenedBillsRequest();
					request.setOpenedBillIds(openedBillIds);
					ReturnMessage returnMessage = remote.moveOpenedBillsToCashdesk(request);
					// A null return message means the transfer succeeded. Each external id is
					// mapped back to a local id and that bill is deleted, then selection mode ends
					// and the menu is rebuilt.
					if (returnMessage == null) {
						// success transfering - we delete it from local db
						OpenedBillProvider provider = OpenedBillProvider.getInstance(OpenedBillsActivity.this);
						for (Long bgBillId : openedBillIds) {
							provider.deleteOpenedBill(provider.getOpenedBillIdViaBGBillId(bgBillId));
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								adapter.setSelectable(false);
								invalidateOptionsMenu();
							}
						});
					} else {
						// server reply with return messase with some error
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogUtils.prepareWarningDialog(OpenedBillsActivity.this, returnMessage.getMessage()).show();
							}
						});
					}
				} catch (Exception ex) {
					// Any exception is logged, and the user sees a fixed transfer-failed message
					// instead of the exception text.
					logger.error(ex.getMessage(), ex);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtils.prepareErrorDialog(OpenedBillsActivity.this, R.string.move_selected_opened_bills_transfer_failed).show();
						}
					});
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object o) {
				if (pd != null) {
					pd.dismiss();
				}
			}
		};
		asyncTask.execute();
	}
}
