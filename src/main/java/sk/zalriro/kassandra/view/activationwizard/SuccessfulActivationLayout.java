/*
 * Final activation wizard step: when shown, it synchronizes the data the activation needs from the
 * server entered in the wizard. On a forward move it then stores the connection settings, replaces
 * the local open bills with the server's list and starts the synchronization service. Both jobs
 * run as AsyncTasks that write progress lines through appendLog and show or hide the activity's
 * progress indicator. The flags flagSynchronized, flagWasFinishExecuted and flagFinished are
 * shared between these tasks and onCanLeave. onCanLeave uses them to block leaving until
 * synchronization has succeeded and finishActivation has completed.
 */
package sk.zalriro.kassandra.view.activationwizard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.BillsRequest;
import sk.zalriro.kassandra.model.BillsResponse;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.provider.OpenedBillProvider;
import sk.zalriro.kassandra.remote.BillsRemote;
import sk.zalriro.kassandra.util.DialogUtils;
import sk.zalriro.kassandra.util.SynchronizeHelper;
import sk.zalriro.kassandra.view.activationwizard.base.ActivationWizardRelativeLayout;

public class SuccessfulActivationLayout extends ActivationWizardRelativeLayout {
	protected Logger logger = LoggerFactory.getLogger(getClass());

	private ScrollView scrollViewLog;
	private TextView txtLog;

	/**
	 * Set by the synchronization task only after synchronizeAllForActivationWizard returned
	 * without throwing; reset each time a new synchronization starts.
	 */
	private boolean flagSynchronized = false;
	/**
	 * True only once finishActivation's background work reached its end; until then onCanLeave
	 * keeps refusing forward moves, even while that task is running.
	 */
	private boolean flagFinished = false;
	/**
	 * Set while finishActivation runs or after it succeeds, and cleared when it fails, so
	 * onCanLeave starts finishActivation again only after a failure.
	 */
	private boolean flagWasFinishExecuted = false;
	
