/*
 * Shows the activation wizard step where the user picks which cashdesks this device gets and which
 * one is primary, backed by a CashdeskListAdapter bound in onActivityCreated. Each time the step
 * is shown, reloadCashdesks downloads the list on a background task and refills the adapter on the
 * UI thread. Leaving forward goes through onCanLeave, which builds the selection from the adapter
 * and starts assignCashdesks. On success, assignCashdesks stores the selection on the activity,
 * sets flagCanContinue and calls next(), so a repeated onCanLeave with the same selection returns
 * true.
 */
package sk.zalriro.kassandra.view.activationwizard;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.ListView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.ActivationWizardCashdesks;
import sk.zalriro.kassandra.model.ReturnMessage;
import sk.zalriro.kassandra.remote.ActivationWizardRemote;
import sk.zalriro.kassandra.util.DialogUtils;
import sk.zalriro.kassandra.view.activationwizard.base.ActivationWizardRelativeLayout;
import sk.zalriro.kassandra.view.activationwizard.component.CashdeskListAdapter;

/**
 * Activation wizard activity -> selection of cashdesks
 */
public class CashdesksSelectionLayout extends ActivationWizardRelativeLayout {

	/**
	 * Instance of logger
	 */
	protected Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Reference of cashdesks adapter
	 */
	private CashdeskListAdapter adapter;
	
	/**
	 * Reference of list view
	 */
	private ListView listView;
	
	/**
	 * If continue is done yet
	 */
	private boolean flagCanContinue = false;
	
	/**
	 * Standard constructor
	 * @param context
	 * @param attrs
	 */
	public CashdesksSelectionLayout(final Context context, final AttributeSet attrs) {
		
		super(context, attrs);
		
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Must run before onShow or onCanLeave, which both dereference adapter.
		this.listView = (ListView) findViewById(R.id.listViewActWizCashdesksSelection);
		this.adapter = new CashdeskListAdapter(this.getMyActivity());
		this.listView.setAdapter(adapter);
		
	}
	
	@Override
	public void onShow(final ActivationWizardRelativeLayout from){
		// Posting to the UI thread keeps the AsyncTask creation and its onPreExecute progress
		// dialog on the main thread.
		this.getMyActivity().runOnUiThread(new Runnable(){
			@Override
			public void run(){
				CashdesksSelectionLayout.this.reloadCashdesks();
			}
		});
	}

	@Override
	public boolean onCanLeave(final Action action, final ActivationWizardRelativeLayout to) {
		
		// Going back never needs a server call, so it is always allowed.
		if(action.equals(Action.PREVIOUS))
			return true;
		
		else{
			
			ActivationWizardActivity.CashdeskSelectionSettings settings = new ActivationWizardActivity.CashdeskSelectionSettings();
			for(final ActivationWizardCashdesks.CashdeskForSelection cfs : this.adapter.getData()){
				if(cfs.isSelected())
					settings.getCashdeskIds().add(cfs.getId());
				// The primary id is taken from the first cashdesk flagged primary, whether or not
				// it is also selected.
				if(cfs.isPrimary() && (settings.getPrimaryCashdeskId() == null))
					settings.setPrimaryCashdeskId(cfs.getId());
			}
			
			// With nothing selected or no primary, the step blocks without contacting the server.
			if((settings.getPrimaryCashdeskId() == null) || (settings.getCashdeskIds().size() == 0))
				return false;
			
			final ActivationWizardActivity.CashdeskSelectionSettings pushedSettings = this.getMyActivity().getCashdeskSelectionSettings();
			// Passes only after a successful assignment whose stored selection has the same
			// primary and the same ids in the same order; e.g. a selection [3,5] with primary 5
			// passes once [3,5]/5 has been stored and flagCanContinue is true.
			if(this.flagCanContinue && (pushedSettings != null) &&
					(settings.getPrimaryCashdeskId() != null) && 
					(pushedSettings.getPrimaryCashdeskId() != null) && 
					settings.getPrimaryCashdeskId().equals(pushedSettings.getPrimaryCashdeskId()) &&
					(settings.getCashdeskIds().size() == pushedSettings.getCashdeskIds().size())){
				
				// The comparison is by position, so the same ids in another order return false
				// here without a new assignment.
				for(int c = 0 ; c < settings.getCashdeskIds().size() ; c++){
					if(!settings.getCashdeskIds().get(c).equals(pushedSettings.getCashdeskIds().get(c)))
						return false;
				}
				
				return true;
				
			}
			
			else if((settings.getPrimaryCashdeskId() != null) && (settings.getCashdeskIds().size() > 0))
				this.assignCashdesks(settings);

			// Forward navigation is refused for now; the successful background assignment triggers
			// next() later.
			return false;
			
		}
		
	}
	
