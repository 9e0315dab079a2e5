/*
 * Fluent builder for a platform AlertDialog. getInstance makes a fresh object, and the setters
 * store the heading, description, style and cancelable flag and return this for chaining.
 * showDialog turns the stored values into a dialog and shows it. Nothing is built before
 * showDialog, so a setter called after it does not change a dialog already shown.
 */
package com.example.adminschool.popup_message_dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.example.adminschool.popup_message_dialog.listener.OnDialogButtonClickListener;

/**
 * A message popup: heading, description and one dismiss button.
 */
public class PopupDialog {
    private final Context context;
    private Styles style;
    private String heading;
    private String description;
    /**
     * Defaults to true, so the back key closes the popup unless a caller turns this off.
     */
    private boolean cancelable = true;

    private PopupDialog(Context context) {
        this.context = context;
    }

    public static PopupDialog getInstance(Context context) {
        return new PopupDialog(context);
    }

    public PopupDialog setStyle(Styles style) {
        this.style = style;
        return this;
    }

    public PopupDialog setHeading(String heading) {
        this.heading = heading;
        return this;
    }

    public PopupDialog setDescription(String description) {
        this.description = description;
        return this;
    }

    public PopupDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public void showDialog(OnDialogButtonClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(heading)
                .setMessage(description)
                .setCancelable(cancelable)
                .create();
        // Only FAILED adds the alert icon; a null style shows no icon.
        if (style == Styles.FAILED) {
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
        }
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Dismiss",
                (d, which) -> listener.onDismissClicked(dialog));
        dialog.show();
    }
}
