/*
 * Supplies table buttons to a grid. Each button shows the table's trimmed name, its number, or
 * "?", with black text for tables the database lists as active and white text otherwise. A tap
 * hands the table to a registered listener and then posts an optional follow-up action. The
 * active-table set is read once in the constructor, and setData replaces and sorts the table list.
 */
package sk.zalriro.kassandra.view.component;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.TableOnArea;
import sk.zalriro.kassandra.provider.AreaAndTableProvider;
import sk.zalriro.kassandra.util.DatabaseHelper;
import sk.zalriro.kassandra.util.TableOrderComparator;

public class TableAdapter extends BaseAdapter {
	private Context context;
	private List<TableOnArea> data = new LinkedList<TableOnArea>();
	/** Zoznam aktivnych stolov. */
	private Set<Long> activeTables;
	/**
	 * The listener and the follow-up action are written together in setTableListener and read
	 * together in the click handler, both under synobj1, so a tap never sees one without the
	 * other.
	 */
	private TableListener listener = null;
	private Runnable postEventAction;
	/** Synkronizacny objekt. */
	private volatile Object synobj1 = new Object();

	public TableAdapter(Context context) {
		this.context = context;
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			AreaAndTableProvider provider = new AreaAndTableProvider(db);
			// Read once, so later database changes to active tables are not shown until a new
			// adapter is built.
			activeTables = new LinkedHashSet<Long>(provider.listActivteTablesOnAreaAll());
		} finally {
			dbHelper.close();
		}
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data != null && data.size() != 0 ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		TableOnArea table = (TableOnArea) getItem(position);
		return table != null ? table.getId().longValue() : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.layout_table_on_area_item, null, false);
		}
		final TableOnArea item = (TableOnArea) getItem(position);
		view.setTag(item);
		Button btnTable=(Button) view.findViewById(R.id.buttonTableOnAreaItem);
		String text;
		// A name wins over the number, and with neither set the button shows "?".
		if (item.getTableName()!=null) {
			text=item.getTableName().trim();
		}
		else if (item.getTableNumber()!=null) {
			text=item.getTableNumber().toString();
		}
		else {
			text="?";
		}
		btnTable.setText(text);
		btnTable.setTextColor(activeTables.contains(item.getId())?Color.BLACK:Color.WHITE);
		btnTable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				synchronized (synobj1) {
					if (listener!=null) {
						listener.tableEvent(item);
						// The follow-up action runs only when a listener is set. It is posted
						// rather than run directly, so it executes after the listener call and the
						// click handling have returned.
						if (postEventAction!=null) {
							new Handler().post(postEventAction);
						}						
					}
				}
			}
		});
		return view;
	}

	public void setData(List<TableOnArea> data) {
		// The list passed in is sorted in place, so the caller's own list is reordered as well.
		this.data = data;
		Collections.sort(this.data, new TableOrderComparator());
		notifyDataSetChanged();
	}

	public void setTableListener(TableListener listener, Runnable postEventAction) {
		synchronized (synobj1) {
			this.listener = listener;
			this.postEventAction=postEventAction;
		}
	}

	public interface TableListener {
		void tableEvent(TableOnArea table);
	}

}
