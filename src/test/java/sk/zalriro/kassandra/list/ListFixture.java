package sk.zalriro.kassandra.list;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.android.internal.view.menu.MenuBuilder;

import backoffice.BackOfficeServer;
import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.TestDevice;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.view.OpenedBillsActivity;
import sk.zalriro.kassandra.view.component.OpenedBillsAdapter;

/** Test support of the open-bills list tests: bills on the stand-in, the list's rows, dialogs and toasts. */
final class ListFixture {

	private ListFixture() {
	}

	/** A bill of user {@code userId} at {@code tableId} (null = none) with two espressos, stored on the server for the device. */
	static long serverBill(BackOfficeServer server, String identity, String name, long userId, Long tableId) {
		return server.storeBill(identity, "{\"name\":\"" + name + "\",\"userId\":" + userId + ",\"cashdeskId\":1,"
				+ (tableId != null ? "\"tableId\":" + tableId + "," : "") + "\"created\":\"2024-01-01T12:00:00.000+0100\","
				+ "\"items\":[{\"pluId\":101,\"name\":\"Espresso\",\"quantity\":2,\"unitPrice\":1.5,\"cashdeskId\":1,\"userId\":" + userId + "}]}");
	}

	static long serverBill(BackOfficeServer server, String name, long userId, Long tableId) {
		return serverBill(server, KassandraApp.getInstance().getIdentity(), name, userId, tableId);
	}

	/** Menu "download my bills", confirmed, until the list shows {@code count} bills. */
	static void download(OpenedBillsActivity act, int count) throws Exception {
		act.onOptionsItemSelected(new RoboMenuItem(R.id.action_opened_bills_download_bills));
		confirm();
		assertTrue(TestDevice.waitFor(() -> list(act).getAdapter().getCount() == count));
	}

	/** Presses "yes" of the question dialog that is shown now. */
	static void confirm() throws Exception {
		assertTrue(TestDevice.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static ListView list(OpenedBillsActivity act) {
		return (ListView) act.findViewById(R.id.listViewOpetenedBills);
	}

	static List<String> names(OpenedBillsActivity act) {
		List<String> names = new ArrayList<>();
		ListAdapter a = list(act).getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			names.add(((OpenedBillsAdapter.Item) a.getItem(i)).getOpenedBill().getName());
		}
		return names;
	}

	/** The row of the list as laid out on the screen. */
	static View row(OpenedBillsActivity act, int position) {
		ListView lv = list(act);
		shadowOf(lv).populateItems();
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	/** Long-presses a row and returns the item {@code itemId} of the context menu that opens (null: no menu). */
	static MenuItem contextItem(OpenedBillsActivity act, int position, int itemId) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		row(act, position).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		if (menu == before || menu.getListView() == null) {
			return null;
		}
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
				return (MenuItem) items.getItem(i);
			}
		}
		return null;
	}

	/** Long-presses a row and chooses {@code itemId} in the context menu. */
	static void contextAction(OpenedBillsActivity act, int position, int itemId) {
		MenuItem item = contextItem(act, position, itemId);
		assertTrue(item.isEnabled());
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListView lv = menu.getListView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItem(i) == item) {
				lv.performItemClick(null, i, 0);
			}
		}
	}

	/** The options menu as the action bar shows it now. */
	static Menu optionsMenu(OpenedBillsActivity act) {
		Menu menu = new MenuBuilder(act);
		act.onCreateOptionsMenu(menu);
		return menu;
	}

	/** The first view under {@code root} that shows {@code text}. */
	static View withText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Whether a toast showed {@code text} (a plain toast, or the summary of the app's notification toast). */
	static boolean toasted(String text) {
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			View v = t.getView();
			TextView summary = v == null ? null : (TextView) v.findViewById(R.id.textViewNotificationSummary);
			if (summary != null && text.contentEquals(summary.getText())) {
				return true;
			}
		}
		return ShadowToast.showedToast(text);
	}

	static OpenedBill bill(Intent intent) {
		return (OpenedBill) intent.getSerializableExtra("OPENED_BILL");
	}
}
