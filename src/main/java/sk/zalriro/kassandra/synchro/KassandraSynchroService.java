/*
 * Runs an Android service that periodically pushes unsynchronized opened bills to the server and
 * pulls server-side bill changes. onStartCommand reads the interval, batch size and pool size from
 * preferences, then startSchedulers creates two static executors: a single-thread runner that
 * ticks on a fixed delay, and a pool that runs one OpenedBillSynchroPool task per bill. Each tick
 * checks connectivity and pending external messages and makes a test round-trip. It then queues up
 * to maxCount local bills, or, when there are none, asks the server which bills changed. Server
 * notification flags from the tick and from pool tasks go to doNotificationFlags, which broadcasts
 * message ids and handles bills moved between devices. The in-progress bill set, guarded by
 * billIdsLock, is shared state, and the startInProgress and stopInProgress flags make starting and
 * stopping wait for each other.
 */
package sk.zalriro.kassandra.synchro;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.KassandraExternalMessagesReceiver;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.NotificationFlag;
import sk.zalriro.kassandra.model.SynchroRequest;
import sk.zalriro.kassandra.model.SynchroResponse;
import sk.zalriro.kassandra.provider.ExternalMessageProdider;
import sk.zalriro.kassandra.provider.OpenedBillProvider;
import sk.zalriro.kassandra.remote.SynchroRemote;
import sk.zalriro.kassandra.remote.TestRemote;
import sk.zalriro.kassandra.util.DatabaseHelper;
import sk.zalriro.kassandra.util.KassandraSynchroUtils;
import sk.zalriro.kassandra.util.RemoteHelper;
import sk.zalriro.kassandra.util.SynchronizeHelper;
import sk.zalriro.kassandra.util.ToastUtils;

public class KassandraSynchroService extends Service {

	public static final int NOTIFY_ID_SYNCHRO_ERROR = 1;
	public static final int NOTIFY_ID_RETURN_MESSAGE_AS_ERROR = 2;
	public static final int NOTIFY_ID_RETURN_MESSAGE_AS_FATAL_ERROR = 3;
	public static final int NOTIFY_ID_RETURN_MESSAGE_AS_WARNING = 4;
	public static final int NOTIFY_ID_RETURN_MESSAGE_AS_INFO = 5;
	public static final int NOTIFY_ID_RETURN_MESSAGE_AS_UNSPECIFIED = 6;

	/**
	 * Broadcast action handled by senderReceiver, which reads the bill id from the
	 * PARAM_OPENED_BILL_ID extra.
	 */
	public static final String ACTION_SYNCHRO_OPENED_BILL = "ACTION_SYNCHRO_OPENED_BILL";
	/**
	 * Broadcast after a bill moved to this device has been stored locally, so screens can reload.
	 */
	public static final String ACTION_REFRESH_ALL = "ACTION_REFRESH_ALL";
	public static final String ACTION_REFRESH_PAID_BILL = "ACTION_REFRESH_PAID_BILL";
	public static final String ACTION_REFRESH_CANCELED_BILL = "ACTION_REFRESH_CANCELED_BILL";
	public static final String ACTION_REFRESH_OPENED_BILL = "ACTION_REFRESH__OPENED_BILL";
	public static final String ACTION_REFRESH_EXCHANGE = "ACTION_REFRESH_EXCHANGE";

	/**
	 * Handled by connectivityReceiver, which reads the boolean PARAM_CONNECTION_ONLINE extra; a
	 * missing extra counts as offline.
	 */
	public static final String ACTION_CONNECTIVITY_STATE_CHANGED = "ACTION_CONNECTIVITY_STATE_CHANGED";
	public static final String PARAM_CONNECTION_ONLINE = "PARAM_CONNECTION_ONLINE";
	public static final String ACTION_START_SCHEDULERS = "ACTION_START_SCHEDULERS";

	public static final String PARAM_OPENED_BILL_ID = "PARAM_OPENED_BILL_ID";
	public static final String PARAM_ADD_OPENED_BILL_ID = "PARAM_ADD_OPENED_BILL_ID";
	public static final String PARAM_REMOVE_OPENED_BILL_ID = "PARAM_REMOVE_OPENED_BILL_ID";