	private void assignCashdesks(final ActivationWizardActivity.CashdeskSelectionSettings settings){
		
		final ActivationWizardActivity awa = this.getMyActivity();
		// Cleared first so a leave attempt during or after a failed request cannot reuse an
		// earlier success.
		this.flagCanContinue = false;
		new AsyncTask<Object, Object, Object>(){

			@Override
			protected void onPreExecute(){
				CashdesksSelectionLayout.this.showProgress(R.string.assigning_cashdesks_for_device);
			}
			
			@Override
			protected Object doInBackground(final Object... arg0) {
				
				try{
					
					final ActivationWizardActivity.AdminAccountSettings sett = awa.getAdminAccountSettings();
					final ActivationWizardRemote remote = new ActivationWizardRemote(awa);
					// The endpoint comes from the connection settings and the credentials from the
					// admin account settings entered in earlier wizard steps.
					remote.getRemote().setUrlThis(awa.getConnectionSettings().getHostname(), awa.getConnectionSettings().getPort(), awa.getConnectionSettings().isEncrypted());
					final ReturnMessage rm = remote.assignCashdesksForDevice(sett.getUserName(), sett.getPassword(), settings.getCashdeskIds());
					
					// A non-null ReturnMessage is treated as the server rejecting the assignment
					// and is shown to the user; null means success.
					if(rm != null){
						awa.runOnUiThread(new Runnable(){	
							public void run(){
								DialogUtils.showDialogForReturnMessage(CashdesksSelectionLayout.this.getContext(), rm);
							}
						});
					}
					
					else{
						// The stored selection is what onCanLeave later compares against, so it
						// must be saved before next() runs.
						awa.setCashdeskSelectionSettings(settings);
						CashdesksSelectionLayout.this.flagCanContinue = true;
						awa.runOnUiThread(new Runnable(){	
							public void run(){
								CashdesksSelectionLayout.this.getMyActivity().next();
							}
						});
					}
					
				}catch(Exception ex){
					// Any failure, including network errors, is logged and reported with a generic
					// warning; flagCanContinue stays false.
					CashdesksSelectionLayout.this.logger.error(ex.getMessage(), ex);
					awa.runOnUiThread(new Runnable(){
						public void run(){
							DialogUtils.prepareWarningDialog(CashdesksSelectionLayout.this.getContext(), R.string.could_not_assign_cashdesks_for_device).show();
						}
					});
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(final Object result){
				// Runs after both success and failure, so the progress indicator is always
				// dismissed.
				CashdesksSelectionLayout.this.hideProgress();
			}
			
		}.execute();
		
	}
	
	/**
	 * Reload cashdesks from remote
	 */
	private void reloadCashdesks(){
		
		final ActivationWizardActivity awa = this.getMyActivity();
		new AsyncTask<Object, Object, Object>(){

			@Override
			protected void onPreExecute(){
				CashdesksSelectionLayout.this.showProgress(R.string.download_cashdesk_list);
			}
			
			@Override
			protected Object doInBackground(final Object... arg0) {
				
				try{
					
					final ActivationWizardActivity.AdminAccountSettings sett = awa.getAdminAccountSettings();
					final ActivationWizardRemote remote = new ActivationWizardRemote(awa);
					remote.getRemote().setUrlThis(awa.getConnectionSettings().getHostname(), awa.getConnectionSettings().getPort(), awa.getConnectionSettings().isEncrypted());
					final ActivationWizardCashdesks awc = remote.getCashdesksForDevice(sett.getUserName(), sett.getPassword());

					if(awc.getReturnMessage() == null){
						awa.runOnUiThread(new Runnable(){	
							public void run(){
								
								// The adapter list is replaced only on the UI thread, right before
								// notifyDataSetChanged, so the ListView never sees a half-updated
								// list.
								CashdesksSelectionLayout.this.adapter.getData().clear();
								CashdesksSelectionLayout.this.adapter.getData().addAll(awc.getCashdesks());
								final ActivationWizardActivity.CashdeskSelectionSettings sett = CashdesksSelectionLayout.this.getMyActivity().getCashdeskSelectionSettings();
								// Restores the primary mark from the stored selection: with stored
								// primary 5, only cashdesk 5 keeps primary and only if it came
								// back selected; every other cashdesk is unmarked.
								if(sett != null){
									for(final ActivationWizardCashdesks.CashdeskForSelection cfs : CashdesksSelectionLayout.this.adapter.getData())
										cfs.setPrimary(cfs.isSelected() && cfs.getId().equals(sett.getPrimaryCashdeskId()));
								}
								CashdesksSelectionLayout.this.adapter.notifyDataSetChanged();
								
							}
						});
					}
					
					else{
						awa.runOnUiThread(new Runnable(){	
							public void run(){
								// A non-null ReturnMessage leaves the current list untouched and
								// shows the server's message instead.
								DialogUtils.showDialogForReturnMessage(CashdesksSelectionLayout.this.getContext(), awc.getReturnMessage());
							}
						});
					}
					
				}catch(Exception ex){
					CashdesksSelectionLayout.this.logger.error(ex.getMessage(), ex);
					awa.runOnUiThread(new Runnable(){
						public void run(){
							DialogUtils.prepareWarningDialog(CashdesksSelectionLayout.this.getContext(), R.string.could_not_download_cashdesk_list).show();
						}
					});
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(final Object result){
				CashdesksSelectionLayout.this.hideProgress();
			}
			
		}.execute();
		
	}
	
	@Override
	public String getLayoutKey() {
		// The key is the simple class name, here "CashdesksSelectionLayout".
		return this.getClass().getSimpleName();
	}

}
