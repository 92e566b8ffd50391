/*
 * Runs one synchronization of a single locally stored opened bill against the server, as a task
 * meant for a background thread. run first claims the bill ID in the shared in-progress set kept
 * by StackChangedBillsFactory. That set refuses IDs already being synchronized or open in edit
 * mode, so two runs never work on one bill at once. It then loads the local bill, settles any
 * transaction left over from an earlier send and asks for a new transaction ID. It sends the
 * request and applies the server's answer by storing or deleting local rows and broadcasting
 * refresh intents. Notification flags go to the subclass, and user dialogs are posted to the main
 * looper.
 */
package sk.zalriro.kassandra.synchro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Html;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.NotificationFlag;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.OpenedBillItem;
import sk.zalriro.kassandra.model.SynchroRequest;
import sk.zalriro.kassandra.model.SynchroResponse;
import sk.zalriro.kassandra.provider.OpenedBillProvider;
import sk.zalriro.kassandra.remote.SynchroRemote;
import sk.zalriro.kassandra.util.DialogUtils;
import sk.zalriro.kassandra.util.KassandraSynchroUtils;
import sk.zalriro.kassandra.util.OpenedBillComparator;

/**
 * Subclasses supply only onDoNotificationFlagsEvent; an instance carries the settings of one run
 * and the running flag that isRunning exposes to other threads.
 */
public abstract class OpenedBillSynchroPool implements Runnable {

	protected Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Used only in log lines to tell instances apart; Math.random is below 1, so the value lies in
	 * 0 to Integer.MAX_VALUE - 1.
	 */
	private int ident = (int) (Math.random() * Integer.MAX_VALUE);
	private Context context;
	/**
	 * Stays -1 unless the constructor sets it; run treats any negative ID as unknown and stops
	 * before claiming it.
	 */
	private long openedBillId = -1;
	/**
	 * When true the local bill is never loaded, so the request carries only a DROP_BILL_CHANGES
	 * flag with the ID.
	 */
	private boolean dropBillChanges = false;
	/**
	 * Enables the change comparison and the paid or canceled dialogs after a successful response.
	 */
	private boolean fromServer = false;
	/**
	 * When true the local copy is deleted after a server bill is returned, followed by
	 * ACTION_REFRESH_ALL.
	 */
	private boolean movedToOtherDevice = false;
	private volatile Object synobj1 = new Object();
	/**
	 * Written and read only under synobj1 through setRunning and isRunning.
	 */
	private volatile boolean running = false;
	/**
	 * Defaults to true; when false the request asks the server to mark the bill for removal, and
	 * the local row is deleted after the response.
	 */
	private boolean keepBillOnDevice = true;
	@SuppressWarnings("unused")
	private volatile Object synobjActionReceiver = new Object();

