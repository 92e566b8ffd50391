package sk.zalriro.kassandra.bill;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backoffice.BackOfficeServer;
import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.TestDevice;
import sk.zalriro.kassandra.view.OpenedBillActivity;
import sk.zalriro.kassandra.view.OpenedBillsActivity;

@RunWith(RobolectricTestRunner.class)
public class ScratchBillTest {
	BackOfficeServer server;
	@Before public void up() throws Throwable { System.setProperty("robolectric.useRealSpinnerSelection", "true"); server = TestDevice.startServer(); TestDevice.activate(server); }
	@After public void down() { server.stop(); }

	@Test
	public void scratch() throws Exception {
		long t0 = System.currentTimeMillis();
		OpenedBillsActivity bills = TestDevice.signIn("2222");
		System.out.println("signin " + (System.currentTimeMillis() - t0));
		bills.findViewById(R.id.buttonOpenedBillsNewBill).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		System.out.println("dialog " + d);
		GridView grid = d.findViewById(R.id.gridViewTableChooserTables);
		ListAdapter ad = grid.getAdapter();
		System.out.println("tables " + ad.getCount());
		View v = ad.getView(0, null, grid);
		v.findViewById(R.id.buttonTableOnAreaItem).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(bills).getNextStartedActivity();
		System.out.println("next " + next);
		OpenedBillActivity a = Robolectric.buildActivity(OpenedBillActivity.class, next).setup().get();
		System.out.println("name " + a.getOpenedBill().getName());
	}
}
