/*
 * Receives broadcasts that announce new external messages or that toggle a floating messages
 * button. For new messages, onReceive passes the ids to a static single-thread executor. On that
 * thread each message is fetched from the production terminal remote, stored locally and marked
 * read, and then the device plays a sound, vibrates and posts showMessagesButton to the main
 * thread. The overlay button and its visibility flag are static, so every receiver instance in the
 * process shares one button, which is created once and afterwards only hidden or shown. Tapping
 * the button opens a single-message dialog when exactly one message is stored, otherwise the
 * message list dialog.
 */
package sk.zalriro.kassandra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.component.CircleButton;
import sk.zalriro.kassandra.model.ExternalMessage;
import sk.zalriro.kassandra.model.ProductionTerminalMessageRequest;
import sk.zalriro.kassandra.model.ProductionTerminalMessageResponse;
import sk.zalriro.kassandra.provider.ExternalMessageProdider;
import sk.zalriro.kassandra.remote.ProductionTerminalRemote;
import sk.zalriro.kassandra.util.DatabaseHelper;
import sk.zalriro.kassandra.util.KassandraSynchroUtils;
import sk.zalriro.kassandra.view.component.ExternalMessageDialog;
import sk.zalriro.kassandra.view.component.ExternalMessageListDialog;

public class KassandraExternalMessagesReceiver extends BroadcastReceiver {
	
	/**
	 * Carries the message ids in EXTRA_PARAM_MESSAGES_IDS as an int array; an absent or empty
	 * array is ignored.
	 */
	public static final String ACTION_RECEIVE_EXTERNAL_MESSAGE = "sk.zalriro.kassandra.KassandraExternalMessagesReceiver.ACTION_RECEIVE_MESSAGE";
	public static final String ACTION_HIDE_MESSAGES_BUTTON = "sk.zalriro.kassandra.KassandraExternalMessagesReceiver.ACTION_HIDE_MESSAGES_BUTTON";
	public static final String ACTION_SHOW_MESSAGES_BUTTON = "sk.zalriro.kassandra.KassandraExternalMessagesReceiver.ACTION_SHOW_MESSAGES_BUTTON";
	
	public static final String EXTRA_PARAM_MESSAGES_IDS = "EXTRA_PARAM_MESSAGES_IDS";
	
	protected Logger logger = LoggerFactory.getLogger(getClass());
	
	private static ExecutorService executor;

	private volatile Object synobj1 = new Object();
	
	/**
	 * Set by showMessagesButton and cleared by hideMessagesButton, both in finally blocks, so it
	 * holds the last request, not whether the view is really on screen.
	 */
	private static boolean messagesButtonVisible = false;
	
	/**
	 * Created lazily by showMessagesButton and kept afterwards; hiding only sets it GONE, so it
	 * can be shown again without adding it to the window manager again.
	 */
	private static CircleButton button;
	
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent or action becomes an empty string, which matches no branch, so the
		// broadcast is ignored.
		final String action = intent != null && intent.getAction() != null ? intent.getAction() : "";
		
