/*
 * The manager-account page of the activation wizard. It checks the typed account on the server
 * and, once the server accepts it, registers the device there. Leaving forward takes two passes
 * through onCanLeave. The first pass clears the activity's stored account, starts validateUser and
 * keeps the page. When the server accepts, validateUser stores the account and calls next(). That
 * call re-enters onCanLeave, which lets the page go because the stored account now matches the
 * fields.
 */
package sk.zalriro.kassandra.view.activationwizard;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.EditText;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.ReturnMessage;
import sk.zalriro.kassandra.remote.ActivationWizardRemote;
import sk.zalriro.kassandra.util.DialogUtils;
import sk.zalriro.kassandra.util.ValidationHelper;
import sk.zalriro.kassandra.view.activationwizard.base.ActivationWizardRelativeLayout;

/**
 * Activation wizard page -> manager account. Validates the account on the server and registers the device.
 */
public class AdminAccountLayout extends ActivationWizardRelativeLayout {

	protected Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Set in onActivityCreated, so onCanLeave must not run before it.
	 */
	private EditText editTextAdminAccountUsername;
	private EditText editTextAdminAccountPassword;

	public AdminAccountLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		editTextAdminAccountUsername = (EditText) findViewById(R.id.editTextAdminAccountUsername);
		editTextAdminAccountPassword = (EditText) findViewById(R.id.editTextAdminAccountPassword);
	}

	@Override
	public boolean onCanLeave(Action action, ActivationWizardRelativeLayout to) {
		if (action == Action.PREVIOUS) {
			return true;
		}
		// Only the user name is checked as required; an empty password is still sent to the
		// server.
		if (!new ValidationHelper(getMyActivity()).validRequired(true, editTextAdminAccountUsername)) {
			return false;
		}
		final String userName = editTextAdminAccountUsername.getText().toString().trim();
		// The password is not trimmed, so spaces in it count when it is compared and sent.
		final String password = editTextAdminAccountPassword.getText().toString();
		// Second pass: the account stored by validateUser before its next() lets the page go.
		ActivationWizardActivity.AdminAccountSettings sett = getMyActivity().getAdminAccountSettings();
		// Example: after "manager"/"secret" is accepted, next() re-enters here and returns true.
		// If the password is edited afterwards, the values no longer match and validation runs
		// again.
		if (sett != null && userName.equals(sett.getUserName()) && password.equals(sett.getPassword())) {
			return true;
		}
		// reset settings until the account is validated
		getMyActivity().setAdminAccountSettings(null);
		validateUser(userName, password);
		// no next before validation result
		return false;
	}

	private void validateUser(final String userName, final String password) {
		final ActivationWizardActivity awa = getMyActivity();
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected void onPreExecute() {
				showProgress(R.string.validate_user);
			}

			@Override
			protected Object doInBackground(Object... params) {
				try {
					final ActivationWizardRemote remote = new ActivationWizardRemote(awa);
					// The check goes to the host, port and encryption flag in the activity's
					// connection settings.
					remote.getRemote().setUrlThis(awa.getConnectionSettings().getHostname(), awa.getConnectionSettings().getPort(), awa.getConnectionSettings().isEncrypted());
					ReturnMessage rm = remote.checkManagerUser(userName, password);
					// A null result means the account was accepted. Only then is the device
					// registered; a refusal skips registration.
					if (rm == null) {
						setProgressText(R.string.store_and_allow_device);
						rm = remote.storeAndAllowKassandraDevice(userName, password);
					}
					// A non-null return message means the server refused and the page stays.
					if (rm != null) {
						final ReturnMessage refusal = rm;
						// doInBackground runs off the main thread, so dialogs and wizard state are
						// handled on the UI thread.
						awa.runOnUiThread(new Runnable() {
							public void run() {
								DialogUtils.showDialogForReturnMessage(getContext(), refusal);
							}
						});
					} else {
						awa.runOnUiThread(new Runnable() {
							public void run() {
								// The account is stored before next() so that the re-entered
								// onCanLeave finds it.
								awa.setAdminAccountSettings(new ActivationWizardActivity.AdminAccountSettings(userName, password));
								awa.next();
							}
						});
					}
				} catch (Exception ex) {
					// After any exception the stored account stays null and the page stays.
					logger.error(ex.getMessage(), ex);
					awa.runOnUiThread(new Runnable() {
						public void run() {
							DialogUtils.prepareWarningDialog(getContext(), R.string.could_not_validate_user).show();
						}
					});
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				// Runs for success, refusal and exception alike.
				hideProgress();
			}
		}.execute();
	}

	@Override
	public String getLayoutKey() {
		return getClass().getSimpleName();
	}
}
