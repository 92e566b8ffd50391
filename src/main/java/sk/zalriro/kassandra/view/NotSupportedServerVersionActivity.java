/*
 * Tells the user that the connected server's version is not supported and offers to download and
 * install a matching app package or to continue anyway. The launching intent must carry extras
 * holding the server version and the activity class to continue to. Without a version, both
 * buttons are disabled and a posted warning dialog only offers to continue. Continuing opens
 * opened bills when a user is already signed in, otherwise the given class, and then finishes this
 * activity. The screen also finishes whenever it is paused, so returning from the installer does
 * not come back here.
 */
package sk.zalriro.kassandra.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.Version;
import sk.zalriro.kassandra.model.BlueGastroVersion;
import sk.zalriro.kassandra.remote.VersionRemote;
import sk.zalriro.kassandra.util.DialogUtils;

public class NotSupportedServerVersionActivity extends Activity {

	protected Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Extra key for the server version object; a null value selects the warning-only path.
	 */
	public static final String KEY_PARAM_BLUE_GASTRO_VERSION = "KEY_PARAM_BLUE_GASTRO_VERSION";
	
	/**
	 * Extra key for the Activity class to open when no user is signed in.
	 */
	public static final String KEY_PARAM_CONTINUE_ACTIVITY_CLASS = "KEY_PARAM_CONTINUE_ACTIVITY_CLASS";
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_not_supported_server_version);
		
		final BlueGastroVersion version = (BlueGastroVersion) getIntent().getExtras().get(KEY_PARAM_BLUE_GASTRO_VERSION);
		final Class<? extends Activity> continueActivityClass = (Class<? extends Activity>) getIntent().getExtras().get(KEY_PARAM_CONTINUE_ACTIVITY_CLASS);
		
		Button btnGetVersion = (Button) findViewById(R.id.buttonNotSupportedVersionGetRightVersion);
		Button btnContinue = (Button) findViewById(R.id.buttonNotSupportedVersionContinue);
		if (version == null) {
			btnGetVersion.setEnabled(false);
			btnContinue.setEnabled(false);
			// Posting defers the dialog until after onCreate returns and the window is set up.
			new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					DialogUtils.prepareWarningDialog(NotSupportedServerVersionActivity.this, R.string.startup_activity_unchecked_bg_version, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							KassandraApp app = (KassandraApp) getApplicationContext();
							if ( app.getSignedUser() != null ) {
								startActivity(new Intent(NotSupportedServerVersionActivity.this, OpenedBillsActivity.class));
							} else {
								startActivity(new Intent(NotSupportedServerVersionActivity.this, continueActivityClass));						
							}
							finish();
						}
					}).show();
					
				}
			});
		} else {
			btnGetVersion.setEnabled(true);
			btnContinue.setEnabled(true);
			((TextView) findViewById(R.id.textViewNotSupportedVersionInfoText)).setText(Html.fromHtml(getString(R.string.not_supported_version_info_text, version.toString(), Version.MIN_SUPPORTED_BLUE_GASTRO_VERSION.toString())));
			btnGetVersion.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tryGetVersionAndInstall(version);
				}
			});
			
			btnContinue.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					KassandraApp app = (KassandraApp) getApplicationContext();
					if ( app.getSignedUser() != null ) {
						startActivity(new Intent(NotSupportedServerVersionActivity.this, OpenedBillsActivity.class));
					} else {
						startActivity(new Intent(NotSupportedServerVersionActivity.this, continueActivityClass));						
					}
					finish();
				}
			});
		}
	}

	// Downloads the matching APK into the app's own files folder and launches the package installer.
	private void tryGetVersionAndInstall(final BlueGastroVersion version) {
		// The download runs off the UI thread behind a non-cancelable progress dialog; UI work
		// from the background step goes through runOnUiThread.
		new AsyncTask<String, Void, Object>() {

			private ProgressDialog pd;
			
			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(NotSupportedServerVersionActivity.this);
				pd.setTitle(null);
				pd.setMessage(getText(R.string.communication));
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}
			
			@Override
			protected Object doInBackground(String... params) {
				
				try {
					
					VersionRemote remote = new VersionRemote(NotSupportedServerVersionActivity.this);
					
					byte[] apkData = remote.getApkFile(version);
					if (apkData == null) {
						// A null download is turned into an exception, so it takes the same
						// logged-warning path as any other failure.
						throw new IllegalStateException(getString(R.string.not_supported_version_could_not_download));
					}

	
					File folder = getFilesDir();
					// Creates the private files folder when it is missing or is not a directory.
					if (!folder.isDirectory() || !folder.exists()) {
						folder.mkdir();
					}

					// A fixed file name is reused, so any earlier download is deleted before
					// writing.
					final File file = new File(getFilesDir() + "/Kassandra.apk");
					if (file.exists()) {
						file.delete();
					}
					
					// close runs in finally, so the stream is released even when the write throws.
					FileOutputStream fos = new FileOutputStream(file);
					try {
						fos.write(apkData);
						fos.flush();
					} finally {
						fos.close();
					}
					// Installers before Android 7 open the file itself; it stays writable by this app alone.
					file.setReadable(true, false);
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// From Android 7 (API 24), a file URI cannot be passed to another app,
							// so a content URI from the FileProvider registered under the package
							// name plus .files is used; older versions get a plain file URI.
							intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
									? FileProvider.getUriForFile(NotSupportedServerVersionActivity.this, getPackageName() + ".files", file)
									: Uri.fromFile(file), "application/vnd.android.package-archive");
							// NEW_TASK starts the installer in its own task; the grant flag lets
							// it read the content URI.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
							startActivity(intent);
						}
					});
					
				} catch (Exception ex) {
					// Every failure, including the null download, shows the same generic warning;
					// the exception message is only logged.
					logger.warn(ex.getMessage(), ex);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							DialogUtils.prepareWarningDialog(NotSupportedServerVersionActivity.this, getString(R.string.not_supported_version_no_version)).show();								
						}
					});
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				// doInBackground returns null on success and on failure alike, so the dialog is
				// dismissed in both cases.
				if (pd != null) pd.dismiss();
			}
			
		}.execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause means this screen is never resumed, for example after the installer
		// or another activity opens.
		finish();
	}
	
}
