// Stand-in for the JsEvaluator library interface com.evgenii.jsevaluator.interfaces.JsCallback;
// only the callback the app implements.
package com.evgenii.jsevaluator.interfaces;

public interface JsCallback {

	void onResult(String result);
}
