/*
 * Pulls master data from the remote services and mirrors it into the local SQLite database and
 * shared preferences. The constructor reads a timeout preference and builds the two remote
 * clients. The full and partial entry points each open a writable database, create providers on
 * it, run the per-list steps in a fixed order inside one transaction, then write timestamps to
 * preferences and report to the user. Most list steps store every remote row, collect its keys,
 * then delete local rows whose keys the remote no longer returns. A static flag, guarded by a
 * lock, marks a run in progress, and each run first waits for the background synchronization
 * service to finish.
 */
package sk.zalriro.kassandra.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.Area;
import sk.zalriro.kassandra.model.AreaHidden;
import sk.zalriro.kassandra.model.AreaOrder;
import sk.zalriro.kassandra.model.Cashdesk;
import sk.zalriro.kassandra.model.CashdeskUser;
import sk.zalriro.kassandra.model.Course;
import sk.zalriro.kassandra.model.CoursePluCategory;
import sk.zalriro.kassandra.model.DomesticCurrency;
import sk.zalriro.kassandra.model.GlobalCashdeskSettings;
import sk.zalriro.kassandra.model.GlobalSettings;
import sk.zalriro.kassandra.model.HappyHours;
import sk.zalriro.kassandra.model.Note;
import sk.zalriro.kassandra.model.Plu;
import sk.zalriro.kassandra.model.PluCategory;
import sk.zalriro.kassandra.model.TableOnArea;
import sk.zalriro.kassandra.model.User;
import sk.zalriro.kassandra.provider.AreaAndTableProvider;
import sk.zalriro.kassandra.provider.CashdeskProvider;
import sk.zalriro.kassandra.provider.CourseProvider;
import sk.zalriro.kassandra.provider.GlobalSettingsProvider;
import sk.zalriro.kassandra.provider.HappyHoursProvider;
import sk.zalriro.kassandra.provider.NoteProvider;
import sk.zalriro.kassandra.provider.PluProvider;
import sk.zalriro.kassandra.provider.UserProvider;
import sk.zalriro.kassandra.remote.BaseListsRemote;
import sk.zalriro.kassandra.remote.SettingsRemote;
import sk.zalriro.kassandra.synchro.KassandraSynchroService;

/**
 * Provider fields are reassigned at the start of every run around that run's database, so the
 * private synchronize methods only work while a run has set them up.
 */
public class SynchronizeHelper {

	/**
	 * Fallback timeout, used when the preference is absent or blank and passed unchanged to both
	 * remote clients.
	 */
	public static final int DEFAULT_SYNCHRO_TIMEOUT = 50000;

	/**
	 * Shared by all instances; read and written only inside a block synchronized on
	 * synchronizationLock.
	 */
	private static volatile boolean running = false;
	private static volatile Object synchronizationLock = new Object();

	/** Logger. */
	protected Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Used for preferences, string resources and the database helper, and to post dialogs and
	 * toasts through runOnUiThread.
	 */
	private Activity context;

	private BaseListsRemote baseListsRemote;

	private SettingsRemote settingsRemote;

	/**
	 * Null until the first run; afterwards each holds the provider from the most recent run, bound
	 * to a database that closes when that run ends.
	 */
	private AreaAndTableProvider areaAndTableProvider;
	private CashdeskProvider cashdeskProvider;
	private CourseProvider courseProvider;
	private GlobalSettingsProvider globalSettingsProvider;
	private HappyHoursProvider happyHoursProvider;
	private NoteProvider noteProvider;
	private PluProvider pluProvider;
	private UserProvider userProvider;