	public OpenedBillSynchroPool(Context context, long openedBillId, boolean dropBillChanges, boolean fromServer,
			boolean movedToOtherDevice) {
		this.context = context;
		logger.debug("OpenedBillSynchroPool.constructor");
		logger.debug("Synchronize opened bill ID=" + openedBillId);
		this.openedBillId = openedBillId;
		this.dropBillChanges = dropBillChanges;
		this.fromServer = fromServer;
		this.movedToOtherDevice = movedToOtherDevice;
		// The keep setting is read only when retail sales are allowed; in that case a missing
		// kassandra.retailSalesKeepOpenedBills key yields false, so bills are removed from the
		// device after each sync.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		if (pref.getBoolean("kassandra.retailSalesAllowed", false)) {
			this.keepBillOnDevice = pref.getBoolean("kassandra.retailSalesKeepOpenedBills", false);
		}
	}

	@Override
	@SuppressLint("StringFormatInvalid")
	public void run() {
		// Set before any check, so even an early return is seen as running until the finally block
		// clears it.
		setRunning(true);
		OpenedBill openedBill = null;
		// Records whether this run made the claim, so the finally block releases only its own
		// claim and never one held by another run or the edit mode.
		boolean assignedToInProgress = false;
		try {
			logger.debug("OpenedBillSynchroPool[ident=" + ident + "].run");

			// A negative ID means the bill is unknown. The finally block still runs, but removes
			// nothing because this run made no claim.
			if (openedBillId < 0) {
				logger.warn("Unknown openedBillId, could not synchronize.");
				return;
			}
			// test ci je tento ucet moze byt synchronizovany
			assignedToInProgress = StackChangedBillsFactory.getInstance().assignToInProgress(openedBillId);
			if (!assignedToInProgress) {
				return;
			}

			// Broadcast once the claim succeeds and before any network call.
			Intent refreshIntent = new Intent("ACTION_REFRESH__OPENED_BILL");
			refreshIntent.putExtra("PARAM_OPENED_BILL_ID", openedBillId);
			context.sendBroadcast(refreshIntent);

			OpenedBillProvider openedBillProvider = OpenedBillProvider.getInstance(context);

			// nacitanie dokladu z lokalnej db, iba ak sa jeho zmeny nezahadzuju
			if (!this.dropBillChanges) {
				openedBill = openedBillProvider.getOpenedBill(openedBillId);
			}

			// vytvorenie master-requestu
			SynchroRemote synchroRemote = new SynchroRemote(context);
			SynchroRequest synchroReq1 = new SynchroRequest();
			synchroReq1.setIdentity(KassandraApp.getIdentity(context));
			// A bill that cannot be loaded is handled like a drop request; the flag list is
			// cleared so DROP_BILL_CHANGES is its only other request flag.
			if ((openedBill == null) || this.dropBillChanges) {
				// poziadavka na zahodenie zmien dokladu
				NotificationFlag nflag = new NotificationFlag();
				nflag.setName("DROP_BILL_CHANGES");
				nflag.getValues().add(openedBillId);
				synchroReq1.getOthersRequestFlags().clear();
				synchroReq1.getOthersRequestFlags().add(nflag);
			} else {
				synchroReq1.setOpenedBill(openedBill);
			}
			// ==== kontrola, ci nejaky dokument na serveri nema rovnaky
			// transaction id ako synchronizacna poziadavka z clienta
			if (!this.dropBillChanges && (openedBill != null) && (openedBill.getTransactionId() != null)) {
				OpenedBill openedBillServer = synchroRemote
						.getBillViaTransactionId(openedBill.getTransactionId()).getOpenedBill();
				logger.debug("OpenedBillId=" + openedBill.getId() + ", transactionId=" + openedBill.getTransactionId()
						+ ", openedBillServer=" + openedBillServer);
				if (openedBillServer != null) {
					// A server bill found under this ID but without the same ID is a conflict; the
					// exception reaches the catch block, which raises an error notification.
					if ((openedBillServer.getTransactionId() == null)
							|| !openedBillServer.getTransactionId().equals(openedBill.getTransactionId())) {
						String msg = KassandraApp.getInstance()
								.getString(R.string.opened_bill_synchro_pool_transaction_conflict);
						throw new IllegalStateException(msg);
					} else {
						// prisposobit opened bill v ramci tabletu, ak je
						// rovnaky s serverovym mirrorom,
						// inak prirodzene musime zamienit dokument v ramci
						// mobilnej databazy
						logger.debug("OpenedBill ID=" + openedBill.getId() + " has conflict.");
						// If the server copy equals the local one, the earlier send has already
						// taken effect: the bill is marked synchronized and no new request is
						// sent.
						boolean equals = openedBillServer.equals(openedBill);
						if (equals) {
							logger.debug("OpenedBill ID=" + openedBill.getId() + " is still equal with server.");
							openedBill.setSynchronizedBill(true);
							openedBill.setTransactionId(null);
							openedBillProvider.storeOpenedBill(openedBill, false);
							refreshIntent = new Intent("ACTION_REFRESH__OPENED_BILL");
							refreshIntent.putExtra("PARAM_OPENED_BILL_ID", openedBill.getId());
							context.sendBroadcast(refreshIntent);
							return;
						} else {
							logger.debug("OpenedBill ID=" + openedBill.getId() + " is not equal with server.");
							// zmazat lokalny opened bill a zapisat
							// serverovy mirror openedBillServer
							openedBillProvider.deleteOpenedBill(openedBill.getId());
							openedBillServer.setSynchronizedBill(true);
							openedBillServer.setTransactionId(null);
							openedBillProvider.storeOpenedBill(openedBillServer, false);
							logger.debug(
									"Server mirror of the opened bill was stored with ID=" + openedBillServer.getId());
							refreshIntent = new Intent("ACTION_REFRESH_ALL");
							context.sendBroadcast(refreshIntent);
							return;
						}
					}
				}
			}
			// ===========================================================

			// ziskanie transaction id pre rozlisenie dokumentu pri komunikacii
			if (openedBill != null) {
				long transactionId = synchroRemote.getNewTransactionId();
				// A negative transaction ID is treated as failure, so the request is never sent
				// without one.
				if (transactionId < 0) {
					String msg = KassandraApp.getInstance()
							.getString(R.string.opened_bill_synchro_pool_could_not_obtain_tra_id);
					throw new IllegalStateException(msg);
				}
				openedBill.setTransactionId(transactionId);
				// priradit pridelene cislo
				openedBillProvider.updateTransactionId(openedBill.getId(), transactionId);
				refreshIntent = new Intent("ACTION_REFRESH__OPENED_BILL");
				refreshIntent.putExtra("PARAM_OPENED_BILL_ID", openedBill.getId());
				context.sendBroadcast(refreshIntent);
			}

			// priznak zmazania otvoreneho dokladu zo zariadenia
			if (!keepBillOnDevice && (synchroReq1.getOpenedBill() != null)) {
				synchroReq1.getOpenedBill().setFlagForRemovingBillFromDevice(true);
			}

			// poslanie master requestu
			SynchroResponse synchroResp1 = synchroRemote.synchroRequest(synchroReq1);

			// A null response skips all processing, and the finally block still releases the
			// claim.
			if (synchroResp1 != null) {
				// Message types 2 and 3 count as server-side failures; other types fall through
				// and are handled near the end.
				if (synchroResp1.getReturnMessage() != null
						&& (

						(synchroResp1.getReturnMessage().getMessageType() == 2)
								|| (synchroResp1.getReturnMessage().getMessageType() == 3)

						)) {
					String originalMessage = synchroResp1.getReturnMessage().getMessage();
					if (originalMessage != null) {
						// A unique-key violation text means the bill is already on the server. It
						// is downgraded to type 1 with a localized message, so a type 3 message
						// starting 'ORA-00001' makes the thrown text '1 - ORA-00001...'.
						if (originalMessage.startsWith("ORA-00001")
								|| (originalMessage.indexOf("duplicate key value")
										>= 0)) {

							// chyba duplicitneho kluca sa prelozi na varovanie,
							// ze doklad uz na serveri existuje
							String billNumber = (synchroReq1.getOpenedBill() != null)
									? synchroReq1.getOpenedBill().getName() : String.valueOf(openedBillId);
							synchroResp1.getReturnMessage().setMessageType(1);
							synchroResp1.getReturnMessage().setMessage(
									context.getString(R.string.bill_already_exists_on_server, billNumber));
						}
					}
					// Handled here because the throw skips the later handler; FromServerException
					// is excluded from the error notification, so the user sees only this message.
					KassandraSynchroUtils.workOnReturnMessage(context, synchroResp1.getReturnMessage());
					// chyba pri spracovani synchronizacneho requestu na serveri
					throw new FromServerException(
							synchroResp1.getReturnMessage().getMessageType() + " - " + originalMessage);
				}

				else if (synchroResp1.getOpenedBill() != null) {

					// Read from the local row before the server copy is stored, because that store
					// writes the flag cleared below.
					boolean wasMovedToThisDevice = false;
					if ((openedBill != null) && (openedBill.getId() != null)) {
						wasMovedToThisDevice = openedBillProvider.isFlagWasMovedToThisDevice(openedBill.getId());
					}

					OpenedBill ob = synchroResp1.getOpenedBill();
					boolean isExchange = false;
					// server vratil doklad bez ID - doklad bol vymeneny
					if (ob.getId() == null) {
						isExchange = true;
					}

					// ulozenie synchronizovaneho dokladu
					ob.setSynchronizedBill(true);
					ob.setTransactionId(null);
					ob.setFlagWasMovedToThisDevice(false);
					openedBillProvider.storeOpenedBill(ob, false, true);

					// Changes are reported only for bills that came from the server, that had a
					// local copy, and that are still open.
					if (fromServer && (openedBill != null) && (ob != null) && !ob.isCanceled()
							&& !ob.isFlagPaidOrClosed()) {
						checkReturnedOpenedBillChanges(ob, openedBill);
					}

					// Deletes by the original ID; only the move sends ACTION_REFRESH_ALL here,
					// because an exchange broadcasts below.
					if (movedToOtherDevice || (isExchange && (openedBill != null) && (openedBill.getId() != null))) {
						// zmazanie povodneho opened billu
						openedBillProvider.deleteOpenedBill(openedBillId);
						if (movedToOtherDevice) {
							refreshIntent = new Intent("ACTION_REFRESH_ALL");
							context.sendBroadcast(refreshIntent);
						}
					}

					// An exchanged bill that is still open gets ACTION_REFRESH_EXCHANGE with the
					// old and new IDs; a closed or canceled one refreshes everything.
					if (isExchange && (openedBill != null) && (openedBill.getId() != null)) {
						if (!ob.isCanceled() && !ob.isFlagPaidOrClosed()) {
							refreshIntent = new Intent("ACTION_REFRESH_EXCHANGE");
							refreshIntent.putExtra("PARAM_REMOVE_OPENED_BILL_ID", openedBill.getId());
							refreshIntent.putExtra("PARAM_ADD_OPENED_BILL_ID", ob.getId());
							context.sendBroadcast(refreshIntent);
						} else {
							refreshIntent = new Intent("ACTION_REFRESH_ALL");
							context.sendBroadcast(refreshIntent);
						}
					} else {
						// Canceled and paid bills are removed locally under the server's ID, and a
						// dialog appears only when the sync came from the server.
						if (ob.isCanceled()) {
							openedBillProvider.deleteOpenedBill(ob.getId());
							refreshIntent = new Intent("ACTION_REFRESH_CANCELED_BILL");
							refreshIntent.putExtra("PARAM_OPENED_BILL_ID", ob.getId());
							context.sendBroadcast(refreshIntent);
							if (fromServer) {
								infoMessageBoxAboutCanceledOpenedBill(ob);
							}
						} else if (ob.isFlagPaidOrClosed()) {
							openedBillProvider.deleteOpenedBill(ob.getId());
							refreshIntent = new Intent("ACTION_REFRESH_PAID_BILL");
							refreshIntent.putExtra("PARAM_OPENED_BILL_ID", ob.getId());
							context.sendBroadcast(refreshIntent);
							if (fromServer) {
								infoMessageBoxAboutPaidOpenedBill(ob);
							}
						} else {
							// povolit externemu zobrazeniu orefreshovat udaje o
							// obsahu danej faktury
							if (wasMovedToThisDevice || (openedBill == null)) {
								refreshIntent = new Intent("ACTION_REFRESH_ALL");
								context.sendBroadcast(refreshIntent);
							} else {
								refreshIntent = new Intent("ACTION_REFRESH__OPENED_BILL");
								refreshIntent.putExtra("PARAM_OPENED_BILL_ID", ob.getId());
								context.sendBroadcast(refreshIntent);
							}
						}
					}
				} else if (openedBill != null) {
					// server nevratil doklad - vymazanie aktualneho transaction id
					if (synchroResp1.isDuplicateTransactionWasDetected()) {
						// transakcia uz bola na serveri spracovana, doklad sa
						// oznaci ako synchronizovany
						openedBill.setTransactionId(null);
						openedBill.setSynchronizedBill(true);
						openedBillProvider.storeOpenedBill(openedBill, false);
					} else {
						openedBillProvider.updateTransactionId(openedBill.getId(), null);
					}
					// povolit externemu zobrazeniu orefreshovat udaje o obsahu
					// danej faktury
					refreshIntent = new Intent("ACTION_REFRESH__OPENED_BILL");
					refreshIntent.putExtra("PARAM_OPENED_BILL_ID", openedBill.getId());
					context.sendBroadcast(refreshIntent);
				}

				// Reached only for non-error messages, since error types threw above.
				if (synchroResp1.getReturnMessage() != null) {
					KassandraSynchroUtils.workOnReturnMessage(context, synchroResp1.getReturnMessage());
				}
				logger.debug("|SynchroUctu|---> Ucet ID=" + openedBillId);

				// The subclass callback runs on this thread and only for a non-empty list.
				if ((synchroResp1.getNotificationFlags() != null) && (synchroResp1.getNotificationFlags().size() > 0)) {
					onDoNotificationFlagsEvent(synchroResp1.getNotificationFlags());
				}
				// Runs after every branch above, so even a server copy stored a moment earlier is
				// deleted by the original ID.
				if (!keepBillOnDevice) {
					// doklad sa po synchronizacii na zariadeni neuchovava
					openedBillProvider.deleteOpenedBill(openedBillId);
					refreshIntent = new Intent("ACTION_REFRESH_ALL");
					context.sendBroadcast(refreshIntent);
				}
			}
		} catch (Throwable e) {
			logger.error(e.getMessage(), e);
			if (!(e instanceof FromServerException)) {
				KassandraSynchroUtils.generateSynchroErrorNotify(this.context, e, null, openedBill);
			}
		} finally {
			// The nested finally resets running even if releasing the claim throws.
			try {
				if (assignedToInProgress) {
					StackChangedBillsFactory.getInstance().removeFromInProgress(openedBillId);
				}
			} finally {
				setRunning(false);
			}
		}
	}

	/**
	 * Called from run on the synchronizing thread with the response's notification flags.
	 */
	public abstract void onDoNotificationFlagsEvent(List<NotificationFlag> notificationFlags);

	/**
	 * A nonzero comparator result means the server copy differs from the stored one; the changed
	 * items collected by the comparator are then listed in a dialog.
	 */
	private synchronized void checkReturnedOpenedBillChanges(OpenedBill changedOpenedBill, OpenedBill storedOpenedBill) {

		boolean allowNotifications = PreferenceManager.getDefaultSharedPreferences(KassandraApp.getInstance())
				.getBoolean("kassandra.synchroServiceOpenedBillChangesAllowNotifications", true);
		if (allowNotifications) {
			OpenedBillComparator comparator = new OpenedBillComparator();
			if (comparator.compare(changedOpenedBill, storedOpenedBill) != 0) {
				// boli v nom nejake zmeny voci uchovavanemu dokladu v ramci
				// tabletu
				infoMessageAboutOpenedBillWasChanged(changedOpenedBill, comparator.getChangedOpenedBillItems());
			}
		}

	}

	
	private synchronized void infoMessageAboutOpenedBillWasChanged(final OpenedBill changedOpenedBill,
			final List<OpenedBillItem> changedOpenedBillItems) {

		boolean allowNotifications = PreferenceManager.getDefaultSharedPreferences(KassandraApp.getInstance())
				.getBoolean("kassandra.synchroServiceOpenedBillChangesAllowNotifications", true);
		if (allowNotifications) {
			// Dialogs are built and shown inside a runnable posted to the main looper, because run
			// executes on a background thread.
			final Handler UIHandler = new Handler(Looper.getMainLooper());
			final Runnable runnable = new Runnable() {

				@Override
				public void run() {
					StringBuilder sb = new StringBuilder(
							context.getString(R.string.openedbill_synchro_poll_bill_changed_label) + " <b>"
									+ changedOpenedBill.getName() + "</b>:<br><br>");
					// With no changed items reported, a generic unspecified-changes line is shown
					// instead of an empty list.
					if (changedOpenedBillItems != null && changedOpenedBillItems.size() > 0) {
						for (OpenedBillItem obi : changedOpenedBillItems) {
							sb.append(obi.getName());
							sb.append("<br>");
						}
					} else {
						sb.append(context.getString(R.string.openedbill_synchro_poll_unspecified_changes));
					}
					
					DialogUtils.prepareSystemDialog(KassandraApp.getInstance(),
							context.getString(R.string.openedbill_synchro_poll_bill_changed_label),
							Html.fromHtml(sb.toString())).show();
					playAndVibrate();

				}
			};
			UIHandler.post(runnable);
		}

	}

	
	/**
	 * A bill belonging to the configured primary cash desk always gets the second paid message,
	 * whatever the notification setting; other bills get the standard one only when notifications
	 * are allowed.
	 */
	private synchronized void infoMessageBoxAboutPaidOpenedBill(final OpenedBill openedBill) {

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(KassandraApp.getInstance());
		String sPrimaryCashdeskId = pref.getString("kassandra.primaryCashdeskId", null);
		Long primaryCashdeskId;
		if (sPrimaryCashdeskId != null) {
			// A non-numeric preference makes Long.valueOf throw NumberFormatException, which
			// reaches the catch block in run.
			primaryCashdeskId = Long.valueOf(sPrimaryCashdeskId);

			// If the bill has no cash desk ID, equals returns false and the general branch is
			// used.
			if (primaryCashdeskId != null && primaryCashdeskId.equals(openedBill.getCashdeskId())) {
				// doklad patri primarnej pokladni
				final Handler UIHandler = new Handler(Looper.getMainLooper());
				final Runnable runnable = new Runnable() {
					@Override
					public void run() {
						Context context = KassandraApp.getInstance();
						DialogUtils.prepareSystemDialog(KassandraApp.getInstance(),
								context.getString(R.string.dialog_title_bill_is_paid),
								Html.fromHtml(context.getString(R.string.dialog_message_bill_is_paid_2, openedBill.getName())))
								.show();
						playAndVibrate();
					}
				};
				UIHandler.post(runnable);
				
				// Returns so a primary cash desk bill never gets the second, general dialog.
				return;
			}
		}

		boolean allowNotifications = pref
				.getBoolean("kassandra.synchroServiceOpenedBillChangesAllowNotifications", true);
		if (allowNotifications) {
			final Handler UIHandler = new Handler(Looper.getMainLooper());
			final Runnable runnable = new Runnable() {
				@Override
				public void run() {
					Context context = KassandraApp.getInstance();
					DialogUtils
							.prepareSystemDialog(KassandraApp.getInstance(),
									context.getString(R.string.dialog_title_bill_is_paid), Html
											.fromHtml(context.getString(R.string.dialog_message_bill_is_paid, openedBill.getName())))
							.show();
					playAndVibrate();
				}
			};
			UIHandler.post(runnable);

		}

	}


	/**
	 * Shows the canceled dialog on the main thread, and only when notifications are allowed.
	 */
	private synchronized void infoMessageBoxAboutCanceledOpenedBill(final OpenedBill openedBill) {
		boolean allowNotifications = PreferenceManager.getDefaultSharedPreferences(KassandraApp.getInstance())
				.getBoolean("kassandra.synchroServiceOpenedBillChangesAllowNotifications", true);
		if (allowNotifications) {
			final Handler UIHandler = new Handler(Looper.getMainLooper());
			final Runnable runnable = new Runnable() {
				@Override
				public void run() {
					Context context = KassandraApp.getInstance();
					DialogUtils.prepareSystemDialog(KassandraApp.getInstance(),
							context.getString(R.string.dialog_title_bill_is_canceled),
							Html.fromHtml(context.getString(R.string.dialog_message_bill_is_canceled, openedBill.getName())))
							.show();
					playAndVibrate();
				}
			};
			UIHandler.post(runnable);
		}

	}

	/**
	 * Prehra pozadovany zvuk & vibracie
	 * 
	 */
	private synchronized void playAndVibrate() {
		// Sound and vibration are enabled independently; both preferences default to true.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(KassandraApp.getInstance());
		boolean playSound = pref.getBoolean("kassandra.synchroServiceOpenedBillChangesPlaySound", true);
		boolean vibrate = pref.getBoolean("kassandra.synchroServiceOpenedBillChangesVibrate", true);

		if (playSound) {
			Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			if (uri != null) {
				Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
				// A ringtone that is already playing is not restarted.
				if (ringtone != null && !ringtone.isPlaying()) {
					ringtone.play();
				}
			}
		}

		if (vibrate) {
			Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			if ((v != null) && v.hasVibrator()) {
				// The pattern alternates wait and vibrate times in milliseconds, starting with a
				// wait: 500 off, 500 on, repeated three times, so three pulses over 3000 ms; -1
				// plays it once.
				long[] pattern = { 500, 500, 500, 500, 500, 500 };
				v.vibrate(pattern, -1);
			}
		}
	}

	/**
	 * @param running the running to set
	 */
	private void setRunning(boolean running) {
		// The volatile field is also guarded by synobj1, so setRunning and isRunning share one
		// lock.
		synchronized (synobj1) {
			this.running = running;
		}
	}

	/**
	 * @return the running
	 */
	public boolean isRunning() {
		synchronized (synobj1) {
			return running;
		}
	}

}
