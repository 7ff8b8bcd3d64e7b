// Replacement for the image-chooser library's ImageChooserManager (pick-picture only), small but
// working. choose() starts, from the Activity, an Intent.ACTION_GET_CONTENT request of type
// "image/*" (with the extras set, e.g. EXTRA_ALLOW_MULTIPLE) for result, with the chooser type as
// request code (ChooserType.REQUEST_PICK_PICTURE = 291). The Activity hands the result Intent to
// submit(), which copies each returned content (getData(), or the items of getClipData()) into a
// file of the folder "imagechooser" in the Activity's external files dir (its cache dir if there
// is none), makes two scaled-down JPEG thumbnails (longer side at most 300 and 100 px; the app
// always asks for them, so shouldCreateThumbnails is not consulted), and calls the listener on the
// calling thread: onImageChosen for one image, onImagesChosen for several, onError(reason) if
// nothing came back or a content cannot be read or is not an image.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageChooserManager {

    private static final int THUMBNAIL_SIZE = 300;
    private static final int THUMBNAIL_SMALL_SIZE = 100;

    private final Activity activity;
    private final int type;
    private Bundle extras;
    private ImageChooserListener listener;

    public ImageChooserManager(Activity activity, int type, boolean shouldCreateThumbnails) {
        this.activity = activity;
        this.type = type;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    /** Deletes the copies and thumbnails that earlier picks left in the folder. */
    public void clearOldFiles() {
        File[] old = folder().listFiles();
        if (old != null) {
            for (File f : old) {
                f.delete();
            }
        }
    }

    /** Starts the pick request. Returns null: a pick has no output path known in advance. */
    public String choose() {
        if (type != ChooserType.REQUEST_PICK_PICTURE) {
            throw new IllegalArgumentException("Unsupported chooser type " + type);
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivityForResult(intent, type);
        return null;
    }

    /** For a manager rebuilt after the Activity was recreated; a pick has no path to restore. */
    public void reinitialize(String path) {
    }

    /**
     * Runs entirely on the calling thread before returning; the library hands processing to a
     * background thread and calls the listener from that thread.
     */
    public void submit(int requestCode, Intent data) {
        if (requestCode != type || listener == null) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        if (uris.isEmpty()) {
            listener.onError("No image was chosen");
            return;
        }
        List<ChosenImage> images = new ArrayList<>();
        try {
            for (Uri uri : uris) {
                images.add(process(uri));
            }
        } catch (IOException e) {
            listener.onError(e.getMessage());
            return;
        }
        if (images.size() == 1) {
            listener.onImageChosen(images.get(0));
        } else {
            listener.onImagesChosen(new ChosenImages(images));
        }
    }

    private File folder() {
        File base = activity.getExternalFilesDir(null);
        File dir = new File(base != null ? base : activity.getCacheDir(), "imagechooser");
        dir.mkdirs();
        return dir;
    }

    private ChosenImage process(Uri uri) throws IOException {
        String name = "img_" + System.nanoTime();
        File copy = new File(folder(), name);
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                throw new IOException("Cannot read " + uri);
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(copy, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            copy.delete();
            throw new IOException("Not an image: " + uri);
        }
        String type = bounds.outMimeType;
        File original = new File(folder(), name + "."
                + (type != null && type.startsWith("image/") ? type.substring(6) : "jpg"));
        if (!copy.renameTo(original)) {
            throw new IOException("Cannot write " + original);
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (decode.inSampleSize * 2) >= THUMBNAIL_SIZE) {
            decode.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(original, decode);
        if (bitmap == null) {
            original.delete();
            throw new IOException("Not an image: " + uri);
        }
        String thumbnail = thumbnail(bitmap, THUMBNAIL_SIZE, name + "_thumb.jpg");
        String thumbnailSmall = thumbnail(bitmap, THUMBNAIL_SMALL_SIZE, name + "_thumb_small.jpg");
        return new ChosenImage(original.getPath(), thumbnail, thumbnailSmall);
    }

    private static Bitmap decode(File file, BitmapFactory.Options options) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private String thumbnail(Bitmap bitmap, int maxSide, String fileName) throws IOException {
        float scale = Math.min(1f, maxSide / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        File file = new File(folder(), fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }
}
