/*
 * Lists the PLUs of the primary cashdesk and reports a tapped one to the registered listener with
 * a quantity of one. It starts with every category, then refreshData reloads the list for a chosen
 * category and shows that category's name as the title. The database opened in onActivityCreated
 * stays open for these reloads and is closed in onDestroy.
 */
package sk.zalriro.kassandra.view;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.Plu;
import sk.zalriro.kassandra.model.PluCategory;
import sk.zalriro.kassandra.provider.PluProvider;
import sk.zalriro.kassandra.util.DatabaseHelper;
import sk.zalriro.kassandra.view.component.PluAdapter;

public class PluChooserFragment extends Fragment {

	public interface PluSelectedListener {
		void onPluSelected(Plu plu, BigDecimal quantity);
	}
	
	private SQLiteDatabase db;
	private PluAdapter adapter;
	private volatile Object syncLock = new Object();
	private PluSelectedListener listener;
	private PluProvider provider;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.layout_plu_chooser_fragment, 
				container, false);
		
		return rootView;
	}

	/**
	 * Reads the preference on each call and trims it before parsing. An absent preference gives
	 * -1.
	 */
	private long getPrimaryCashdeskId() {
		String sPrimaryCashdeskId = PreferenceManager.getDefaultSharedPreferences(getActivity()).
                getString("kassandra.primaryCashdeskId", null);	
		return sPrimaryCashdeskId != null ? Long.valueOf(sPrimaryCashdeskId.trim()) : -1;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {	
		super.onActivityCreated(savedInstanceState);
		
		DatabaseHelper dbHelper = new DatabaseHelper(getActivity());		
        db = dbHelper.getReadableDatabase();
        
        provider = new PluProvider(db);
        
        final ListView listView = (ListView)getActivity().findViewById(R.id.listViewPluChooserPluItems);
		
        // The title starts hidden because no category is chosen yet.
        refreshTitle(null);
        
        long cashdeskId = getPrimaryCashdeskId();
        adapter = new PluAdapter(getActivity(), 
        			provider.listPlu(cashdeskId, null), cashdeskId);
		listView.setAdapter(adapter);				
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Plu plu = (Plu)view.getTag();
				if (plu != null) {
					synchronized (syncLock) {
						if (listener != null) {
							listener.onPluSelected(plu, BigDecimal.ONE);
						}
					}
				}				
			}
		});		
	}
	
	public PluAdapter getPluAdapter() {
		return adapter;
	}
	
	private void refreshTitle(PluCategory pluCategory) {
		TextView txtTitle = (TextView)getActivity().findViewById(R.id.textViewPluFragmentTitle);
		
		// Hides the title and clears its text when there is no category or the category has no
		// name.
		if ((pluCategory == null) || (pluCategory.getName() == null)) {
			txtTitle.setText("");	
			txtTitle.setVisibility(View.GONE);			
		} else {			
			txtTitle.setText(pluCategory.getName().trim());
			txtTitle.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Expects onActivityCreated to have run, because the adapter is used without a null check. A
	 * null category lists PLUs without a category filter and hides the title.
	 */
	public void refreshData(PluCategory pluCategory) {		
		refreshTitle(pluCategory);
		
		adapter.setData(provider.listPlu(getPrimaryCashdeskId(), 
											pluCategory != null ? pluCategory.getId() : null));
	}
	
	/**
	 * Redraws the current rows without querying the database again, unlike refreshData.
	 */
	public void notifyDataSetChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();	
		if (db != null) {
			db.close();
		}
	}
	
	public void setPluSelectedListener(PluSelectedListener listener) {
		synchronized (syncLock) {
			this.listener = listener;
		}
	}	
}
