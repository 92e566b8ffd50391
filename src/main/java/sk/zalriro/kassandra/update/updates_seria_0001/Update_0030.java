/*
 * Moves a string preference from a misspelled key to the corrected key in the default shared
 * preferences, deleting the old entry; a missing or null value leaves both keys untouched.
 */
package sk.zalriro.kassandra.update.updates_seria_0001;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import sk.zalriro.kassandra.update.base.Update;

public class Update_0030 extends Update {

	@Override
	public void update() throws Exception {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		String oldKey = "kassandra.theradCountInOneInterval";
		String newKey = "kassandra.threadCountInOneInterval";
		if(sp.contains(oldKey)) {
			String value = sp.getString(oldKey, null);
			if(value != null) {
				SharedPreferences.Editor editor = sp.edit();
				editor.remove(oldKey);
				editor.putString(newKey, value);
				// commit writes synchronously, so the rename is stored before the update returns.
				editor.commit();
			}
		}
	}
}
