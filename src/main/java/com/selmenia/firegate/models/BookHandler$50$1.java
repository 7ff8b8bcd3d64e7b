package com.selmenia.firegate.models;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows the retry prompt for equip_set_slot_item. This Runnable must be run on the UI thread.
 */
class BookHandler$50$1 implements Runnable {
    final BookHandler$50 outer;

    BookHandler$50$1(BookHandler$50 outer) {
        this.outer = outer;
    }

    public void run() {
        new AlertDialog.Builder(outer.activity)
                .setCancelable(false)
                .setMessage("Internet connection problem. Press OK to retry.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Repeats the call with the values kept on outer and firstCall false, so
                        // another empty reply shows this prompt again.
                        outer.bookHandler.equip_set_slot_item(outer.characterId, outer.slotId, outer.itemId, outer.pageId, outer.activity, outer.success, outer.failed, false);
                        dialog.dismiss();
                    }
                }).create().show();
    }
}
