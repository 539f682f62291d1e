/*
 * Builds and shows the app's dialogs at once: OK-only alerts from string resources, an update
 * prompt whose buttons run the caller's listeners, and indeterminate progress dialogs. The
 * progress dialogs cannot be cancelled, so the caller keeps the returned dialog and dismisses it.
 */
package free.vpn.proxy.secure.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's plain dialogs. Call on the UI thread.
 */
public class UIHelper {

    /**
     * A null button listener still closes the dialog on OK, as AlertDialog does by default.
     */
    public static void showAlertDialog(Context context, int titleRes, int messageRes) {
        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Like showAlertDialog, but Back and outside touches do not close it.
     */
    public static void showAlertDialogAutoCancelFalse(Context context, int titleRes, int messageRes) {
        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The update dialog. Type 1 is the important update: only the OK button, and it cannot be
     * cancelled. Each listener gets the clicked button's view after the dialog is closed.
     */
    public static void showAlertDialogUpdate(Context context, String message, String okText, String cancelText,
                                             View.OnClickListener onOk, View.OnClickListener onCancel, int type) {
        // Any other type, 0 or 2 for example, gets both buttons and can be cancelled.
        boolean important = type == 1;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(!important)
                .setPositiveButton(okText, null);
        if (!important) {
            builder.setNegativeButton(cancelText, null);
        }
        AlertDialog dialog = builder.show();
        // Replacing the button's click listener drops AlertDialog's own dismissal, so dismiss is
        // called by hand before the caller's listener runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            dialog.dismiss();
            onOk.onClick(v);
        });
        // Only the non-important dialog has a negative button to wire.
        if (!important) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> {
                dialog.dismiss();
                onCancel.onClick(v);
            });
        }
    }

    /**
     * Returns the dialog because with setCancelable(false) dismiss() is the only way to close it.
     */
    public static ProgressDialog showProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Same as the overload above, plus a message read from messageRes.
     */
    public static ProgressDialog showProgressDialog(Context context, int messageRes) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setMessage(context.getString(messageRes));
        dialog.show();
        return dialog;
    }
}
