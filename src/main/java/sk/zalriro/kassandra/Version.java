/*
 * Holds the app build identifier and the minimum server version it accepts, and runs two startup
 * checks. checkKassandraNewVersion and checkServerVersion each show a non-cancelable progress
 * dialog and query a remote on the shared serial AsyncTask executor. They then either run the
 * caller's continuation on the UI thread or finish the calling activity and start one that reports
 * a newer app version or an unsupported server version. On failure they show a warning dialog
 * whose button runs the continuation. applyBGVersionToRemoteObject stamps the model versions and
 * the supported server version onto outgoing model objects and their nested model objects.
 */
package sk.zalriro.kassandra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import java.lang.reflect.Field;
import java.util.Collection;

import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.model.BlueGastroVersion;
import sk.zalriro.kassandra.model.KassandraVersion;
import sk.zalriro.kassandra.model.base.BaseModelObject;
import sk.zalriro.kassandra.remote.BlueGastroServerRemote;
import sk.zalriro.kassandra.remote.VersionRemote;
import sk.zalriro.kassandra.util.DialogUtils;
import sk.zalriro.kassandra.view.AvailableNewKassandraVersionActivity;
import sk.zalriro.kassandra.view.NotSupportedServerVersionActivity;

public class Version {
	
	public static final String KASSANDRA_BUILD_VERSION = "20190603-1949";
	
	
	/**
	 * Minimalna verzia BG, ktora je podporovana v tejto verzii Kassandra. Ak server vrati nizsiu verziu, tak 
	 * nie je mozne spustit kassandra.
	 */
	public static final BlueGastroVersion MIN_SUPPORTED_BLUE_GASTRO_VERSION = new BlueGastroVersion((short)4, (short)3, (short)33);

	
	
	
	/**
	 * Its callbacks are invoked on the background thread of checkKassandraNewVersion, not on the
	 * UI thread.
	 */
	public interface OnNewVersionListener {
		void newVersionAvailable(KassandraVersion newVersion);
		
		void newVersionNotAvailable();
		
		void newVersionFailed();
	}
	
