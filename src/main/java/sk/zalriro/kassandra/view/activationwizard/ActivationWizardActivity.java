/*
 * Runs a multi-page activation wizard whose pages are the children of a ViewFlipper, each one an
 * ActivationWizardRelativeLayout. The Back and Next buttons call previous() and next(). Before
 * moving, these ask the current page through onCanLeave, and after moving they notify the target
 * page with onNext or onPrevious followed by onShow. Activity creation, with its saved state, and
 * pause are passed on to every page. The pages share state through the activity: three settings
 * holders they set and read, and a progress overlay that each page drives under its own key.
 */
package sk.zalriro.kassandra.view.activationwizard;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.view.activationwizard.base.ActivationWizardRelativeLayout;
import sk.zalriro.kassandra.view.activationwizard.base.ActivationWizardRelativeLayout.Action;

/**
 * Activation wizard. Holds the pages in a view flipper and the settings the pages collect.
 */
public class ActivationWizardActivity extends Activity {

	/**
	 * Its children, in order, are the wizard pages, and the displayed child index is the current
	 * step.
	 */
	private ViewFlipper viewFlipper;
	private Button buttonBack;
	private Button buttonNext;
	/**
	 * Shown while progressKeys is non-empty; textViewInProgress holds its message.
	 */
	private View layoutInProgress;
	private TextView textViewInProgress;

	/**
	 * Layout keys of the pages which show the progress now.
	 */
	private Set<String> progressKeys = new HashSet<String>();

