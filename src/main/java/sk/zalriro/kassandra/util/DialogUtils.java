package sk.zalriro.kassandra.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.WindowManager;

import org.slf4j.LoggerFactory;

import sk.zalriro.kassandra.R;
import sk.zalriro.kassandra.model.ReturnMessage;

/**
 * Helper class for creating standard dialogs for interacting with user.
 *
 */
public final class DialogUtils {

    /** Identifier of 'NO' button. */
    public static final int BUTTON_NO = 0;

    /** Identifier of 'YES' button. */
    public static final int BUTTON_YES = 1;

    /**
     * Creates 'Yes'/'No' dialog for displaying question to the user.
     *
     * @param parent parent context for dialog
     * @param messageId identifier of text to be displayed
     * @param yesOnClick listener for 'Yes' button
     * @param noOnClick listener for 'No' button
     * @return prepared 'Yes'/'No' dialog
     */
    public static final AlertDialog prepareQuestionDialog(Context parent, int messageId, DialogInterface.OnClickListener yesOnClick,
                    DialogInterface.OnClickListener noOnClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        builder.setTitle(R.string.question);
        builder.setMessage(messageId);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.yes, yesOnClick);
        builder.setNegativeButton(R.string.no, noOnClick);
        return builder.create();
    }

    /**
     * Creates 'Yes'/'No' dialog for displaying question to the user.
     *
     * @param parent parent context for dialog
     * @param message text to be displayed
     * @param yesOnClick listener for 'Yes' button
     * @param noOnClick listener for 'No' button
     * @return prepared 'Yes'/'No' dialog
     */
    public static final AlertDialog prepareQuestionDialog(Context parent, String message, DialogInterface.OnClickListener yesOnClick,
                    DialogInterface.OnClickListener noOnClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        builder.setTitle(R.string.question);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.yes, yesOnClick);
        builder.setNegativeButton(R.string.no, noOnClick);
        return builder.create();
    }

    /**
     * Creates information dialog.
     *
     * @param parent parent context for dialog
     * @param messageId identifier of text to be displayed
     * @return prepared info dialog
     */
    public static final AlertDialog prepareInfoDialog(Context parent, int messageId) {
        return prepareInfoDialog(parent, messageId, null);
    }
    
    /**
     * Creates information dialog.
     *
     * @param parent parent context for dialog
     * @param messageId identifier of text to be displayed
     * @param clickListener on click listener
     * @return prepared info dialog
     */
    public static final AlertDialog prepareInfoDialog(Context parent, int messageId, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        builder.setTitle(R.string.info);
        builder.setMessage(messageId);
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.ok, clickListener);
        return builder.create();
    }

    /**
     * Creates information dialog.
     *
     * @param parent parent context for dialog
     * @param message text to be displayed
     * @return prepared info dialog
     */
    public static final AlertDialog prepareInfoDialog(Context parent, String message) {
        return prepareInfoDialog(parent, message, null);
    }

    /**
     * Creates information dialog.
     *
     * @param parent parent context for dialog
     * @param message text to be displayed
     * @param clickListener on click listener
     * @return prepared info dialog
     */
    public static final AlertDialog prepareInfoDialog(Context parent, String message, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        builder.setTitle(R.string.info);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.ok, clickListener);
        AlertDialog dlg = builder.create();
        
        dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        return dlg;
    }    
    
    /**
     * Creates information dialog.
     *
     * @param parent parent context for dialog
     * @param title title of the dialog
     * @param message text to be displayed
     * @return prepared info dialog
     */
    public static final AlertDialog prepareSystemDialog(Context parent, String title,
                    String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.ok, null);
        AlertDialog dlg = builder.create();

        dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        return dlg;
    }

    /**
     * Creates information dialog.
     *
     * @param parent parent context for dialog
     * @param title title of the dialog
     * @param message text to be displayed
     * @return prepared info dialog
     */
    public static final AlertDialog prepareSystemDialog(Context parent, String title,
                    Spanned message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.ok, null);
        AlertDialog dlg = builder.create();

        dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        return dlg;
    }
    
    /**
     * Creates warning dialog.
     *
     * @param parent parent context for dialog
     * @param message text to be displayed
     * @return prepared warning dialog
     */
    public static final AlertDialog prepareWarningDialog(Context parent, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        builder.setTitle(R.string.warning);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.ok, null);
        return builder.create();
    }

    /**
     * Creates warning system dialog.
     *
     * @param parent parent context for dialog
     * @param message text to be displayed
     * @param customButtonText text of the optional custom button
     * @param customButtonListener listener of the custom button; the button is added only when not null
     * @return prepared warning dialog
     */
    public static final AlertDialog prepareWarningSystemDialog(Context parent, String message, String customButtonText,
    		DialogInterface.OnClickListener customButtonListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        builder.setTitle(R.string.warning);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.ok, null);
        if(customButtonListener != null) {
        	builder.setPositiveButton(customButtonText, customButtonListener);
        }
        AlertDialog dlg = builder.create();
        dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        return dlg;
    }

    /**
     * Creates warning dialog.
     *
     * @param parent parent context for dialog
     * @param message text to be displayed
     * @return prepared warning dialog
     */
    public static final AlertDialog prepareWarningDialog(Context parent, Spanned message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        builder.setTitle(R.string.warning);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.ok, null);
        return builder.create();
    }

    /**
     * Creates warning dialog.
     *
     * @param parent parent context for dialog
     * @param messageId idientifier of text to be displayed
     * @return prepared warning dialog
     */
    public static final AlertDialog prepareWarningDialog(Context parent, int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        builder.setTitle(R.string.warning);
        builder.setMessage(messageId);
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.ok, null);
        return builder.create();
    }
    
    /**
     * Creates warning dialog with ClickListener
     *
     * @param parent parent context for dialog
     * @param messageId identifier of text to be displayed
     * @param clickListener on click listener
     * @return prepared warning dialog
     */
    public static final AlertDialog prepareWarningDialog(Context parent, int messageId, final DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        builder.setTitle(R.string.warning);
        builder.setMessage(messageId);
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.ok, clickListener);
        return builder.create();
    }

    /**
     * Creates warning system dialog with ClickListener
     *
     * @param parent parent context for dialog
     * @param messageId identifier of text to be displayed
     * @param clickListener on click listener
     * @return prepared warning dialog
     */
    public static final AlertDialog prepareWarningSystemDialog(Context parent, int messageId, final DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        builder.setTitle(R.string.warning);
        builder.setMessage(messageId);
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.ok, clickListener);
        AlertDialog dlg = builder.create();
        
        dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        return dlg;
    }    
    
    /**
     * Creates warning dialog with ClickListeners
     *
     * @param parent parent context for dialog
     * @param messageId idientifier of text to be displayed
     * @return prepared warning dialog
     */
    public static final AlertDialog prepareWarningDialog(Context parent, int messageId,
                    final DialogInterface.OnClickListener continueClickListener, final DialogInterface.OnClickListener cancelClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        builder.setTitle(R.string.warning);
        builder.setMessage(messageId);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.continue_label, continueClickListener);
        builder.setNegativeButton(R.string.cancel, cancelClickListener);
        return builder.create();
    }

    /**
     * Creates error dialog.
     *
     * @param parent parent context for dialog
     * @param messageId identifier of text to be displayed
     * @return prepared error dialog
     */
    public static final AlertDialog prepareErrorDialog(Context parent, int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        builder.setTitle(R.string.error);
        builder.setMessage(messageId);
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.ok, null);
        return builder.create();
    }

    /**
     * Creates error dialog.
     *
     * @param parent parent context for dialog
     * @param msg text to be displayed
     * @return prepared error dialog
     */
    public static final AlertDialog prepareErrorDialog(Context parent, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        builder.setTitle(R.string.error);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.ok, null);
        return builder.create();
    }
    
    /**
     * Creates error dialog.
     *
     * @param parent parent context for dialog
     * @param msg text to be displayed
     * @return prepared error dialog
     */
    public static final AlertDialog prepareErrorDialog(Context parent, String msg, final DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        builder.setTitle(R.string.error);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.ok, clickListener);
        return builder.create();
    }    
    
    /**
     * Shows info dialog for specified return message. Depending on type of return message displays ordinary info dialog, warning or error dialog.
     * 
     * @param context context to be used for displaying dialog
     * @param rm return message to be displayed
     */
    public static void showDialogForReturnMessage(Context context, ReturnMessage rm) {
        if (rm != null) {
            String message;
            if (rm.getMessage() != null) {
                message = rm.getMessage();
            } else {
                message = "";
            }
            switch (rm.getMessageType()) {
                case 0:
                case 4:
                    LoggerFactory.getLogger(DialogUtils.class).info(message);
                    DialogUtils.prepareInfoDialog(context, message).show();
                    break;
                case 1:
                    LoggerFactory.getLogger(DialogUtils.class).warn(message);
                    DialogUtils.prepareWarningDialog(context, message).show();
                    break;
                case 2:
                case 3:
                    LoggerFactory.getLogger(DialogUtils.class).error(message);
                    DialogUtils.prepareErrorDialog(context, message).show();
                    break;
            }
        }
    }
}
