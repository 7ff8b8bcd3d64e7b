package com.selmenia.firegate.models;

import android.content.DialogInterface;

/**
 * Negative button of the Google help dialog. It finishes the login without importing guest
 * campaigns.
 */
final class GoogleHelpNoListener implements DialogInterface.OnClickListener {
    final BookHandler$13$2 helpRunnable;

    GoogleHelpNoListener(BookHandler$13$2 helpRunnable) {
        this.helpRunnable = helpRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // success receives null instead of the login response, so callers must accept a null
        // argument.
        if (this.helpRunnable.this$1.success != null) {
            ((BookHandler.successCustomBlock) this.helpRunnable.this$1.success).perform(null);
        }
    }
}