	/**
	 * Each is null until a page stores it; the activity only holds these so the pages can share
	 * them.
	 */
	private ConnectionSettings connectionSettings;
	private AdminAccountSettings adminAccountSettings;
	private CashdeskSelectionSettings cashdeskSelectionSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activation_wizard);

		viewFlipper = (ViewFlipper) findViewById(R.id.activityActivationWizardViewFlipper);
		layoutInProgress = findViewById(R.id.linearLayoutActWizInProgress);
		textViewInProgress = (TextView) findViewById(R.id.textViewActWizInProgress);
		buttonBack = (Button) findViewById(R.id.buttonActWizBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previous();
			}
		});
		buttonNext = (Button) findViewById(R.id.buttonActWizNext);
		buttonNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next();
			}
		});

		// Every page gets the saved state before the first page is shown, so each can restore
		// itself. A child that is not an ActivationWizardRelativeLayout fails here with a
		// ClassCastException.
		for (ActivationWizardRelativeLayout page : getPages()) {
			page.onActivityCreated(savedInstanceState);
		}
		updateButtons();
		// A null source page marks the first display rather than a move from another page.
		getCurrentPage().onShow(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause reaches every page, not only the displayed one.
		for (ActivationWizardRelativeLayout page : getPages()) {
			page.onActivityPause();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activation_wizard, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_cancel_activation_wizard) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Moves to the next page, or finishes the wizard on the last page, if the current page lets it leave.
	 */
	public void next() {
		ActivationWizardRelativeLayout from = getCurrentPage();
		// On the last page Next acts as Done: the page is asked with Action.DONE and no target,
		// and the wizard closes only if the page agrees.
		if (viewFlipper.getDisplayedChild() == viewFlipper.getChildCount() - 1) {
			if (from.onCanLeave(Action.DONE, null)) {
				finish();
			}
			return;
		}
		// For example, with three pages and index 1 shown, the target is index 2; after the move,
		// updateButtons relabels Next to done.
		ActivationWizardRelativeLayout to = (ActivationWizardRelativeLayout) viewFlipper.getChildAt(viewFlipper.getDisplayedChild() + 1);
		if (from.onCanLeave(Action.NEXT, to)) {
			// The flip and the button update come before the hooks, so the target page is already
			// displayed when onNext and onShow run. If the page refuses to leave, nothing changes.
			viewFlipper.showNext();
			updateButtons();
			to.onNext(from);
			to.onShow(from);
		}
	}

	/**
	 * Moves to the previous page if the current page lets it leave.
	 */
	public void previous() {
		// On the first page Back does nothing, and the page is not asked.
		if (viewFlipper.getDisplayedChild() == 0) {
			return;
		}
		ActivationWizardRelativeLayout from = getCurrentPage();
		ActivationWizardRelativeLayout to = (ActivationWizardRelativeLayout) viewFlipper.getChildAt(viewFlipper.getDisplayedChild() - 1);
		if (from.onCanLeave(Action.PREVIOUS, to)) {
			viewFlipper.showPrevious();
			updateButtons();
			to.onPrevious(from);
			to.onShow(from);
		}
	}

	/**
	 * Shows or hides the progress overlay for the page with the given key. The overlay stays while any page shows it.
	 */
	public void showProgress(String key, String text, boolean visible) {
		if (visible) {
			// Keys form a set, so showing twice under one key needs only one hide. The text is
			// always the latest one shown, and hiding a key leaves it as it is. For example, if A
			// shows, then B shows, then A hides, the overlay stays up with B's text.
			progressKeys.add(key);
			textViewInProgress.setText(text);
		} else {
			progressKeys.remove(key);
		}
		layoutInProgress.setVisibility(progressKeys.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/**
	 * May be called from a background thread.
	 */
	public void setProgressText(final String text) {
		// Only the text changes; visibility still follows showProgress. Posting to the UI thread
		// keeps all view access on that thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textViewInProgress.setText(text);
			}
		});
	}

	private ActivationWizardRelativeLayout getCurrentPage() {
		return (ActivationWizardRelativeLayout) viewFlipper.getCurrentView();
	}

	private List<ActivationWizardRelativeLayout> getPages() {
		// A new list is built in child order on each call.
		List<ActivationWizardRelativeLayout> pages = new LinkedList<ActivationWizardRelativeLayout>();
		for (int i = 0; i < viewFlipper.getChildCount(); i++) {
			pages.add((ActivationWizardRelativeLayout) viewFlipper.getChildAt(i));
		}
		return pages;
	}

	private void updateButtons() {
		// With a single page, Back stays disabled and Next reads done from the start.
		buttonBack.setEnabled(viewFlipper.getDisplayedChild() > 0);
		buttonNext.setText(viewFlipper.getDisplayedChild() == viewFlipper.getChildCount() - 1 ? R.string.done : R.string.next);
	}

	public ConnectionSettings getConnectionSettings() {
		return connectionSettings;
	}

	public void setConnectionSettings(ConnectionSettings connectionSettings) {
		this.connectionSettings = connectionSettings;
	}

	public AdminAccountSettings getAdminAccountSettings() {
		return adminAccountSettings;
	}

	public void setAdminAccountSettings(AdminAccountSettings adminAccountSettings) {
		this.adminAccountSettings = adminAccountSettings;
	}

	public CashdeskSelectionSettings getCashdeskSelectionSettings() {
		return cashdeskSelectionSettings;
	}

	public void setCashdeskSelectionSettings(CashdeskSelectionSettings cashdeskSelectionSettings) {
		this.cashdeskSelectionSettings = cashdeskSelectionSettings;
	}

	/**
	 * Tested server connection of the first page.
	 */
	public static class ConnectionSettings {
		private String hostname;
		/**
		 * Port and timeout start at 0 and encrypted starts false until set.
		 */
		private int port;
		private int timeout;
		private boolean encrypted;

		public String getHostname() {
			return hostname;
		}

		public void setHostname(String hostname) {
			this.hostname = hostname;
		}

		public int getPort() {
			return port;
		}

		public void setPort(int port) {
			this.port = port;
		}

		public int getTimeout() {
			return timeout;
		}

		public void setTimeout(int timeout) {
			this.timeout = timeout;
		}

		public boolean isEncrypted() {
			return encrypted;
		}

		public void setEncrypted(boolean encrypted) {
			this.encrypted = encrypted;
		}
	}

	/**
	 * Validated manager account of the second page.
	 */
	public static class AdminAccountSettings {
		private String userName;
		private String password;

		public AdminAccountSettings(String userName, String password) {
			this.userName = userName;
			this.password = password;
		}

		public String getUserName() {
			return userName;
		}

		public String getPassword() {
			return password;
		}
	}

	/**
	 * Cashdesks assigned to the device and the primary one, from the third page.
	 */
	public static class CashdeskSelectionSettings {
		/**
		 * The getter returns this live list, so callers fill it in place. It starts empty and is
		 * never null, while the primary id stays null until it is set.
		 */
		private List<Long> cashdeskIds = new ArrayList<Long>();
		private Long primaryCashdeskId;

		public List<Long> getCashdeskIds() {
			return cashdeskIds;
		}

		public Long getPrimaryCashdeskId() {
			return primaryCashdeskId;
		}

		public void setPrimaryCashdeskId(Long primaryCashdeskId) {
			this.primaryCashdeskId = primaryCashdeskId;
		}
	}
}
