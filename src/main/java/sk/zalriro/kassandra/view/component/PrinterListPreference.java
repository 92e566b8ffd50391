/*
 * Adds a neutral button to the list preference dialog that sends a test print to the printer value
 * already stored for this preference. Picking an entry is still handled by the standard list
 * behaviour.
 */
package sk.zalriro.kassandra.view.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.util.BluetoothPrinterUtils;

/**
 * Preference for bluetooth printer (list preference with test printing)
 * 
 *
 */
public class PrinterListPreference extends ListPreference {
	
	public PrinterListPreference(Context context) {
		super(context);
	}
	
	public PrinterListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		
		// Uses the stored value rather than anything chosen in the open dialog. When nothing is
		// stored yet, pressing the button only closes the dialog.
		builder.setNeutralButton(R.string.test_printing, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (getValue() != null) {
					BluetoothPrinterUtils.testPrint(getValue());
				}
			}
		});
	}

}
