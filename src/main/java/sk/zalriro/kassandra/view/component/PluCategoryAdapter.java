/*
 * Feeds a list of PLU categories to a list view, showing each category's name, short name and a
 * color strip. The color is stored as a hex string without the leading "#", which is added before
 * parsing. A missing color falls back to a fixed default.
 */
package sk.zalriro.kassandra.view.component;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.PluCategory;

public class PluCategoryAdapter extends BaseAdapter {
	private List<PluCategory> list = new LinkedList<PluCategory>();

	private Context context;

	public PluCategoryAdapter(Context context, List<PluCategory> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the category's own id rather than its position.
		return list != null ? list.get(position).getId() : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inf.inflate(R.layout.layout_plu_category_item, null, false);
		}

		PluCategory item = (PluCategory) getItem(position);
		view.setTag(item);

		View colorView = view.findViewById(R.id.textViewPluCategoryColor);
		// Color.parseColor needs a "#"-prefixed string of six or eight hex digits, so a stored
		// value such as "FF0000" becomes "#FF0000". A malformed value throws
		// IllegalArgumentException.
		if  (item.getBackgroundColor() != null &&  !item.getBackgroundColor().equals("94B6D8")) {
			colorView.setBackgroundColor(Color.parseColor("#"+item.getBackgroundColor()));
		} else {
			colorView.setBackgroundColor(Color.parseColor("#94B6D8"));
		}

		TextView txtName = (TextView) view.findViewById(R.id.textViewPluCategoryItemName);
		txtName.setText(item.getName());

		TextView txtShortName = (TextView) view.findViewById(R.id.textViewPluCategoryItemShortName);
		txtShortName.setText(item.getShortName());


		return view;
	}

	public void setList(List<PluCategory> list) {
		// Setting a new list redraws the view at once.
		this.list = list;
		notifyDataSetChanged();
	}

	public List<PluCategory> getList() {
		return list;
	}

}
