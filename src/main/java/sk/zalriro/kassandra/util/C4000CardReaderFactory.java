/*
 * Drives one of four reader kinds on a C4000 handheld: an RFID chip reader, a 1D barcode reader, a
 * 2D barcode reader or a software 2D decoder. The type given to the constructor picks the kind,
 * and every code read goes to a single OnCardReadedListener. The constructor fetches the barcode
 * reader instance, init() opens the reader on a background task behind a modal progress dialog,
 * and stop() frees what was opened, so reads belong between init() and stop(). A read starts in
 * readCardNumber(), usually through doKeyEvent() when the trigger key goes down. The software
 * decoder reports through its scan callback, while the other kinds poll the device in an
 * AsyncTask. init(), stop(), doKeyEvent() and readCardNumber() act only when Build.MODEL is
 * exactly "C4000".
 */
package sk.zalriro.kassandra.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.rscja.deviceapi.Barcode1D;
import com.rscja.deviceapi.Barcode2D;
import com.rscja.deviceapi.RFIDWithISO14443A;
import com.rscja.deviceapi.entity.SimpleRFIDEntity;
import com.zebra.adc.decoder.Barcode2DWithSoft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.R;

public class C4000CardReaderFactory {

	/**
	 * These are the only values the constructor accepts for type; any other value makes
	 * validReaders() throw IllegalStateException during construction.
	 */
	public static final int READING_TYPE_RFID = 1;
	public static final int READING_TYPE_BARCODE_1D = 2;
	public static final int READING_TYPE_BARCODE_2D = 3;
	public static final int READING_TYPE_BARCODE_2D_SOFT = 4;

	protected Logger logger = LoggerFactory.getLogger(getClass());
	private Activity context;

