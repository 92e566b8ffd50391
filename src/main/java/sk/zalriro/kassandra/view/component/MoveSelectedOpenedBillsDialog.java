/*
 * Shows a dialog for choosing a target user and device, then moves the given opened bills to them
 * through a server request. The constructor wires the spinners to the shared `users` and `devices`
 * lists. It locks the cashdesk-only checkbox when a selected bill found locally has no table.
 * `show()` loads both lists in the background and displays the dialog on the UI thread afterwards,
 * preselecting the signed user and this device. Confirm runs `doMove()`, which sends the request
 * off the UI thread, then deletes or re-owns the local opened bills. After that it calls
 * `successful()` or shows the server's message.
 */
package sk.zalriro.kassandra.view.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.Device;
import sk.zalriro.kassandra.model.MoveOpenedBillsRequest;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.ReturnMessage;
import sk.zalriro.kassandra.model.User;
import sk.zalriro.kassandra.provider.OpenedBillProvider;
import sk.zalriro.kassandra.remote.BaseListsRemote;
import sk.zalriro.kassandra.remote.BillsRemote;
import sk.zalriro.kassandra.util.DialogUtils;

public abstract class MoveSelectedOpenedBillsDialog extends AlertDialog {

	protected Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Ids of the bills to move; each is looked up locally as a BG bill id and sent unchanged in
	 * the request.
	 */
	private List<Long> selectedOpenedBillIds;
	private Activity context;
	private View view;
	private ArrayAdapter<User> userAdapter;
	private BaseAdapter deviceAdapter;
	/**
	 * Backing lists of the two spinners; `show()` refills these same objects in place, so the
	 * adapters keep seeing them and only need a notify on the UI thread.
	 */
	private List<User> users = new LinkedList<User>();
	private List<Device> devices = new LinkedList<Device>();
	
	/**
	 * Constructor.
	 * @param context
	 */
	public MoveSelectedOpenedBillsDialog(final Activity context, List<Long> selectedOpenedBillIds) {

		super(context);

		this.context = context;
		this.selectedOpenedBillIds = selectedOpenedBillIds;
		
		setTitle(R.string.move_selected_opened_bills_dialog_title);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		view = inflater.inflate(R.layout.dialog_move_selected_opened_bills, null, false);
		setView(view);
		
		final Spinner spnUser = (Spinner) view.findViewById(R.id.spinnerDialogMoveSelectedOpenedBillsUser);
		// The adapter wraps the `users` list object itself, and each row's text comes from
		// `User.toString()`.
		userAdapter = new ArrayAdapter<User>(context, R.layout.layout_simply_spinner_item, R.id.textViewSimplySpinnerItem, users);
		spnUser.setAdapter(userAdapter);
		
		final Spinner spnDevice = (Spinner) view.findViewById(R.id.spinnerDialogMoveSelectedOpenedBillsDevice);
		// BaseAdapter's dropdown view defaults to `getView`, so both the closed spinner and its
		// open list show the device code above its identity.
		deviceAdapter = new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View view = convertView;
				
				if (view == null) {
					
					LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.layout_simply_spinner_item2, null, false);
				}
				
				final Device device = getItem(position);
				
				view.setTag(device);
				
				((TextView) view.findViewById(R.id.textViewSimpleTextItemMedium)).setText(device.getCode());
				((TextView) view.findViewById(R.id.textViewSimpleTextItemSmall)).setText(device.getIdentity());
				