	public SuccessfulActivationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		scrollViewLog = (ScrollView) findViewById(R.id.scrollViewActWizSuccessfulActivation);
		txtLog = (TextView) findViewById(R.id.textViewActWizSuccessfulActivationProgressText);
	}
	
	@Override
	public void onShow(final ActivationWizardRelativeLayout from) {
		// start synchronization of the needed data on the UI thread
		getMyActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				doSynchronization();
			}
		});
	}
	/**
	 * Going back is always allowed. A forward move is refused with a warning until synchronization
	 * has succeeded. The first forward move after that starts finishActivation and is refused, and
	 * later ones are refused until flagFinished is set. Example: sync is done and the user taps
	 * NEXT, so finishActivation starts and false is returned; once the task succeeds it calls
	 * next() itself, and any check after that returns true.
	 */
	@Override
	public boolean onCanLeave(Action action, ActivationWizardRelativeLayout to) {
		boolean ret = true;
		if (!action.equals(Action.PREVIOUS)) {
			if (!flagSynchronized) {
				getMyActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtils.prepareWarningDialog(getMyActivity(), R.string.could_not_complete_activation_unsuccessful).show();
					}
				});
				ret = false;
			} else {
				if (!flagWasFinishExecuted) {
					finishActivation();
					ret = false;
				} else if (!flagFinished) {
					ret = false;
				}
			}
		}

		return ret;
	}
	
	/**
	 * Called from background tasks, so the text update is posted to the UI thread. A newline is
	 * added only between entries, and the scroll is posted again so it runs after the appended
	 * text is laid out, keeping the newest line visible.
	 */
	public synchronized void appendLog(final String msg) {
		logger.debug(msg);
		
		getMyActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (txtLog.getText().length() > 0) {
					txtLog.append("\n");
				}
				txtLog.append(msg);
				scrollViewLog.post(new Runnable() {
				    @Override
				    public void run() {
				    	scrollViewLog.fullScroll(View.FOCUS_DOWN);
				    }
				});
			}
		});
	}
	
	private void finishActivation() {
		// Set before the task starts, so repeated forward moves while it runs do not start a
		// second one.
		flagWasFinishExecuted = true;

		flagFinished = false;
		
		AsyncTask task = new AsyncTask() {
			@Override
			protected void onPreExecute() {
				appendLog(getMyActivity().getString(R.string.start_completion_of_the_activation));
				showProgress(getMyActivity().getString(R.string.completion_of_the_activation));
			}
			@Override
			protected Object doInBackground(Object... params) {
				try {
					// store settings to preferences
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getMyActivity()).edit();
					ActivationWizardActivity.ConnectionSettings connsett = getMyActivity().getConnectionSettings();
					ActivationWizardActivity.CashdeskSelectionSettings cashdesksett = getMyActivity().getCashdeskSelectionSettings();
	
					// Port and timeout are stored as strings, the synchronization service is set
					// to autostart and demo mode is turned off; commit writes synchronously on
					// this background thread before the bills check begins.
					editor.putString("kassandra.hostname", connsett.getHostname());
					editor.putString("kassandra.port", String.valueOf(connsett.getPort()));
					editor.putString("kassandra.timeout", String.valueOf(connsett.getTimeout()));
					editor.putBoolean("kassandra.encryptComm", connsett.isEncrypted());
					editor.putString("kassandra.primaryCashdeskId", cashdesksett.getPrimaryCashdeskId().toString());
					editor.putBoolean("kassandra.autostartSynchroService", true);
					editor.putBoolean("kassandra.demoMode", false);
	                editor.commit();
	
	                appendLog(getMyActivity().getString(R.string.settings_stored));
	                appendLog(getMyActivity().getString(R.string.checking_bills_of_the_device));
	
	                // check of open bills
	                OpenedBillProvider provider = OpenedBillProvider.getInstance(getMyActivity());
	                // delete all open bills on client
	                provider.deleteAllExistBills();
	                // get open bills list of the device from server
	                BillsRemote billsRemote = new BillsRemote(getMyActivity());
	                BillsRequest billsRequest = new BillsRequest();
	                billsRequest.setPrimaryCashdeskId(cashdesksett.getPrimaryCashdeskId());
	
	                // Local open bills were already deleted above, so afterwards only the server's
	                // list remains locally. A null response is treated as no bills, and activation
	                // continues.
	                BillsResponse billsResponse = billsRemote.getMyBillsFromServer(billsRequest);
	                if (billsResponse != null) {
	                	// if return message is empty there is no error
                        if ((billsResponse.getReturnMessage() == null) && (billsResponse.getListOpenedBill().size() > 0)) {
                   			// Bills are stored only when the response carries no return message
                   			// and at least one bill; each is marked synchronized first.
                   			for (OpenedBill ob : billsResponse.getListOpenedBill()) {
                   				// every open bill store in local db
                   				ob.setSynchronizedBill(true);
                   				provider.storeOpenedBill(ob, false);
                   			}
                   		}
                   		// if return object contains returnMessage it indicates an error
                        if (billsResponse.getReturnMessage() != null) {
                       		// A return message signals a server error: it is shown in the log and
                       		// thrown so the catch block reports the failure.
                       		appendLog(billsResponse.getReturnMessage().getMessage());
                       		throw new Exception(billsResponse.getReturnMessage().getMessage());
                        }
	                }
                    
                    appendLog(getMyActivity().getString(R.string.checking_bills_is_done));
	                
					((KassandraApp) getMyActivity().getApplication()).startSynchroServiceIfNeeded();
		            appendLog(getMyActivity().getString(R.string.synchronization_service_is_running));
	
					// Set before next() is posted, so from here on onCanLeave no longer blocks
					// forward moves.
					flagFinished = true;
		            appendLog(getMyActivity().getString(R.string.successful_activation));
	
					getMyActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getMyActivity().next();
						}
					});
				} catch (final Exception ex) {
		            logger.error(ex.getMessage(), ex);
		            // Cleared so the next forward move makes onCanLeave run finishActivation again
		            // from the start, rewriting settings and bills.
		            flagWasFinishExecuted = false;
		            getMyActivity().runOnUiThread(new Runnable() {
		                @Override
		                public void run() {
		                    DialogUtils.prepareWarningDialog(getMyActivity(), getMyActivity().getString(R.string.unsuccessful_activation) + " " + ex.getMessage()).show();
		                }
		            });
		        }
				return null;
			}
			@Override
			protected void onPostExecute(Object result) {
				// Runs on the UI thread after both success and failure, because doInBackground
				// catches every Exception itself.
				hideProgress();
			}
		};
		
		task.execute();
	}
	
	private void doSynchronization() {
		// Cleared first so onCanLeave blocks forward moves while this run is in progress or if it
		// fails.
		flagSynchronized = false;
		
		AsyncTask task = new AsyncTask() {
			@Override
			protected void onPreExecute() {
				appendLog(getMyActivity().getString(R.string.start_synchro_needed_data));
				showProgress(getMyActivity().getString(R.string.synchro_needed_data));
			}

			@Override
			protected Object doInBackground(Object... params) {
				try {
					// Both remotes are pointed at the host, port and encryption entered in the
					// wizard, because preferences hold those values only after finishActivation
					// stores them.
					SynchronizeHelper synHlp = new SynchronizeHelper(getMyActivity());
					 // change url to synchronize server instead server setted in preferenes
					synHlp.getBaseListsRemote().getRemote().setUrlThis(
							getMyActivity().getConnectionSettings().getHostname(), 
							getMyActivity().getConnectionSettings().getPort(), 
							getMyActivity().getConnectionSettings().isEncrypted());
					synHlp.getSettingsRemote().getRemote().setUrlThis(
							getMyActivity().getConnectionSettings().getHostname(), 
							getMyActivity().getConnectionSettings().getPort(), 
							getMyActivity().getConnectionSettings().isEncrypted());
					// Forwards each progress message from the helper to the on-screen log.
					SynchronizeHelper.InfoHelper info = new SynchronizeHelper.InfoHelper() {
						@Override
						public void message(String msg) {
							appendLog(msg);
						}
					};
					synHlp.synchronizeAllForActivationWizard(info);
					appendLog(getMyActivity().getString(R.string.successful_completion_of_synchronization));
					flagSynchronized = true;
				} catch (Throwable th) {
					// Throwable is caught so any failure leaves flagSynchronized false and shows a
					// warning; the message is appended directly after the failure text.
					appendLog(getMyActivity().getString(R.string.synchronization_failure) + th.getMessage());
					logger.error(th.getMessage(), th);
					getMyActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtils.prepareWarningDialog(getContext(), R.string.could_not_synchronize_all_needed_data).show();
						}
					});
				}
				return null;
			}
			@Override
			protected void onPostExecute(Object result) {
				hideProgress();
			}
		};

		task.execute();
	}
	
	@Override
	public String getLayoutKey() {
		// Used as the key under which the activity tracks this step's progress indicator.
		return getClass().getSimpleName();
	}
}
