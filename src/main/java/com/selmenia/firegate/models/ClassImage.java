/*
 * A value holder pairing one class image's path with its id.
 */
package com.selmenia.firegate.models;

public class ClassImage {
    public String IMAGE_ID;
    public String IMAGE_PATH;

    public ClassImage(String path, String id) {
        this.IMAGE_ID = id;
        this.IMAGE_PATH = path;
    }
}