	/**
	 * První čekání po spuštění scheduleru (v sekundách).
	 */
	public final static int SCHEDULER_RUNNER_INITIAL_DELAY_IN_SECONDS = 10;

	// ==== schedulers
	private volatile static ScheduledExecutorService scheduler;
	/**
	 * The pool runs per-bill tasks and this single-thread executor runs the periodic tick. Both
	 * are static and volatile so the static status methods see the current instances;
	 * stopSchedulers sets both to null.
	 */
	private volatile static ScheduledExecutorService schedulerRunner;


	/*
	 * Nastavení načtená v onStartCommand.
	 */
	private int interval;
	/**
	 * Read in onStartCommand together with interval, before startSchedulers uses them to size the
	 * pool and set the tick delay.
	 */
	private int poolCount;


	/*
	 * Maximální počet účtů, které může synchronizační služba zpracovat najednou.
	 */
	private int maxCount = 20;

	protected Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Guards the in-progress bill set of StackChangedBillsFactory; the tick and senderReceiver
	 * hold it across the check and the enqueue, so a bill they see as free is queued at most once
	 * by that path.
	 */
	private volatile static Object billIdsLock = new Object();

	/**
	 * True only while a tick is past its connectivity checks; reset in a finally block, so an
	 * early return or an exception cannot leave it set.
	 */
	private static volatile boolean running = false;

	private static volatile Object runningLock = new Object();

	/**
	 * startSchedulers sets this flag while it builds the executors, and stopSchedulers polls it
	 * every 250 ms before shutting them down.
	 */
	private static volatile boolean startInProgress = false;

	/**
	 * Set while stopSchedulers shuts the executors down; startSchedulers polls it every 250 ms
	 * before creating new ones.
	 */
	private static volatile boolean stopInProgress = false;


	/**
	 * A shut-down executor still counts as running here until all its tasks have finished and it
	 * reports terminated.
	 */
	public static boolean isSynchronizationRunning() {
		return schedulerRunner != null && !schedulerRunner.isTerminated() && scheduler != null && !scheduler.isTerminated();
	}

	/**
	 * Unlike isSynchronizationRunning, this reports whether a tick is executing right now, not
	 * merely whether the executors exist.
	 */
	public static boolean isSynchronizationInProgress() {
		synchronized (runningLock) {
			return running;
		}
	}

	private static void setSynchronizationRunning(boolean isRunning) {
		synchronized (runningLock) {
			running = isRunning;
		}
	}

	/**
	 * Synchronized on the class, so concurrent callers are serialized. If both executors are live
	 * it only shows a toast; otherwise it delegates to KassandraApp and toasts success only when
	 * that call returns true.
	 */
	public static synchronized void checkAndStartIfNeeded(Context context) {
		Logger logger = LoggerFactory.getLogger(KassandraSynchroService.class);
		logger.debug("checkAndStartIfNeeded");
		if (schedulerRunner != null && !schedulerRunner.isTerminated() && scheduler != null && !scheduler.isTerminated()) {
			ToastUtils.toastInfo(context.getString(R.string.synchronization_already_running));
		} else if (KassandraApp.getInstance().startSynchroServiceIfNeeded()) {
			ToastUtils.toastInfo(context.getString(R.string.synchronization_started_up));
		}
	}

	/**
	 * With ids 3 and 7 in the set, this logs "Cache(billIdsInProgress) contains = {3, 7}". The
	 * lock is reentrant, so the tick can call this while already holding billIdsLock.
	 */
	private static void writeToLogContentOfCache() {
		synchronized (billIdsLock) {
			StringBuilder sb = new StringBuilder("Cache(billIdsInProgress) contains = {");
			for (Iterator<Long> i = StackChangedBillsFactory.getInstance().getInProgressSet().iterator(); i.hasNext(); ) {
				sb.append(i.next().toString());
				if (i.hasNext()) {
					sb.append(", ");
				}
			}
			sb.append("}");
			LoggerFactory.getLogger(KassandraSynchroService.class).debug(sb.toString());
		}
	}