	private int type;
	private RFIDWithISO14443A rfid;
	private Barcode1D bc1d;
	private Barcode2D bc2d;
	private Barcode2DWithSoft bc2dSoft;
	/**
	 * Created eagerly at volume 100 on the notification stream. stop() releases it and sets it to
	 * null, and init() recreates it, which is why beep() checks for null.
	 */
	private ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);

	/**
	 * Volatile because it is written on the UI thread (onPreExecute, onPostExecute), on background
	 * threads (init's doInBackground, stop()) and read by whichever thread calls readCardNumber().
	 */
	private volatile boolean readingInProgress = false;
	private ProgressDialog pd;
	private AsyncTask taskReading;

	private OnCardReadedListener listener;

	/**
	 * When true, the polling read paths post a dismissal of the progress dialog before calling the
	 * listener. The dismissal is queued to the UI thread, so the dialog can still be visible while
	 * the listener runs.
	 */
	private boolean closeDialogBeforeListener = false;

	public C4000CardReaderFactory(Activity context, int type) {
		super();
		this.context = context;
		this.type = type;
		// Fails fast: construction throws for an unknown type or when the vendor getInstance()
		// call fails.
		validReaders();
	}

	/**
	 * Fetches the vendor singleton only while its field is null, so a call from init() after
	 * stop() cleared the field fetches a new instance. Any vendor exception is rethrown as
	 * IllegalStateException, keeping its message and cause.
	 */
	private void validReaders() {
		switch (type) {
		case READING_TYPE_RFID:
			// RFID reader is created during init()
			break;
		case READING_TYPE_BARCODE_1D:
			try {
				if (bc1d == null) {
					bc1d = Barcode1D.getInstance();
				}
			} catch (Exception ex) {
				throw new IllegalStateException(ex.getMessage(), ex);
			}
			break;
		case READING_TYPE_BARCODE_2D:
			try {
				if (bc2d == null) {
					bc2d = Barcode2D.getInstance();
				}
			} catch (Exception ex) {
				throw new IllegalStateException(ex.getMessage(), ex);
			}
			break;
		case READING_TYPE_BARCODE_2D_SOFT:
			try {
				if (bc2dSoft == null) {
					bc2dSoft = Barcode2DWithSoft.getInstance();
				}
			} catch (Exception ex) {
				throw new IllegalStateException(ex.getMessage(), ex);
			}
			break;

		default:
			throw new IllegalStateException("Unknown type.");
		}
	}

	public static boolean isC4000() {
		return Build.MODEL.equals("C4000");
	}

	/**
	 * Synchronized on this, like the release in stop(), so a beep from a background thread cannot
	 * start a 200 ms pip on a generator that is being released and nulled.
	 */
	private synchronized void beep() {
		if (tg != null) {
			tg.startTone(ToneGenerator.TONE_CDMA_PIP, 200);
		}
	}

	/**
	 * Returns at once; the reader is opened later on the AsyncTask. Any exception raised while
	 * opening, including a false result from init() or open(), is logged and shown as a warning
	 * dialog on the UI thread instead of reaching the caller.
	 */
	public void init() {
		synchronized (this) {
			if (tg == null) {
				tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
			}
		}
		if (isC4000()) {
			AsyncTask task = new AsyncTask() {

				private ProgressDialog ipd;

				@Override
				protected void onPreExecute() {
					ipd = new ProgressDialog(context);
					ipd.setTitle(null);
					ipd.setMessage(context.getText(R.string.initialization));
					ipd.setCancelable(false);
					ipd.setIndeterminate(true);
					ipd.show();
					super.onPreExecute();
				}

				@Override
				protected Object doInBackground(Object... params) {
					try {
						// Runs again here because stop() may have nulled the barcode instance
						// since construction.
						validReaders();
						switch (type) {
						case READING_TYPE_RFID:
							if (rfid == null) {
								// The RFID instance is created only here, never in the
								// constructor, and stop() frees and nulls it again.
								rfid = RFIDWithISO14443A.getInstance_2();
							}
							if (!rfid.init()) {
								throw new IllegalStateException();
							}
							break;
						case READING_TYPE_BARCODE_1D:
							if (!bc1d.open()) {
								throw new IllegalStateException();
							}
							break;
						case READING_TYPE_BARCODE_2D:
							if (!bc2d.open()) {
								throw new IllegalStateException();
							}
							break;
						case READING_TYPE_BARCODE_2D_SOFT:
							if (!bc2dSoft.open(context)) {
								throw new IllegalStateException();
							}
							// For the software decoder, this callback is the only place results
							// are delivered; readCardNumber() just calls scan() for this type.
							bc2dSoft.enableAllCodeTypes();
							bc2dSoft.setParameter(324, 1);
							bc2dSoft.setParameter(300, 0);
							bc2dSoft.setParameter(361, 0);
							bc2dSoft.setScanCallback(new Barcode2DWithSoft.ScanCallback() {

								@Override
								public void onScanComplete(int resultCode, int codeLength, byte[] data) {
									// Drops results with a negative resultCode, null or empty
									// data, or no listener set. The bytes are decoded with the
									// platform default charset. The HTML-escaped code is shown
									// while AsyncUtils runs the listener, which gets the trimmed
									// code and null data.
									if (listener != null && resultCode >= 0 && data != null && data.length > 0) {
										beep();
										final String barcode = new String(data);
										AsyncUtils.executeAsyncTask(context, Html.fromHtml(context.getString(R.string.loaded_code, TextUtils.htmlEncode(barcode))), new Runnable() {

											@Override
											public void run() {
												listener.onCardReaded(barcode.trim(), "BARCODE_2D_SOFT", null);
											}
										});
									}
								}
							});
							break;

						default:
							break;
						}
						readingInProgress = false;
					} catch (Exception ex) {
						logger.warn(ex.getMessage(), ex);
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								DialogUtils.prepareWarningDialog(context, R.string.could_not_initialize_reader).show();
							}

						});
					}
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					// Runs whether opening succeeded or failed, because doInBackground catches its
					// own exceptions.
					if (ipd != null) {
						ipd.dismiss();
						ipd = null;
					}
					super.onPostExecute(result);
				}
			};
			task.execute();
		}
	}

	/**
	 * The tone generator and RFID reader are freed under the same lock the RFID polling loop takes
	 * around request(). The loop therefore sees rfid as null and stops instead of calling a freed
	 * reader. Resetting readingInProgress lets the next read start.
	 */
	public void stop() {
		synchronized (this) {
			if (tg != null) {
				tg.release();
				tg = null;
			}
			if (isC4000() && rfid != null) {
				rfid.free();
				rfid = null;
			}
		}
		if (isC4000()) {
			if (bc1d != null) {
				bc1d.close();
				bc1d = null;
			}
			if (bc2d != null) {
				bc2d.close();
				bc2d = null;
			}
			if (bc2dSoft != null) {
				bc2dSoft.close();
				bc2dSoft = null;
			}
			readingInProgress = false;
		}
	}

	/**
	 * Returns false when the event is consumed and true to let the caller keep propagating it.
	 * Trigger-down starts a read for every type, but only the software decoder stops on
	 * trigger-up; the other kinds run until their polling ends.
	 */
	public boolean doKeyEvent(int keyCode, KeyEvent event) {
		boolean propagate = true;
		if (isC4000()) {
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				// 139: scan trigger key
				if (keyCode == 139) {
					readCardNumber();
					propagate = false;
				}
				break;

			case KeyEvent.ACTION_UP:
				if (type == READING_TYPE_BARCODE_2D_SOFT) {
					if (keyCode == 139) {
						stopCardReading();
						propagate = false;
					}
				}
				break;

			default:
				break;
			}
		}
		return propagate;
	}

	/**
	 * Only the software decoder has a scan to stop; the polling types end when their own loop
	 * ends.
	 */
	public void stopCardReading() {
		if (type == READING_TYPE_BARCODE_2D_SOFT) {
			bc2dSoft.stopScan();
		}
	}

	/**
	 * Ignored while a polling read is in progress. The software-decoder branch never sets
	 * readingInProgress, so each press just calls scan() again.
	 */
	public void readCardNumber() {
		if (isC4000()) {
			if (type == READING_TYPE_BARCODE_2D_SOFT && !readingInProgress) {
				bc2dSoft.scan();
			} else if (!readingInProgress) {
				taskReading = new AsyncTask() {

					@Override
					protected void onPreExecute() {
						// Set on the UI thread before polling begins, and cleared in
						// onPostExecute's finally, so a failure while dismissing the dialog still
						// allows the next read.
						readingInProgress = true;
						pd = new ProgressDialog(context);
						pd.setTitle(null);
						switch (type) {
						case READING_TYPE_RFID:
							pd.setMessage(context.getText(R.string.attach_card_chip));
							break;
						case READING_TYPE_BARCODE_1D:
							pd.setMessage(context.getText(R.string.aim_beam_on_barcode));
							break;
						case READING_TYPE_BARCODE_2D:
						case READING_TYPE_BARCODE_2D_SOFT:
							pd.setMessage(context.getText(R.string.aim_beam_on_qr));
							break;
						default:
							break;
						}
						pd.setCancelable(false);
						pd.setIndeterminate(true);
						pd.show();
						super.onPreExecute();
					}

					@Override
					protected Object doInBackground(Object... params) {
						try {
							switch (type) {
							case READING_TYPE_RFID:
								SimpleRFIDEntity rfidEntity = null;
								// Up to 30 attempts 100 ms apart, which is about 3 s plus the time
								// spent in request(). The lock is held only around request(), so
								// stop() can free the reader between attempts; the loop then exits
								// on the null check and no warning is shown.
								for (int i = 0; i < 30; i++) {
									synchronized (C4000CardReaderFactory.this) {
										if (rfid == null) {
											break;
										}
										rfidEntity = rfid.request();
									}
									// Stops polling at the first entity whose id is non-null and
									// non-empty.
									if (rfidEntity != null && rfidEntity.getId() != null && (rfidEntity.getId() == null || !rfidEntity.getId().isEmpty())) {
										break;
									}
									Thread.sleep(100);
								}
								if (rfidEntity != null && rfidEntity.getId() != null && !rfidEntity.getId().isEmpty()) {

									beep();
									if (listener != null) {
										if (isCloseDialogBeforeListener()) {
											closeDialogInUIThread();
										}
										// Called on the background thread with the entity's id,
										// type and data.
										listener.onCardReaded(rfidEntity.getId(), rfidEntity.getType(), rfidEntity.getData());
									}
								} else if (rfid != null) {
									context.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											DialogUtils.prepareWarningDialog(context, R.string.could_not_read_card_chip).show();
										}
									});
								}
								break;

							case READING_TYPE_BARCODE_1D:
								String barcode1D = null;
								// Two scan attempts, and a result that is blank after trimming
								// counts as no read. Unlike the RFID path, nothing is shown when
								// both attempts fail, and the code reaches the listener untrimmed.
								for (int i = 0; i < 2; i++) {
									barcode1D = bc1d.scan();
									if (barcode1D != null && (barcode1D == null || !barcode1D.trim().isEmpty())) {
										break;
									}
								}
								if (barcode1D != null && !barcode1D.trim().isEmpty()) {
									beep();
									if (listener != null) {
										if (isCloseDialogBeforeListener()) {
											closeDialogInUIThread();
										}
										listener.onCardReaded(barcode1D, "BARCODE_1D", null);
									}
								}
								break;

							case READING_TYPE_BARCODE_2D:
								String barcode2D = null;
								// Same two-attempt rule as the 1D branch, with the label
								// "BARCODE_2D".
								for (int i = 0; i < 2; i++) {
									barcode2D = bc2d.scan();
									if (barcode2D != null && (barcode2D == null || !barcode2D.trim().isEmpty())) {
										break;
									}
								}
								if (barcode2D != null && !barcode2D.trim().isEmpty()) {
									beep();
									if (listener != null) {
										if (isCloseDialogBeforeListener()) {
											closeDialogInUIThread();
										}
										listener.onCardReaded(barcode2D, "BARCODE_2D", null);
									}
								}
								break;

							default:
								break;
							}
						} catch (Exception ex) {
							// Any exception, including an interrupted sleep, is logged and
							// reported as a card reading failure dialog.
							logger.warn(ex.getMessage(), ex);
							context.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									DialogUtils.prepareWarningDialog(context, R.string.card_reading_failure).show();
								}
							});
						}
						return null;
					}

					// ProgressDialog must be touched on the UI thread, and this is called from
					// doInBackground, so the dismissal is posted.
					private void closeDialogInUIThread() {
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								closeDialog();
							}
						});
					}

					private void closeDialog() {
						// The null check makes the second call from onPostExecute a no-op after an
						// early close.
						if (pd != null) {
							pd.dismiss();
							pd = null;
						}
					}

					@Override
					protected void onPostExecute(Object result) {
						try {
							closeDialog();
						} finally {
							readingInProgress = false;
						}
						super.onPostExecute(result);
					}

				};
				taskReading.execute();
			}
		}
	}

	public boolean isCloseDialogBeforeListener() {
		return closeDialogBeforeListener;
	}

	public void setCloseDialogBeforeListener(boolean closeDialogBeforeListener) {
		this.closeDialogBeforeListener = closeDialogBeforeListener;
	}

	/**
	 * type is the RFID entity's own type or one of "BARCODE_1D", "BARCODE_2D" and
	 * "BARCODE_2D_SOFT", and data is null except on the RFID path. Calls arrive off the UI thread.
	 */
	public static interface OnCardReadedListener {
		public void onCardReaded(String code, String type, String data);
	}

	public void setOnCardReadedListener(OnCardReadedListener listener) {
		this.listener = listener;
	}

	public int getType() {
		return type;
	}
}
