/*
 * Downloads the signed-in user's opened bills from the server and replaces the local copy with
 * them. Before anything happens, the user must be signed in, a primary cashdesk must be set in the
 * preferences, and the user must confirm. If local bills are not yet synchronized, a second
 * confirmation is asked. The network call runs in an AsyncTask while a progress dialog is shown.
 * Every dialog, toast and adapter refresh goes back through one Handler created by the caller.
 */
package sk.zalriro.kassandra.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.BillsRequest;
import sk.zalriro.kassandra.model.BillsResponse;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.provider.OpenedBillProvider;
import sk.zalriro.kassandra.remote.BillsRemote;
import sk.zalriro.kassandra.view.component.OpenedBillsAdapter;

public class BillUtils {

	public static void downloadBills(final Context context, final OpenedBillsAdapter adapter) {
		
		// new Handler() binds to the calling thread's Looper, so downloadBills must run on a
		// thread that has one, normally the UI thread. Every later dialog, toast and list refresh
		// is posted here.
		final Handler handler = new Handler();
		// Captured as final so the background request can send it as the signed user id.
		final Long signedUserId = KassandraApp.getInstance().getSignedUser().getId();
		
		if (signedUserId==null) {
			handler.post(new Runnable() {
				
				public void run() {
					DialogUtils.prepareWarningDialog(context, R.string.user_must_be_logged_in).show();
				}
			});
			return;
		}
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// The id is stored as a String and parsed with Long.valueOf inside doInBackground. A
		// non-numeric value such as "abc" throws NumberFormatException there, which the catch
		// turns into an error dialog.
		final String sPrimaryCashdeskId = pref.getString("kassandra.primaryCashdeskId", null);
		
		if (sPrimaryCashdeskId==null) {
			handler.post(new Runnable() {
				
				public void run() {
					DialogUtils.prepareWarningDialog(context, R.string.there_is_not_defined_primary_cashdesk).show();
				}
			});
			return;
		}
		
		handler.post(new Runnable() {
			
			protected Logger logger = LoggerFactory.getLogger(getClass());
			
			public void run() {
				// First confirmation; the negative button below only closes the dialog.
				DialogUtils.prepareQuestionDialog(context, R.string.action_opened_bills_download_bills_question, new OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						handler.post(new Runnable() {
							
							public void run() {
								final OpenedBillProvider provider = OpenedBillProvider.getInstance(context);
								// A nonzero counter means local bills exist that the
								// delete-and-replace below would discard, so the user confirms a
								// second time. With zero the download starts directly.
								if (provider.getUnsynchrozedBillsCounter()!=0) {
									DialogUtils.prepareQuestionDialog(context, R.string.action_opened_bills_download_bills_question1, new OnClickListener() {
										
										public void onClick(DialogInterface dialog, int which) {
											handler.post(new Runnable() {
												
												public void run() {
													downloadMyBillsFromServer();
												}
											});
										}
									}, new OnClickListener() {
										
										public void onClick(DialogInterface dialog, int which) {
											// nothing too
										}
									}).show();
								} else {
									downloadMyBillsFromServer();
								}
							}

							// Called from doInBackground. It posts refreshData(null) to the
							// handler so the adapter is updated on the handler's thread. It does
							// nothing when no adapter was passed.
							private void refreshBillList() {
								if (adapter!=null) {
									handler.post(new Runnable() {
										
										public void run() {
											
											adapter.refreshData(null);
											
										}
									});
								}
							}

							private void downloadMyBillsFromServer() {
								// The progress dialog is dismissed in onPostExecute on every path,
								// because doInBackground catches every exception and always
								// returns.
								AsyncTask asyncTask = new AsyncTask() {
									
								     private ProgressDialog pd;
								            
								        protected void onPreExecute() {
								            pd = new ProgressDialog(context);
								            pd.setTitle(null);
								            pd.setMessage(context.getText(R.string.communication));
								            // Not cancelable, so the user cannot dismiss it while
								            // the request is running.
								            pd.setCancelable(false);
								            pd.setIndeterminate(true);
								            pd.show();
								        }
									
									@Override
									protected Object doInBackground(Object... params) {
										try {
											OpenedBillProvider provider = OpenedBillProvider.getInstance(context);
											BillsRemote billsRemote = new BillsRemote(context);
											final BillsRequest billsRequest = new BillsRequest();
											billsRequest.setSignedUserId(signedUserId);
											billsRequest.setPrimaryCashdeskId(Long.valueOf(sPrimaryCashdeskId));
											// A null response falls through every branch, so no
											// local change, toast or dialog follows.
											final BillsResponse billsResponse = billsRemote.getMyBillsFromServer(billsRequest);
											if (billsResponse!=null) {
												// The server returned no error and no bills, so all
												// local opened bills are deleted and the user is
												// told the list is empty.
												if (billsResponse.getReturnMessage()==null && billsResponse.getListOpenedBill().size()==0) {
													provider.deleteAllExistBills();
													handler.post(new Runnable() {
														
														public void run() {
															Toast.makeText(context, R.string.opened_bills_download_bills_emptylist, Toast.LENGTH_SHORT).show();
														}
													});
													refreshBillList();
												} else if (billsResponse.getReturnMessage()==null && billsResponse.getListOpenedBill().size()!=0) {
													// The local set is replaced by the server's list.
													// Everything is deleted first, then each received
													// bill is flagged as synchronized before it is
													// stored.
													provider.deleteAllExistBills();
													for (OpenedBill ob : billsResponse.getListOpenedBill()) {
														ob.setSynchronizedBill(true);
														provider.storeOpenedBill(ob, false);
													}
													refreshBillList();
												}
												// Checked separately from the list branches. When a
												// return message is present, the local bills stay
												// untouched and only its text is shown.
												if (billsResponse.getReturnMessage()!=null) {
													handler.post(new Runnable() {
														
														public void run() {
															DialogUtils.prepareErrorDialog(context, billsResponse.getReturnMessage().getMessage().toString()).show();
														}
													});
												}
												// Posted for every non-null response, including
												// error ones, and queued after any toast or dialog
												// posted above.
												handler.post(new Runnable() {
													
													public void run() {
														Toast.makeText(context, R.string.opened_bills_refresh, Toast.LENGTH_SHORT).show();
													}
												});
											}
										} catch (final Exception ex) {
											// logger is the field of the enclosing Runnable,
											// shared by every nested class.
											logger.error(ex.getMessage(), ex);
											handler.post(new Runnable() {
												
												public void run() {
													DialogUtils.prepareErrorDialog(context, ex.getMessage()).show();
												}
											});
										}
										// The AsyncTask result is not used; onPostExecute only
										// dismisses the dialog.
										return null;
									}
									
								     @Override
								     protected void onPostExecute(Object result) {
								            if (pd!=null) {
								                pd.dismiss();
								            }
								     }

								     
								};
								asyncTask.execute();
							}
						});
					}
				}, new OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						// nothing too
					}
				}).show();
			}
		});
	}
}
