/*
 * Shows the stored external messages in a list inside a dialog raised as a system alert window,
 * and opens a detail dialog for a tapped message. The list adapter is filled once after
 * construction and refilled whenever the detail dialog reports a deletion. When that refill leaves
 * no rows, the list dialog closes itself. The positive button, the back key and a touch outside
 * all dismiss it.
 */
package sk.zalriro.kassandra.view.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.ExternalMessage;

public class ExternalMessageListDialog extends AlertDialog {

	private ExternalMessageAdapter adapter;
	
	/**
	 * Lock shared by the deletion callbacks, so that a refresh and the empty-list check run as one
	 * step.
	 */
	private volatile Object synobj1 = new Object();
	
	public ExternalMessageListDialog(final Context context) {
		super(context);
		
		// The system alert window type lets the dialog appear above other applications' windows.
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		
		setTitle(R.string.messages);
		
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_external_message_list, null, false);
		setView(view);

		adapter = new ExternalMessageAdapter(context);
		
		ListView listView = (ListView) view.findViewById(R.id.listViewDialogExternalMessageList);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                // Each row view's tag is expected to carry its message; a row with no tag opens
                // nothing.
                ExternalMessage em = (ExternalMessage) v.getTag();
                if (em != null) {
                	new ExternalMessageDialog(context, em) {
                		@Override
                		public void onExternalMessageDeleted(ExternalMessage externalMessage) {
                			synchronized (ExternalMessageListDialog.this.synobj1) {
								ExternalMessageListDialog.this.adapter.refreshData();
								
								if (ExternalMessageListDialog.this.adapter.getCount() == 0)
									ExternalMessageListDialog.this.dismiss();
                			}
                		}
                	}.show();
                }
            }
	    });
		
		setButton(DialogInterface.BUTTON_POSITIVE, KassandraApp.getInstance().getString(R.string.close), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ExternalMessageListDialog.this.dismiss();
			}
		});
		
		// naplnenie
		new Handler().post(new Runnable() {
			public void run() {
				// Posted to the handler, so the first fill runs after the constructor returns, on
				// the thread that built the dialog.
				adapter.refreshData();
			}
		});
	}
}
