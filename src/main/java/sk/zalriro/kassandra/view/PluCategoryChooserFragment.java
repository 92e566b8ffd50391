/*
 * Lists the PLU categories of the primary cashdesk, filtered by the course chosen in
 * OpenedBillActivity, and reports a tapped category to the registered listener. The database
 * opened in onActivityCreated stays open until onDestroy, because notifyDataSetChanged queries it
 * again through the provider to reload the list for another course.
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

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.Course;
import sk.zalriro.kassandra.model.PluCategory;
import sk.zalriro.kassandra.provider.PluProvider;
import sk.zalriro.kassandra.util.DatabaseHelper;
import sk.zalriro.kassandra.view.component.PluCategoryAdapter;

public class PluCategoryChooserFragment extends Fragment {

	public interface PluCategorySelectedListener {
		void onPluCategorySelected(PluCategory pluCategory);
	}
	
	/**
	 * Owned by this fragment and closed in onDestroy.
	 */
	private SQLiteDatabase db;
	private PluCategoryAdapter adapter;
	private volatile Object syncLock = new Object();
	private PluCategorySelectedListener listener;
	private PluProvider provider;
	/**
	 * Read in onCreateView from preferences, with -1 as the default when the preference is absent.
	 */
	private long primaryCashdeskId = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		primaryCashdeskId = Long.valueOf(PreferenceManager.getDefaultSharedPreferences(getActivity()).
								getString("kassandra.primaryCashdeskId", "-1"));
		
		final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.layout_plu_category_fragment, 
				container, false);
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {	
		super.onActivityCreated(savedInstanceState);
		
		DatabaseHelper dbHelper = new DatabaseHelper(getActivity());		
        db = dbHelper.getReadableDatabase();        
        
        provider = new PluProvider(db);
        
        final ListView listView = (ListView)getActivity().findViewById(R.id.listViewPluCategories);
		
        Course chosenCourse = ((OpenedBillActivity)getActivity()).getChosenCourse();
        adapter = new PluCategoryAdapter(getActivity(), provider.listPluCategory(primaryCashdeskId,
        			chosenCourse != null ? chosenCourse.getId() : null));
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows without a PluCategory tag are ignored.
				PluCategory item = (PluCategory)view.getTag();
				if (item != null) {
					
					synchronized (syncLock) {
						if (listener != null) {
							listener.onPluCategorySelected(item);
						}
					}

				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();	
		if (db != null) {
			db.close();
		}
	}
	
	/**
	 * Does nothing before onActivityCreated has built the adapter. A null courseId reloads the
	 * categories without a course filter.
	 */
	public void notifyDataSetChanged(Long courseId) {
		if (adapter != null) {
			adapter.setList(provider.listPluCategory(primaryCashdeskId, (courseId == null ? null : courseId)));
		}
	}
	
	public void setPluCategorySelectedListener(PluCategorySelectedListener listener) {
		synchronized (syncLock) {
			this.listener = listener;
		}
	}	
}