	public static void removeFromBillIdInProgress(Long billId) {
		synchronized (billIdsLock) {
			LoggerFactory.getLogger(KassandraSynchroService.class).debug("removeFromBillIdInProgress(" + billId + ")");
			StackChangedBillsFactory.getInstance().removeFromInProgress(billId);
		}
	}

	public static boolean existsInBillIdsInProgress(Long billId) {
		synchronized (billIdsLock) {
			LoggerFactory.getLogger(KassandraSynchroService.class).debug("existsInBillIdsInProgress(" + billId + ")");
			return StackChangedBillsFactory.getInstance().isInProgress(billId);
		}
	}

	/*
		Zda je účet právě otevřený v režimu úprav.
  	*/
	private synchronized boolean isOpenedBillIdInProgress(Long id) {
		// Returns false when no bill is in edit mode; a bill being edited is never queued from the
		// server-changes or moved-bills paths.
		logger.debug("isOpenedBillIdInProgress(" + id + ")");
		Long openedBillIdInProgress = StackChangedBillsFactory.getInstance().getOpenedBillIdInEditMode();
		if (openedBillIdInProgress != null) {
			return openedBillIdInProgress.equals(id);
		}
		return false;
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logger.debug("onStartCommand");
		logger.info("Starting up ...");
		// 1. Uložím si parametry
		String sInterval = PreferenceManager.getDefaultSharedPreferences(this).getString("kassandra.synchroServiceInterval", "10");
		// Preference values are stored as strings and are trimmed before parsing, so " 15 " gives
		// 15. A non-numeric value throws NumberFormatException out of onStartCommand before any
		// scheduler starts.
		interval = Integer.valueOf(sInterval.trim());
		String sMaxCount = PreferenceManager.getDefaultSharedPreferences(this).getString("kassandra.maxBillCountInProgress", "20");
		maxCount = Integer.valueOf(sMaxCount.trim());
		String sPools = PreferenceManager.getDefaultSharedPreferences(this).getString("kassandra.threadCountInOneInterval", "5");
		poolCount = Integer.valueOf(sPools.trim());
		// 2. Spustím scheduler
		startSchedulers();

		// Asks the system to recreate the service after it has been killed.
		return START_STICKY;
	}

