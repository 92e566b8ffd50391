/*
 * Lets the user edit the course fire note of an opened bill and send it to the server together
 * with the user id and course. OK copies the edit text into the bill and sends it on an AsyncTask
 * behind a non-cancelable progress dialog. The server's reply decides whether a warning is shown
 * or the note is cleared. The All button also saves the text first and then opens
 * NotesOptionsFireForCourseDialog, which appends predefined notes and reopens this dialog, so text
 * typed here is kept across that round trip.
 */
package sk.zalriro.kassandra.view.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.Course;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.ReturnMessage;
import sk.zalriro.kassandra.model.SynchroRequest;
import sk.zalriro.kassandra.remote.SynchroRemote;
import sk.zalriro.kassandra.util.DialogUtils;

public class OpenedBillFireNoteForCourseDialog extends AlertDialog {

	protected Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Used by the button handlers and the background task for strings, the progress dialog and
	 * runOnUiThread.
	 */
	private Activity activity;	

    public OpenedBillFireNoteForCourseDialog(
    		final Activity activity, 
    		final OpenedBill openedBill, 
    		final Long userId,
    		final Course course) {
    	    	    	
        super(activity);   
        
        this.activity = activity;
        
        setTitle(R.string.action_menu_opened_bill_title_fire_message_caption);
        
        LayoutInflater inflater =  (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_note, null, false);
        
        TextView txtDialogLabel = (TextView) view.findViewById(R.id.textViewDialogNote);
        
        // nastavit tento label
        txtDialogLabel.setText(R.string.dialog_fire_note_label);

        // The edit field is prefilled only when a note exists; a null note leaves the layout's
        // default content.
        if (openedBill.getFireNoteForCourse() != null) {
	        final EditText txtNote = (EditText) view.findViewById(R.id.editTextDialogNote);
	        txtNote.setText(openedBill.getFireNoteForCourse());    
	
	        // The selection is posted to the view's queue so that it runs after the text is set
	        // and the view is attached. Typing then replaces the whole prefilled note.
	        txtNote.post(new Runnable() {
	            @Override
	            public void run() {
	            	txtNote.selectAll(); //Select all text
	            }
	         });        

        }
        
        setView(view);
        
        setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {    
            	
            	EditText txtNote = (EditText) view.findViewById(R.id.editTextDialogNote);
            	
            	openedBill.setFireNoteForCourse(txtNote.getText().toString());
            	runOnlineFireNoteForCourse(openedBill);
            }

			private void runOnlineFireNoteForCourse(final OpenedBill ob) {
				
				android.os.AsyncTask asyncTask = new android.os.AsyncTask() {
					
					private ProgressDialog pd;
	              
		          @Override
		          protected void onPreExecute() {   
		        	  		        	  
		        	  // Created in onPreExecute, which runs on the UI thread. It is non-cancelable
		        	  // so the user cannot act while the request is running; onPostExecute
		        	  // dismisses it.
		        	  pd = new ProgressDialog(activity);
		        	  pd.setTitle(null);
		        	  pd.setMessage(activity.getText(R.string.communication));
		        	  pd.setCancelable(false);
		        	  pd.setIndeterminate(true);
		        	  
		        	  pd.show();		        	  
		          }
	
				@Override
				protected Object doInBackground(Object... objects) {
					
					try {
						
						SynchroRemote synchroRemote = new SynchroRemote(activity);
						SynchroRequest request = new SynchroRequest();
						request.setOpenedBill(openedBill);
						request.setUserId(userId)	;		
						request.setCourse(course);
						
						// This call runs on the worker thread, so every UI reaction below is
						// posted back with runOnUiThread.
						final ReturnMessage rm = synchroRemote.fireNote(request);
							
						activity.runOnUiThread(
								new Runnable() {
						        	
						            public void run() { 
						            	
										// A non-null ReturnMessage is shown as a warning, and the
										// note is left as entered. A null reply is treated as
										// success: the course note is cleared and a confirmation
										// toast appears.
										if (rm != null) {
											
											Dialog dialog = DialogUtils.prepareWarningDialog(activity, rm.getMessage());
											
										    dialog.show();
										    
										} else {
											
											openedBill.setFireNoteForCourse(null);
											
											// message
											Toast.makeText(activity, 								
													activity.getString(R.string.openedbill_fire_note_for_course_dialog_fire_note_was_sent)											
													, Toast.LENGTH_SHORT).show();
											
										}
						            	
						            }
								});					    
						
				    } catch (Exception ex) {
				    	// Any exception from building or sending the request is logged and
				    	// reported with a generic warning, and the note is left unchanged.
				    	logger.error(ex.getMessage(), ex);
				    	
						activity.runOnUiThread(
								new Runnable() {
						        	
						            public void run() { 
						            	
										Dialog dialog = DialogUtils.prepareWarningDialog(activity, R.string.opened_bill_item_fire_note_dialog_message_failed);
										
									    dialog.show();
						            	
						            }
								});				
				    }		
			    
					// The result is unused; onPostExecute only closes the progress dialog.
					return null;			
				}
				
				protected void onPostExecute(Object result) {
					if (pd != null) {
						pd.dismiss();
					}
				}
				
			};
			
	        asyncTask.execute();
			
			}        

        }); 

        setButton(AlertDialog.BUTTON_NEUTRAL, activity.getString(R.string.all), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

            	EditText txtNote = (EditText) view.findViewById(R.id.editTextDialogNote);
            	
            	openedBill.setFireNoteForCourse(txtNote.getText().toString());
            	
            	// toto len otvori dalsi dialog                    
				new NotesOptionsFireForCourseDialog(activity, openedBill, userId, course).show();
            	                
            }   

        }); 
        
        // Keeps the soft keyboard shown whenever the dialog window has focus, so the note can be
        // typed at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);            
        
    }
    
}
