/*
 * Shows user-facing toasts and dialogs. The two toast methods share the static currentToast, so
 * each new toast cancels the previous one and at most the latest stays visible. The dialog methods
 * build a cancelable AlertDialog and show it at once, and prompt runs its callback only when OK is
 * pressed.
 */
package net.zenvevik.core.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import net.zenvevik.core.functions.Action0;

@SuppressWarnings("unused")
public class Notifier {
    private static Toast currentToast;

    /**
     * Requires at least one argument; elements are joined with single spaces, so {"Saved", 2,
     * "items"} becomes "Saved 2 items".
     */
    private static String buildMessage(Object[] msg) {
        String message = String.valueOf(msg[0]);
        for (int i = 1; i < msg.length; ++i) {
            message += ' ';
            message += msg[i];
        }
        return message;
    }

    public static Toast toast(Context context, Object... msg) {
        final String message = buildMessage(msg);
        if (currentToast != null) {
            currentToast.cancel();
        }

        // Using the application context keeps the Toast, which is stored in a static field, from
        // referencing the caller's Activity.
        final Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();

        // Remembered so that the next toast or toastLong call can cancel it.
        currentToast = toast;

        return toast;
    }

    public static Toast toastLong(Context context, Object... msg) {
        final String message = buildMessage(msg);
        if (currentToast != null) {
            currentToast.cancel();
        }

        final Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.show();

        currentToast = toast;

        return toast;
    }

    public static void alert(Context context, String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true)
                .setNeutralButton("OK", null)
                .setMessage(message);
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void prompt(Context context, String message, final Action0 callback) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Only the positive button runs the callback; Cancel or a back press closes the dialog
        // without calling it.
        builder.setCancelable(true).setPositiveButton("OK" , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                callback.run();
            }
        }).setNegativeButton("Cancel" , null);

        builder.setMessage(message);
        final AlertDialog dialog = builder.create();
        dialog.show();
    }
}
