/*
 * Shows Helper's styled confirmation toast on the activity held by the SetActionDurationThread
 * this runnable was given.
 */
package com.selmenia.firegate.models;

import com.selmenia.firegate.Helper;

/**
 * Confirms the new duration when the reply echoes it back.
 */
class SetActionDurationConfirmRunnable implements Runnable {
    final SetActionDurationThread thread;

    SetActionDurationConfirmRunnable(SetActionDurationThread thread) {
        this.thread = thread;
    }

    /**
     * Runs on the UI thread, which the toast needs.
     */
    public void run() {
        // A new Helper is created for each call, and only the activity is passed to it.
        new Helper().showToastStyled(this.thread.activity);
    }
}
