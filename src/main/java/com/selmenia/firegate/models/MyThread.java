package com.selmenia.firegate.models;

/**
 * Runnable base that stores a success and a failure callback as untyped objects for subclasses to
 * cast.
 */
public class MyThread implements Runnable {
    Object failed;
    Object success;

    public void run() {
    }

    public MyThread(Object success, Object failedBlock) {
        this.success = success;
        this.failed = failedBlock;
    }
}
