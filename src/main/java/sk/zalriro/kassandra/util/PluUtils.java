/*
 * Looks up PLU records through PluProvider. Each call opens its own DatabaseHelper on the
 * application instance and closes it in finally, even when the lookup throws. Each method returns
 * whatever the provider yields for its lookup.
 */
package sk.zalriro.kassandra.util;

import android.database.sqlite.SQLiteDatabase;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.model.Plu;
import sk.zalriro.kassandra.provider.PluProvider;

public class PluUtils {

	public static final Plu getPlu(long pluId) {
		Plu plu = null;
		PluProvider pp;
		SQLiteDatabase db;

		DatabaseHelper dh = new DatabaseHelper(KassandraApp.getInstance());
		try {
			db = dh.getReadableDatabase();
			pp = new PluProvider(db);
			plu = pp.getPlu(pluId);
		} finally {
			dh.close();
		}

		return plu;
	}
	
	public static Plu getPluSeparator() {
		Plu plu = null;
		PluProvider pp;
		SQLiteDatabase db;

		DatabaseHelper dh = new DatabaseHelper(KassandraApp.getInstance());
		try {
			db = dh.getReadableDatabase();
			pp = new PluProvider(db);
			plu = pp.getPluSeparator();
		} finally {
			dh.close();
		}

		return plu;
	}

}
