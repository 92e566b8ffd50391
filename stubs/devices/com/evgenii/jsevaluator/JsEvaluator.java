// Stand-in for the JsEvaluator library class com.evgenii.jsevaluator.JsEvaluator: hands the expression
// to Mozilla Rhino (interpreted mode) and calls back at once with the result as JavaScript's String()
// gives it (a thrown error as its text, as a browser's String(e) would).
package com.evgenii.jsevaluator;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import com.evgenii.jsevaluator.interfaces.JsCallback;

public class JsEvaluator {

	public JsEvaluator(android.content.Context context) {
	}

	public void evaluate(String expression, JsCallback callback) {
		Context cx = Context.enter();
		try {
			cx.setOptimizationLevel(-1);
			Scriptable scope = cx.initStandardObjects();
			ScriptableObject.putProperty(scope, "expression", expression);
			Object result = cx.evaluateString(scope, "try { String(eval(expression)); } catch (e) { String(e); }", "JsEvaluator", 1, null);
			callback.onResult(Context.toString(result));
		} finally {
			Context.exit();
		}
	}
}
