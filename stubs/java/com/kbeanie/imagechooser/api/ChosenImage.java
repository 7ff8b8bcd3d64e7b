// Stand-in for the image-chooser library's ChosenImage: the local copy of a picked image and its
// two thumbnails (null when the manager was made without thumbnails).
package com.kbeanie.imagechooser.api;

public class ChosenImage {

    private final String filePathOriginal;
    private final String fileThumbnail;
    private final String fileThumbnailSmall;

    ChosenImage(String filePathOriginal, String fileThumbnail, String fileThumbnailSmall) {
        this.filePathOriginal = filePathOriginal;
        this.fileThumbnail = fileThumbnail;
        this.fileThumbnailSmall = fileThumbnailSmall;
    }

    public String getFilePathOriginal() {
        return filePathOriginal;
    }

    public String getFileThumbnail() {
        return fileThumbnail;
    }

    public String getFileThumbnailSmall() {
        return fileThumbnailSmall;
    }
}
