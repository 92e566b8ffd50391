package sk.zalriro.kassandra.view.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.util.DialogUtils;

/**
 * Dialóg na zadanie názvu lístka.
 */
public class BillNameDialog extends AlertDialog {


    /**
     * Rozhranie pre počúvanie udalosti ohľadne zadania názvu lístka.
     */
    public interface BillNameListener {

        /**
         * Callback na udalosť o zadení názvu lístka.
         *
         * @param billName Zadaný názov lístka.
         */
        public void billNameEvent(String billName);
    }


    /** Listener, ktorý by sa mal zavolať pri zadaní názvu lístka. */
    private BillNameListener listener;

    /** Dummy objekt pre zosynchronizovanie listenera. */
    private volatile Object synobj1 = new Object();



    /**
     * Inicializačný konštruktor.
     *
     * @param context Kontext, v ktorom sa to dialog volá. Nesmie byť {@code null}!
     */
    public BillNameDialog(final Context context) {
        super(context);
        setTitle(R.string.dialog_bill_name_title);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_bill_name, null, false);
        setView(view);


        // The text is read and checked only when a listener is set. With no listener, confirming
        // does nothing here.
        setButton(
                BUTTON_POSITIVE,
                context.getText(R.string.confirm),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            // Shares the lock with setBillNameListener, so the listener cannot be
                            // swapped while a confirmed name is being delivered.
                            synchronized (synobj1) {
                                if (listener != null) {
                                    final EditText editText = (EditText) view.findViewById(R.id.editTextDialogBillName);
                                    final String txt = editText.getText().toString().trim();
                                    // Only a name that is not blank after trimming reaches the
                                    // listener. A blank one shows a warning instead.
                                    if (!txt.isEmpty()) {
                                        listener.billNameEvent(txt);
                                        // The dialog is closed only after the listener has
                                        // received the name.
                                        BillNameDialog.this.dismiss();
                                    }
                                    else {
                                        final AlertDialog warningNameEmptyDialog =
                                                DialogUtils.prepareWarningDialog(context, R.string.dialog_bill_name_empty);
                                        warningNameEmptyDialog.show();
                                    }
                                }
                            }
                    }
                });

        setButton(BUTTON_NEGATIVE, context.getText(R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BillNameDialog.this.dismiss();
            }
        });

    }


    /**
     * Nastaví listener pre zadanie názvu lístka.
     *
     * @param listener Listener pre zadanie názvu lístka.
     */
    public void setBillNameListener(final BillNameListener listener) {
        // Guarded by the same lock as the confirm handler.
        synchronized (synobj1) {
            this.listener = listener;
        }
    }
}
