/*
 * Runs a Runnable away from the main thread through an AsyncTask, and one variant also shows a
 * non-cancelable indeterminate progress dialog until the work ends. In both variants
 * doInBackground starts a new thread for the Runnable and waits on it with join, so the task
 * finishes only when the Runnable returns; an interruption is logged and the task then finishes at
 * once.
 */
package sk.zalriro.kassandra.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.WindowManager;

import org.slf4j.LoggerFactory;

public class AsyncUtils {

	public static void executeAsyncTask(final Context context, final CharSequence desc, final Runnable forExec) {
		AsyncTask asyncTask = new AsyncTask() {
					
			private ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(context);
				// TYPE_SYSTEM_ALERT lets the dialog show above other windows and requires the
				// matching system alert window permission.
				pd.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				pd.setTitle(null);
				pd.setMessage(desc);
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected Object doInBackground(Object... params) {
				Thread th = new Thread(forExec);
				th.start();
				
				try {
					th.join();
				} catch(InterruptedException ex) {
					LoggerFactory.getLogger(AsyncUtils.class).error(ex.getMessage(), ex);
				}
				
				return null;
			}	
			
			@Override
			protected void onPostExecute(Object result) {
				if(pd != null) {
					pd.dismiss();
					pd = null;
				}
			}
		};
		asyncTask.execute();
	}		
					
	public static void executeAsyncTask(final Activity context, final Runnable forExec) {
		AsyncTask asyncTask = new AsyncTask() {
		
			@Override
			protected Object doInBackground(Object... params) {
				Thread th = new Thread(forExec);
				th.start();
				
				try {
					th.join();
				} catch(InterruptedException ex) {
					LoggerFactory.getLogger(AsyncUtils.class).error(ex.getMessage(), ex);
				}
				
				return null;
			}
		};
		
		asyncTask.execute();
	}
}
