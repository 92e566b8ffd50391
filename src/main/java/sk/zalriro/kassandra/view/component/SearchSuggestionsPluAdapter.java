/*
 * Suggests PLUs for a search box and shows name, code and unit price in each row. The first query
 * reads the cashdesk's PLU list from the database into a cache. Each query then builds a cursor
 * that filters that cache by code, name or both, using prefix or substring matching as set in
 * preferences. Whether happy hours are active is fixed when the adapter is created, and it chooses
 * both the shown price and its colour. getPlu maps a clicked position back through the latest
 * cursor.
 */
package sk.zalriro.kassandra.view.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.DomesticCurrency;
import sk.zalriro.kassandra.model.Plu;
import sk.zalriro.kassandra.provider.GlobalSettingsProvider;
import sk.zalriro.kassandra.provider.HappyHoursProvider;
import sk.zalriro.kassandra.provider.OpenedBillProvider;
import sk.zalriro.kassandra.provider.PluProvider;
import sk.zalriro.kassandra.util.AccountingUtils;
import sk.zalriro.kassandra.util.DatabaseHelper;
import sk.zalriro.kassandra.util.StringUtils;

/**
 * Adapter for suggesting PLU by search keyword, derived from SimpleCursorAdapter.
 * 
 *
 */
public class SearchSuggestionsPluAdapter extends SimpleCursorAdapter {
	
	private Context context;
	
	/**
	 * Column 0 is the required _ID. Columns 1 to 3 hold name, code and formatted price, and are
	 * bound in that order to the three views in mViewIds.
	 */
	private static final String[] mFields = {
		BaseColumns._ID,
		"result1",
		"result2",
		"result3"
	};
	
	private static final String[] mVisible = {
		"result1",
		"result2",
		"result3"
	};

	private static final int[] mViewIds = { 
		R.id.textViewSearchSuggestionsPluName,
		R.id.textViewSearchSuggestionsPluCode,
		R.id.textViewSearchSuggestionsPluPrice
	};
	
	/**
	 * Filled by the first query and reused until resetCache sets it back to null.
	 */
	private List<Plu> cache;
	
	private SuggestionsCursor suggestionsCursor = null;
	
	private long cashdeskId;
	
	/**
	 * Mode 1 matches names, 2 codes, and 3 and 4 either one; the value is also passed to the PLU
	 * listing.
	 */
	private int pluSearchType = 3;
	private boolean pluSearchPrefix = true;
	
	private DomesticCurrency domesticCurrency;
	
	/**
	 * Captured once in the constructor. When non-null, the price column shows the second unit
	 * price in the happy hours colour; a later change of happy hours shows only in a new adapter.
	 */
	private HappyHoursProvider.LocalHappyHours localHappyHours;

	@SuppressLint("NewApi")
	public SearchSuggestionsPluAdapter(Context context, long cashdeskId) {
		super(context, R.layout.layout_search_suggestions_plu, null, mVisible, mViewIds, 0);
		this.context = context;
		this.cashdeskId = cashdeskId;
		
		this.domesticCurrency = GlobalSettingsProvider.getDomesticCurrency(context);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// The preference is stored as text and parsed here. A value outside 1 to 4 makes filtering
		// throw.
		pluSearchType = Integer.valueOf(pref.getString("kassandra.pluSearch.searchType", "3"));
		pluSearchPrefix = pref.getBoolean("kassandra.pluSearch.prefixSearching", true);
		
		localHappyHours = OpenedBillProvider.getInstance(context).getHappyHoursProvider().getActualHappyHours(cashdeskId);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		
		TextView txtPrice = (TextView) view.findViewById(R.id.textViewSearchSuggestionsPluPrice);
		// The base adapter has already filled the texts; only the price colour is set here,
		// matching the price chosen in getString.
		txtPrice.setTextColor(localHappyHours != null ? context.getResources().getColor(R.color.HappyHoursGreenColor) : Color.BLACK);
		
		return view;
	};
	
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		if (cache == null) {
			// The helper is closed whether or not the listing throws. On failure the cache stays
			// null and the next query tries again.
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			try {
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				
				PluProvider pluProvider = new PluProvider(db);			
				cache = pluProvider.listPlu(cashdeskId, null, pluSearchType);
			} finally {
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}

		suggestionsCursor = new SuggestionsCursor(constraint);
		return suggestionsCursor;
	}
	
