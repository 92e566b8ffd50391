/*
 * Runs the quick-password login screen. The keyboard action and the login button both first
 * confirm that a primary cashdesk id is stored in the default shared preferences and that the
 * local database holds that cashdesk. They then pass the typed password to the application's
 * signIn and open opened bills on success, or show a warning on failure. onResume sends an already
 * signed-in user straight to opened bills and, in demo mode, adds a floating activate button to
 * the window, which onPause removes again. The options menu leads to settings, behind a
 * quick-password dialog outside demo mode.
 */
package sk.zalriro.kassandra.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.Cashdesk;
import sk.zalriro.kassandra.model.User;
import sk.zalriro.kassandra.provider.CashdeskProvider;
import sk.zalriro.kassandra.util.DatabaseHelper;
import sk.zalriro.kassandra.util.DialogUtils;
import sk.zalriro.kassandra.view.activationwizard.ActivationWizardActivity;
import sk.zalriro.kassandra.view.component.QuickPasswordLoginDialog;

public class LoginActivity extends Activity {

	protected Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Quick password field; it is set in onCreate and emptied on each onResume, so a returning
	 * user starts with a blank field.
	 */
	private EditText ediQuickPassword;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_login);
		ediQuickPassword = (EditText) findViewById(R.id.editTextQuickPassword);
		// Pressing the keyboard action runs the same check-then-sign-in sequence as the login
		// button.
		ediQuickPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// When checkSettings fails it has already shown its own warning, so nothing more
				// happens here.
				if (checkSettings()) {
					String quickPassword = ediQuickPassword.getText().toString();
					if ( login(quickPassword) ) {
						startActivity(new Intent(LoginActivity.this, OpenedBillsActivity.class));
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogUtils.prepareWarningDialog(LoginActivity.this, R.string.login_activity_login_failed).show();
							}
						});
					}
				}
				// Returning false leaves the editor action unconsumed, so the default handling for
				// that action still runs.
				return false;
			}
		});
		
		Button btnLogin = (Button) findViewById(R.id.buttonLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkSettings()) {
					String quickPassword = ediQuickPassword.getText().toString();
					if ( login(quickPassword) ) {
						startActivity(new Intent(LoginActivity.this, OpenedBillsActivity.class));
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogUtils.prepareWarningDialog(LoginActivity.this, R.string.login_activity_login_failed).show();
							}
						});
					}
				}
			}
		});
		
		((TextView) findViewById(R.id.textViewOnLoginDeviceCode)).setText(
				PreferenceManager.getDefaultSharedPreferences(this).getString("kassandra.deviceCode", getString(R.string.unknown))
		);

		// If the package lookup throws, the exception is logged and the version label is set to an
		// empty string.
		StringBuilder version = new StringBuilder("");
		final PackageManager packageManager = getPackageManager();
	    PackageInfo pInfo;
		try {
			pInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version.append(pInfo.versionName);
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
		}
		((TextView) findViewById(R.id.textViewOnLoginKassandraVersion)).setText(version);
		
	}
	
	/**
	 * Delegates sign-in to the application object and returns its result unchanged.
	 */
	private boolean login(final String quickPassword) {
		return ((KassandraApp) getApplication()).signIn(quickPassword);
	}
	
	/**
	 * Returns true only when the primary cashdesk id preference is non-blank and the cashdesk
	 * provider finds a record for it; each false path shows the same warning dialog first. The id
	 * must parse as a long for Long.valueOf. The finally block closes the helper on every exit,
	 * including both early returns.
	 */
	private boolean checkSettings() {
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		try {
			
			SQLiteDatabase db = dbHelper.getReadableDatabase();
		    
		    String sPrimaryCashdeskId = PreferenceManager.getDefaultSharedPreferences(this).getString("kassandra.primaryCashdeskId", null);
		    
		    if (sPrimaryCashdeskId == null || sPrimaryCashdeskId.trim().isEmpty()) {
		    	DialogUtils.prepareWarningDialog(this, R.string.login_activity_prim_cashdesk_donthave).show();
		    	return false;
		    }
		    
			CashdeskProvider cashdeskProvider = new CashdeskProvider(db);
		    Cashdesk cashdesk = cashdeskProvider.getCashdesk(Long.valueOf(sPrimaryCashdeskId));
		    if (cashdesk == null)  {
		    	DialogUtils.prepareWarningDialog(this, R.string.login_activity_prim_cashdesk_donthave).show();
		    	return false;				    	
		    }
		    
		    return true;
		} finally {
			dbHelper.close();
		}

	}
	
	@Override
	protected void onResume() {
		
		// showActivateButton runs on each resume in demo mode; onPause removes the overlay so that
		// repeated resumes do not leave several overlays.
		if (KassandraApp.isDemoMode()) {
			showActivateButton();
		}
		
		// A user who is already signed in skips the login form and goes directly to opened bills.
		if ( ((KassandraApp) getApplication()).getSignedUser() != null ) {
			startActivity(new Intent(LoginActivity.this, OpenedBillsActivity.class));
		} 
		
		super.onResume();
		
		if (ediQuickPassword != null) {
			ediQuickPassword.setText("");
		}
	}
	
	/**
	 * Overlay button added in showActivateButton; null when no overlay is attached.
	 */
	private Button activationButton;
	/**
	 * Background logo that carries the pulsing animation in demo mode.
	 */
	private ImageView imageBGLogo;
	
	@Override
	@SuppressWarnings("deprecation")
	protected void onPause() {
		super.onPause();
		// The overlay lives in the window manager rather than in the layout, so it must be removed
		// explicitly; the field is reset only after a successful removal.
		if (activationButton != null) {
			try {
				getWindowManager().removeView(activationButton);
				activationButton = null;
			} catch (Exception ex) {
				logger.warn(ex.getMessage(), ex);
			}
		}
		// Stops the infinite scale animation while the screen is not visible.
		if (imageBGLogo != null) {
			imageBGLogo.clearAnimation();
		}
	}
	
	
	// Back navigation is disabled on the login screen.
	@Override
	public void onBackPressed() {
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Outside demo mode, settings open only through the quick-password dialog; in demo mode
		// they open directly.
		if (item.getItemId() == R.id.action_settings) {
			
			if ( !KassandraApp.isDemoMode() ) {
				new QuickPasswordLoginDialog(LoginActivity.this, new QuickPasswordLoginDialog.OnQuickPasswordLoginListener() {
					@Override
					public void onLoginOkay( User user ) {
						Intent intent = new Intent(LoginActivity.this, SettingsActivity.class);
						// The user is passed to settings only when its enabled functions include
						// that configuration entry; otherwise settings opens without a user extra,
						// as with continue-without-login.
						if ( user != null && user.getEnabledFunctions().contains("actKonfiguraciaKassandra") ) {
							intent.putExtra("SettingsActivity-EXTRA_PARAM_USER", user);
						}
						startActivity(intent);
					}

					@Override
					public void onLoginFailed() {
						DialogUtils.prepareWarningDialog(LoginActivity.this, R.string.login_activity_login_failed).show();
					}

					@Override
					public void onContinueWithoutLogin() {
						startActivity( new Intent(LoginActivity.this, SettingsActivity.class) );
					}
				}, true).show();
				
			} else {
				startActivity(new Intent(LoginActivity.this, SettingsActivity.class));
			}
			
		}
		
		// Falls through to the default handling even after the settings item was handled.
		return super.onOptionsItemSelected(item);
	}

	// Shows a floating oval "activate" button over the window and pulses the background logo (demo mode).
	@SuppressWarnings("deprecation")
	private void showActivateButton() {
		
		WindowManager wm = getWindowManager();
		// TYPE_PHONE with FLAG_NOT_FOCUSABLE floats the button above the activity window without
		// taking key focus from the password field.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_PHONE, LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		
		Point p = new Point();
		wm.getDefaultDisplay().getSize(p);
		
		// Sizes come from the display width. For a 1080 px wide display, width = (int)(1080 / 2.3)
		// = 469 and height = 234, and both x and y are 117, an offset from the top-left corner
		// given the gravity.
		params.width = (int) ((p.x/2.3f));
		params.height = params.width/2;
		params.x = params.width/4;
		params.y = params.x;

		activationButton = new Button(this) {

			// Tracks the finger for draw: it is true between ACTION_DOWN and ACTION_UP, and
			// postInvalidate redraws on each touch event.
			private boolean pressed = false;
			
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						pressed = true;
						break;
					case MotionEvent.ACTION_UP:
						pressed = false;
						break;
				}
				postInvalidate();
				return super.onTouchEvent(event);
			}
			
			// Draws only a translucent white oval filling the layout size and the centred bold
			// label, without the standard button background. A press halves both alphas (oval 88
			// to 44, text 255 to 127). Text size is width / 8.3333, about 56 px for a 469 px wide
			// button, and the baseline sits a third of the text height below the centre.
			@SuppressLint("MissingSuperCall")
			@Override
			public void draw(Canvas canvas) {
				Paint p = new Paint();
				p.setARGB(pressed ? 44 :  88, 255, 255, 255);
				p.setAntiAlias(true);
				RectF r = new RectF(0,0,getLayoutParams().width-1,getLayoutParams().height-1);
				canvas.drawOval(r, p);
				Paint pT = new Paint();
				pT.setAntiAlias(true);
				pT.setARGB(pressed ? 127 : 255, 255, 255, 255);
				pT.setTextSize(getLayoutParams().width / 8.3333f);
				pT.setTypeface(Typeface.DEFAULT_BOLD);
				Rect bounds = new Rect();
				pT.getTextBounds(getText().toString(), 0, getText().length(), bounds);
				canvas.drawText(getText().toString(), getLayoutParams().width/2-bounds.width()/2, getLayoutParams().height/2+bounds.height()/3, pT);
			}
		};
		activationButton.setText(R.string.activate);
		wm.addView(activationButton, params);
		
		activationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, ActivationWizardActivity.class));
			}
		});
		
		
		// The logo grows to 110% and back over one second each way, repeating until onPause clears
		// it; fillAfter keeps the last scale.
		imageBGLogo = (ImageView) findViewById(R.id.imageView1);
		ScaleAnimation scale = new ScaleAnimation(1f, 1.1f, 1f, 1.1f);
		scale.setFillAfter(true);
		scale.setDuration(1000);
		scale.setRepeatCount(Animation.INFINITE);
		scale.setRepeatMode(Animation.REVERSE);
		imageBGLogo.startAnimation(scale);
		
	}
	
}
