/*
 * Presents an offered newer app version and lets the user download its APK and hand it to the
 * system installer. onCreate reads the version and a fallback activity class from the intent
 * extras and wires the buttons. The download runs in an AsyncTask that fetches the bytes through
 * VersionRemote, writes them to Kassandra.apk in the app files directory and starts an ACTION_VIEW
 * intent on the UI thread. Any failure is logged and shown as a warning dialog, and onPause
 * finishes the activity, so leaving it closes it.
 */
package sk.zalriro.kassandra.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import sk.zalriro.kassandra.model.KassandraVersion;
import sk.zalriro.kassandra.remote.VersionRemote;
import sk.zalriro.kassandra.util.DialogUtils;

public class AvailableNewKassandraVersionActivity extends Activity {
	public static final String KEY_PARAM_KASSANDRA_NEW_VERSION = "KEY_PARAM_KASSANDRA_NEW_VERSION";
	public static final String KEY_PARAM_CONTINUE_ACTIVITY_CLASS = "KEY_PARAM_CONTINUE_ACTIVITY_CLASS";

	protected Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_available_new_kassandra_version);
		// Both values come from the intent extras; an intent started without extras makes
		// getExtras() return null here.
		final KassandraVersion version = (KassandraVersion) getIntent().getExtras().get(KEY_PARAM_KASSANDRA_NEW_VERSION);
		@SuppressWarnings("unchecked")
		final Class<? extends Activity> continueActivityClass = (Class<? extends Activity>) getIntent().getExtras().get(KEY_PARAM_CONTINUE_ACTIVITY_CLASS);
		Button buttonGetVersion = (Button) findViewById(R.id.buttonAvailableVersionGetRightVersion);
		Button buttonContinue = (Button) findViewById(R.id.buttonAvailableVersionContinue);
		buttonContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KassandraApp app = (KassandraApp) getApplicationContext();
				// A signed-in user always goes to OpenedBillsActivity, and the passed class is
				// used only when nobody is signed in.
				if (app.getSignedUser() != null) {
					startActivity(new Intent(AvailableNewKassandraVersionActivity.this, OpenedBillsActivity.class));
				} else {
					startActivity(new Intent(AvailableNewKassandraVersionActivity.this, continueActivityClass));
				}
				finish();
			}
		});
		buttonContinue.setEnabled(false);
		TextView textViewInfo = (TextView) findViewById(R.id.textViewAvailableVersionInfoText);
		if (version == null) {
			buttonGetVersion.setEnabled(false);
		} else if (version != null) {
			buttonGetVersion.setEnabled(true);
			// The resource is formatted with the name and number joined as, for example, "2.1
			// (21)", and the result is rendered as HTML.
			textViewInfo.setText(Html.fromHtml(getString(R.string.available_new_version_info_text, version.getVersion() + " ("
					+ version.getVersionNumber() + ")")));
			buttonGetVersion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tryGetNewVersionAndInstall(version);
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Starting the installer also pauses this screen, so it finishes at that point.
		finish();
	}

	private void tryGetNewVersionAndInstall(final KassandraVersion version) {
		new AsyncTask<Object, Void, Object>() {
			private ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				// The dialog cannot be cancelled and is dismissed in onPostExecute, which runs
				// after both success and failure because doInBackground catches every exception.
				pd = new ProgressDialog(AvailableNewKassandraVersionActivity.this);
				pd.setTitle(null);
				pd.setMessage(getText(R.string.communication));
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected Object doInBackground(Object... params) {
				try {
					VersionRemote remote = new VersionRemote(AvailableNewKassandraVersionActivity.this);
					byte[] apkData = remote.getKassandraVersion(version);
					// A null download is turned into an exception so that it takes the same
					// warning path as a network failure.
					if (apkData == null) {
						throw new IllegalStateException(getString(R.string.available_new_version_could_not_download));
					} else {
						File fDownloads = getFilesDir();
						if (!fDownloads.isDirectory() || !fDownloads.exists()) {
							fDownloads.mkdir();
						}

						final File file = new File(getFilesDir() + "/Kassandra.apk");
						if (file.exists()) {
							file.delete();
						}

						// The stream is closed in finally, so a failed write still releases the
						// file before the exception reaches the catch below.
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
								intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
										? FileProvider.getUriForFile(AvailableNewKassandraVersionActivity.this, getPackageName() + ".files", file)
										: Uri.fromFile(file), "application/vnd.android.package-archive");
								// NEW_TASK starts the installer in its own task, and the read
								// grant lets it open the content URI.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
								startActivity(intent);
							}
						});
					}
				} catch (Exception ex) {
					logger.warn(ex.getMessage(), ex);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtils.prepareWarningDialog(AvailableNewKassandraVersionActivity.this, getString(R.string.available_new_version_no_version))
									.show();
						}
					});
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				if (pd != null) {
					pd.dismiss();
				}
			}
		}.execute();
	}
}
