/*
 * Builds a dialog where the user picks an area in a spinner and then a table in a grid; picking a
 * table calls the supplied listener and then dismisses the dialog. A readable database stays open
 * from construction until dismissal, and every area and table lookup goes through it. Each area
 * selection is saved in shared preferences. A step posted at the end of construction restores the
 * saved area, or selects the first one. An optional positive button reports a choice of all tables
 * instead of one.
 */
package sk.zalriro.kassandra.view.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Spinner;

import java.util.LinkedList;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.Area;
import sk.zalriro.kassandra.provider.AreaAndTableProvider;
import sk.zalriro.kassandra.util.DatabaseHelper;

/**
 * Dialogové okno pre výber stola.
 */
public class TableChooserDialog extends AlertDialog implements AdapterView.OnItemSelectedListener {
	/** Poskytovateľ pre správu oblastí a stolov. */
	private AreaAndTableProvider provider;
	/**
	 * Opened in the constructor and closed only by the dismiss listener, so provider calls work
	 * only until the dialog is dismissed.
	 */
	private SQLiteDatabase db;
	private AreaAdapter areaAdapter;
	private TableAdapter tableAdapter;
	private Spinner spnAreas;
	private Context context;

	public TableChooserDialog(final Context context, TableAdapter.TableListener tableListener) {
		this(context, tableListener, null);
	}

	public TableChooserDialog(final Context context, TableAdapter.TableListener tableListener, final AllTableListener allTableListener) {
		super(context);
		this.context = context;

		setTitle(R.string.dialog_table_chooser_title);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_table_chooser, null, false);
		setView(view);

		DatabaseHelper dbHelper = new DatabaseHelper(context);
		db = dbHelper.getReadableDatabase();
		provider = new AreaAndTableProvider(db);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String sPrimaryCashdeskId = prefs.getString("kassandra.primaryCashdeskId", null);
		// A missing or blank preference gives -1; a value that is not a whole number makes
		// Long.valueOf throw.
		long l = sPrimaryCashdeskId != null && !sPrimaryCashdeskId.trim().isEmpty() ? Long.valueOf(sPrimaryCashdeskId.trim()) : -1;

		// spinner s výberom oblastí
		spnAreas = (Spinner) view.findViewById(R.id.spinnerTableChooserAreas);
		areaAdapter = new AreaAdapter(context);
		areaAdapter.setData(provider.listArea(l));
		spnAreas.setAdapter(areaAdapter);
		spnAreas.setOnItemSelectedListener(this);

		// výber stola
		GridView grdTables = (GridView) view.findViewById(R.id.gridViewTableChooserTables);
		tableAdapter = new TableAdapter(context);
		grdTables.setAdapter(tableAdapter);
		// The dismiss action runs after the table listener, so picking a table closes the dialog.
		tableAdapter.setTableListener(tableListener, new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		});

		setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}
		});

		// tlačidlo pre výber všetkých stolov, ak je špecifikované
		if (allTableListener != null) {
			// tlačidlo pre výber všetkých stolov
			setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.table_chooser_dialog_all_tables_label), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					allTableListener.allTableEvent();
					dismiss();
				}
			});
		}

		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		});

		// výber naposledy zvolenej oblasti, inak prvej
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// Runs after the constructor has returned and the spinner holds its areas. When no
				// area id was saved (-1), or the saved id is not in the list, the first area is
				// selected.
				if (spnAreas.getCount() > 0) {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					long chosenAreaId = prefs.getLong("kassandra.lastChosenArea", -1L);
					if (chosenAreaId >= 0) {
						for (int c = 0; c < spnAreas.getAdapter().getCount(); c++) {
							if (spnAreas.getAdapter().getItemId(c) == chosenAreaId) {
								spnAreas.setSelection(c);
								return;
							}
						}
					}
					spnAreas.setSelection(0);
				}
			}
		});
	}

	/**
	 * Nastaviť oblasť priamo na základe stola, ako prostriedku výberu.
	 * 
	 * @param tableId
	 */
	public void setAreaViaTableId(Long tableId) {
		// Does nothing if the id is null, the table has no area, or that area is not in the
		// spinner. The selection is posted to the same queue as the constructor's restore step.
		// When called after construction on the same thread, it runs later and overrides the
		// remembered area.
		if (tableId != null) {
			Area area = provider.getAreaViaTableId(tableId);
			if (area != null) {
				for (int c = 0; c < areaAdapter.getCount(); c++) {
					if (areaAdapter.getItemId(c) == area.getId()) {
						final Integer idx = c;
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								spnAreas.setSelection(idx, true);
							}
						});
						return;
					}
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The Area is read from the selected row's tag; a row without one leaves the table grid
		// unchanged.
		Area area = (Area) view.getTag();
		if (area != null) {
			// uložiť poslednú vybranú oblasť
			SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			prefEditor.putLong("kassandra.lastChosenArea", area.getId());
			prefEditor.apply();
			prefEditor.commit();
			// načítať zoznam stolov podľa poslednej vybranej oblasti
			tableAdapter.setData(provider.listTableOnArea(area.getId()));
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// With no area selected, the grid is emptied.
		tableAdapter.setData(new LinkedList<>());
	}

	/**
	 * Handler pre výber všetkých stolov.
	 */
	public interface AllTableListener {
		void allTableEvent();
	}
}
