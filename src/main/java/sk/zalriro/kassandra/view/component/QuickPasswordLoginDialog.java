package sk.zalriro.kassandra.view.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.User;
import sk.zalriro.kassandra.util.StringUtils;

/**
 * Asks for a quick password and reports the outcome through the listener. The dialog closes only
 * through doDismiss.
 */
public class QuickPasswordLoginDialog extends AlertDialog {
	
	private OnQuickPasswordLoginListener listener;
	
	/**
	 * Listener, which waits, if login was successful or not.
	 * 
	 *
	 */
	public interface OnQuickPasswordLoginListener {
		/**
		 * Called after successful login.
		 * @param user User, which is logged in.
		 */
		public void onLoginOkay(User user);
		
		/**
		 * Called after login which was not successful (user with inputed quick password was not found).
		 */
		public void onLoginFailed();
		
		/**
		 * Called after choosing continue option.
		 */
		public void onContinueWithoutLogin();
	}
	
	/**
	 * 
	 * @param context
	 * @param listener Listener for catching the login.
	 * @param continueOption True, if in dialog should be "Continue" option for going to OpenedBillActivity without quick login
	 * (from OpenedBillsActivity without quick login), false otherwise.
	 */
	public QuickPasswordLoginDialog(final Context context, final OnQuickPasswordLoginListener listener, final boolean continueOption) {
		super(context);
		
		setTitle(R.string.quick_password_login_dialog_title);
		
		this.listener = listener;
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		
		// A null listener throws here, before the view is built.
		if (listener == null) {
			throw new NullPointerException("OnQuickPasswordLoginListener can not be NULL.");
		}

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.dialog_quick_password_login, null, false);

		setView(view);
		
		setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				EditText editText = view.findViewById(R.id.editTextDialogQuickPasswordLogin);
				String quickPassword = editText.getText().toString();
				
				// Blank or whitespace-only input marks the field as required and never looks up
				// users.
				if (!StringUtils.isBlankWithTrim(quickPassword)) {
					// On a failed lookup the listener gets onLoginFailed and the dialog stays open
					// for another try.
					if (checkUser(quickPassword)) {
						doDismiss();
					}
				} else {
					editText.setError(getContext().getString(R.string.required_field));
				}
			}
		});
		// With continueOption the button reads Continue and notifies the listener before closing.
		// Otherwise it only closes.
		setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(continueOption ? R.string.continue_label : R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (continueOption) {
					QuickPasswordLoginDialog.this.listener.onContinueWithoutLogin();
				}
				
				doDismiss();
			}
		});
		
		// always shows the soft keyboard
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	private void doDismiss() {
		super.dismiss();
	}
	
	/**
	 * AlertDialog buttons call dismiss() after each click. This empty override keeps the dialog
	 * open after a blank or unknown password, and doDismiss closes it explicitly.
	 */
	@Override
	public void dismiss() {}
	
	/**
	 * Finds user by its quick password and notifies the listener.
	 * 
	 * @return true if such user was found, false otherwise
	 */
	private boolean checkUser(String quickPassword) {
		// Exactly one listener callback is made per check.
		User user = KassandraApp.getInstance().checkUserViaQuickPassword(quickPassword);
		if (user != null) {
			listener.onLoginOkay(user);
			return true;
		} else {
			listener.onLoginFailed();
			return false;
		}
	}
}
