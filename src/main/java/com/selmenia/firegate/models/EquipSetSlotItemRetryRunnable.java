/*
 * Shows the connection problem prompt for a failed equip slot request and defines its OK handler
 * inline, so no separate listener class is involved. The handler reads characterId, slotId,
 * itemId, pageId, activity and both callbacks from the stored thread, restarts equip_set_slot_item
 * and closes the prompt.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows the retry prompt for equip_set_slot_item. This Runnable must be run on the UI thread.
 */
class EquipSetSlotItemRetryRunnable implements Runnable {
    final EquipSetSlotItemThread thread;

    EquipSetSlotItemRetryRunnable(EquipSetSlotItemThread thread) {
        this.thread = thread;
    }

    public void run() {
        // setCancelable(false) leaves OK as the only way out, so closing the prompt always means
        // another attempt.
        new AlertDialog.Builder(thread.activity)
                .setCancelable(false)
                .setMessage("Internet connection problem. Press OK to retry.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Repeats the call with the values kept on thread and firstCall false, so
                        // another empty reply shows this prompt again.
                        thread.bookHandler.equip_set_slot_item(thread.characterId, thread.slotId, thread.itemId, thread.pageId, thread.activity, thread.success, thread.failed, false);
                        dialog.dismiss();
                    }
                }).create().show();
    }
}
