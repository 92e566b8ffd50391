/*
 * Checks EditText fields for blank input and marks the first blank one with a required-field
 * error, optionally focusing it on the UI thread.
 */
package sk.zalriro.kassandra.util;

import android.app.Activity;
import android.widget.EditText;

import sk.zalriro.kassandra.R;

public class ValidationHelper {
	private Activity context;

	public ValidationHelper(Activity context) {
		this.context = context;
	}

	/**
	 * Stops at the first blank field, so only one error is set per call; it returns true when
	 * every field has text or none are passed.
	 */
	public boolean validRequired(boolean setFocus, EditText... editTexts) {
		boolean result = true;
		for (final EditText editText : editTexts) {
			String textValue = editText.getText().toString();
			if (StringUtils.isBlankWithTrim(textValue)) {
				editText.setError(context.getString(R.string.required_field));
				if (setFocus) {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							editText.requestFocus();
						}
					});
				}
				result = false;
				break;
			}
		}
		return result;
	}
}
