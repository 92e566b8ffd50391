/*
 * Shows the items of the opened bill in a list and adds new items and separator items to it.
 * onActivityCreated must run first. It reads the signed user, the primary cashdesk id from
 * preferences, and the bill and cashdesk settings from OpenedBillActivity. It then builds the
 * adapter, which forwards quantity clicks to the registered OnClickListener and total-price
 * refreshes to the activity. addOpenedBillItem(Plu, ...) prices a PLU into a new item and passes
 * it to the private overload, which numbers, stamps and inserts it at the top of the bill, scrolls
 * to it and, for retail sales, fetches a customer code and prints a document.
 */
package sk.zalriro.kassandra.view;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.CashdeskSettings;
import sk.zalriro.kassandra.model.Course;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.model.OpenedBillItem;
import sk.zalriro.kassandra.model.Plu;
import sk.zalriro.kassandra.model.User;
import sk.zalriro.kassandra.provider.CourseProvider;
import sk.zalriro.kassandra.provider.GlobalSettingsProvider;
import sk.zalriro.kassandra.provider.HappyHoursProvider;
import sk.zalriro.kassandra.provider.OpenedBillProvider;
import sk.zalriro.kassandra.remote.RetailSalesRemote;
import sk.zalriro.kassandra.util.AsyncUtils;
import sk.zalriro.kassandra.util.BluetoothPrinterUtils;
import sk.zalriro.kassandra.util.DatabaseHelper;
import sk.zalriro.kassandra.util.StringUtils;
import sk.zalriro.kassandra.view.component.OpenedBillFireNoteForCourseDialog;
import sk.zalriro.kassandra.view.component.OpenedBillItemAdapter;

public class OpenedBillFragment extends Fragment {
	
	private OpenedBillItemAdapter adapter;
	private OnClickListener listener;
	/**
	 * Guards listener, which setOnClickListener writes and the adapter callbacks read.
	 */
	private volatile Object syncLock = new Object();
	private OpenedBill openedBill;
	private long primaryCashdeskId;
	/**
	 * Stays 0 when no user is signed in at activity creation.
	 */
	private long signedUserId;
	private CashdeskSettings cashdeskSettings;
	
	private boolean flagRetailSalesAllowed = false;
	private boolean flagRetailSalesPrintDoc = false;
	/**
	 * True once the bill has items or a retail code has been obtained; while false, each added
	 * item triggers the retail document request.
	 */
	private boolean flagOfFirstAddedItem = false;
	
	public interface OnClickListener {
		void onOpenedBillItemClickEvent(OpenedBillItemClickEvent event);
	}

	/**
	 * Carries the clicked item and whether its quantity should go up or down; the fragment only
	 * builds it and leaves the quantity change to the listener.
	 */
	public static class OpenedBillItemClickEvent {
		public static enum EventType { ADD_QUANTITY, SUB_QUANTITY }
		private OpenedBillItem item;
		private EventType eventType;
		public OpenedBillItemClickEvent(OpenedBillItem item, EventType eventType) {
			this.item = item;
			this.eventType = eventType;
		}
		public OpenedBillItem getItem() {
			return item;
		}
		public void setItem(OpenedBillItem item) {
			this.item = item;
		}
		public EventType getEventType() {
			return eventType;
		}
		public void setEventType(EventType eventType) {
			this.eventType = eventType;
		}		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.layout_opened_bill_fragment, 
				container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		User signedUser = ((KassandraApp)getActivity().getApplication()).getSignedUser();
		if (signedUser != null) {
			signedUserId = signedUser.getId();			
		}
		
		String sPrimaryCashdeskId = PreferenceManager.getDefaultSharedPreferences(getActivity()).
		                        getString("kassandra.primaryCashdeskId", null);
		// The primary cashdesk preference is a precondition, so a missing value stops creation
		// with a NullPointerException instead of using a default id.
		if (sPrimaryCashdeskId == null) {
			throw new NullPointerException();
		}
		primaryCashdeskId = Long.valueOf(sPrimaryCashdeskId);
		
