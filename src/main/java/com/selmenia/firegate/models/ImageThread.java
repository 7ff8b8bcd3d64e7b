package com.selmenia.firegate.models;

/**
 * A Thread whose run only prints a fixed line to standard output.
 */
public class ImageThread extends Thread {
    public void run() {
        System.out.println("MyThread running");
    }
}