				return view;
			}
			
			@Override
			public long getItemId(int position) {

				// The item id is the device's own id, not its position.
				return devices.get(position).getId();
			}
			
			@Override
			public Device getItem(int position) {

				return devices.get(position);
			}
			
			@Override
			public int getCount() {

				return devices.size();
			}
		};
		spnDevice.setAdapter(deviceAdapter);
		
		// AlertDialog closes itself after a button click, so the move request runs after this
		// dialog is gone.
		setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.confirm), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

				doMove();
			}
		});
		
		setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			
				dismiss();
			}
		});
		
		// Toggling the checkbox re-enables or disables the device spinner through
		// `refreshComponents()`.
		final CheckBox chkOnlyCashdesk = (CheckBox) view.findViewById(R.id.checkboxDialogMoveSelectedOpenedBillsOnlyCashdesk);
		chkOnlyCashdesk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				refreshComponents();
			}
		});
		
		OpenedBillProvider provider = OpenedBillProvider.getInstance((Context) context);
		
		boolean openedBillsWithTable = true;
		
		// Ids with no local opened bill are skipped; if any found bill has no table, cashdesk-only
		// moving is forced off and locked.
		for (Long bgBillId : selectedOpenedBillIds) {
			OpenedBill ob = provider.getOpenedBillViaBGBillId(bgBillId);
			if (ob != null) {
				if (ob.getTableId() == null) {
					openedBillsWithTable = false;
					break;
				}
			}
		}
		if (!openedBillsWithTable) {
			chkOnlyCashdesk.setChecked(false);
			chkOnlyCashdesk.setEnabled(false);
		}
		
		// Brings the device spinner in line with the checkbox's starting state.
		refreshComponents();
	}
	
	/**
	 * Do server request.
	 */
	private void doMove() {
		
		// getSelectedItem() returns null on an empty list, and the getId() calls below need an
		// item, so nothing is moved without a selection in both spinners.
		final Spinner spnUser = (Spinner) view.findViewById(R.id.spinnerDialogMoveSelectedOpenedBillsUser);
		final Spinner spnDevice = (Spinner) view.findViewById(R.id.spinnerDialogMoveSelectedOpenedBillsDevice);
		final CheckBox chkOnlyCashdesk = (CheckBox) view.findViewById(R.id.checkboxDialogMoveSelectedOpenedBillsOnlyCashdesk);

		final User selectedUser = (User) spnUser.getSelectedItem();
		final Device selectedDevice = (Device) spnDevice.getSelectedItem();
		if (selectedUser == null || selectedDevice == null) {
			return;
		}
		// Captured here because the background task below decides between deleting and re-owning
		// the local bills from it.
		final boolean onlyCashdesk = chkOnlyCashdesk.isChecked();
		
		final MoveOpenedBillsRequest request = new MoveOpenedBillsRequest();
		
		request.setOnlyToCashdesk(chkOnlyCashdesk.isChecked());
		request.setOpenedBillIds(selectedOpenedBillIds);
		request.setToDeviceId(selectedDevice.getId());
		request.setToUserId(selectedUser.getId());
		
		// `onPreExecute` and `onPostExecute` run on the UI thread around `doInBackground`, so the
		// progress dialog covers the whole request and the local updates.
		new AsyncTask<Object, Object, Object>() {

			private ProgressDialog pd;
					
			@Override
			protected void onPreExecute() {
						
				pd = new ProgressDialog(context);
				pd.setTitle(null);
				pd.setMessage(MoveSelectedOpenedBillsDialog.this.context.getText(R.string.communication));
				// Not cancelable, so the user cannot act while the request is in progress.
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}
			
			@Override
			protected Object doInBackground(Object... params) {

				try {
					
					BillsRemote remote = new BillsRemote(MoveSelectedOpenedBillsDialog.this.context);				
					final ReturnMessage returnMessage = remote.moveOpenedBills(request);
					
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
					String myIdentity = preferences.getString("kassandra.identity", null);
					
					boolean otherDevice = false;
					
					// The target counts as another device only when this device has a stored
					// identity that differs from the target's; with no stored identity,
					// `otherDevice` stays false.
					if (myIdentity != null) {
						otherDevice = !selectedDevice.getIdentity().equals(myIdentity);
					}
					
					OpenedBillProvider provider = OpenedBillProvider.getInstance((Context) context);
					
					// With no server message, and a target on another device or cashdesk only, the
					// bills leave this device and their local rows are deleted. Every other case,
					// including a returned message, only sets the new owner locally. Example:
					// identity A, target device B, checkbox off, null message gives deletion.
					if (returnMessage == null && (otherDevice || onlyCashdesk)) {
						for (Long bgBillId : selectedOpenedBillIds) {
							long openedBillId = provider.getOpenedBillIdViaBGBillId(bgBillId);
							provider.deleteOpenedBill(openedBillId);
						}						
					}
					else {
						for (Long bgBillId : selectedOpenedBillIds) {
							long openedBillId = provider.getOpenedBillIdViaBGBillId(bgBillId);
							provider.updateOwnerForOpenedBill(openedBillId, selectedUser.getId());
						}						
					}
					
					// Dialogs must be shown on the UI thread, while this code runs on the
					// background thread.
					context.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							// A non-null message is shown as a warning, and `successful()` is then
							// not called.
							if (returnMessage != null) {
								
								DialogUtils.prepareWarningDialog(context, 
										returnMessage.getMessage()).show();
							}
							else {
								
								successful();
							}
						}
					});					
				}
				catch (final Exception ex) {
					
					// Any exception is logged and reported as a failed move, including one from
					// the local provider calls.
					logger.error(ex.getMessage(), ex);

					MoveSelectedOpenedBillsDialog.this.context.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							DialogUtils.prepareErrorDialog(MoveSelectedOpenedBillsDialog.this.context, 
									R.string.move_selected_opened_bills_moving_failed).show();
						}
					});
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Object result) {
			
				// Dismissed whether the request succeeded or failed.
				if (pd != null) {
					pd.dismiss();
				}
			}
		}.execute();
	}
	
	/**
	 * Show dialog with server request.
	 */
	@Override
	public void show() {
		
		// The dialog itself is shown only after both lists load, via `showDialog()` from the UI
		// thread; if loading fails, only a warning appears and this dialog stays hidden.
		final Spinner spnDevice = (Spinner) view.findViewById(R.id.spinnerDialogMoveSelectedOpenedBillsDevice);
		final Spinner spnUser = (Spinner) view.findViewById(R.id.spinnerDialogMoveSelectedOpenedBillsUser);
		
		new AsyncTask<Object, Object, Object>() {

			private ProgressDialog pd;
					
			@Override
			protected void onPreExecute() {
						
				pd = new ProgressDialog(context);
				pd.setTitle(null);
				pd.setMessage(MoveSelectedOpenedBillsDialog.this.context.getText(R.string.communication));
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}
			
			@Override
			protected Object doInBackground(Object... params) {

				try {
					
					BaseListsRemote remote = new BaseListsRemote(MoveSelectedOpenedBillsDialog.this.context);
					
					// user
					List<User> userList = remote.getUserListForSpinner();
					// Clearing first keeps a repeated `show()` from duplicating entries; users are
					// replaced before devices are fetched, so a device failure leaves the new
					// users in place.
					users.clear();
					users.addAll(userList);
					
					// devices
					List<Device> deviceList = remote.getDeviceList();
					devices.clear();
					devices.addAll(deviceList);
					
					MoveSelectedOpenedBillsDialog.this.context.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
	
							// Notified before display so the spinners open with the loaded items.
							userAdapter.notifyDataSetChanged();
							deviceAdapter.notifyDataSetChanged();
							
							showDialog();
							
							KassandraApp app = (KassandraApp) context.getApplication();
							
							// set default selected signed user
							User signedUser = app.getSignedUser();
							// Preselects by user id; with no signed user or no match, the spinner
							// keeps its first entry.
							if (signedUser != null) {							
								for (int c = 0; c < users.size(); c++) {
									if (users.get(c).getId().equals(signedUser.getId())) {
										spnUser.setSelection(c);
										break;
									}
								}
							}
							
							// set default selected device
							
							SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
							String myIdentity = preferences.getString("kassandra.identity", null);

							// Preselects this device by its stored identity, falling back to the
							// first entry when none is stored or matches.
							if (myIdentity != null) {
								for (int c = 0; c < devices.size(); c++) {
									if (devices.get(c).getIdentity().equals(myIdentity)) {
										spnDevice.setSelection(c);
										break;
									}
								}
							}							
						}
					});
					
				}
				catch (final Exception ex) {
					
					logger.error(ex.getMessage(), ex);

					MoveSelectedOpenedBillsDialog.this.context.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							DialogUtils.prepareWarningDialog(MoveSelectedOpenedBillsDialog.this.context, 
									R.string.move_selected_opened_bills_lists_fail).show();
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
	
	/**
	 * Refresh components in dialog according to state of selected values.
	 */
	private void refreshComponents() {
		
		// Called from the constructor and the checkbox listener; `runOnUiThread` runs at once when
		// already on the UI thread. When cashdesk-only is checked, only the device choice is
		// disabled; `doMove` still sends the selected device's id.
		context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				CheckBox chkOnlyCashdesk = (CheckBox) view.findViewById(R.id.checkboxDialogMoveSelectedOpenedBillsOnlyCashdesk);
				
				View spnDevice = view.findViewById(R.id.spinnerDialogMoveSelectedOpenedBillsDevice);				
				spnDevice.setEnabled(!chkOnlyCashdesk.isChecked());
			}
		});
	}
	
	/**
	 * <b>IMPORTANT:</b> call from main thread!
	 */
	private void showDialog() {
		
		// Calls the base `show()` directly, bypassing the overridden `show()` that would start
		// another list load.
		super.show();
	}
	
	/**
	 * Called on the UI thread after a move that returned no server message.
	 */
	public abstract void successful();
}
