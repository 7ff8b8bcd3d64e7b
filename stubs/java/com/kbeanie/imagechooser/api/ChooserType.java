// Stand-in for the image-chooser library's ChooserType: the one chooser type the app uses (the app
// passes it as the literal 291); it is also the request code of the pick request.
package com.kbeanie.imagechooser.api;

public final class ChooserType {

    public static final int REQUEST_PICK_PICTURE = 291;

    private ChooserType() {
    }
}