	/**
	 * In demo mode this stops the executors instead of starting them. It returns at once if
	 * another start is underway, and it does nothing if a live runner already exists.
	 */
	private void startSchedulers() {
		logger.debug("startSchedulers");
		if (KassandraApp.isDemoMode()) {
			Toast.makeText(this, R.string.synchro_bills_demo_mode, Toast.LENGTH_LONG).show();
			stopSchedulers();
		} else if (startInProgress) {
			logger.debug("startSchedulers - in progress");
		} else {
			// Waits for a running stop to finish; interrupts are swallowed, so the loop continues
			// until stopInProgress is cleared.
			while (stopInProgress) {
				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
				}
			}
			if (schedulerRunner != null && !schedulerRunner.isTerminated()) {
				logger.debug("'schedulerRunner' is already running.");
			} else {
				startInProgress = true;
				try {
					// No task exists yet, so every id still marked in progress is stale and is
					// dropped.
					StackChangedBillsFactory.getInstance().getInProgressSet().clear();

					// vytvořím schedulery
					scheduler = Executors.newScheduledThreadPool(poolCount);
					schedulerRunner = Executors.newSingleThreadScheduledExecutor();

					// The first tick runs after 10 s, and each later tick starts interval seconds
					// after the previous one ends, so ticks never overlap. For example, with
					// interval 10 and a 3 s tick at 10 s, the next tick is at 23 s. By the
					// ScheduledExecutorService contract, an exception escaping run would cancel
					// all later ticks.
					schedulerRunner.scheduleWithFixedDelay(new Runnable() {
						public void run() {
							logger.debug("schedulerRunner.run");
							// These two skips happen before the running flag is set, so
							// isSynchronizationInProgress stays false for skipped ticks.
							if (SynchronizeHelper.isSynchronizationRunning()) {
								logger.debug("Synchronization of the base lists is running, waiting for done.");
							} else if (!RemoteHelper.isConnection(KassandraSynchroService.this)) {
								logger.debug("Connection is broken, could not continue ...");
							} else {
								try {
									setSynchronizationRunning(true);
									checkExternalMessages();
									synchronized (billIdsLock) {
										writeToLogContentOfCache();
										// scheduler is not running, so no bill can still be in progress
										if ((scheduler == null || scheduler.isTerminated()) && StackChangedBillsFactory.getInstance().getInProgressSet().size() > 0) {
											StackChangedBillsFactory.getInstance().getInProgressSet().clear();
										}
									}
									try {
										// Sends "HasConnection" and expects it reversed. reverse()
										// changes sb in place, so the comparison is against
										// "noitcennoCsaH". A mismatch, a null reply or any
										// exception ends the tick early.
										TestRemote testRemote = new TestRemote(KassandraSynchroService.this);
										StringBuffer sb = new StringBuffer("HasConnection");
										String ret = testRemote.test(sb.toString());
										if (ret == null || (ret != null && !ret.equals(sb.reverse().toString()))) {
											throw new IllegalStateException("Test connection failed.");
										}
									} catch (Throwable th) {
										logger.warn("Could not synchronize. " + th.getMessage());
										return;
									}
									try {
										// Set only when no local bill is waiting, so sending local
										// changes always takes priority over pulling server
										// changes within one tick.
										boolean requestServerChanges = false;
										synchronized (billIdsLock) {
											// The ignore list holds the bills already queued plus
											// the bill in edit mode; the provider returns at most
											// maxCount other unsynchronized ids.
											List<Long> ignoreBillIds = Collections.synchronizedList(new LinkedList<Long>());
											ignoreBillIds.addAll(StackChangedBillsFactory.getInstance().getInProgressSet());
											if (StackChangedBillsFactory.getInstance().getOpenedBillIdInEditMode() != null) {
												ignoreBillIds.add(StackChangedBillsFactory.getInstance().getOpenedBillIdInEditMode());
											}
											List<Long> ids = OpenedBillProvider.getInstance(KassandraSynchroService.this).getUnsynchronizedOpenedBillIds(ignoreBillIds, maxCount);
											if (ids == null || ids.size() == 0) {
												logger.debug("No bills for send.");
												requestServerChanges = true;
											} else {
												if (scheduler != null) {
													for (final Long openedBillId : ids) {
														try {
															// Each bill becomes its own pool task, and the
															// notification flags in the task's response are
															// routed back to doNotificationFlags.
															scheduler.execute(new OpenedBillSynchroPool(KassandraSynchroService.this, openedBillId, false, false, false) {
																@Override
																public void onDoNotificationFlagsEvent(List<NotificationFlag> flags) {
																	doNotificationFlags(flags);
																}
															});
														} catch (RejectedExecutionException ex) {
															// The finally removes the id from the in-progress
															// set even if logging throws.
															try {
																logger.warn(ex.getMessage());
															} finally {
																removeFromBillIdInProgress(openedBillId);
															}
														}
													}
												}
											}
										}
										// Runs after billIdsLock is released, so the remote
										// round-trip does not block other users of the lock.
										if (requestServerChanges) {
											try {
												requestForServerChanges();
											} catch (Throwable th) {
												logger.error(th.getMessage(), th);
											}
										}
									} catch (Throwable th) {
										// Failures while queuing or in the provider raise an error
										// notification, and the tick still ends normally.
										logger.error(th.getMessage(), th);
										KassandraSynchroUtils.generateSynchroErrorNotify(KassandraSynchroService.this, th, null, null);
									}
								} finally {
									setSynchronizationRunning(false);
								}
							}
						}
					}, SCHEDULER_RUNNER_INITIAL_DELAY_IN_SECONDS, interval, TimeUnit.SECONDS);

				} finally {
					// Cleared even if creating the executors throws, so the wait loop in
					// stopSchedulers can end.
					startInProgress = false;
				}
			}
		}
	}

	/**
	 * Looks for stored messages only while the messages button is hidden, and broadcasts a request
	 * to show it if any exist. The database is closed in a finally block, and every failure is
	 * only logged so the tick continues.
	 */
	private synchronized void checkExternalMessages() {
		try {
			if (!KassandraExternalMessagesReceiver.isMessagesButtonVisible()) {
				DatabaseHelper dh = new DatabaseHelper(this);
				SQLiteDatabase db = dh.getReadableDatabase();
				try {
					ExternalMessageProdider provider = new ExternalMessageProdider(db);
					if (provider.areExistAnyMessages()) {
						Intent intent = new Intent("sk.zalriro.kassandra.KassandraExternalMessagesReceiver.ACTION_SHOW_MESSAGES_BUTTON");
						sendBroadcast(intent);
					}
				} finally {
					if (db != null) {
						db.close();
					}
				}
			}
		} catch (Throwable th) {
			logger.warn(KassandraSynchroService.class.getSimpleName() + ": " + th.getMessage(), th);
		}
	}

	/**
	 * Returns at once if a stop is already underway, and otherwise waits for any start to finish.
	 * The pool is shut down first, and the runner is shut down in a finally block so it stops even
	 * if the pool shutdown throws.
	 */
	private void stopSchedulers() {
		if (!stopInProgress) {
			logger.debug("stopSchedulers - beginning");
			while (startInProgress) {
				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
				}
			}
			stopInProgress = true;
			try {
				try {
					if (scheduler != null) {
						scheduler.shutdown();
						try {
							// shutdown() lets tasks already queued run to completion, and this
							// loop has no upper bound, so the caller blocks until all of them
							// finish. An interrupt ends the wait early, and the field is set to
							// null anyway.
							while (!scheduler.awaitTermination(500L, TimeUnit.MILLISECONDS)) {
								logger.debug("Waiting for 'scheduler' termination.");
							}
						} catch (InterruptedException ex) {
							logger.warn(ex.getMessage(), ex);
						}
						scheduler = null;
						logger.debug("'scheduler' stopped.");
					}
				} finally {
					if (schedulerRunner != null) {
						schedulerRunner.shutdown();
						try {
							while (!schedulerRunner.awaitTermination(500L, TimeUnit.MILLISECONDS)) {
								logger.debug("Waiting for 'schedulerRunner' termination.");
							}
						} catch (InterruptedException ex) {
							logger.warn(ex.getMessage(), ex);
						}
						schedulerRunner = null;
						logger.debug("'schedulerRunner' stopped.");
					}
				}
				// Runs only after both executors have been handled, so no task is left to hold a
				// bill.
				StackChangedBillsFactory.getInstance().getInProgressSet().clear();
			} finally {
				stopInProgress = false;
			}
			logger.debug("stopSchedulers - done");
		} else {
			logger.debug("stopSchedulers - in progress");
		}
	}

	/**
	 * Sends a request with no bill and the HAS_BILLS_CHANGES flag carrying maxCount. The reply
	 * flag of the same name lists server (BG) bill ids, at most maxCount of which are handled; for
	 * example, values [12.0, 15.0] with maxCount 1 handle only 12.
	 */
	private synchronized void requestForServerChanges() {
		logger.debug("requestForServerChanges");
		SynchroRemote synchroRemote = new SynchroRemote(KassandraSynchroService.this);
		SynchroRequest synchroRequest = new SynchroRequest();
		synchroRequest.setIdentity(KassandraApp.getIdentity(KassandraSynchroService.this));
		NotificationFlag nf = new NotificationFlag();
		nf.setName("HAS_BILLS_CHANGES");
		List<Object> params = new LinkedList<Object>();
		params.add(Integer.valueOf(maxCount));
		nf.setValues(params);
		synchroRequest.getOthersRequestFlags().add(nf);
		synchroRequest.setOpenedBill(null);
		SynchroResponse response = synchroRemote.synchroRequest(synchroRequest);
		if (response.getNotificationFlags() != null && response.getNotificationFlags().size() > 0) {
			for (NotificationFlag flag : response.getNotificationFlags()) {
				if (flag.getName().equals("HAS_BILLS_CHANGES") && flag.getValues() != null && flag.getValues().size() > 0) {
					// Zpracuji nejvýše 'maxCount' billId
					for (int c = 0; (c < flag.getValues().size() && c < maxCount); c++) {
						// The ids arrive as Double values; any other type throws
						// ClassCastException, which the tick catches and logs.
						long bgBillId = ((Double) flag.getValues().get(c)).longValue();
						// A known local bill that is not being edited and not in progress gets a
						// sync task. An unknown BG id gets a task built from the BG id itself with
						// the first flag set. A bill in edit mode is skipped without logging.
						Long openedBillId = OpenedBillProvider.getInstance(KassandraSynchroService.this).getOpenedBillIdViaBGBillId(bgBillId);
						if (openedBillId != null && !isOpenedBillIdInProgress(openedBillId)) {
							if (!existsInBillIdsInProgress(openedBillId)) {
								try {
									scheduler.execute(new OpenedBillSynchroPool(KassandraSynchroService.this, openedBillId, false, true, false) {
										@Override
										public void onDoNotificationFlagsEvent(List<NotificationFlag> flags) {
											doNotificationFlags(flags);
										}
									});
								} catch (RejectedExecutionException ex) {
									logger.warn("{}: {}", KassandraSynchroService.class.getSimpleName(), ex.getMessage());
								}
							}
						} else if (openedBillId == null) {
							logger.warn("{}: {}", getClass().getSimpleName(), "BG billId=" + bgBillId + " not exists.");
							// Create this bill
							try {
								scheduler.execute(new OpenedBillSynchroPool(KassandraSynchroService.this, bgBillId, true, true, false) {
									@Override
									public void onDoNotificationFlagsEvent(List<NotificationFlag> flags) {
										doNotificationFlags(flags);
									}
								});
							} catch (RejectedExecutionException ex) {
								logger.warn("{}: {}", KassandraSynchroService.class.getSimpleName(), ex.getMessage());
							}
						}
					}
				}
			}
			// The full flag list, including HAS_BILLS_CHANGES, is passed on; doNotificationFlags
			// ignores names it does not handle.
			doNotificationFlags(response.getNotificationFlags());
		}
		if (response.getReturnMessage() != null) {
			// The server's return message is handed to KassandraSynchroUtils, which handles it
			// separately from the flags.
			KassandraSynchroUtils.workOnReturnMessage(KassandraSynchroService.this, response.getReturnMessage());
		}
	}

	/**
	 * Synchronized on the service, so callbacks from concurrent pool tasks are handled one at a
	 * time. One catch wraps the whole loop, so a failure in any flag skips the remaining flags and
	 * raises a single error notification.
	 */
	private synchronized void doNotificationFlags(List<NotificationFlag> flags) {
		if (flags != null && flags.size() > 0) {
			try {
				for (NotificationFlag flag : flags) {
					if (flag.getName().equals("HAVE_UNREAD_MESSAGES_FROM_PRODUCTION_TERMINAL")
							&& flag.getValues() != null && flag.getValues().size() > 0) {
						int[] ids = new int[flag.getValues().size()];
						int i = 0;
						for (Object objId : flag.getValues()) {
							// Ids are parsed from their text form, so a value printing as "7.0"
							// becomes 7.
							ids[i] = Double.valueOf(objId.toString()).intValue();
							i++;
						}
						Intent intent = new Intent("sk.zalriro.kassandra.KassandraExternalMessagesReceiver.ACTION_RECEIVE_MESSAGE");
						intent.putExtra("EXTRA_PARAM_MESSAGES_IDS", ids);
						sendBroadcast(intent);
					} else if (flag.getName().equals("MOVED_BILLS_FROM_DEVICE")) {
						long[] ids = new long[flag.getValues().size()];
						int i = 0;
						for (Object objId : flag.getValues()) {
							ids[i] = Double.valueOf(objId.toString()).longValue();
							i++;
						}
						OpenedBillProvider obp = OpenedBillProvider.getInstance(this);
						for (int c = 0; c < ids.length && c < 5; c++) {
							long bgBillId = ids[c];
							Long openedBillId = obp.getOpenedBillIdViaBGBillId(bgBillId);
							if (openedBillId != null) {
								obp.updateFlagWasMovedToOtherDevice(openedBillId, true);
							}
							if (openedBillId != null && !isOpenedBillIdInProgress(openedBillId)) {
								if (!existsInBillIdsInProgress(openedBillId)) {
									try {
										// The callback removes MOVED_BILLS_FROM_DEVICE from the
										// task's flags before handling them, so a response that
										// repeats the flag does not queue the same bills again.
										scheduler.execute(new OpenedBillSynchroPool(KassandraSynchroService.this, openedBillId, false, false, true) {
											@Override
											public void onDoNotificationFlagsEvent(List<NotificationFlag> flags) {
												List<NotificationFlag> list = new ArrayList<NotificationFlag>();
												for (NotificationFlag nf : flags) {
													if (!nf.getName().equals("MOVED_BILLS_FROM_DEVICE")) {
														list.add(nf);
													}
												}
												doNotificationFlags(list);
											}
										});
									} catch (RejectedExecutionException ex) {
										logger.warn("{}: {}", KassandraSynchroService.class.getSimpleName(), ex.getMessage());
									}
								}
							} else if (openedBillId == null) {
								logger.warn("{}: {}", getClass().getSimpleName(), "(MOVED_BILLS_FROM_DEVICE) BG billId=" + bgBillId + " not exists.");
								// Create this bill
								try {
									scheduler.execute(new OpenedBillSynchroPool(KassandraSynchroService.this, bgBillId, true, true, false) {
										@Override
										public void onDoNotificationFlagsEvent(List<NotificationFlag> flags) {
											List<NotificationFlag> list = new ArrayList<NotificationFlag>();
											for (NotificationFlag nf : flags) {
												if (!nf.getName().equals("MOVED_BILLS_FROM_DEVICE")) {
													list.add(nf);
												}
											}
											doNotificationFlags(list);
										}
									});
								} catch (RejectedExecutionException ex) {
									logger.warn("{}: {}", KassandraSynchroService.class.getSimpleName(), ex.getMessage());
								}
							}
						}
					} else if (flag.getName().equals("MOVED_BILLS_TO_DEVICE")) {
						long[] ids = new long[flag.getValues().size()];
						int i = 0;
						for (Object objId : flag.getValues()) {
							ids[i] = Double.valueOf(objId.toString()).longValue();
							i++;
						}
						OpenedBillProvider obp = OpenedBillProvider.getInstance(this);
						SynchroRemote synchroRemote = new SynchroRemote(KassandraSynchroService.this);
						for (int c = 0; c < ids.length && c < 5; c++) {
							long bgBillId = ids[c];
							if (obp.getOpenedBillIdViaBGBillId(bgBillId) == null) {
								// This remote call is synchronous and runs while the service
								// monitor is held, so other flag callbacks wait for it.
								SynchroResponse synchroResponse = synchroRemote.getKassandraOpenedBill(bgBillId);
								if (synchroResponse != null) {
									if (synchroResponse.getReturnMessage() == null && synchroResponse.getOpenedBill() != null) {
										// == bez message, uložím info o čerstvě příchozím účtu.
										synchroResponse.getOpenedBill().setSynchronizedBill(false);
										synchroResponse.getOpenedBill().setTransactionId(null);
										synchroResponse.getOpenedBill().setFlagWasMovedToThisDevice(true);
										// Uložím nový účet

										obp.storeOpenedBill(synchroResponse.getOpenedBill(), false, true);
										// refresh screens
										Intent intent = new Intent(ACTION_REFRESH_ALL);
										sendBroadcast(intent);
										try {
											scheduler.execute(new OpenedBillSynchroPool(
													KassandraSynchroService.this,
													synchroResponse.getOpenedBill().getId(),
													false,
													false,
													false) {

												@Override
												public void onDoNotificationFlagsEvent(List<NotificationFlag> flags) {
													List<NotificationFlag> list = new ArrayList<NotificationFlag>();
													for (NotificationFlag nf : flags) {
														// Drops MOVED_BILLS_TO_DEVICE from the task's flags
														// so that it is not fetched and stored a second
														// time.
														if (!nf.getName().equals("MOVED_BILLS_TO_DEVICE")) {
															list.add(nf);
														}
													}
													doNotificationFlags(list);
												}
											});
										} catch (RejectedExecutionException ex) {
											logger.warn("{}: {}", KassandraSynchroService.class.getSimpleName(), ex.getMessage());
										}
									}
								}
							}
						}
					}
				}
			} catch (Throwable th) {
				logger.error(th.getMessage(), th);
				KassandraSynchroUtils.generateSynchroErrorNotify(KassandraSynchroService.this, th, getString(R.string.failure_notification_flags), null);
			}
		}
	}


	@Override
	public IBinder onBind(Intent intent) {
		logger.debug("onBind");
		// The service is only started, never bound; returning null rejects binding.
		return null;
	}

	private synchronized void startSchedulersInternal(Context context, Intent intent) {
		// Autostart defaults to true when the preference is unset, and scheduling starts only when
		// the intent also reports the connection as online.
		boolean autostart = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("kassandra.autostartSynchroService", true);
		boolean hasConnection = intent.getBooleanExtra(PARAM_CONNECTION_ONLINE, false);
		logger.debug("hasConnection: " + hasConnection);
		if (autostart && hasConnection) {
			startSchedulers();
		}
	}


	@Override
	public void onCreate() {
		logger.debug("onCreate");
		super.onCreate();
		// The three receivers registered here are unregistered in onDestroy.
		registerLocalReceiver(senderReceiver, new IntentFilter(ACTION_SYNCHRO_OPENED_BILL));
		registerLocalReceiver(connectivityReceiver, new IntentFilter(ACTION_CONNECTIVITY_STATE_CHANGED));
		registerLocalReceiver(startSchedulersReceiver, new IntentFilter(ACTION_START_SCHEDULERS));
	}

	private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// On Android 13 and later the receiver is registered as not exported, so broadcasts from
		// other apps do not reach it; older versions register it without that flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering first stops new broadcasts from queuing work, and stopSchedulers runs in a
		// finally block so it runs even if an unregister throws.
		super.onDestroy();
		logger.info("Shuting down ...");
		try {
			unregisterReceiver(senderReceiver);
			unregisterReceiver(connectivityReceiver);
			unregisterReceiver(startSchedulersReceiver);
		} finally {
			stopSchedulers();
		}
	}

	private BroadcastReceiver senderReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			logger.debug("senderReceiver.onReceive");
			boolean autostart = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("kassandra.autostartSynchroService", true);
			// A missing extra gives -1, and that id is rejected by the check below.
			long openedBillId = intent.getLongExtra(PARAM_OPENED_BILL_ID, -1);
			// Uses isShutdown rather than isTerminated, so executors that are shutting down no
			// longer accept bills from this path.
			if (autostart && openedBillId > 0
					&& schedulerRunner != null && !schedulerRunner.isShutdown()
					&& scheduler != null && !scheduler.isShutdown()) {
				synchronized (billIdsLock) {
					if (!existsInBillIdsInProgress(openedBillId)) {
						scheduler.execute(new OpenedBillSynchroPool(KassandraSynchroService.this, openedBillId, false, false, false) {
							@Override
							public void onDoNotificationFlagsEvent(List<NotificationFlag> flags) {
								doNotificationFlags(flags);
							}
						});
					}
				}
			}
		}
	};

	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			logger.debug("connectivityReceiver.onReceive");
			startSchedulersInternal(context, intent);
		}
	};


	private BroadcastReceiver startSchedulersReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			logger.debug("startSchedulersReceiver.onReceive");
			startSchedulersInternal(context, intent);
			// The toast is shown after every start attempt, whether or not the autostart and
			// connection checks let startSchedulers run.
			ToastUtils.toastInfo(context.getString(R.string.synchronization_started_up));
		}
	};

}
