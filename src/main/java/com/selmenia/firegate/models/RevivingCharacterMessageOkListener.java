/*
 * Handles OK on the dialog that RevivingCharacterMessageRunnable builds from a revive reply's
 * text. That dialog is not cancelable, so this listener is the only way it closes.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

/**
 * OK handler for the server message dialog.
 */
class RevivingCharacterMessageOkListener implements DialogInterface.OnClickListener {
    final RevivingCharacterMessageRunnable messageRunnable;

    RevivingCharacterMessageOkListener(RevivingCharacterMessageRunnable messageRunnable) {
        this.messageRunnable = messageRunnable;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Only closes the dialog. No request is repeated.
        dialog.dismiss();
    }
}