	/**
	 * The preference is stored as a string; a blank value keeps the default, and otherwise it is
	 * trimmed and parsed, so " 30000 " becomes 30000. A non-numeric value makes Integer.valueOf
	 * throw NumberFormatException out of the constructor.
	 */
	public SynchronizeHelper(Activity context) {
		this.context = context;
		String sSynchroTimeout = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("kassandra.synchro.timeout", String.valueOf(DEFAULT_SYNCHRO_TIMEOUT));
		int synchroTimeout = DEFAULT_SYNCHRO_TIMEOUT;
		if (!StringUtils.isBlank(sSynchroTimeout)) {
			synchroTimeout = Integer.valueOf(sSynchroTimeout.trim());
		}
		baseListsRemote = new BaseListsRemote(context, synchroTimeout);
		settingsRemote = new SettingsRemote(context, synchroTimeout);
	}

	/**
	 * Static, so any caller can ask whether some instance is mid-run without holding a helper.
	 */
	public static boolean isSynchronizationRunning() {
		synchronized (synchronizationLock) {
			return running;
		}
	}

	private static void setSynchronizationRunning(boolean b) {
		synchronized (synchronizationLock) {
			running = b;
		}
	}

	public BaseListsRemote getBaseListsRemote() {
		return baseListsRemote;
	}

	public SettingsRemote getSettingsRemote() {
		return settingsRemote;
	}

	/**
	 * Normal full run: clears demo mode, starts the synchro service if needed, and reports through
	 * dialogs. Failures are already logged and shown inside synchronizeAllInternal, so this catch
	 * only sees errors that escape that handling.
	 */
	public void synchronizeAll() {
		try {
			synchronizeAllInternal(true, true, false, null);
		} catch (Throwable th) {
			logger.warn(th.getMessage(), th);
		}
	}

	/**
	 * Wizard variant: leaves demo mode and the synchro service alone, shows no dialogs, and
	 * rethrows any failure to the caller. Progress text goes to infoHelper, which may be null.
	 */
	public void synchronizeAllForActivationWizard(InfoHelper infoHelper) throws Throwable {
		synchronizeAllInternal(false, false, true, infoHelper);
	}
	
