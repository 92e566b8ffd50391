/*
 * Runs logcat once to dump this app's log and shows the lines in a scrolling text view, coloured
 * by priority. reloadLog collects the output on a background thread into logLines, then appends
 * each line on the UI thread after parseLine wraps it in a font tag chosen by its priority letter.
 * The menu scrolls to the top or bottom, uploads the log or closes the screen, and pausing also
 * finishes the activity.
 */
package sk.zalriro.kassandra.view;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.util.DialogUtils;
import sk.zalriro.kassandra.util.LogUtils;

public class LogReaderActivity extends Activity {
	/**
	 * The arguments dump the main buffer once and exit, in threadtime format, with the
	 * package-name tag at verbose and the listed tags silenced; since this is built at class load,
	 * the application instance must already exist.
	 */
	public final static String[] LOGCAT = new String[] { "logcat", "-d",
			"-b", "main",
			"-v", "threadtime",
			KassandraApp.getInstance().getApplicationInfo().packageName + ":V",
			"NativeCrypto:S",
			"Choreographer:S",
			"dalvikvm:S",
			"dalvikvm-heap:S",
	};

	protected Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Filled by the background task and read by the UI runnable, and cleared at the start of each
	 * reload.
	 */
	private List<String> logLines = new LinkedList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log_reader);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		reloadLog();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_log_reader, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.action_log_reader_up: {
			ScrollView sv = (ScrollView) findViewById(R.id.scrollViewLogReader);
			sv.fullScroll(ScrollView.FOCUS_UP);
			return true;
		}
		case R.id.action_log_reader_down: {
			ScrollView sv = (ScrollView) findViewById(R.id.scrollViewLogReader);
			sv.fullScroll(ScrollView.FOCUS_DOWN);
			return true;
		}
		case R.id.action_log_reader_upload_log:
			LogUtils.uploadLogToServer(this);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	private void reloadLog() {
		final TextView logView = (TextView) findViewById(R.id.textViewLogReader);
		logView.setText("");
		new AsyncTask<Object, Void, Object>() {
			private ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(LogReaderActivity.this);
				pd.setTitle(null);
				pd.setMessage(getText(R.string.in_progress));
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected Object doInBackground(Object... params) {
				logLines.clear();
				Process process = null;
				BufferedReader bufferedReader = null;
				try {
					process = Runtime.getRuntime().exec(LOGCAT);
					bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

					String line;
					// Because of -d, logcat exits after the dump, so readLine returns null and the
					// loop ends.
					while ((line = bufferedReader.readLine()) != null) {
						logLines.add(line);
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							for (String line : logLines) {
								// Each line is parsed as HTML with two breaks after it, so any <
								// or & inside log text is read as markup.
								logView.append(Html.fromHtml(parseLine(line) + "<br><br>"));
							}
						}
					});
				} catch (IOException ex) {
					logger.error(ex.getMessage(), ex);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtils.prepareWarningDialog(LogReaderActivity.this, R.string.log_reader_activity_log_read_fail).show();
						}
					});
				} finally {
					if (bufferedReader != null) {
						try {
							bufferedReader.close();
						} catch (IOException ex) {
							logger.error(ex.getMessage(), ex);
						}
					}
					if (process != null) {
						// Destroying the process in finally stops logcat even when reading fails
						// partway.
						process.destroy();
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
		}.execute();
	}

	/**
	 * Splits the line on single spaces into up to five non-empty fields plus the remainder. In
	 * threadtime format the fifth field is the priority, as in "date time 1234 1250 W Tag: msg",
	 * where index 4 is "W".
	 */
	private String parseLine(String line) {
		int idx = -1;
		int lastIdx = 0;
		List<String> log = new LinkedList<String>();
		for (int c = 0; c < 5; c++) {
			idx = line.indexOf(" ", lastIdx);
			if (idx < 0) {
				break;
			}
			String s = line.substring(lastIdx, idx).trim();
			if (!s.isEmpty()) {
				log.add(s);
			} else {
				// An empty piece between two adjacent spaces, as in "1234  1250", does not use up
				// one of the five field slots.
				c--;
			}
			lastIdx = idx + 1;
		}
		// idx is still non-negative only when all five fields were found; an early break leaves it
		// at -1 and fewer than five fields.
		if (idx >= 0) {
			log.add(line.substring(lastIdx));
		}
		// D, I, W, E and F get colours, while other letters such as V, or lines with too few
		// fields, are returned unchanged.
		if (log.size() >= 5) {
			String type = log.get(4).trim();
			if (type.equals("D")) {
				line = "<font color=\"Blue\">" + line + "</font>";
			} else if (type.equals("I")) {
				line = "<font color=\"#32CD32\">" + line + "</font>";
			} else if (type.equals("W")) {
				line = "<font color=\"Magenta\">" + line + "</font>";
			} else if (type.equals("E")) {
				line = "<font color=\"Red\">" + line + "</font>";
			} else if (type.equals("F")) {
				line = "<font color=\"Brown\">" + line + "</font>";
			}
		}
		return line;
	}

	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}
}
