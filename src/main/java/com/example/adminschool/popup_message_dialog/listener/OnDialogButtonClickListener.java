/*
 * Default Dismiss-button handler that closes the dialog; subclasses can override onDismissClicked.
 */
package com.example.adminschool.popup_message_dialog.listener;

import android.app.Dialog;

public class OnDialogButtonClickListener {

    public void onDismissClicked(Dialog dialog) {
        dialog.dismiss();
    }
}