		openedBill = ((OpenedBillActivity)getActivity()).getOpenedBill();
		cashdeskSettings = 
			((OpenedBillActivity)getActivity()).getCashdeskSettings(Long.valueOf(primaryCashdeskId).intValue());
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity()); 
		
		flagRetailSalesAllowed = pref.getBoolean("kassandra.retailSalesAllowed", false);
		if (flagRetailSalesAllowed) {
			// The print flag is read only when retail sales are allowed, otherwise it stays false.
			flagRetailSalesPrintDoc = pref.getBoolean("kassandra.retailSalesPrintDoc", false);
		}

		// A bill that already has items when the fragment starts never triggers the retail
		// document request.
		flagOfFirstAddedItem = openedBill.getItems().size() > 0;
		
		DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
	    SQLiteDatabase db = dbHelper.getReadableDatabase();
	    try {
	    	// The courses are loaded here in full by listCourseAll, before the finally block
	    	// closes the database.
	    	CourseProvider provider = new CourseProvider(db);			
			final ListView listView = (ListView)getActivity().
									findViewById(R.id.listViewOpenedBillItems);
			registerForContextMenu(listView);
			
			adapter = new OpenedBillItemAdapter(getActivity(), 
						openedBill, signedUser, 
						provider.listCourseAll(), this, 
						((OpenedBillActivity)getActivity()).getPluSeparator()) {
				@Override
				public void addQuantityEvent(OpenedBillItem item) {
					synchronized (syncLock) {
						if (listener != null) {
							OpenedBillItemClickEvent event = new OpenedBillItemClickEvent(item, 
												OpenedBillItemClickEvent.EventType.ADD_QUANTITY);
							listener.onOpenedBillItemClickEvent(event);
						}						
					}					
				}
				@Override
				public void subQuantityEvent(OpenedBillItem item) {
					synchronized (syncLock) {
						if (listener != null) {
							OpenedBillItemClickEvent event = new OpenedBillItemClickEvent(item, 
													OpenedBillItemClickEvent.EventType.SUB_QUANTITY);
							listener.onOpenedBillItemClickEvent(event);
						}						
					}						
				}
				// Runs only while attached, because getActivity() returns null after the fragment
				// detaches.
				@Override
				public void dataChangedEvent() {
					if (getActivity() != null) {
						((OpenedBillActivity)getActivity()).refreshTotalPrice();
					}
				}				
			};
			
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
			
					// The tag tells row kinds apart: item rows open the context menu registered
					// above, and course header rows may open the fire note dialog.
					if ((view.getTag() instanceof OpenedBillItem)) {
						OpenedBillItem item = (OpenedBillItem)view.getTag();
						if (item != null) {
							listView.showContextMenuForChild(view);
						}
					}
									
					if ((view.getTag() instanceof Course)) {
						// The fire note dialog appears only when the cashdesk has fire enabled and
						// the bill carries a BlueGastro bill id.
						if (cashdeskSettings.isFire() && openedBill.getBlueGastroOpenedBillId() != null) {
							Course course = (Course)view.getTag();
							OpenedBillFireNoteForCourseDialog fnDlg = new OpenedBillFireNoteForCourseDialog(
								getActivity(), openedBill, signedUserId, course);
							fnDlg.show();							
						}
					}
				}
			});
	    } finally {
			if (db != null) {
				db.close();
			}
	    }
	}
	
	/**
	 * Inserts at index 0, so the list holds the newest items first. fireRefresh false lets a
	 * caller add several items and refresh the adapter once.
	 */
	private void addOpenedBillItem(OpenedBillItem openedBillItem, boolean fireRefresh) {
		// A missing order number becomes the highest existing one plus ORDER_NUMBER_INCREMENT.
		// Items without a number are skipped, so with numbers 10 and 20 the new item gets 20 plus
		// the increment, and an empty bill gives 0 plus the increment.
		if (openedBillItem.getOrderNumber() == null) {
			int orderNumber = 0;
			for (OpenedBillItem item: openedBill.getItems()) {
				if ((item.getOrderNumber() != null) && (item.getOrderNumber() > orderNumber)) {
					orderNumber = item.getOrderNumber();
				}
			}
			orderNumber += OpenedBillProvider.ORDER_NUMBER_INCREMENT;
			openedBillItem.setOrderNumber(orderNumber);
		}

		openedBillItem.setCashdeskId(primaryCashdeskId);
		openedBillItem.setUserId(signedUserId);
		openedBillItem.setCreated(new Date());		
		openedBill.getItems().add(0, openedBillItem);

		if (fireRefresh) {
			adapter.notifyDataSetChanged();	
		}
		
		scrollToOpenedBillItem(openedBillItem);
		
		// The request runs in the background. The flag is set only when a non-blank code comes
		// back, so an empty or failed result leaves it false and the next added item tries again.
		if (isFlagRetailSalesAllowed() && isFlagRetailSalesPrintDoc() && !isFlagOfFirstAddedItem()) {
			AsyncUtils.executeAsyncTask(KassandraApp.getInstance(), 
					KassandraApp.getInstance().getString(R.string.retailsales_document_for_customer), 
					new Runnable() {				
						@Override
						public void run() {
							RetailSalesRemote rsr = new RetailSalesRemote(KassandraApp.getInstance());
							String code = rsr.getRetailCodeForCustomer();
							if (!StringUtils.isBlank(code)) {
								setFlagOfFirstAddedItem(true);
								openedBill.setRetailSalesEan(code);
								// The code is left-padded with zeros to 14 characters, so "123"
								// prints as "00000000000123".
								BluetoothPrinterUtils.printRetailSalesDocumentForCustomer(openedBill.getName(), StringUtils.leftPad(code, 14, '0'), new BluetoothPrinterUtils.PrintListener() {									
									@Override
									public void afterPrinetEvent() {
										if (getActivity() != null) {
											// Refreshes the options menu after printing, provided
											// the fragment is still attached.
											getActivity().invalidateOptionsMenu();
										}
									}
								});							
							}
						}
					});
		}		
	}
	
	/**
	 * Does nothing when detached, when the adapter has no position for the item (negative), or
	 * when the list view is absent. runOnUiThread lets callers on other threads use it.
	 */
	public void scrollToOpenedBillItem(OpenedBillItem openedBillItem) {
		if (getActivity() != null) {
			final int pos = adapter.getOpenedBillItemPosition(openedBillItem);
			if (pos >= 0) {
				final ListView listView = (ListView)getActivity().findViewById(R.id.listViewOpenedBillItems);				
				if (listView != null) {
					getActivity().runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							listView.smoothScrollToPosition(pos);							
						}
					});			
				}
			}
		}
	}

	private static class AddSeparatorUtils {
		// Index of the last non-canceled item before pos, or -1 if there is none.
		public static int closistItem(List<OpenedBillItem> items, Long pluSeparatorId, int pos) {
			if (pos == 0) {
				return -1;
			}
			int clostisPos = -1;
			for (int c=0; c < items.size(); c++) {
				OpenedBillItem item = items.get(c);
				if (!item.isCanceled()) {
					if (c >= pos) {
						return clostisPos;
					} else {
						clostisPos = c;
					}
				}
			}
			return clostisPos;
		}
	}
	
	/**
	 * Allowed only for an item with no BlueGastro item id, when a separator PLU is configured, and
	 * when the nearest earlier non-canceled item is not a separator itself. Both items must also
	 * have no course, or the same course.
	 */
	public boolean canAddSeparator(OpenedBillItem forItem) {
		boolean flagAllowed = false;
		
		if (forItem.getBlueGastroOpenedBillItemId() == null) {
			Plu pluSeparator = ((OpenedBillActivity)getActivity()).getPluSeparator();
			if (pluSeparator != null) {
				List<OpenedBillItem> items = adapter.getOnlyActualBillItems();
				int p = AddSeparatorUtils.closistItem(items, pluSeparator.getId(), items.indexOf(forItem));				
				if (p >= 0) {					
					if (!pluSeparator.getId().equals(items.get(p).getPluId())) {
						if (items.get(p).getCourseId() == null && forItem.getCourseId() == null) {
							flagAllowed = true;
						} else {
							if ((items.get(p).getCourseId() != null && forItem.getCourseId() != null) &&
								(items.get(p).getCourseId().equals(forItem.getCourseId()))) {
								flagAllowed = true;
							}
						}
					}
				}
			}
		}
		
		return flagAllowed;
	}
	
	/**
	 * The separator takes forItem's order number plus 5 and is inserted at forItem's index, just
	 * above it in the newest-first list. Its course is copied from forItem.
	 */
	public void addSeparator(OpenedBillItem forItem) {
		if (!canAddSeparator(forItem)) {
			return;
		}
		
		Plu pluSeparator = ((OpenedBillActivity)getActivity()).getPluSeparator();
		OpenedBillItem item = new OpenedBillItem();
		item.setPluId(pluSeparator.getId());
		item.setName(pluSeparator.getName());
		item.setQuantity(BigDecimal.ONE);
		item.setUnitPrice(pluSeparator.getUnitPrice());
		item.setCourseId(forItem.getCourseId());
		item.setDphId(pluSeparator.getDphId());
		item.setCashdeskId(primaryCashdeskId);
		item.setUserId(signedUserId);
		item.setCreated(new Date());
		item.setOrderNumber(forItem.getOrderNumber() + 5);
		openedBill.getItems().add(openedBill.getItems().indexOf(forItem), item);
		adapter.notifyDataSetChanged();
	}
	
	public OpenedBillItemAdapter getAdapter() {
		return adapter;
	}
		
	/**
	 * Uses unitPrice2 instead of unitPrice whenever happy hours are active for the primary
	 * cashdesk. A course with id 0 or below is stored as no course.
	 */
	public OpenedBillItem addOpenedBillItem(Plu plu, BigDecimal plusQuantity, Course course, boolean fireRefresh) {
		HappyHoursProvider.LocalHappyHours localHappyHours = OpenedBillProvider.
			getInstance(getActivity()).getHappyHoursProvider().getActualHappyHours(primaryCashdeskId);					
		
		OpenedBillItem item = new OpenedBillItem();
		BigDecimal itemRounding = GlobalSettingsProvider.getRoundBillItemPrice(KassandraApp.getInstance());
		item.setItemPriceSumRounding(itemRounding);
		item.setPluId(plu.getId());
		item.setPluCode(plu.getCode());
		item.setName(plu.getName());
		item.setQuantity(plusQuantity);
		item.setUnitPrice(localHappyHours == null ? plu.getUnitPrice() : plu.getUnitPrice2());
		item.setCourseId(course != null && course.getId() > 0 ? course.getId() : null);
		item.setDphId(plu.getDphId());
		addOpenedBillItem(item, fireRefresh);
		
		return item;
	}

	public void setOnClickListener(OnClickListener listener) {
		synchronized (syncLock) {
			this.listener = listener;
		}
	}

	public boolean isFlagRetailSalesAllowed() {
		return flagRetailSalesAllowed;
	}

	public boolean isFlagRetailSalesPrintDoc() {
		return flagRetailSalesPrintDoc;
	}

	public boolean isFlagOfFirstAddedItem() {
		return flagOfFirstAddedItem;
	}

	public void setFlagOfFirstAddedItem(boolean flagOfFirstAddedItem) {
		this.flagOfFirstAddedItem = flagOfFirstAddedItem;
	}
	
	
}
