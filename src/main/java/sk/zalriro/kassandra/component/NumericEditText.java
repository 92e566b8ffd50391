/*
 * An EditText that accepts only signed decimal numbers of up to ten characters. The same settings
 * are applied whichever of its three constructors runs.
 */
package sk.zalriro.kassandra.component;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class NumericEditText extends EditText {

	public NumericEditText(Context context, AttributeSet attrs) {
		// The superclass constructor has already applied any XML attributes, so init() overrides
		// them.
		super(context, attrs);
		init();
	}

	public NumericEditText(Context context) {
		super(context);
		init();
	}

	public NumericEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		// setFilters replaces the whole filter array, so an XML maxLength is discarded. The sign
		// and decimal point count toward the ten, so "-1234.5678" fills it exactly.
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
	}

}