	/**
	 * The continuation runs when no newer version exists, or after the user confirms the warning
	 * for a failed check; when a newer version exists, the calling activity is finished and
	 * continueActivity is passed to the new-version activity instead.
	 */
	public static void checkKassandraNewVersion(final Activity context, 
			final Runnable continueIfOkayOrException,
			final OnNewVersionListener listener,
			final Class<? extends Activity> continueActivity) {
		AsyncTask<Object, Object, Object> asyncTask = new AsyncTask<Object, Object, Object>() {
			
			private ProgressDialog pd;
			
			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(context);
				pd.setTitle(null);
				pd.setMessage(context.getText(R.string.checking_new_kassandra_version));
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}
			
			@Override
			protected Object doInBackground(Object... params) {
				try {
					final KassandraVersion version;
					VersionRemote versionRemote = new VersionRemote(context);

					
					// The installed versionCode is sent to the server, which returns a newer
					// version or null.
					PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					
					LoggerFactory.getLogger(Version.class).debug("Local kassandra version: " 
							+ pkgInfo.versionName + " (" + pkgInfo.versionCode + ")");
					
					
					version = versionRemote.getAvailableKassandraNewVersion(pkgInfo.versionCode);

					LoggerFactory.getLogger(Version.class).debug("Received version for " + pkgInfo.versionCode + ": "  + version + 
								" (If 'null', new version is not available.)");

					
					if (version != null) {
						
						context.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Intent i = new Intent(context, AvailableNewKassandraVersionActivity.class);
								i.putExtra("KEY_PARAM_KASSANDRA_NEW_VERSION", version);
								i.putExtra("KEY_PARAM_CONTINUE_ACTIVITY_CLASS", continueActivity);
								context.startActivity(i);
								
								context.finish();
							}
						});
						
						// The listener runs on this worker thread, possibly before the posted
						// activity switch has run.
						if (listener != null) {
							listener.newVersionAvailable(version);
						}
					} else {
						if (continueIfOkayOrException != null) {
							context.runOnUiThread(continueIfOkayOrException);
						}
						
						if (listener != null) {
							listener.newVersionNotAvailable();
						}
					}
				} catch (Exception ex) {
					LoggerFactory.getLogger(Version.class).warn(ex.getMessage(), ex);
					
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The continuation waits until the user confirms the warning, so
							// startup goes on even when the check could not be made.
							DialogUtils.prepareWarningDialog(context, R.string.startup_activity_unchecked_new_version, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (continueIfOkayOrException != null) {
										context.runOnUiThread(continueIfOkayOrException);
									}
								}
							}).show();
						}
					});
					
					if (listener != null) {
						listener.newVersionFailed();
					}
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				if (pd != null) {
					pd.dismiss();
				}
			}
		};
		// SERIAL_EXECUTOR runs tasks one at a time, so a check queued after another starts only
		// when the earlier one has finished.
		asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}	
	
	
	
	/**
	 * Unlike OnNewVersionListener, its callbacks are posted to the UI thread.
	 */
	public interface OnVersionListener {
		void versionOkay(BlueGastroVersion blueGastroVersion);
		
		void versionFailed();
	}
	
	public static void checkServerVersion(final Activity context, 
			final Runnable continueIfOkayOrException,
			final OnVersionListener listener,
			final Class<? extends Activity> afterFailedContinueActivity) {
		AsyncTask<Object, Object, Object> asyncTask = new AsyncTask<Object, Object, Object>() {
			
			private ProgressDialog pd;
			
			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(context);
				pd.setTitle(null);
				pd.setMessage(context.getText(R.string.checking_server_version));
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}
			
			@Override
			protected Object doInBackground(Object... params) {
				try {
					final BlueGastroVersion version;
					BlueGastroServerRemote bgsr = new BlueGastroServerRemote(context);

					// A null version makes the compareTo call below throw, which takes the
					// warning-dialog path, as a network failure does.
					version = bgsr.getBlueGastroVersion();
					
					LoggerFactory.getLogger(Version.class).debug("Received BG server version: "  + version);
					// An equal version passes because the test is >= 0; only an older server leads
					// to NotSupportedServerVersionActivity.
					if (version.compareTo(MIN_SUPPORTED_BLUE_GASTRO_VERSION) >= 0) {
						if (continueIfOkayOrException != null) {
							context.runOnUiThread(continueIfOkayOrException);
						}
						if (listener != null) {
							listener.versionOkay(version);
						}
					} else {
						context.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Intent i = new Intent(context, NotSupportedServerVersionActivity.class);
								i.putExtra("KEY_PARAM_BLUE_GASTRO_VERSION", version);
								i.putExtra("KEY_PARAM_CONTINUE_ACTIVITY_CLASS", afterFailedContinueActivity);
								context.startActivity(i);
								
								context.finish();
							}
						});
						
						if (listener != null) {
							context.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									listener.versionFailed();
								}
							});
						}
					}
				} catch (Exception ex) {
					LoggerFactory.getLogger(Version.class).warn(ex.getMessage(), ex);
					
					context.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							DialogUtils.prepareWarningDialog(context, R.string.startup_activity_unchecked_bg_version, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (continueIfOkayOrException != null) {
										context.runOnUiThread(continueIfOkayOrException);
									}
								}
							}).show();
						}
					});
					
					// versionFailed fires on this failure path too, so a listener gets the same
					// callback for a too-old server and for a check that could not be made.
					if (listener != null) {
						context.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								listener.versionFailed();
							}
						});
					}
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				if (pd != null) {
					pd.dismiss();
				}
			}
		};
		asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	//
	// Remote komunikacia
	//
	
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void applyBGVersionToRemoteObject(Object o) {
		// Null and non-model objects are ignored, which also ends the recursion for plain elements
		// of collections and arrays.
		if (o == null || !BaseModelObject.class.isAssignableFrom(o.getClass())) {
			return;			
		}
		
		((BaseModelObject)o).setMajorObjectModelVersion(BaseModelObject.MAJOR_VERSION);
		((BaseModelObject)o).setMinorObjectModelVersion(BaseModelObject.MINOR_VERSION);
		
		((BaseModelObject)o).setSupportedBlueGastroVersion(MIN_SUPPORTED_BLUE_GASTRO_VERSION);
		
		try {
			// getDeclaredFields covers only fields declared by the runtime class itself, not
			// inherited ones; each model, collection or array field is made accessible, walked
			// recursively, and then gets its accessibility back.
			for (Field field : ((BaseModelObject)o).getClass().getDeclaredFields()) {
				if (BaseModelObject.class.isAssignableFrom(field.getType())) {
					boolean accesible = field.isAccessible();
					if (!accesible) {
						field.setAccessible(true);
					}
					Object obj = field.get(o);
					if (obj != null) {
						applyBGVersionToRemoteObject(obj);
					}
					
					field.setAccessible(accesible);
				} else if (Collection.class.isAssignableFrom(field.getType())) {
					boolean accesible = field.isAccessible();
					if (!accesible) {
						field.setAccessible(true);
					}
					
					
					// A null collection or array field throws a NullPointerException here, which
					// the catch below rethrows as IllegalStateException.
					for (Object obj : (Collection)field.get(o)) {
						if (obj != null) {
							applyBGVersionToRemoteObject(obj);
						}
					}
					
					field.setAccessible(accesible);
				} else if (field.getType().isArray()) {
					boolean accesible = field.isAccessible();
					if (!accesible) {
						field.setAccessible(true);
					}
					
					for (Object obj : (Object[])field.get(o)) {
						if (obj != null) {
							applyBGVersionToRemoteObject(obj);
						}
					}
					
					field.setAccessible(accesible);
				}
			}
		} catch (Exception ex) {
			// A reflection failure anywhere in the object graph aborts the call with an unchecked
			// exception; objects stamped before the failure keep their new versions.
			throw new IllegalStateException(ex.getMessage(), ex);
		}
	}
}
