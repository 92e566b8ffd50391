/*
 * Shows one external message in a dialog and deletes it from the database right after it is
 * constructed, then calls onExternalMessageDeleted. The window type is set to a system alert, so
 * the dialog can be shown without an activity, for example from a receiver. The deletion is posted
 * through a Handler tied to the constructing thread's Looper, so that thread must have one. The
 * deletion runs after the constructor returns, whether or not the user reads the message. Any
 * failure during deletion is logged, not thrown.
 */
package sk.zalriro.kassandra.view.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.KassandraConsts;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.ExternalMessage;
import sk.zalriro.kassandra.provider.ExternalMessageProdider;
import sk.zalriro.kassandra.util.DatabaseHelper;

/**
 * Dialog, ktory zobrazi obsah {@link ExternalMessage} a vymaze ju z databazy.
 *
 */
public abstract class ExternalMessageDialog extends AlertDialog {
	
	/** logger. */
    protected Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * konstruktor dialogu.
	 * @param context
	 * 			aplikacny kontext
	 * @param externalMessage
	 * 			zobrazovana sprava
	 */
	public ExternalMessageDialog(final Context context, final ExternalMessage externalMessage) {
		super(context);

        //nastavime talky window aby slo volat dialog priamo z bacground prijmaca
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        
        setTitle(R.string.message);
		
        // Back or a touch outside the dialog closes it without using the button.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_external_message, null, false);
        setView(view);
        
        TextView txtDatetime = (TextView) view.findViewById(R.id.textViewDialogExternalMessageDatetime);
        if(externalMessage.getCreated() != null){
        	txtDatetime.setVisibility(View.VISIBLE);
        	txtDatetime.setText(KassandraConsts.DATETIME_FORMAT.format(externalMessage.getCreated()));
        }
        else{
        	txtDatetime.setVisibility(View.GONE);
        }
        
        TextView txtTitle = (TextView) view.findViewById(R.id.textViewDialogExternalMessageTitle);
        txtTitle.setText(externalMessage.getTitle());
        
        TextView txtSubtitle = (TextView) view.findViewById(R.id.textViewDialogExternalMessageSubtitle);
        txtSubtitle.setText(externalMessage.getSubtitle());
        
        TextView txtMessage = (TextView) view.findViewById(R.id.textViewDialogExternalMessageText);
        txtMessage.setText(externalMessage.getMessage());
        
        // The button label comes from the application instance rather than from the given context.
        setButton(AlertDialog.BUTTON_POSITIVE, KassandraApp.getInstance().getString(R.string.close), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				dismiss();
			}
		});
        
        // zmazanie spravy z databazy sa vykona cez Handler.post
        new Handler().post(new Runnable() {
			// Runs later on the constructing thread's Looper, not inside the constructor.
			@Override
			public void run() {
				// Catching Throwable keeps a failed deletion from propagating through the Looper;
				// the failure is only logged.
				try{
					DatabaseHelper dh = new DatabaseHelper(context);
	        		SQLiteDatabase db = dh.getWritableDatabase();
	        		try{
	        		    ExternalMessageProdider provider = new ExternalMessageProdider(db);
	        		    provider.remove(externalMessage.getId());
	        		    // Called only after remove returns, and before the database is closed; if
	        		    // remove throws, the callback is skipped.
	        		    onExternalMessageDeleted(externalMessage);
	        		}
	        		finally {
	        		    // The database is closed whether the removal and callback succeed or
	        		    // throw.
	        		    if(db != null){
	        		        db.close();
	        		    }
	        		}
				}
				catch(Throwable t){
					logger.warn(t.getMessage(), t);
				}
			}
		});
	}

	/**
	 * metoda ktora je volana po zmazani spravy z databazy.
	 * @param externalMessage
	 * 			zmazana sprava
	 */
	public abstract void onExternalMessageDeleted(ExternalMessage externalMessage);
}