		if (action.equals(ACTION_RECEIVE_EXTERNAL_MESSAGE)) {
			int[] ids = intent.getIntArrayExtra(EXTRA_PARAM_MESSAGES_IDS);
			if (ids != null && ids.length > 0) {
				downloadAndStoreMessages(ids);
				logger.debug("Zachytene spravy v pocte " + ids.length);
			}
		} else if (action.equals(ACTION_HIDE_MESSAGES_BUTTON)) {
			hideMessagesButton();
		} else if (action.equals(ACTION_SHOW_MESSAGES_BUTTON)) {
			showMessagesButton();
		}
	}

	
	
	private synchronized void downloadAndStoreMessages(final int[] ids) {
		// Lazily creates one worker thread shared by all receiver instances, so batches from
		// separate broadcasts are processed one after another in arrival order.
		if (executor == null) {
			executor = Executors.newFixedThreadPool(1);
		}
		
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				DatabaseHelper dh = new DatabaseHelper(KassandraApp.getInstance());
				SQLiteDatabase db = dh.getWritableDatabase();
				try {
					Long primaryCashdeskId = getPrimaryCashdeskId();
					// Without a configured primary cashdesk id nothing is fetched, stored or
					// shown.
					if (primaryCashdeskId != null) {
						ExternalMessageProdider provider = new ExternalMessageProdider(db);
						ProductionTerminalRemote remote = new ProductionTerminalRemote(KassandraApp.getInstance());
						ProductionTerminalMessageRequest request;
						ProductionTerminalMessageResponse resp;
						ExternalMessage em;
						
						for (int id : ids) {
							request = new ProductionTerminalMessageRequest();
							request.setMessageId(id);
							request.setPrimaryCashdeskId(primaryCashdeskId);
							
							// A response with a return message carries no message data and goes to
							// workOnReturnMessage instead of being stored.
							resp = remote.getUnreadMessage(request);
							if (resp.getReturnMessage() == null) {
								em = new ExternalMessage();
								em.setCreated(resp.getDateAndTime());
								em.setTitle(resp.getTerminalName());
								em.setSubtitle(resp.getDocumentNumber());
								em.setMessage(resp.getMessageText());
								provider.store(em);

								// The message is marked read only after it is stored, so if store
								// throws, the server still reports it as unread.
								remote.readMessage(request);
							} else {
								KassandraSynchroUtils.workOnReturnMessage(KassandraApp.getInstance(), resp.getReturnMessage());
							}
						}
						
						// Always true here because onReceive passes only non-empty arrays, so
						// sound, vibration and the button follow even when every response carried
						// a return message and nothing was stored.
						if (ids.length > 0) {
							playAndVibrate();
						
							// The overlay view has to be created and changed on the main thread,
							// so the call is posted to the main looper instead of running on the
							// worker.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								
								@Override
								public void run() {
									showMessagesButton();
								}
							});
						}
					}
				} catch (Exception ex) {
					// An exception, including a non-numeric stored cashdesk id, stops the rest of
					// the batch; messages already stored stay stored.
					logger.error(ex.getMessage(), ex);
					KassandraSynchroUtils.generateSynchroErrorNotify(KassandraApp.getInstance(), ex, null, null);
				} finally {
					if (db != null) {
						db.close();
					}
				}
			}
		});
	}
	
	private synchronized void playAndVibrate() {
		synchronized (synobj1) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(KassandraApp.getInstance());
			// Both switches reuse the opened-bill-change preference keys and count as on when
			// unset.
			boolean playSound = pref.getBoolean("kassandra.synchroServiceOpenedBillChangesPlaySound", true);
			boolean vibrate = pref.getBoolean("kassandra.synchroServiceOpenedBillChangesVibrate", true);
			
			if (playSound) {
				Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				if (uri != null) {
					Ringtone ringtone = RingtoneManager.getRingtone(KassandraApp.getInstance(), uri);
					if (ringtone != null) {
						if (!ringtone.isPlaying()) {
							ringtone.play();
						}
					}
				}
			}
			
			if (vibrate) {
				Vibrator vibrator = (Vibrator)KassandraApp.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
				if (vibrator != null && vibrator.hasVibrator()) {
					// With a repeat index of -1, the first value is the initial delay and the rest
					// alternate on and off: wait 500 ms, then three 500 ms pulses with 500 ms
					// pauses, played once.
					long[] pattern = new long[] {500, 500, 500, 500, 500, 500};
					vibrator.vibrate(pattern, -1);
				}
			}
		}
	}
	
	/**
	 * The id is stored as a string preference; Long.valueOf throws NumberFormatException for a
	 * non-numeric value, and the worker's catch reports it.
	 */
	private Long getPrimaryCashdeskId() {
		String sPrimaryCashdeskId = PreferenceManager.getDefaultSharedPreferences(KassandraApp.getInstance()).getString("kassandra.primaryCashdeskId", null);
		return sPrimaryCashdeskId != null ? Long.valueOf(sPrimaryCashdeskId) : null;
	}
	
	
	
	
	
	public void hideMessagesButton() {
		try {
			if (button == null) {
				return;
			}
			
			if (button.getVisibility() != View.GONE) {
				button.setVisibility(View.GONE);
			}
		} finally {
			messagesButtonVisible = false;
		}
	}
	
	
	
	public void showMessagesButton() {
		try {
			if (button != null) {
				if (button.getVisibility() != View.VISIBLE) {
					button.setVisibility(View.VISIBLE);
				}
				return;
			}
			
			
			WindowManager wm = (WindowManager)KassandraApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
			// When the user finishes dragging, a position with both coordinates non-negative is
			// saved, so the next creation places the button there.
			button = new CircleButton(KassandraApp.getInstance()) {
				@Override
				public void onActionUpAfterMoving(int x, int y) {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(KassandraApp.getInstance());
					
					if (x >= 0 && y >= 0) {
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt("kassandra.externalMessagesButtonXos", x);
						editor.putInt("kassandra.externalMessagesButtonYos", y);
						editor.commit();
					}
				}
			};
			button.setColor(KassandraApp.getInstance().getResources().getColor(R.color.KassandraBaseColor1));
			button.setImageResource(R.drawable.ic_action_email);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// getOnlyOneMessage returns a message only when exactly one is stored; zero or
					// several fall through to the list dialog.
					ExternalMessage em = getOnlyOneMessage(KassandraApp.getInstance());
					
					if (em != null) {
						ExternalMessageDialog dlg = new ExternalMessageDialog(KassandraApp.getInstance(), em) {
							
							@Override
							public void onExternalMessageDeleted(ExternalMessage externalMessage) {
							}
						};
						dlg.show();
					} else {
						ExternalMessageListDialog dlg = new ExternalMessageListDialog(KassandraApp.getInstance());
						dlg.show();
					}
				}
			});
			
			
			// 64 dp converted to pixels for the current density, for example 128 px at density
			// 2.0; it is used as both width and height.
			float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, KassandraApp.getInstance().getResources().getDisplayMetrics());
		
			// TYPE_PHONE draws the button above other apps, and FLAG_NOT_FOCUSABLE leaves key
			// input to the window underneath.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, 
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
					PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.LEFT | Gravity.TOP;
			Point p = new Point();
		    wm.getDefaultDisplay().getSize(p);		
			
			params.width = (int) px;
			params.height = (int) px;
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(KassandraApp.getInstance());
			int prefXos = sp.getInt("kassandra.externalMessagesButtonXos", -1);
			int prefYos = sp.getInt("kassandra.externalMessagesButtonYos", -1);
			params.x = prefXos >= 0 ? prefXos : 0;
			// Without a saved position the button sits at the bottom left: x is 0 and y is one
			// button height above the screen bottom, for example 1280 - 128 = 1152.
			params.y = prefYos >= 0 ? prefYos : (int) (p.y - px);
			
			try {
				wm.addView(button, params);
			} catch (RuntimeException ex) {
				// Clearing the reference lets the next showMessagesButton call add a new view
				// instead of only toggling the visibility of one that was never attached.
				button = null;
				logger.error(ex.getMessage(), ex);
			}
		} finally {
			messagesButtonVisible = true;
		}
	}
	
	public static final boolean isMessagesButtonVisible() {
		return messagesButtonVisible;
	} 
	
	
	
	private ExternalMessage getOnlyOneMessage(Context context) {
		DatabaseHelper dh = new DatabaseHelper(context);
		SQLiteDatabase db = dh.getReadableDatabase();
		try {
			ExternalMessageProdider provider = new ExternalMessageProdider(db);
			// isOnlyOne is checked before the list is loaded, and the list size is checked again,
			// so any count other than one yields null.
			if (!provider.isOnlyOne()) {
				return null;
			}
			List<ExternalMessage> list = provider.list();
			if (list.size() == 1) {
				return list.get(0);
			} else {
				return null;
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
