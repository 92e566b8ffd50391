/*
 * Shows a keypad dialog in which each key appends one character to a text display. The equals key
 * hands that text to a JsEvaluator, which evaluates it as a JavaScript expression and returns the
 * result as a string. The display text is the only state the methods share: appending, deleting,
 * clearing and the result all read or replace it. Every change is posted through runOnUiThread on
 * the owning Activity, including the result that arrives through an asynchronous callback, and the
 * result is shown as "= " followed by the value.
 */
package sk.zalriro.kassandra.view.component;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evgenii.jsevaluator.JsEvaluator;
import com.evgenii.jsevaluator.interfaces.JsCallback;

import java.text.DecimalFormat;

import sk.zalriro.kassandra.R;

/**
 * Dialog, ktorý slúži na počítanie položiek cez kalkulačku.
 */
public class CalculatorDialog extends Dialog implements android.view.View.OnClickListener {

    /** Žiadne znamienko operácií. */
    public static final int SIGN_FLAG_NON = 0;

    /** Znamienko + operácií. */
    public static final int SIGN_FLAG_ADD = 1;

    /** Znamienko - operácií. */
    public static final int SIGN_FLAG_SUB = 2;

    /** Znamienko / operácií. */
    public static final int SIGN_FLAG_DIV = 3;

    /** Znamienko * operácií. */
    public static final int SIGN_FLAG_MUL = 4;


    /** Kontext, v ktorom sa dialog volá. */
    private Activity context;

    /** Formát čísel, ktorý formátuje čísla. */
    private DecimalFormat format;

    /** Text, ktorý slúži ako náhrada LED displeja. */
    private TextView txt;


    /**
     * Inicializačný konštruktor.
     *
     * @param activity Aktivita, v ktorej sa to dialog volá. Nesmie byť {@code null}!
     */
    public CalculatorDialog(final Activity activity) {
        super(activity);
        // An Activity rather than a plain Context is kept because runOnUiThread, which every
        // display change uses, belongs to Activity.
        this.context = activity;
        setContentView(R.layout.dialog_calculator);
        setCancelable(true);
        // The dialog closes on back or on a touch outside it, and nothing is reported to the
        // caller when it does.
        setCanceledOnTouchOutside(true);
        setTitle(activity.getString(R.string.calculator_label));
        // The cast relies on the default locale's number format being a DecimalFormat. It is set
        // to print from zero up to twenty fraction digits.
        this.format = (DecimalFormat) DecimalFormat.getInstance();
        this.format.setMinimumFractionDigits(0);
        this.format.setMaximumFractionDigits(20);

        // This lookup must follow setContentView, since findViewById searches only the content
        // that has already been set.
        this.txt = (TextView) findViewById(R.id.textViewCalc);

        ((Button)findViewById(R.id.buttonCalcParenthesisLeft)).setOnClickListener(this);
        ((Button)findViewById(R.id.buttonCalcParenthesisRight)).setOnClickListener(this);
        ((Button)findViewById(R.id.buttonCalcClearAll)).setOnClickListener(this);
        ((Button)findViewById(R.id.buttonCalcClear)).setOnClickListener(this);
        ((Button)findViewById(R.id.buttonCalc0)).setOnClickListener(this);
        ((Button)findViewById(R.id.buttonCalc1)).setOnClickListener(this);
        ((Button)findViewById(R.id.buttonCalc2)).setOnClickListener(this);
        ((Button)findViewById(R.id.buttonCalc3)).setOnClickListener(this);
        ((Button)findViewById(R.id.buttonCalc4)).setOnClickListener(this);
        ((Button)findViewById(R.id.buttonCalc5)).setOnClickListener(this);
        ((Button)findViewById(R.id.buttonCalc6)).setOnClickListener(this);
        ((Button)findViewById(R.id.buttonCalc7)).setOnClickListener(this);
        ((Button)findViewById(R.id.buttonCalc8)).setOnClickListener(this);
        ((Button)findViewById(R.id.buttonCalc9)).setOnClickListener(this);
        ((Button)findViewById(R.id.buttonCalcDivide)).setOnClickListener(this);
        ((Button)findViewById(R.id.buttonCalcSubtract)).setOnClickListener(this);
        ((Button)findViewById(R.id.buttonCalcAdd)).setOnClickListener(this);
        ((Button)findViewById(R.id.buttonCalcMultiply)).setOnClickListener(this);
        ((Button)findViewById(R.id.buttonCalcTotal)).setOnClickListener(this);
        ((Button)findViewById(R.id.buttonCalcDot)).setOnClickListener(this);

        // The display starts empty, so the first key pressed begins the formula.
        this.txt.setText("");
    }




