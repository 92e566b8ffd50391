package sk.zalriro.kassandra.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.UploadLogRequest;
import sk.zalriro.kassandra.remote.SupportRemote;

/**
 * The Class LogUtils.
 */
public final class LogUtils {
	/** The Constant MAX_LOG_LENGTH_TO_SEND. */
	public static final int MAX_LOG_LENGTH_TO_SEND = 1024 * 1024;

	/**
	 * Upload all log files in /data/data/sk.zalriro.kassandra/files/log/ directory to server.
	 *
	 * @param context the context
	 */
	public static void uploadLogToServer(final Activity context) {
		uploadLogToServer(context, null);
	}

	/**
	 * Returns all files in the log directory whose name begins with "kassandra".
	 *
	 * @return the log files, or an empty array if the log directory does not exist
	 */
	public static File[] getLogFiles() {
		// Only regular files whose name starts with "kassandra" are returned. A missing directory
		// gives an empty array.
		File fileDir = new File("/data/data/sk.zalriro.kassandra/files/log");

		return fileDir.isDirectory() ?
				fileDir.listFiles(new FileFilter() {
					@Override
					public boolean accept(File f) {
						return f.isFile() && f.getName().startsWith("kassandra");
					}
				})
				: new File[]{};
	}

	/**
	 * Upload all log files in /data/data/sk.zalriro.kassandra/files/log/ directory to server and then call a runnable object if is not null.
	 * Files ending with .log are zipped before upload.
	 *
	 * @param context        calling activity
	 * @param runnableOnDone runnable that is executed, when all files were uploaded
	 */
	public static void uploadLogToServer(final Activity context, final Runnable runnableOnDone) {
		// The file list is fixed at call time, so files created after this point are not uploaded.
		final File[] files = getLogFiles();

		final AsyncTask asyncTask = new AsyncTask() {
			private ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(context);
				pd.setTitle(null);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setMessage(context.getText(R.string.sending_log_files));
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected Object doInBackground(Object... params) {
				try {
					// Files upload one at a time. The first failure stops the loop, earlier files
					// stay uploaded, and runnableOnDone is skipped.
					for (File file : files) {
						String fileName = file.getName();
						byte[] data;
						if (fileName.endsWith(".log")) {
							data = ZipUtils.zipFile(file);
							// ".log" is four characters, so "kassandra.log" is uploaded as
							// "kassandra.zip".
							fileName = fileName.substring(0, fileName.length() - 4) + ".zip";
						} else {
							data = FileUtils.loadFromFileAtOnce(file);
						}
						uploadLog(fileName, data);
					}

					if (runnableOnDone != null) {
						context.runOnUiThread(runnableOnDone);
					}

				} catch (Exception ex) {
					LoggerFactory.getLogger(LogUtils.class).error(ex.getMessage(), ex);
					// This runs on the background thread, so the dialog is posted to the UI
					// thread.
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// upload unsuccessful
							DialogUtils.prepareWarningDialog(context, R.string.log_reader_activity_log_read_fail).show();
						}
					});
				}

				return null;
			}

			/**
			 * uploads fileName and its data to server.
			 *
			 * @param fileName the file name
			 * @param data     the data
			 * @throws IOException Signals that an I/O exception has occurred.
			 */
			private void uploadLog(String fileName, byte[] data) throws IOException {
				SupportRemote supportRemote = new SupportRemote(context);

				UploadLogRequest request = new UploadLogRequest();
				request.setFileName(fileName);
				// Data is sent as hex text, which takes two characters per byte.
				request.setHexData(StringUtils.getHexString(data));
				supportRemote.uploadLog(request);
			}

			@Override
			protected void onPostExecute(Object o) {
				if (pd != null)
					pd.dismiss();
			}
		};
		// No confirmation is asked here; the upload starts immediately.
		asyncTask.execute();
	}
}