	/**
	 * Resets cache of PLUs, if you want to invalidate all its content, e.g. after changing db.
	 */
	public void resetCache() {
		cache = null;
	}
	
	/**
	 * Gets PLU from cache at given position.
	 * @param position Position of PLU in results.
	 * @return PLU from cache or null, if PLU cannot be found.
	 */
	public Plu getPlu(int position) {
		// Returns null before any query or when the last query matched nothing; otherwise the
		// position indexes the latest results.
		if (suggestionsCursor != null && suggestionsCursor.getResults() != null && suggestionsCursor.getResults().size() > 0) {
			return suggestionsCursor.getResults().get(position);
		}
		
		return null;
	}
	
	private class SuggestionsCursor extends AbstractCursor {
		private List<Plu> results = new LinkedList<Plu>();

		public SuggestionsCursor(CharSequence constraint) {
			if (cache != null && !TextUtils.isEmpty(constraint)) {
				// The constraint is lowercased with the root locale and passed through
				// removeDiacriticalMarks. With no cache or an empty constraint, the cursor has no
				// rows.
				String constraintString = StringUtils.removeDiacriticalMarks(constraint.toString().toLowerCase(Locale.ROOT));
				
				for (Plu plu : cache) {
					// The code is compared in its plain text form. A stored search name is used as
					// it is; only the fallback from getName is lowercased and passed through
					// removeDiacriticalMarks here.
					String code = plu.getCode() != null ? plu.getCode().toString() : null;
					String name = plu.getNameForSearch();
					if (name == null) {
						name = plu.getName() != null ? StringUtils.removeDiacriticalMarks(plu.getName().toLowerCase(Locale.ROOT)) : null;
					}
					
					boolean bCode;
					boolean bName;
					
					// Prefix example: typing "12" matches code 123 but not 312; with prefix
					// searching off, both match.
					if (pluSearchPrefix) {
						bCode = code != null && code.startsWith(constraintString);
						bName = name != null && name.startsWith(constraintString);
					} else {
						bCode = code != null && code.indexOf(constraintString) >= 0;
						bName = name != null && name.indexOf(constraintString) >= 0;						
					}
					boolean result; 
					
					// Both match flags are computed for every PLU; the mode only chooses which of
					// them counts.
					switch (pluSearchType) {
						case 1:
							// matches by name
							result = bName;
							break;
						case 2:
							// matches by code
							result = bCode;
							break;
						case 3:
							// matches by name or code
							result = bName || bCode;
							break;
						case 4:
							result = bCode || bName;
							break;
						default:
							// Thrown while the cursor is being built, so a bad mode breaks the
							// search only once text is typed and the cache is loaded.
							throw new UnsupportedOperationException("Unsupported search PLU type " + pluSearchType + ".");
					}
						
					if (result) {
						results.add(plu);
					}
				}
			}
		}

		public List<Plu> getResults() {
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
			if (column == 0) {
				return results.get(mPos).getId();
			}
			throw new UnsupportedOperationException("unimplemented");
		}
		
		@Override
		public String getString(int column) {
			String result = null;

			Plu plu = results.get(mPos);

			if (column == 1) {
				result = plu.getName();
			} else if (column == 2) {
				result = plu.getCode() != null ? plu.getCode().toString() : null;
			} else if (column == 3) {
				// With happy hours active the second unit price is shown, otherwise the regular
				// one. Either price is formatted and followed by a space and the domestic currency
				// sign, and a missing price returns null, which the adapter shows as an empty
				// cell.
				if (localHappyHours != null) {
					result = plu.getUnitPrice2() == null ?
							null
						:
							AccountingUtils.formatUnitPrice(context, plu.getUnitPrice2()) + " " + domesticCurrency.getSign();
				} else {
					result = plu.getUnitPrice() == null ?
							null
						:
							AccountingUtils.formatUnitPrice(context, plu.getUnitPrice()) + " " + domesticCurrency.getSign();
				}
			} else {
				throw new UnsupportedOperationException("unimplemented");
			}
			
			return result;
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
