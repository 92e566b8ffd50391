/*
 * Shows external messages stored in the database as rows with an optional date, a title and a
 * subtitle. The list stays empty until refreshData reloads it from the provider and notifies the
 * view. When a refresh finds no messages, it broadcasts an action that asks the receiver to hide
 * the messages button.
 */
package sk.zalriro.kassandra.view.component;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import sk.zalriro.kassandra.KassandraConsts;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.ExternalMessage;
import sk.zalriro.kassandra.provider.ExternalMessageProdider;
import sk.zalriro.kassandra.util.DatabaseHelper;

/**
 * Adapter pre list externych sprav.
 */
public class ExternalMessageAdapter extends BaseAdapter {
	
	/** zoznam objektov v poradi ako idu do listu. */
	private List<ExternalMessage> list = new LinkedList<ExternalMessage>();
	
	/** kontext. */
	private Context context;

	/**
	 * konstruktor adaptera.
	 * @param cntxt application context
	 */
	public ExternalMessageAdapter(Context cntxt) {
		this.context = cntxt;
	}

	@Override
	public int getCount() {
		// Zero until refreshData has loaded the messages.
		return list.size();
	}

	@Override
	public ExternalMessage getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the message's database id.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Recycled rows are reused, so visibility and all texts are set on every bind.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_external_message_item, null, false);
        }

        ExternalMessage em = getItem(position);
        view.setTag(em);
        
        TextView txtDatetime = (TextView) view.findViewById(R.id.textViewExternalMessageDatetime);
        // The date line is hidden for messages without a creation time; both branches set
        // visibility so a recycled row does not keep the previous state.
        if(em.getCreated() != null){
        	txtDatetime.setVisibility(View.VISIBLE);
        	txtDatetime.setText(KassandraConsts.DATETIME_FORMAT.format(em.getCreated()));
        }
        else{
        	txtDatetime.setVisibility(View.GONE);
        }
        TextView txtTitle = (TextView) view.findViewById(R.id.textViewExternalMessageTitle);
        txtTitle.setText(em.getTitle());
        TextView txtSubtitle = (TextView) view.findViewById(R.id.textViewExternalMessageSubtitle);
        txtSubtitle.setText(em.getSubtitle());

        return view;
	}
	
	/**
	 * Metoda, ktora vytiahne zoznam sprav z provider-a a dat ich do zoznamu.
	 */
	public void refreshData(){
		// Cleared first so that repeated refreshes replace the rows instead of adding duplicates.
		list.clear();
        DatabaseHelper dh = new DatabaseHelper(context);
        SQLiteDatabase db = dh.getReadableDatabase();
        try{
            ExternalMessageProdider provider = new ExternalMessageProdider(db);
            list.addAll(provider.list());
        }
        finally {
            // The database is closed even when listing throws; the exception then propagates
            // without the view being notified.
            if(db != null){
                db.close();
            }
        }
        // Notifies the list after the new content is in place, so the view redraws from the new
        // data.
        this.notifyDataSetChanged();
        // The hide broadcast is sent only for an empty result; a non-empty result sends nothing.
        if(list.size() == 0) {
            // ziadne spravy - skrytie tlacidla sprav
            Intent intent = new Intent("sk.zalriro.kassandra.KassandraExternalMessagesReceiver.ACTION_HIDE_MESSAGES_BUTTON");
            context.sendBroadcast(intent);
        }
	}
}