	/**
	 * changeDemoMode clears the demo flag, startSynchroService starts the service after success,
	 * and throwExceptions picks between rethrowing and the log-and-dialog path.
	 */
	private void synchronizeAllInternal(boolean changeDemoMode, boolean startSynchroService, boolean throwExceptions,
			InfoHelper infoHelper) throws Throwable {
		DatabaseHelper dbHelperT = null;
		SQLiteDatabase db = null;
		try {
			     // Wraps a possibly null InfoHelper so every step can report progress without a
			     // null check; resource ids are turned into text through the activity.
			     class LocalInfoHelper {
			            private InfoHelper infoHelper;
			            public LocalInfoHelper (InfoHelper infoHelper) {
			                this.infoHelper = infoHelper;
			            }
			            public void message (int resourceId) {
			                if (this.infoHelper != null) {
			                    this.infoHelper.message(context.getString(resourceId));
			                }
			            };
			     };
			
			// The flag is raised before waiting and lowered in the finally block, so it stays set
			// for the whole run on every path, including a rethrow.
			setSynchronizationRunning(true);
			// wait until the background synchronization service finishes
			while (KassandraSynchroService.isSynchronizationInProgress());
			
			dbHelperT = new DatabaseHelper(context);
			                 LocalInfoHelper infoHelperLocal = new LocalInfoHelper(infoHelper);
			db = dbHelperT.getWritableDatabase();
			userProvider = new UserProvider(db);
			cashdeskProvider = new CashdeskProvider(db);
			areaAndTableProvider = new AreaAndTableProvider(db);
			courseProvider = new CourseProvider(db);
			pluProvider = new PluProvider(db);
			noteProvider = new NoteProvider(db);
			happyHoursProvider = new HappyHoursProvider(db);
			// Built from the context rather than the database, unlike the other providers.
			globalSettingsProvider = new GlobalSettingsProvider(context);
			// Every list step runs in one transaction: any exception skips
			// setTransactionSuccessful, so endTransaction rolls back all database changes.
			// Preference writes made inside the steps (device code, primary cashdesk) are
			// committed at once and are not rolled back.
			db.beginTransaction();
			try {
				synchronizeDomesticCurrency();
				infoHelperLocal.message(R.string.synchronized_domestic_currency);

				synchronizeGlobalCashdeskSettings();
                infoHelperLocal.message(R.string.synchronized_cashdesk_settings);

				synchronizeGlobalSettings();
                infoHelperLocal.message(R.string.synchronized_settings);

				// Cashdesks and users are stored before the cashdesk-user pairs that name their
				// ids.
				synchronizeCashdeskList();
                infoHelperLocal.message(R.string.synchronized_cashdesk_list);

				synchronizeUserList();
                infoHelperLocal.message(R.string.synchronized_user_list);

				synchronizeCashdeskUserList();
                infoHelperLocal.message(R.string.synchronized_user_vs_cashdesk_list);

				// Areas are stored before tables, hidden areas and area orders, which refer to
				// areas.
				synchronizeAreaList();
                infoHelperLocal.message(R.string.synchronized_area_list);

				synchronizeTableOnAreaList();
                infoHelperLocal.message(R.string.synchronized_table_list);

				synchronizeAreaHiddenList();
                infoHelperLocal.message(R.string.synchronized_hiden_area_list);

				synchronizeAreaOrderList();
                infoHelperLocal.message(R.string.synchronized_area_order_list);

				// must delete all course_plu_category,because they are insert not update
				db.delete("COURSE_PLU_CATEGORY", null, null);

				synchronizeCourseList();
                infoHelperLocal.message(R.string.synchronized_course_list);

				synchronizePluCategoryList();
                infoHelperLocal.message(R.string.synchronized_plu_category_list);

				// Fills the table emptied above, after both courses and PLU categories have been
				// stored.
				synchronizeCoursePluCategory();
                infoHelperLocal.message(R.string.synchronized_plu_category_vs_course_list);

				synchronizePluList();
                infoHelperLocal.message(R.string.synchronized_plu_list);

				synchronizeDeviceCode();
                infoHelperLocal.message(R.string.synchronized_device_code);

				synchronizeNoteList();
                infoHelperLocal.message(R.string.synchronized_note_list);

				synchronizeHappyHoursList();
                infoHelperLocal.message(R.string.synchronized_happy_hour_list);

				// Reached only if no earlier step threw.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			// Preferences change only after the transaction has committed. A full run records the
			// current time as both the last full and the last partial synchronization.
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			if (changeDemoMode) {
				editor.putBoolean("kassandra.demoMode", false);
			}
			editor.putLong("kassandra.lastSynchroTime", Calendar.getInstance().getTimeInMillis());
			editor.putLong("kassandra.lastPartialSynchroTime", Calendar.getInstance().getTimeInMillis());
			editor.commit();
			if (startSynchroService) {
				((KassandraApp) context.getApplication()).startSynchroServiceIfNeeded();
			}
			// The success dialog appears only in the non-throwing mode; the wizard reports through
			// infoHelper instead.
			if (!throwExceptions) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtils.prepareInfoDialog(context,
								R.string.synchronize_helper_synchro_successful).show();
					}
				});
			}

		} catch (final Throwable ex) {
			// This catch also covers failures in the preference and service step after the commit;
			// in that case the data stays committed while the error is still reported.
			if (throwExceptions) {
				throw ex;
			} else {
				logger.error(ex.getMessage(), ex);
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtils.prepareWarningDialog(context,
								context.getResources().getString(R.string.unsuccessful_synchronization)).show();
					}
				});
			}
		} finally {
			// Closing the helper also releases the database that the providers hold.
			if (dbHelperT != null) {
				dbHelperT.close();
			}
			setSynchronizationRunning(false);
		}
	}

	// synchronizes only a subset of the lists
	public void partialSynchronization() {
		// Refreshes settings, areas, tables, courses, PLU data, the device code and happy hours,
		// but skips the domestic currency, cashdesk settings, cashdesks, users, cashdesk-user
		// pairs and notes. It always clears demo mode, records only the partial time, shows
		// success as a toast, and logs failures without rethrowing.
		DatabaseHelper dbHelperT = null;
		SQLiteDatabase db = null;
		try {
			setSynchronizationRunning(true);
			while (KassandraSynchroService.isSynchronizationInProgress());
			
			dbHelperT = new DatabaseHelper(context);
			db = dbHelperT.getWritableDatabase();
			userProvider = new UserProvider(db);
			cashdeskProvider = new CashdeskProvider(db);
			areaAndTableProvider = new AreaAndTableProvider(db);
			courseProvider = new CourseProvider(db);
			pluProvider = new PluProvider(db);
			happyHoursProvider = new HappyHoursProvider(db);
			globalSettingsProvider = new GlobalSettingsProvider(context);
			// Same rollback rule as the full run: one failing step undoes every database change
			// made here.
			db.beginTransaction();
			try {

			synchronizeGlobalSettings();

			synchronizeAreaList();

			synchronizeTableOnAreaList();

			synchronizeAreaHiddenList();

			synchronizeAreaOrderList();

			// Emptied again because synchronizeCoursePluCategory only inserts.
			db.delete("COURSE_PLU_CATEGORY", null, null);

			synchronizeCourseList();

			synchronizePluCategoryList();
			
			synchronizeCoursePluCategory();

			synchronizePluList();

			synchronizeDeviceCode();

			synchronizeHappyHoursList();

			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			// Set unconditionally, unlike the full run, where the caller decides.
			editor.putBoolean("kassandra.demoMode", false);
			editor.putLong("kassandra.lastPartialSynchroTime", Calendar.getInstance().getTimeInMillis());
			editor.commit();
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast toast = Toast.makeText(context, R.string.synchronize_helper_synchro_successful,
							Toast.LENGTH_SHORT);
					toast.show();
				}
			});

		} catch (final Throwable ex) {
			logger.error(ex.getMessage(), ex);
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogUtils.prepareWarningDialog(context,
							context.getResources().getString(R.string.unsuccessful_synchronization)).show();
				}
			});
		} finally {
			if (dbHelperT != null) {
				dbHelperT.close();
			}
			setSynchronizationRunning(false);
		}
	}

	/**
	 * Fetches the settings object and hands it straight to the provider; no local comparison is
	 * made.
	 */
	private void synchronizeGlobalSettings() {
		GlobalSettings settings = settingsRemote.getGlobalSettings();
		globalSettingsProvider.storeGlobalSettigs(settings);
	}

	/**
	 * Same fetch-and-store as the global settings, for the cashdesk-wide settings.
	 */
	private void synchronizeGlobalCashdeskSettings() throws IOException {
		GlobalCashdeskSettings gcs = settingsRemote.getGlobalCashdeskSettings();
		globalSettingsProvider.storeGlobalCashdeskSettings(gcs);
	}

	/**
	 * Same fetch-and-store, for the domestic currency.
	 */
	private void synchronizeDomesticCurrency() {
		DomesticCurrency dc = settingsRemote.getDomesticCurrency();
		globalSettingsProvider.storeDomesticCurrency(dc);
	}

	/**
	 * A null or whitespace-only code from the remote is stored as "k", so the preference always
	 * holds a non-blank value after this step. It is committed immediately, outside the database
	 * transaction.
	 */
	private void synchronizeDeviceCode() {
		String deviceCode = baseListsRemote.getDeviceCode();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		if (deviceCode == null || deviceCode.trim().isEmpty()) {
			deviceCode = "k";
		}
		editor.putString("kassandra.deviceCode", deviceCode);
		editor.commit();
	}

	/**
	 * Besides mirroring cashdesks, keeps kassandra.primaryCashdeskId valid. If the preference is
	 * missing or names an id the remote no longer returns, it is set to the only remote cashdesk
	 * when exactly one exists (for example id 7 becomes "7"); with zero or several, the key is
	 * removed. A stored id that is still present is left unchanged.
	 */
	private void synchronizeCashdeskList() {
		List<Cashdesk> oldCashdeskList = cashdeskProvider.listCashdeskAll();
		List<Cashdesk> newCashdeskList = baseListsRemote.getCashdeskList();
		String sCashdeskId = PreferenceManager.getDefaultSharedPreferences(context).getString(
				"kassandra.primaryCashdeskId", null);
		Long cashdeskId = null;
		// A non-numeric stored value makes Long.valueOf throw, which fails the whole run.
		if (sCashdeskId != null) {
			cashdeskId = Long.valueOf(sCashdeskId);
		}
		Set<Long> newIds = new HashSet<Long>();
		// ulozim nove nastavenia do db
		for (Cashdesk cashdesk : newCashdeskList) {
			cashdeskProvider.storeCashdesk(cashdesk);
			newIds.add(cashdesk.getId());
		}
		for (Cashdesk cashdesk : oldCashdeskList) {
			if (!newIds.contains(cashdesk.getId())) {
				// A failed delete is logged and skipped, so one stale row does not abort the run
				// or roll back the transaction.
				try {
					// vymazem pokladnu z databazy
					cashdeskProvider.deleteCashdeskViaId(cashdesk.getId());
				} catch (Exception ex) {
					logger.warn(ex.getMessage(), ex);
				}
			}
		}
		if (cashdeskId == null || (cashdeskId != null && !newIds.contains(cashdeskId))) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			if (newCashdeskList.size() == 1) {
				editor.putString("kassandra.primaryCashdeskId", newCashdeskList.get(0).getId().toString());
			} else {
				editor.remove("kassandra.primaryCashdeskId");
			}
			editor.commit();
		}
	}

	/**
	 * Same store-then-prune pattern as cashdesks, keyed by user id.
	 */
	private void synchronizeUserList() {
		List<User> oldUserList = userProvider.listUserAll();
		List<User> newUserList = baseListsRemote.getUserList();

		Set<Long> newIds = new HashSet<Long>();
		// ulozim nove nastavenia do db
		for (User user : newUserList) {
			userProvider.storeUser(user);
			newIds.add(user.getId());
		}
		for (User user : oldUserList) {
			if (!newIds.contains(user.getId())) {
				try {
					userProvider.deleteUserViaId(user.getId());
				} catch (Exception ex) {
					logger.warn(ex.getMessage(), ex);
				}
			}
		}
	}

	/**
	 * Membership is tested with whole CashdeskUser objects in a HashSet, so stale detection
	 * depends on that class's equals and hashCode. Deletion uses the cashdesk id and user id pair.
	 */
	private void synchronizeCashdeskUserList() {
		List<CashdeskUser> oldCashdeskUserList = cashdeskProvider.listCashdeskUserAll();
		List<CashdeskUser> newCashdeskUserList = baseListsRemote.getCashdeskUserList();

		Set<CashdeskUser> news = new HashSet<>();
		// ulozim nove nastavenia do db
		for (CashdeskUser cashdeskUser : newCashdeskUserList) {
			cashdeskProvider.storeCashdeskUser(cashdeskUser);
			news.add(cashdeskUser);
		}

		for (CashdeskUser cashdeskUser : oldCashdeskUserList) {
			if (!news.contains(cashdeskUser)) {
				try {
					cashdeskProvider.deleteCashdeskUserViaIds(cashdeskUser.getCashdeskId(), cashdeskUser.getUserId());
				} catch (Exception ex) {
					logger.warn(ex.getMessage(), ex);
				}
			}
		}
	}

	/**
	 * Store-then-prune keyed by area id.
	 */
	private void synchronizeAreaList() {
		List<Area> oldAreaList = areaAndTableProvider.listAreaAll();
		List<Area> newAreaList = baseListsRemote.getAreaList();

		Set<Long> news = new HashSet<>();
		// ulozim nove nastavenia do db
		for (Area area : newAreaList) {
			areaAndTableProvider.storeArea(area);
			news.add(area.getId());
		}

		for (Area area : oldAreaList) {
			if (!news.contains(area.getId())) {
				try {
					areaAndTableProvider.deleteAreaViaId(area.getId());
				} catch (Exception ex) {
					logger.warn(ex.getMessage(), ex);
				}
			}
		}
	}

	/**
	 * Store-then-prune keyed by table id.
	 */
	private void synchronizeTableOnAreaList() {
		List<TableOnArea> oldTableOnAreaList = areaAndTableProvider.listTableOnAreaAll();
		List<TableOnArea> newTableOnAreaList = baseListsRemote.getTableOnAreaList();

		Set<Long> news = new HashSet<>();
		// ulozim nove nastavenia do db
		for (TableOnArea tableOnArea : newTableOnAreaList) {
			areaAndTableProvider.storeTableOnArea(tableOnArea);
			news.add(tableOnArea.getId());
		}

		for (TableOnArea tableOnArea : oldTableOnAreaList) {
			if (!news.contains(tableOnArea.getId())) {
				try {
					areaAndTableProvider.deleteTableOnAreaViaId(tableOnArea.getId());
				} catch (Exception ex) {
					logger.warn(ex.getMessage(), ex);
				}
			}
		}
	}

	/**
	 * Compares whole AreaHidden objects, as with cashdesk users, and deletes by the area and
	 * cashdesk id pair.
	 */
	private void synchronizeAreaHiddenList() {
		List<AreaHidden> oldAreaHiddenList = areaAndTableProvider.listAreaHiddenAll();
		List<AreaHidden> newAreaHiddenList = baseListsRemote.getAreaHiddenList();

		Set<AreaHidden> news = new HashSet<>();
		// ulozim nove nastavenia do db
		for (AreaHidden areaHidden : newAreaHiddenList) {
			areaAndTableProvider.storeAreaHidden(areaHidden);
			news.add(areaHidden);
		}

		for (AreaHidden areaHidden : oldAreaHiddenList) {
			if (!news.contains(areaHidden)) {
				try {
					areaAndTableProvider.deleteAreaHiddenViaId(areaHidden.getAreaId(), areaHidden.getCashdeskId());
				} catch (Exception ex) {
					logger.warn(ex.getMessage(), ex);
				}
			}
		}
	}

	/**
	 * Same object comparison and pair-keyed delete as hidden areas, for area ordering rows.
	 */
	private void synchronizeAreaOrderList() {
		List<AreaOrder> oldAreaOrderList = areaAndTableProvider.listAreaOrderAll();
		List<AreaOrder> newAreaOrderList = baseListsRemote.getAreaOrderList();

		Set<AreaOrder> news = new HashSet<>();
		// ulozim nove nastavenia do db
		for (AreaOrder areaOrder : newAreaOrderList) {
			areaAndTableProvider.storeAreaOrder(areaOrder);
			news.add(areaOrder);
		}

		for (AreaOrder areaOrder : oldAreaOrderList) {
			if (!news.contains(areaOrder)) {
				try {
					areaAndTableProvider.deleteAreaOrderViaId(areaOrder.getAreaId(), areaOrder.getCashdeskId());
				} catch (Exception ex) {
					logger.warn(ex.getMessage(), ex);
				}
			}
		}
	}

	/**
	 * Store-then-prune keyed by course id.
	 */
	private void synchronizeCourseList() {
		List<Course> oldCourseList = courseProvider.listCourseAll();
		List<Course> newCourseList = baseListsRemote.getCourseList();

		Set<Long> news = new HashSet<>();
		// ulozim nove nastavenia do db
		for (Course course : newCourseList) {
			courseProvider.storeCourse(course);
			news.add(course.getId());
		}

		for (Course course : oldCourseList) {
			if (!news.contains(course.getId())) {
				try {
					courseProvider.deleteCourseViaId(course.getId());
				} catch (Exception ex) {
					logger.warn(ex.getMessage(), ex);
				}
			}
		}
	}

	/**
	 * Store-then-prune keyed by happy hours id.
	 */
	private void synchronizeHappyHoursList() {
		List<HappyHours> oldHHList = happyHoursProvider.listHappyHours();
		List<HappyHours> newHHList = baseListsRemote.getHappyHoursList();

		Set<Long> news = new HashSet<>();
		// ulozim nove nastavenia do db
		for (HappyHours hh : newHHList) {
			happyHoursProvider.storeHappyHours(hh);
			news.add(hh.getId());
		}

		for (HappyHours hh : oldHHList) {
			if (!news.contains(hh.getId())) {
				try {
					happyHoursProvider.deleteHappyHoursViaId(hh.getId());
				} catch (Exception ex) {
					logger.warn(ex.getMessage(), ex);
				}
			}
		}
	}

	/**
	 * Inserts every remote row with no comparison to local data, so the caller must empty
	 * COURSE_PLU_CATEGORY first.
	 */
	private void synchronizeCoursePluCategory() {
		 List<CoursePluCategory> list = baseListsRemote.getCoursePluCategoryList();
		 for (CoursePluCategory cpc : list) {
			 pluProvider.insertCoursePluCategory(cpc);
		 }
	}

	/**
	 * Store-then-prune keyed by PLU category id.
	 */
	private void synchronizePluCategoryList() {
		List<PluCategory> oldPluCategoryList = pluProvider.listPluCategoryAll();
		List<PluCategory> newPluCategoryList = baseListsRemote.getPluCategoryList();

		Set<Long> news = new HashSet<>();
		// ulozim nove nastavenia do db
		for (PluCategory pluCategory : newPluCategoryList) {
			pluProvider.storePluCategory(pluCategory);
			news.add(pluCategory.getId());
		}

		for (PluCategory pluCategory : oldPluCategoryList) {
			if (!news.contains(pluCategory.getId())) {
				try {
					pluProvider.deletePluCategoryViaId(pluCategory.getId());
				} catch (Exception ex) {
					logger.warn(ex.getMessage(), ex);
				}
			}
		}
	}

	/**
	 * The local list is read before any page is stored, so only rows that existed before the run
	 * can be pruned.
	 */
	private void synchronizePluList() {
		List<Plu> oldPluList = pluProvider.listPluAll();
		Set<Plu> news = new HashSet<>();
		int pageNum = 0;
		// fetch PLUs page by page until an empty page is returned
		while (true) {
			List<Plu> newPluList = baseListsRemote.getPluList(pageNum, 1000);
			if (newPluList == null || newPluList.size() == 0) {
				break;
			}
			// ulozim nove nastavenia do db
			for (Plu plu : newPluList) {
				pluProvider.storePlu(plu);
				news.add(plu);
			}
			pageNum++;
		}
		// Compares whole Plu objects and deletes by the id and cashdesk id pair, so stale
		// detection depends on Plu's equals and hashCode.
		for (Plu plu : oldPluList) {
			if (!news.contains(plu)) {
				try {
					pluProvider.deletePluViaPrimaryKey(plu.getId(), plu.getCashdeskId());
				} catch (Exception ex) {
					logger.warn(ex.getMessage(), ex);
				}
			}
		}
	}

	/**
	 * Notes are replaced wholesale: every local note is deleted, then each remote note is stored,
	 * so an empty remote list leaves no notes.
	 */
	private void synchronizeNoteList() {
		noteProvider.deleteAllNotes();
		List<Note> newNoteList = baseListsRemote.getNoteOptionsList();
		Set<Note> news = new HashSet<>();
		// ulozim nove nastavenia do db
		for (Note note : newNoteList) {
			noteProvider.storeNote(note);
			news.add(note);
		}
	}
	
    /**
     * Callers subclass this to receive one progress line after each completed step of a full run;
     * partial synchronization sends none.
     */
    public static abstract class InfoHelper {
        public abstract void message (String message);
    }

}
