/*
 * Handles OK on the character-choice retry dialog by calling choose_character again with the
 * failed thread's importer, activity and callbacks and false, as the thread's own silent retry
 * does, then dismisses the dialog.
 */
package com.selmenia.firegate.models;

import android.content.DialogInterface;

class ChooseCharacterRetryClickListener implements DialogInterface.OnClickListener {

    final ChooseCharacterRetryRunnable runnable;

    ChooseCharacterRetryClickListener(ChooseCharacterRetryRunnable chooseCharacterRetryRunnable){
        runnable = chooseCharacterRetryRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        runnable.thread.bookHandler.choose_character(runnable.thread.importer, runnable.thread.activity, runnable.thread.success, runnable.thread.failed, false);

        dialog.dismiss();
    }

}
