package sk.zalriro.kassandra.synchro;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.provider.OpenedBillProvider;
import sk.zalriro.kassandra.util.ToastUtils;

/**
 * Singleton evidujuci doklady, ktore sa prave synchronizuju, a doklad, ktory je
 * prave editovany.
 */
public class StackChangedBillsFactory {

	/**
	 * Created eagerly when the class loads, so getInstance always returns the same object.
	 */
	private static StackChangedBillsFactory factory = new StackChangedBillsFactory();

	private Context context = KassandraApp.getInstance();
	
	/**
	 * ID dokladov, ktore su prave v synchro progress
	 */
	private Set<Long> inProgressSet = Collections.synchronizedSet(new HashSet<Long>());
	/**
	 * At most one bill can be in edit mode at a time. Null means none.
	 */
	private volatile Long openedBillIdInEditMode = null;
	
	private volatile Object synobj1 = new Object();
	
	public static StackChangedBillsFactory getInstance() {
		return factory;
	}

	/**
	 * @return the inProgressSet
	 */
	public Set<Long> getInProgressSet() {
		// Returns the live set, not a copy, so changes made through it alter the in-progress state
		// directly.
		synchronized (synobj1) {
			return inProgressSet;
		}
	}

	/**
	 * @param openedBillId
	 * TRUE - ak je ucet v synchro progress alebo v edit mode
	 */
	public boolean isInProgress(long openedBillId) {
		// A bill that is synchronizing or being edited must not start another synchronization.
		synchronized (synobj1) {
			Long id = openedBillId;
			return inProgressSet.contains(id) || (openedBillIdInEditMode != null && openedBillIdInEditMode.equals(id));
		}
	}
	
	/**
	 * @param openedBillId
	 * @return
	 * TRUE - ak nie je ucet v progress a bol do neho priradeny
	 */
	public boolean assignToInProgress(long openedBillId) {
		// The check and the add happen under one lock, so two runs cannot both claim the same
		// bill. The nested calls re-enter the same monitor.
		synchronized (synobj1) {
			boolean assigned = false;
			if (!isInProgress(openedBillId)) {
				getInProgressSet().add(openedBillId);
				assigned = true;
			} 
			return assigned;
		}
	}

	/**
	 * @param openedBillId
	 * odstranenie uctu zo synchro progress
	 */
	public void removeFromInProgress(long openedBillId) {
		synchronized (synobj1) {
			getInProgressSet().remove(openedBillId);
		}
	}

	/**
	 * Nastavenie openedBillId ako uctu, ktory je prave editovany,
	 * aby nedoslo k jeho synchronizacii voci serveru
	 * 
	 * @param openedBillId
	 * 
	 * 
	 * TRUE ak sa podarilo nastavit ucet na edit mod
	 */
	public boolean setOpenedBillIdInEditMode(final Long openedBillId) {
		synchronized (synobj1) {
			// Edit mode is refused while the bill is synchronizing, with a warning toast naming
			// the bill. Passing null always succeeds and clears edit mode.
			if (openedBillId != null && inProgressSet.contains(openedBillId)) {
				Context context = KassandraApp.getInstance();
				OpenedBillProvider openedBillProvider = OpenedBillProvider.getInstance(context);
				OpenedBill ob = openedBillProvider.getOpenedBill(openedBillId);
				Spanned spn = Html.fromHtml(context.getString(R.string.bill_is_in_progress, ob.getName()));
				ToastUtils.toastWarning(spn.toString());
				return false;
			} else {
				openedBillIdInEditMode = openedBillId;
				return true;
			}
		}
	}

	/**
	 * @return the openedBillIdInEditMode
	 */
	public Long getOpenedBillIdInEditMode() {
		synchronized (synobj1) {
			return openedBillIdInEditMode;
		}
	}
	
	

}
