package com.selmenia.firegate.models;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shown on the UI thread after a repeated in-play attributes request failure.
 */
class BookHandler$19$1 implements Runnable {
    final BookHandler$19 thread;

    BookHandler$19$1(BookHandler$19 thread) {
        this.thread = thread;
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out. OK resends the request with
     * firstCall false, so every further failure shows this dialog again.
     */
    public void run() {
        (new AlertDialog.Builder(this.thread.activity)).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                BookHandler$19$1.this.thread.bookHandler.get_attributes(BookHandler$19$1.this.thread.activity, BookHandler$19$1.this.thread.success, BookHandler$19$1.this.thread.failed, false);
                dialog.dismiss();
            }
        }).create().show();
    }
}
