/*
 * Lets the signed-in user choose a primary cashdesk from the cashdesks listed for them and saves
 * the choice in the default shared preferences. The current value is read from preferences when
 * the dialog is built and is preselected. Selecting a radio button updates
 * checkedPrimaryCashdeskId through the group listener. Confirm stores the selection as a string
 * and reports both the old and the new id to the listener; cancel only dismisses the dialog.
 */
package sk.zalriro.kassandra.view.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.Cashdesk;
import sk.zalriro.kassandra.provider.CashdeskProvider;
import sk.zalriro.kassandra.util.DatabaseHelper;

public class PrimaryCashdeskChangeDialog extends AlertDialog {

	private Activity context;

	/**
	 * oldCashdeskId holds the stored id at construction time and is null when none was saved. It
	 * is passed to the listener alongside the new choice.
	 */
	private Long oldCashdeskId = null;
	private Long checkedPrimaryCashdeskId = null;

	public interface PrimaryCashdeskChangeListener {
		void changedPrimaryCashdesk(final Long oldCashdeskId, final Long newCashdeskId);
	}

	public PrimaryCashdeskChangeDialog(final Activity context, final PrimaryCashdeskChangeListener listener) {
		super(context);
		this.context = context;
		setTitle(R.string.primary_cashdesk_change_dialog_title);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_primary_cashdesk_change, null, false);
		setView(view);

		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		final String sPrimaryCashdeskId = pref.getString("kassandra.primaryCashdeskId", null);

		// The preference holds the id as a string, so it is parsed here; a non-numeric value makes
		// Long.valueOf throw NumberFormatException.
		oldCashdeskId = sPrimaryCashdeskId != null ? Long.valueOf(sPrimaryCashdeskId) : null;
		checkedPrimaryCashdeskId = oldCashdeskId;

		setButton(BUTTON_POSITIVE, context.getText(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// When no cashdesk was ever chosen, nothing is saved or reported, and the dialog
				// just closes.
				if (checkedPrimaryCashdeskId == null) {
					return;
				}
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("kassandra.primaryCashdeskId", checkedPrimaryCashdeskId.toString());
				// commit writes synchronously, so the new value is already in preferences when the
				// listener is called.
				editor.commit();
				// The listener is called even when the same cashdesk is confirmed again, in which
				// case the old and new ids are equal.
				listener.changedPrimaryCashdesk(oldCashdeskId, checkedPrimaryCashdeskId);
			}
		});

		setButton(BUTTON_NEGATIVE, context.getText(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}
		});

        final RadioGroup rg = (RadioGroup) view.findViewById(R.id.primaryCashdeskChangeDialogRadioGroup);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An id that matches no button yields null here, and the null check then keeps the
				// last selection.
				RadioButton rb = (RadioButton) group.findViewById(checkedId);

				if (rb != null) {
					Cashdesk cashdesk = (Cashdesk) rb.getTag();
					checkedPrimaryCashdeskId = cashdesk.getId();
				}
			}
		});

		// Activity.runOnUiThread runs the load immediately when already on the UI thread, and
		// otherwise posts it to that thread.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadData(rg);
			}
		});
	}

	private void loadData(RadioGroup rg) {
		// A fresh helper is opened for this one query and closed in finally, even if the query
		// throws.
		final DatabaseHelper dh = new DatabaseHelper(PrimaryCashdeskChangeDialog.this.context);
		try {
			CashdeskProvider provider = new CashdeskProvider(dh.getReadableDatabase());
			// Requires a signed-in user on the KassandraApp application object; the cashdesks
			// listed are those returned for that user's id.
			long signedUserId = ((KassandraApp) context.getApplication()).getSignedUser().getId();
			for (final Cashdesk cashdesk : provider.listCashdeskForUser(signedUserId)) {
				RadioButton rb = new RadioButton(context);
				rb.setTag(cashdesk);
				rb.setText(cashdesk.getName());
				rg.addView(rb);

				// Checking the stored cashdesk fires the group listener, which sets
				// checkedPrimaryCashdeskId to the same id.
				if (oldCashdeskId != null && cashdesk.getId().equals(oldCashdeskId)) {
					rg.check(rb.getId());
				}
			}
		} finally {
        	if(dh != null) {
        		dh.close();
        	}
        }
	}

}