    /**
     * Dopíše do textu na LED displej.
     *
     * @param s Znak od 0-9, +-/*, zátvorka alebo bodka.
     */
    private void addCharacter(final String s) {
        // Clicks arrive on the UI thread, where runOnUiThread runs the task at once, so characters
        // appear in the order the keys were pressed.
        this.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The character is appended even after a result. For example, "= 7" followed by
                // "+" and "2" gives "= 7+2", which calculateTotal evaluates as 7+2 once the prefix
                // is stripped.
                String str = txt.getText().toString();
                str+=s;
                txt.setText(str);
            }
        });
    }


    /**
     * Zmaže jeden znak z textu na displeji.
     */
    private void removeCharacter() {
        this.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the last character is removed, and an empty display is left unchanged. On
                // "= 7" one press leaves "= ", and further presses delete the prefix itself.
                StringBuilder sb = new StringBuilder(txt.getText());
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                    txt.setText(sb);
                }
            }
        });
    }


    /**
     * Zmaže celý text na displeji.
     */
    private void clearAll() {
        this.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txt.setText("");
            }
        });
    }

    /**
     * Prepočíta aktuálny text na displeji, ako keby bol vzorec, na ktorý bolo kliknuté na tlačidlo = v kalkulačke.
     */
    private void calculateTotal() {
        // The display text, trimmed and without the "= " of a previous result, is the formula.
        // Nothing is evaluated when it is empty.
        final String formula = txt.getText().toString().replaceFirst("^= ", "").trim();
        // A display of only "= ", left after the digits of a result are deleted, also reduces to
        // nothing here.
        if (formula != null && !formula.isEmpty()) {
            // The formula is evaluated as JavaScript, so precedence and grouping follow that
            // language: "(1+2)*3" gives 9 and "7/2" gives 3.5.
            final JsEvaluator js = new JsEvaluator(this.context);
            js.evaluate(formula, new JsCallback() {
                @Override
                public void onResult(final String result) {
                    // Posting through runOnUiThread keeps this text change on the UI thread,
                    // whichever thread delivers the result.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The result replaces the formula. Keys pressed afterwards append to
                            // this text, and the "= " prefix is dropped when it is evaluated.
                            txt.setText("= " + result);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id. Each listed key appends its own symbol, the equals key
        // evaluates, and ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.buttonCalcParenthesisLeft:
                addCharacter("(");
                break;
            case R.id.buttonCalcParenthesisRight:
                addCharacter(")");
                break;
            case R.id.buttonCalcClearAll:
                clearAll();
                break;
            case R.id.buttonCalcClear:
                removeCharacter();
                break;
            case R.id.buttonCalc1:
                addCharacter("1");
                break;
            case R.id.buttonCalc2:
                addCharacter("2");
                break;
            case R.id.buttonCalc3:
                addCharacter("3");
                break;
            case R.id.buttonCalcDivide:
                addCharacter("/");
                break;
            case R.id.buttonCalc4:
                addCharacter("4");
                break;
            case R.id.buttonCalc5:
                addCharacter("5");
                break;
            case R.id.buttonCalc6:
                addCharacter("6");
                break;
            case R.id.buttonCalcMultiply:
                addCharacter("*");
                break;
            case R.id.buttonCalc7:
                addCharacter("7");
                break;
            case R.id.buttonCalc8:
                addCharacter("8");
                break;
            case R.id.buttonCalc9:
                addCharacter("9");
                break;
            case R.id.buttonCalcSubtract:
                addCharacter("-");
                break;
            case R.id.buttonCalc0:
                addCharacter("0");
                break;
            // The dot key always appends ".", whatever the locale, and that is the decimal point
            // the JavaScript evaluation expects.
            case R.id.buttonCalcDot:
                addCharacter(".");
                break;
            case R.id.buttonCalcTotal:
                calculateTotal();
                break;
            case R.id.buttonCalcAdd:
                addCharacter("+");
                break;
        }
    }
}
