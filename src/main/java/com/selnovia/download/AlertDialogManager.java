package com.selnovia.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a simple alert dialog with an OK button.
 */
public class AlertDialogManager {

    /**
     * @param status true for success, false for failure; the title gets a matching mark.
     */
    public void showAlertDialog(Context context, String title, String message,
            Boolean status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (status != null) {
            title = (status ? "\u2714 " : "\u2716 ") + title;
        }
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
