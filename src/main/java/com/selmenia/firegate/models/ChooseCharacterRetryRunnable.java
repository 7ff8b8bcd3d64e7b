/*
 * Shows the character-choice retry dialog, which cannot be cancelled and whose OK button goes to
 * ChooseCharacterRetryClickListener.
 */
package com.selmenia.firegate.models;

import android.app.AlertDialog;

class ChooseCharacterRetryRunnable implements Runnable {

    final ChooseCharacterThread thread;

    ChooseCharacterRetryRunnable(ChooseCharacterThread chooseCharacterThread){
        this.thread = chooseCharacterThread;
    }

    @Override
    public void run() {
        // No dialog appears while the activity is finishing, which ends the retry chain, so
        // neither success nor failed is called.
        if(!thread.activity.isFinishing()){
            new AlertDialog.Builder(thread.activity).setCancelable(false).setMessage("Internet connection problem. Press OK to retry.").setPositiveButton(android.R.string.ok, new ChooseCharacterRetryClickListener(this)).create().show();
        }
    }

}
