/*
 * Dialog for moving an open bill's last-visit time by an offset of hours and minutes chosen on two
 * pickers, prefilled from the table extend time in global settings. The minus-sign label shows
 * when signPlus is false. Scrolling the hours picker across its 23/0 boundary sets the sign, and
 * so does scrolling the minutes picker across 59/0, which also steps the hours. A separate button
 * toggles the sign. Confirm takes the current time shifted by the offset, stores it through the
 * bill provider and on the bill itself, then tells the listener and closes.
 */
package sk.zalriro.kassandra.view.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.GlobalSettings;
import sk.zalriro.kassandra.model.OpenedBill;
import sk.zalriro.kassandra.provider.GlobalSettingsProvider;
import sk.zalriro.kassandra.provider.OpenedBillProvider;
import sk.zalriro.kassandra.util.StringUtils;

public class LastVisitTableDialog extends Dialog {

	/**
	 * True means the offset is subtracted from the current time on confirm, and the minus label is
	 * hidden.
	 */
	private volatile boolean signPlus = true;
	
	private TextView txtSignMinus;
	
	public LastVisitTableDialog(final Context context, final OpenedBill openedBill, final LastVisitTableListener listener) {
		super(context);
		
		setTitle(R.string.dialog_last_visit_table_title);
		
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		
		setContentView(R.layout.dialog_last_visit_table);
		
		GlobalSettings settings = (new GlobalSettingsProvider(context)).getGlobalSettings();
		
		int valueHours = 0;
		int valueMin = 0;
		
		final Integer extendTime = settings.getVisitTableExtendTime();
		if (extendTime != null) {
			// The setting is in minutes: -95 gives a minus sign, 1 hour and 35 minutes. Hours
			// above 23 are cut to 23 to fit the picker.
			signPlus = extendTime.intValue() >= 0;
			valueHours = Math.abs(extendTime.intValue()) / 60;
			if (valueHours > 23)
				valueHours = 23;
			valueMin = Math.abs(extendTime.intValue()) % 60;
		}
		
		txtSignMinus = ((TextView) findViewById(R.id.textViewDialogLastVisitTableSignMinus));
		signMinusVisibility();

		final NumberPicker npHours = (NumberPicker) findViewById(R.id.numberPickerDialogLastVisitTableHours);
		npHours.setMinValue(0);
		npHours.setMaxValue(23);
		npHours.setValue(valueHours);
		List<String> values = new LinkedList<String>();
		for (int c = 0; c < 24; c++)
			values.add(StringUtils.leftPad(String.valueOf(c), 2, '0'));
		npHours.setDisplayedValues(values.toArray(new String[0]));
		final NumberPicker.OnValueChangeListener npHoursListener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
				// Wrapping from 23 to 00 sets the plus sign, and wrapping from 00 to 23 sets the
				// minus sign.
				if (oldVal == picker.getMaxValue() && newVal == picker.getMinValue()) {
					signPlus = true;
					signMinusVisibility();
				} else if (oldVal == picker.getMinValue() && newVal == picker.getMaxValue()) {
					signPlus = false;
					signMinusVisibility();
				}
			}
		};
		npHours.setOnValueChangedListener(npHoursListener);
		
		final NumberPicker npMinutes = (NumberPicker) findViewById(R.id.numberPickerDialogLastVisitTableMinutes);
		npMinutes.setMinValue(0);
		npMinutes.setMaxValue(59);
		npMinutes.setValue(valueMin);
		values.clear();
		for (int c = 0; c < 60; c++)
			values.add(StringUtils.leftPad(String.valueOf(c), 2, '0'));
		npMinutes.setDisplayedValues(values.toArray(new String[0]));
		npMinutes.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
				final int npHoursOldVal = npHours.getValue();
				if (oldVal == picker.getMaxValue() && newVal == picker.getMinValue()) {
					npHours.setValue(npHoursOldVal + 1);
				} else if (oldVal == picker.getMinValue() && newVal == picker.getMaxValue()) {
					npHours.setValue(npHoursOldVal - 1);
				}
				// NumberPicker.setValue does not fire the change listener, so the hours listener
				// is called by hand. This applies the same sign rule when a minutes wrap carries
				// the hours across a boundary.
				npHoursListener.onValueChange(npHours, npHoursOldVal, npHours.getValue());
			}
		});

		((Button) findViewById(R.id.buttonDialogLastVisitTableConfirm)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Plus means earlier: signPlus with 1:30 gives -90, which moves the time 90
				// minutes before now.
				final int time = (signPlus ? -1 : 1) * (npHours.getValue() * 60 + npMinutes.getValue());
				final Calendar cal = Calendar.getInstance();
				cal.setTime(new Date()); // pridat cas podla nastavnenia
				cal.add(Calendar.MINUTE, time);
				OpenedBillProvider.getInstance(context).updateLastVisitTable(openedBill.getId(), cal.getTime());
				openedBill.setLastVisitTable(cal.getTime());
				listener.lastVisitTableConfirm();
				LastVisitTableDialog.this.dismiss();
			}
		});
		
		// zrusit
		((Button) findViewById(R.id.buttonDialogLastVisitTableCancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				LastVisitTableDialog.this.dismiss();
			}
		});
		
		// zmena +- 
		((Button) findViewById(R.id.buttonDialogLastVisitTablePlusMinus)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final int ctrl = npHours.getValue() + npMinutes.getValue();
				// A zero offset always keeps the plus sign; any other offset flips the sign.
				signPlus = ctrl == 0 || !signPlus;
				signMinusVisibility();
			}
		});
	}
	
	private void signMinusVisibility() {
		// INVISIBLE rather than GONE keeps the label's space in the layout.
		if (signPlus)
			txtSignMinus.setVisibility(View.INVISIBLE);
		else
			txtSignMinus.setVisibility(View.VISIBLE);
	}
	
	public interface LastVisitTableListener {
		void lastVisitTableConfirm();
	}
}
