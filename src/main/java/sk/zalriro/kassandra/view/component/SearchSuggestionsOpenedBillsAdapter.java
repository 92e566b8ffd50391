/*
 * Feeds a search box with opened bills whose names contain the typed text. The first query loads
 * the bill headers into a cache. Every query builds a new in-memory cursor that filters that
 * cache, and the latest cursor is kept so a clicked position can be mapped back to a bill id.
 * resetCache makes the next query reload, and the preference about other users' bills is read only
 * when the adapter is created.
 */
package sk.zalriro.kassandra.view.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.widget.SimpleCursorAdapter;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.provider.OpenedBillProvider;
import sk.zalriro.kassandra.util.StringUtils;

/**
 * Adapter for suggesting OpenedBills by search keyword, derived from SimpleCursorAdapter.
 * 
 *
 */
public class SearchSuggestionsOpenedBillsAdapter extends SimpleCursorAdapter {

	private Context context;

	/**
	 * Column 0 is _ID, which cursor adapters require; column 1 carries the bill name.
	 */
	private static final String[] mFields = {
		BaseColumns._ID,
		"result"
	};
	
	/**
	 * Only the name column is bound, into the single text view of the platform list row layout.
	 */
	private static final String[] mVisible = {
		"result"
	};

	private static final int[] mViewIds = { 
		android.R.id.text1 
	};
	
	/**
	 * Loaded by the first query and reused by later ones until resetCache; null means not loaded
	 * yet.
	 */
	private List<OpenedBill> cache = null;
	/**
	 * Cursor of the most recent query; getOpenedBillId reads its row order.
	 */
	private SuggestionsCursor suggestionsCursor = null;
	
	private boolean showBillsOwnedByAnotherUser = false;
	
	private long signedUserId = -1;

	@SuppressLint("NewApi")
	public SearchSuggestionsOpenedBillsAdapter(Context context, long signedUserId) {
		super(context, android.R.layout.simple_list_item_1, null, mVisible, mViewIds, 0);
		this.context = context;
		this.signedUserId = signedUserId;
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		showBillsOwnedByAnotherUser = pref.getBoolean("kassandra.showBillsOwnedByAnotherUser", true);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		if (cache == null) {
			// The signed user's bills, and those of other users unless they are hidden.
			cache = OpenedBillProvider.getInstance(context).listOpenedBillOnlyHeaders(null, null, signedUserId, !showBillsOwnedByAnotherUser, null);
		}

		// Each call gets a new cursor, so every query filters the same cached list from scratch.
		suggestionsCursor = new SuggestionsCursor(constraint);
		return suggestionsCursor;
	}
	
	/**
	 * Resets cache of opened bills, if you want to invalidate all its content, e.g. after changing db.
	 */
	public void resetCache() {
		cache = null;
	}
	
	/**
	 * Gets id of OpenedBill at position.
	 * @param position
	 * @return Id of OpenedBill on position, or -1, if OpenedBill cannot be found.
	 */
	public long getOpenedBillId(int position) {
		// Before any query there is no cursor and -1 is returned. Positions index the filtered
		// results, which keep the cache order.
		if (suggestionsCursor != null) {
			OpenedBill ob = suggestionsCursor.getResults().get(position);
			if (ob != null) {
				return ob.getId();
			}
		}
		
		return -1;
	}
	
	private class SuggestionsCursor extends AbstractCursor {
		private List<OpenedBill> results = new LinkedList<OpenedBill>();

		public SuggestionsCursor(CharSequence constraint) {
			if (cache != null && !TextUtils.isEmpty(constraint)) {
				// Both the constraint and each bill name are lowercased with the root locale and
				// passed through removeDiacriticalMarks, then matched anywhere in the name, so
				// typing "TAB" finds "Table 5". A null or empty constraint, or a missing cache,
				// gives no rows.
				String constraintString = StringUtils.removeDiacriticalMarks(constraint.toString().toLowerCase(Locale.ROOT));
				
				for (OpenedBill openedBill : cache) {
					if (StringUtils.removeDiacriticalMarks(openedBill.getName().toLowerCase(Locale.ROOT)).indexOf(constraintString) >= 0) {
						results.add(openedBill);
					}
				}
			}
		}

		public List<OpenedBill> getResults() {
			return results;
		}
		
		@Override
		public int getCount() {
			return results.size();
		}

		@Override
		public String[] getColumnNames() {
			return mFields;
		}

		@Override
		public long getLong(int column) {
			// mPos is the row the framework moved the cursor to. Only the id can be read as a
			// long, and only the name as a string.
			if (column == 0) {
				return results.get(mPos).getId();
			}
			throw new UnsupportedOperationException("unimplemented");
		}
		
		@Override
		public String getString(int column) {
			if (column == 1) {
				return results.get(mPos).getName();
			}
			throw new UnsupportedOperationException("unimplemented");
		}

		@Override
		public short getShort(int column) {
			throw new UnsupportedOperationException("unimplemented");
		}

		@Override
		public int getInt(int column) {
			throw new UnsupportedOperationException("unimplemented");
		}

		@Override
		public float getFloat(int column) {
			throw new UnsupportedOperationException("unimplemented");
		}

		@Override
		public double getDouble(int column) {
			throw new UnsupportedOperationException("unimplemented");
		}

		@Override
		public boolean isNull(int column) {
			return false;
		}
	}
}
